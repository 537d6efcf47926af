package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

public class TitleMenuTest {

   @Before
   public void titleMenu() throws Exception {
      start();
      restart();
   }

   @Test
   public void downAndUpMoveThroughTheButtonRowSkippingEntryOne() throws Exception {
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
}
