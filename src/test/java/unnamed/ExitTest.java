/*
 * Drives the title menu of the emulated phone with key presses and checks that confirming the exit
 * prompt stops the canvas loop and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitTest {

   @Test
   public void confirmingTheExitPromptEndsTheLoopAndTheMidlet() throws Exception {
      start();
      Object canvas = canvas();
      for (int i = 0; i < 4; i++) {
         press(DOWN);
      }
      press(FIRE);
      press(SOFT_LEFT);
      assertFalse((Boolean) get(canvas, "running"));
      // The emulator no longer naming this MIDlet as current is what the test takes as its
      // destruction.
      waitFor("the MIDlet destroyed", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
