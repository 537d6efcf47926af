/*
 * Checks play on the stage-one map of the emulated phone: walking and scrolling up to a wall,
 * where a new game puts the camera, a townsperson's paged dialog, the exits between stages one and
 * two, the prompt shown while hidden, and how monsters and townsfolk move. Each test starts a new
 * game; positions and states come from the game's fields by reflection, and drawing from counts of
 * coloured pixels on a painted screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MapPlayTest {
   /**
    * Colours of the hero, townsfolk, floor and mission mark pixels that the tests count on the
    * screen.
    */
   static final int HERO = 0xE63C3C, TOWNSPERSON = 0x3C78E6, FLOOR = 0x469646, MISSION = 0xFFFF00;

   @Before
   public void newGameOnStageOne() throws Exception {
      start();
      newGame();
   }

   @Test
   public void heroWalksThenTheMapScrollsUntilTheWallStopsHim() throws Exception {
      freezeSprites();
      assertEquals(1, stat("GameState", "entry"));
      assertEquals(144, intOf(hero(), "x"));
      int[] screen = screen();
      assertTrue("hero drawn", count(screen, HERO, 144, 152, 16, 28) > 300);
      assertTrue("townsfolk drawn", count(screen, TOWNSPERSON, 0, 0, 240, 100) > 300);
      assertTrue("floor drawn", count(screen, FLOOR, 0, 0, 240, 320) > 30000);

      hold(LEFT);
      // The scroll starts at 96; the hero walks from x 144 to 112, where the map scrolls instead
      // until it reaches 0, and then the hero walks on.
      waitFor("the map to scroll", () -> scrollX() < 96);
      assertEquals(112, intOf(hero(), "x"));
      waitFor("the left edge", () -> scrollX() == 0 && intOf(hero(), "x") < 112);
      waitFor("the wall", () -> intOf(hero(), "x") + 3 < 20);
      int x = intOf(hero(), "x");
      sleepFrames(4);
      assertEquals(x, intOf(hero(), "x"));
      // The hit box starts 3 pixels into the sprite, and wall column 0 spans pixels 0 to 15, so
      // the box's left edge stays at 16 or more.
      assertTrue("the hit box stays out of wall column 0", x + 3 >= 16);
      release(LEFT);
      sleepFrames(1);
      // On release the hero rests on 12, the idle frame of the left-facing block, with the whole
      // 24-frame sheet as his sequence.
      assertEquals(12, intOf(hero(), "frameIndex"));
      assertEquals(24, ((int[]) get(hero(), "frameMap")).length);
   }

   @Test
   public void aNewGameStartsTheCameraOnWholeTilesWhereverTheLastOneStopped() throws Exception {
      // A leftover camera offset of -8 pixels from the last game, which the new game must not
      // carry into its scroll.
      setStat("TileMap", "camPixelY", -8);
      newGame();
      freezeSprites();
      assertEquals(0, scrollY());
      hold(LEFT);
      waitFor("the map to scroll", () -> scrollX() < 96);
      release(LEFT);
      assertEquals(0, stat("TileMap", "camTileY"));
   }

   @Test
   public void townspersonDialogPagesAndCloses() throws Exception {
      freezeSprites();
      assertTrue("mission mark shown", count(screen(), MISSION, 0, 0, 30, 80) > 0);
      // From (0, 80), holding UP walks the hero into the townsperson with the mission mark.
      placeHero(0, 80);
      hold(UP);
      waitFor("the dialog", () -> (Boolean) get(map(), "dialogOpen"));
      release(UP);
      // Talking sets the first game flag to 1.
      assertEquals(1, ((int[]) stat("GameEngine", "gameFlags"))[0]);
      int presses = 0;
      while ((Boolean) get(map(), "dialogOpen")) {
         sleepFrames(1);
         press(FIRE);
         presses++;
         // Each FIRE turns a page; the cap of 20 keeps a stuck dialog from looping forever.
         assertTrue(presses < 20);
      }
      assertTrue("the long line took more than one page", presses > 3);
      assertEquals("GameScene still plays", 0, get(scene(), "state"));
      sleepFrames(2);
      assertEquals("mission mark gone", 0, count(screen(), MISSION, 0, 0, 30, 80));
   }

   @Test
   public void exitsLeadToStageTwoAndBack() throws Exception {
      freezeSprites();
      hold(DOWN);
      // Scene state 1 is the loading screen, reached by walking down through the exit.
      waitFor("the loading screen", () -> (Integer) get(scene(), "state") == 1);
      release(DOWN);
      assertEquals(2, stat("GameState", "stage"));
      assertEquals(0, stat("GameState", "entry"));
      waitFor("stage two", () -> (Integer) get(scene(), "state") == 0);
      Object boss = sprite("31");
      // The boss sprite has kind 106, the strongest in HealthBar.
      assertEquals(106, get(boss, "type"));
      hold(DOWN);
      waitFor("the loading screen", () -> (Integer) get(scene(), "state") == 1);
      release(DOWN);
      assertEquals(1, stat("GameState", "stage"));
      waitFor("stage one", () -> (Integer) get(scene(), "state") == 0);
      assertEquals(0, stat("GameState", "entry"));
      // Arriving by entry 0 leaves the hero on frame 0, the idle frame facing up.
      assertEquals("entry 0 faces up", 0, intOf(hero(), "frameIndex"));
   }

   @Test
   public void hidingShowsThePromptAndAnyKeyResumes() throws Exception {
      freezeSprites();
      MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
      host.pauseApp();
      // Hiding the MIDlet switches the map to mode 1, the prompt; SOFT_RIGHT below sets it back to
      // 0.
      assertEquals(1, get(map(), "mode"));
      host.startApp();
      sleepFrames(2);
      press(SOFT_RIGHT);
      assertEquals(0, get(map(), "mode"));
      int x = intOf(hero(), "x");
      hold(LEFT);
      waitFor("the hero to walk again", () -> intOf(hero(), "x") < x);
      release(LEFT);
   }

   @Test
   public void monstersWanderAndStopAtWallsWhileTownsfolkStayPut() throws Exception {
      // No freezeSprites here, so monsters and townsfolk run on their own.
      Object townsperson = sprite("32");
      int townX = intOf(townsperson, "x"), townY = intOf(townsperson, "y");
      Object monster = sprite("34");
      int startX = intOf(monster, "x"), startY = intOf(monster, "y");
      waitFor("the monster to wander", () -> intOf(monster, "x") != startX || intOf(monster, "y") != startY);

      // Placed at y 11 and sent up 2 pixels a step, the monster passes 9 and reaches 7, where its
      // hit box meets the wall.
      call(monster, "setPosition", 160, 11);
      set(monster, "frame", 1);
      set(monster, "dx", 0);
      set(monster, "dy", -2);
      int least = 11;
      // About 40 samples 20 ms apart catch the lowest y it reaches.
      for (int i = 0; i < 40; i++) {
         least = Math.min(least, intOf(monster, "y"));
         Thread.sleep(20);
      }
      assertEquals("stopped with its hit box at the wall", 7, least);
      assertEquals(townX, intOf(townsperson, "x"));
      assertEquals(townY, intOf(townsperson, "y"));
      // Nothing here should open a dialog, since the hero never reaches the townsperson.
      assertFalse((Boolean) get(map(), "dialogOpen"));
   }
}
