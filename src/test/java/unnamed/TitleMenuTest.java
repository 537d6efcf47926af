/*
 * Checks the title screen's cursor, tutorial, help, about, exit prompt, continue and touch input
 * through fields of the title scene. Each test starts the program and restarts it to the title.
 * choose() presses DOWN until menuItem equals the entry, then FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

public class TitleMenuTest {

   @Before
   public void titleMenu() throws Exception {
      start();
      restart();
   }

   /**
    * DOWN never lands on entry 1, so choose(1) would loop forever.
    */
   private void choose(int entry) throws Exception {
      while ((Integer) get(scene(), "menuItem") != entry) {
         press(DOWN);
      }
      press(FIRE);
   }

   @Test
   public void downAndUpMoveThroughTheButtonRowSkippingEntryOne() throws Exception {
      // From entry 0, DOWN goes 2, 3, 4, 5 and wraps to 0; UP runs the same row backwards.
      int[] down = {2, 3, 4, 5, 0};
      for (int entry : down) {
         press(DOWN);
         assertEquals(entry, get(scene(), "menuItem"));
      }
      int[] up = {5, 4, 3, 2, 0};
      for (int entry : up) {
         press(UP);
         assertEquals(entry, get(scene(), "menuItem"));
      }
   }

   @Test
   public void tutorialPagesThenTheLoadingSceneStartsStageOne() throws Exception {
      Object menu = scene();
      press(FIRE);
      assertTrue((Boolean) get(menu, "showingDetail"));
      // SOFT_LEFT turns to pages 1 and 2, then stays on 2.
      for (int page : new int[] {1, 2, 2}) {
         press(SOFT_LEFT);
         assertEquals(page, get(menu, "detailPage"));
      }
      // SOFT_RIGHT leaves for the loading scene with GameEngine queued next, after which the menu
      // drops its images.
      press(SOFT_RIGHT);
      assertTrue(is("LoadingScene"));
      assertEquals("GameEngine", stat("GameCanvas", "next").getClass().getSimpleName());
      waitFor("the menu released", () -> get(menu, "images") == null);
      waitFor("map play", () -> is("GameEngine") && (Integer) get(scene(), "state") == 0);
      assertEquals(1, stat("GameState", "stage"));
      assertEquals(1000, stat("GameState", "gold"));
      assertTrue((Boolean) get(scene(), "scene.justEntered"));
   }

   @Test
   public void helpPagesTurnAndWrapThenGoBack() throws Exception {
      choose(3);
      Object menu = scene();
      assertEquals(3, get(menu, "menuState"));
      int pages = (Integer) get(menu, "pageCount");
      for (int i = 1; i <= pages; i++) {
         press(SOFT_LEFT);
         // Pages wrap: with 3 pages the presses give 1, 2, 0.
         assertEquals(i % pages, get(menu, "selectedPage"));
      }
      press(SOFT_RIGHT);
      assertEquals(6, get(menu, "menuState"));
   }

   @Test
   public void aboutScreenAndBack() throws Exception {
      choose(4);
      assertEquals(7, get(scene(), "menuState"));
      press(FIRE);
      assertEquals(7, get(scene(), "menuState"));
      // SOFT_RIGHT returns to menuState 6, the button row, as it does in the help and exit tests.
      press(SOFT_RIGHT);
      assertEquals(6, get(scene(), "menuState"));
   }

   @Test
   public void exitPromptCancels() throws Exception {
      choose(5);
      assertEquals(4, get(scene(), "menuState"));
      press(SOFT_RIGHT);
      assertEquals(6, get(scene(), "menuState"));
      assertTrue((Boolean) get(canvas(), "running"));
   }

   @Test
   public void continueWithoutASaveDoesNothing() throws Exception {
      // With no save record, entry 2 stays on the title and queues no next scene.
      assertFalse((Boolean) call(type("SaveData"), "exists", "000"));
      choose(2);
      sleepFrames(3);
      assertTrue(is("HelpScene"));
      assertNull(stat("GameCanvas", "next"));
      assertFalse((Boolean) stat("GameState", "inMenu"));
   }

   @Test
   public void bottomCornerTapsActAsSoftKeys() throws Exception {
      Object menu = scene();
      press(FIRE);
      // Taps at y 300 near x 10 act as SOFT_LEFT and near x 230 as SOFT_RIGHT; taps at x 120, or
      // at y 200, change nothing.
      call(canvas(), "pointerPressed", 10, 300);
      assertEquals(1, get(menu, "detailPage"));
      call(canvas(), "pointerPressed", 120, 300);
      call(canvas(), "pointerPressed", 10, 200);
      assertEquals(1, get(menu, "detailPage"));
      assertTrue(is("HelpScene"));
      call(canvas(), "pointerPressed", 230, 300);
      assertTrue(is("LoadingScene"));
   }
}
