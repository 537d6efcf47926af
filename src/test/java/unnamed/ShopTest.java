/*
 * Opens the two sellers' shops and the pause menu on stage one of a new game, and checks buying,
 * selling, drinking, equipping and list arrows through their effect on gold, the potion and weapon
 * arrays and the menu states. openShop() walks the hero up into a seller at a given x, reads the
 * dialog through and returns the shop object once the scene state is 5. leaveForTheMap() backs out
 * through a menu's last entry and checks the hero stands where he did before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Before;
import org.junit.Test;

public class ShopTest {
   /**
    * Colour counted in the shop's total area; the test takes 42 pixels of it per drawn digit.
    */
   static final int DIGIT = 0x3C2814;

   @Before
   public void newGameOnStageOne() throws Exception {
      start();
      newGame();
      freezeSprites();
   }

   /** Walks up into the seller's trigger, reads the dialog through and waits for the shop. */
   private static Object openShop(int heroX) throws Exception {
      placeHero(heroX, 80);
      hold(UP);
      waitFor("the seller's dialog", () -> (Boolean) get(map(), "dialogOpen"));
      release(UP);
      // One frame passes before each FIRE, and the loop runs until the dialog closes, however many
      // pages it has.
      while ((Boolean) get(map(), "dialogOpen")) {
         sleepFrames(1);
         press(FIRE);
      }
      waitFor("the shop", () -> (Integer) get(scene(), "state") == 5);
      return get(scene(), "shop");
   }

   private static Object[] potions() throws Exception {
      return (Object[]) stat("GameState", "potions");
   }

   private static Object[] bag() throws Exception {
      return (Object[]) stat("GameState", "weapons");
   }

   private static int gold() throws Exception {
      return (Integer) stat("GameState", "gold");
   }

   @Test
   public void potionSellerBuysSellsAndLetsTheHeroGoWhereHeStood() throws Exception {
      Object shop = openShop(96);
      press(FIRE);
      Object potion = ((Object[]) get(shop, "slots"))[0];
      press(LEFT);
      // Two LEFTs from 0 leave the quantity at 0, so it does not go below zero.
      press(LEFT);
      assertEquals(0, get(potion, "quantity"));
      for (int i = 0; i < 3; i++) {
         press(RIGHT);
      }
      assertEquals(3, get(potion, "quantity"));
      waitFor("a three-digit total", () -> count(screen(), DIGIT, 120, 111, 52, 7) == 3 * 42);
      press(FIRE);
      assertTrue((Boolean) get(shop, "bought"));
      // Gold starts at 1000, so 700 means three potions at 100 each; the first stack grows from 3
      // to 6.
      assertEquals(700, gold());
      assertEquals(6, get(potions()[0], "quantity"));
      waitFor("the popup to close", () -> !(Boolean) get(shop, "bought"));

      set(potion, "quantity", 99);
      press(RIGHT);
      assertEquals(99, get(potion, "quantity"));
      press(FIRE);
      assertTrue((Boolean) get(shop, "notEnough"));
      assertEquals(700, gold());
      assertEquals(6, get(potions()[0], "quantity"));

      // SOFT_RIGHT backs out, DOWN and FIRE choose selling, and the last FIRE sells the first
      // potion slot for 20 gold, emptying it.
      press(SOFT_RIGHT);
      press(DOWN);
      press(FIRE);
      press(FIRE);
      assertEquals(720, gold());
      assertNull(potions()[0]);

      leaveForTheMap(intOf(hero(), "x"), intOf(hero(), "y"));
   }

   /** Backs out to the shop's or pause menu's list, takes its last entry and checks where the hero stands. */
   private static void leaveForTheMap(int heroX, int heroY) throws Exception {
      press(SOFT_RIGHT);
      press(DOWN);
      press(DOWN);
      press(FIRE);
      waitFor("the map", () -> (Integer) get(scene(), "state") == 0);
      assertEquals(heroX, intOf(hero(), "x"));
      assertEquals(heroY, intOf(hero(), "y"));
   }

   @Test
   public void weaponSellerSellsSwordsOneAtATimeIntoTheBag() throws Exception {
      Object shop = openShop(192);
      press(FIRE);
      Object[] swords = (Object[]) get(shop, "slots");
      for (int i = 0; i < 4; i++) {
         assertEquals(i, get(swords[i], "type"));
      }
      press(RIGHT);
      assertEquals("a sword is bought one at a time", 1, get(swords[0], "quantity"));
      press(DOWN);
      // The second DOWN is pressed only once the next arrow shows, and it moves to slot 1.
      waitFor("the arrows", () -> (Boolean) get(shop, "canGoNext"));
      press(DOWN);
      assertEquals(1, get(shop, "slot"));
      press(FIRE);
      assertTrue("2000 is more than 1000", (Boolean) get(shop, "notEnough"));
      waitFor("the popup to close", () -> !(Boolean) get(shop, "notEnough"));
      press(UP);
      // Back on slot 0, FIRE spends all 1000 gold on one sword of type 0; selling it later gives
      // 200 back.
      press(FIRE);
      assertEquals(0, gold());
      assertEquals(0, get(bag()[0], "type"));
      assertEquals(1, get(bag()[0], "quantity"));
      waitFor("the popup to close", () -> !(Boolean) get(shop, "bought"));

      press(SOFT_RIGHT);
      press(DOWN);
      press(FIRE);
      press(FIRE);
      assertEquals(200, gold());
      assertNull(bag()[0]);
   }

   private static Object openPauseMenu() throws Exception {
      press(SOFT_LEFT);
      waitFor("the pause menu", () -> (Integer) get(scene(), "state") == 4);
      return get(scene(), "menu");
   }

   @Test
   public void pauseMenuDrinksPotionsShowsStatusAndEquipsWeapons() throws Exception {
      call(type("GameUtil"), "addItem", type("Item").getConstructor(int.class, int.class).newInstance(5, 1));
      call(type("GameUtil"), "addItem", type("Item").getConstructor(int.class, int.class).newInstance(1, 1));
      setStat("PlayerData", "hpCur", 30);
      int heroX = intOf(hero(), "x"), heroY = intOf(hero(), "y");
      Object menu = openPauseMenu();

      // FIRE opens the potion list (state 2); each later pair of FIREs opens state 6 and drinks,
      // returning to 2. 30 life plus 100 stops at 100, and the first stack drops from 3 to 2.
      press(FIRE);
      assertEquals(2, get(menu, "state"));
      press(FIRE);
      assertEquals(6, get(menu, "state"));
      press(FIRE);
      assertEquals(2, get(menu, "state"));
      assertEquals("life rises by 100, up to the most", 100, stat("PlayerData", "hpCur"));
      assertEquals(2, get(potions()[0], "quantity"));
      press(FIRE);
      // Two more drinks empty the first stack, and the type 5 potion moves up into slot 0.
      press(FIRE);
      press(FIRE);
      press(FIRE);
      assertEquals("the empty slot closed up", 5, get(potions()[0], "type"));
      assertNull(potions()[1]);
      press(SOFT_RIGHT);
      assertEquals(0, get(menu, "state"));

      // Backing out keeps the cursor on its entry, so this DOWN reaches the status screen (state
      // 1) and the next one the weapon list (state 8).
      press(DOWN);
      press(FIRE);
      assertEquals(1, get(menu, "state"));
      press(SOFT_RIGHT);
      assertEquals(0, get(menu, "state"));

      press(DOWN);
      press(FIRE);
      assertEquals(8, get(menu, "state"));
      // Equipping type 1 puts the held type 0 back into the bag's first slot.
      press(FIRE);
      press(FIRE);
      assertEquals(8, get(menu, "state"));
      assertEquals(1, get(stat("PlayerData", "currentItem"), "type"));
      assertEquals("attack from level and weapon", 10 + 5 + 40, stat("PlayerData", "attack"));
      assertEquals("the old sword went back into the bag", 0, get(bag()[0], "type"));
      assertNull(bag()[1]);
      leaveForTheMap(heroX, heroY);
   }

   @Test
   public void listArrowsMoveOnlyWhereAnotherItemExists() throws Exception {
      Object menu = openPauseMenu();
      press(FIRE);
      // Two frames let the arrow flags update; with one potion stack neither arrow shows and DOWN
      // stays on index 0.
      sleepFrames(2);
      assertFalse((Boolean) get(menu, "canPrev"));
      assertFalse((Boolean) get(menu, "canNext"));
      press(DOWN);
      assertEquals(0, get(menu, "itemIndex"));

      call(type("GameUtil"), "addItem", type("Item").getConstructor(int.class, int.class).newInstance(6, 2));
      waitFor("the next arrow", () -> (Boolean) get(menu, "canNext"));
      assertFalse((Boolean) get(menu, "canPrev"));
      press(DOWN);
      assertEquals(1, get(menu, "itemIndex"));
      waitFor("the previous arrow", () -> (Boolean) get(menu, "canPrev") && !(Boolean) get(menu, "canNext"));
      // The list does not wrap: DOWN on the last index stays at 1.
      press(DOWN);
      assertEquals(1, get(menu, "itemIndex"));
      press(UP);
      assertEquals(0, get(menu, "itemIndex"));
   }
}
