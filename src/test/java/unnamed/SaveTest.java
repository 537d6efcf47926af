/*
 * Drives a game through its save menu and checks the save three ways: the raw records read back
 * from the save store, the state after continuing in the same run, and the state after a second
 * JVM continues from the file store the first one wrote. state() turns stage, camera, hero
 * position, level, experience, life, weapon, gold, two flags and the items into one string, so
 * equal strings mean a round trip lost nothing. playAndSave() gives each of those fields a value a
 * new game would not have, so a field that is not saved or not restored changes the string. main
 * is the entry point of each child process that run() starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SaveTest {

   private static Object item(int type, int quantity) throws Exception {
      return type("Item").getConstructor(int.class, int.class).newInstance(type, quantity);
   }

   /** A game with something of everything a save holds, saved through the pause menu: its state. */
   private static String playAndSave() throws Exception {
      newGame();
      freezeSprites();
      hold(LEFT);
      // Scrolling left gives the camera a nonzero pixel offset of -8, which the save header is
      // later expected to hold.
      waitFor("the map to scroll", () -> (Integer) stat("TileMap", "camPixelX") == -8);
      release(LEFT);
      call(type("GameUtil"), "addItem", item(1, 1));
      call(type("GameUtil"), "addItem", item(5, 2));
      setStat("PlayerData", "currentItem", item(2, 1));
      setStat("PlayerData", "hpCur", 77);
      setStat("GameState", "gold", 1234);
      setStat("GameState", "exp", 42);
      ((int[]) stat("GameEngine", "gameFlags"))[1] = 1;
      // The snapshot is taken before the pause menu opens, so it holds only game values, which are
      // what a continue must bring back.
      String state = state();
      press(SOFT_LEFT);
      waitFor("the pause menu", () -> (Integer) get(scene(), "state") == 4);
      // Three DOWNs reach the fourth pause entry; the first FIRE opens the save menu and the
      // second saves, which sets menu.saved.
      for (int i = 0; i < 3; i++) {
         press(DOWN);
      }
      press(FIRE);
      press(FIRE);
      assertTrue((Boolean) get(scene(), "menu.saved"));
      // Waiting for the flag to clear returns the save menu to its list before the caller presses
      // anything else.
      waitFor("the save menu again", () -> !(Boolean) get(scene(), "menu.saved"));
      return state;
   }

   /** What a game holds that a save keeps. */
   private static String state() throws Exception {
      StringBuilder items = new StringBuilder();
      for (String list : new String[] {"potions", "weapons"}) {
         // Null slots are skipped, so only filled slots appear, in array order, each written as
         // type x quantity, e.g. "5x2 ".
         for (Object item : (Object[]) stat("GameState", list)) {
            if (item != null) {
               items.append(get(item, "type")).append('x').append(get(item, "quantity")).append(' ');
            }
         }
      }
      return "stage " + stat("GameState", "stage") + " camera " + stat("TileMap", "camTileX") + "," + stat("TileMap", "camTileY")
            + "," + stat("TileMap", "camPixelX") + "," + stat("TileMap", "camPixelY") + " hero " + get(hero(), "x") + "," + get(hero(), "y")
            + " level " + stat("GameState", "level") + " exp " + stat("GameState", "exp") + " life " + stat("PlayerData", "hpCur")
            + " weapon " + get(stat("PlayerData", "currentItem"), "type") + " gold " + stat("GameState", "gold")
            + " flags " + ((int[]) stat("GameEngine", "gameFlags"))[0] + ((int[]) stat("GameEngine", "gameFlags"))[1] + " items " + items;
   }

   private static void continueFromTitle() throws Exception {
      press(DOWN);
      press(FIRE);
      waitFor("map play", () -> is("GameEngine") && (Integer) get(scene(), "state") == 0);
      sleepFrames(2);
   }

   @Test
   public void saveHoldsTheGameAndContinueBringsItBack() throws Exception {
      start();
      String saved = playAndSave();
      // The save is read straight from the store rather than through continue, which pins down the
      // record layout.
      Object store = type("SaveData").newInstance();
      call(store, "open");
      int[] header = (int[]) call(store, "loadInts");
      int[][] rows = (int[][]) call(store, "loadStats");
      int[][] items = (int[][]) call(store, "loadPairs");
      call(store, "close");
      // The -8 matches the camera pixel offset scrolled to in playAndSave, and the last two values
      // are the hero's current position.
      assertArrayEquals(new int[] {1, 6, 0, -8, 0, intOf(hero(), "x"), intOf(hero(), "y")}, header);
      // 42, 77, 2 and 1234 are the experience, life, held weapon type and gold set in playAndSave;
      // the next row holds the flag set to 1 at index 1.
      assertArrayEquals(new int[] {1, 42, 77, 0, 2, 1234}, rows[0]);
      assertArrayEquals(new int[] {0, 1, 0, 0, 0, 0}, rows[1]);
      // The two added items, 1x1 and 5x2, follow this first pair, and an all-zero pair comes after
      // them.
      assertArrayEquals(new int[] {4, 3}, items[0]);
      assertArrayEquals(new int[] {1, 1}, items[1]);
      assertArrayEquals(new int[] {5, 2}, items[2]);
      assertArrayEquals(new int[] {0, 0}, items[3]);

      press(DOWN);
      press(FIRE);
      waitFor("the title menu", () -> is("HelpScene"));
      // Zeroing gold first means the equal strings below show gold came from the save, not from
      // values left over from play.
      setStat("GameState", "gold", 0);
      continueFromTitle();
      assertEquals(saved, state());
   }

   @Test
   public void saveMenuRestartsGoesToTheTitleOrBacksOut() throws Exception {
      start();
      newGame();
      press(SOFT_LEFT);
      waitFor("the pause menu", () -> (Integer) get(scene(), "state") == 4);
      Object menu = get(scene(), "menu");
      for (int i = 0; i < 3; i++) {
         press(DOWN);
      }
      press(FIRE);
      press(UP);
      press(FIRE);
      assertEquals("entry 3 backs out", 0, get(menu, "state"));
      press(FIRE);
      press(DOWN);
      Object canvas = canvas();
      press(FIRE);
      waitFor("the title menu, built anew", () -> is("HelpScene") && canvas() != canvas);
      waitFor("its loop", () -> (Boolean) get(canvas(), "running"));
   }

   /** One run of the program, with a file record store: "save" plays and saves, "load" continues. */
   public static void main(String[] args) throws Exception {
      start("file");
      if (args[0].equals("save")) {
         System.out.println("STATE " + playAndSave());
      } else {
         continueFromTitle();
         System.out.println("STATE " + state());
      }
      System.exit(0);
   }

   private static String run(File home, String phase) throws Exception {
      // Each run is a fresh JVM on the same class path, headless, with user.home set to the same
      // folder, so the load run shares whatever the save run wrote there.
      Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
            "-Duser.home=" + home, "-Dsun.reflect.inflationThreshold=2147483647", "-cp", System.getProperty("java.class.path"),
            SaveTest.class.getName(), phase).redirectErrorStream(true).start();
      List<String> state = new ArrayList<String>();
      // Standard error is merged into this stream, so reading it to the end drains both outputs;
      // only lines starting with "STATE " are kept.
      BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
      for (String line; (line = out.readLine()) != null; ) {
         if (line.startsWith("STATE ")) {
            state.add(line);
         }
      }
      assertEquals(0, process.waitFor());
      assertEquals(1, state.size());
      return state.get(0);
   }

   @Test
   public void continueAfterTheProgramStartsAgain() throws Exception {
      File home = Files.createTempDirectory("phone").toFile();
      // The save run prints the state it saved and the load run the state it continued into; both
      // must match.
      assertEquals(run(home, "save"), run(home, "load"));
   }
}
