/*
 * Checks combat on the emulated phone: trading blows with a monster, the least damage a blow can
 * deal, kills paying experience and gold and raising the level, the stage-two boss's splitting
 * shot and the window in which it can be hurt, and reaching the ending by victory or by game over.
 * Each test starts a new game on stage one with every sprite frozen, so only the test moves
 * things. Results are read from the game's fields by reflection and from counts of pixels on a
 * freshly painted screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class FightTest {
   /**
    * Colour of monster health-bar pixels on the painted screen.
    */
   static final int BAR = 0xFF0000;

   @Before
   public void newGameOnStageOne() throws Exception {
      start();
      newGame();
      freezeSprites();
   }

   private static int life() throws Exception {
      return (Integer) stat("PlayerData", "hpCur");
   }

   private static int hp(Object sprite) throws Exception {
      return intOf(sprite, "stats.hp");
   }

   /** Walks the hero right into monster 34, level with it, from a few steps away. */
   private static void walkIntoMonster() throws Exception {
      placeHero(8, 261);
      hold(RIGHT);
      waitFor("the blow", () -> (Integer) get(map(), "pendingDir") == 0);
      release(RIGHT);
   }

   @Test
   public void walkingIntoAMonsterHurtsBothSides() throws Exception {
      Object monster = sprite("34");
      int attack = (Integer) stat("PlayerData", "attack");
      int defense = (Integer) stat("PlayerData", "defense");
      // A full bar for 60 hp: integer steps give 190000 / 60 = 3166, x 60 = 189960, / 10000 = 18
      // pixels wide, and three rows make 54 red pixels.
      assertEquals(3 * (190000 / 60 * 60 / 10000), count(screen(), BAR, 20, 280, 40, 20));
      walkIntoMonster();
      // The test takes monster 34 to start at 60 hp and hit for 10, the kind-100 values HealthBar
      // derives; the hero starts at 100.
      assertEquals(60 - (attack - defense), hp(monster));
      assertEquals(100 - (10 - defense), life());
      Object bubble = get(map(), "effects.head");
      assertNotNull("the damage number", bubble);
      int bounce = intOf(bubble, "bounce");
      // The number counts as rising once its bounce grows, or once another effect heads the list.
      waitFor("the number to rise", () -> get(map(), "effects.head") != bubble || intOf(bubble, "bounce") > bounce);
      // The bar's screen left is the monster's world x less the scroll, moved by 9 - 10 + 1 = 0
      // pixels.
      int x = intOf(monster, "x") - scrollX() + 9 - 10 + 1;
      // Same width formula with the current hp: 50 hp gives 3166 x 50 = 158300, / 10000 = 15
      // pixels, so 45 red pixels.
      waitFor("a shorter bar", () -> count(screen(), BAR, x, 289, 20, 3) == 3 * (190000 / 60 * hp(monster) / 10000));
   }

   @Test
   public void blowsHaveFloors() throws Exception {
      Object monster = sprite("34");
      // Attack 1 against the kind-100 defense of 3 comes out negative, so the expected 2 is the
      // floor.
      setStat("PlayerData", "attack", 1);
      walkIntoMonster();
      assertEquals("a weak blow still deals 2", 58, hp(monster));

      // Defense 100 outweighs the monster's attack of 10, so only the floor of 1 can get through.
      setStat("PlayerData", "defense", 100);
      int before = life();
      // Above the hero, facing down, overlapping by 3 pixels: his push takes him out of reach.
      set(monster, "facing", 1);
      // setPosition takes world coordinates, so the scroll is added back to the hero's screen
      // position.
      call(monster, "setPosition", intOf(hero(), "x") + scrollX(), intOf(hero(), "y") + scrollY() - 1);
      waitFor("the monster's blow", () -> life() < before);
      assertEquals("a blocked blow still deals 1", before - 1, life());
   }

   @Test
   public void killedMonstersExplodeAndPayThenLevelUp() throws Exception {
      Object monster = sprite("34");
      set(get(monster, "stats"), "hp", 1);
      walkIntoMonster();
      assertTrue((Boolean) get(monster, "done"));
      // A kind-100 kill pays exp 20 and gold 10 by HealthBar; the new game's gold is taken to
      // start at 1000.
      assertEquals(20, stat("GameState", "exp"));
      assertEquals(1010, stat("GameState", "gold"));
      // Once the explosion has passed frame 3, one more frame removes the sprite from those drawn.
      waitFor("the explosion to end", () -> intOf(monster, "animFrame") > 3);
      sleepFrames(1);
      assertFalse(((Vector<?>) get(map(), "visibleSprites")).contains(monster));

      Object other = sprite("35");
      // Moving the second monster onto the first one's spot lets the same walk reach it.
      call(other, "setPosition", intOf(monster, "x"), intOf(monster, "y"));
      set(get(other, "stats"), "hp", 1);
      // 95 plus the kill's 20 crosses into level 2, after which exp is expected back at 0 and life
      // refilled to the new maximum of 200.
      setStat("GameState", "exp", 95);
      setStat("PlayerData", "hpCur", 50);
      walkIntoMonster();
      assertEquals(2, stat("GameState", "level"));
      assertEquals(0, stat("GameState", "exp"));
      assertEquals(200, life());
      assertEquals(200, stat("PlayerData", "hpMax"));
   }

   private static void toStageTwo() throws Exception {
      setStat("GameState", "stage", 2);
      setStat("GameState", "entry", 0);
      call(scene(), "enterScene", 0);
      // The stage counts as loaded once the scene plays again and the boss sprite exists.
      waitFor("stage two", () -> (Integer) get(scene(), "state") == 0 && sprite("31") != null);
   }

   @Test
   public void bossShotSplitsFourWaysAndHurtsTheHero() throws Exception {
      toStageTwo();
      Object[][] bullets = (Object[][]) get(map(), "bullets");
      waitFor("the aimed shot", () -> get(map(), "bullets") != null && (Boolean) get(((Object[][]) get(map(), "bullets"))[0][0], "active"));
      // Read again once the shot flies, since the array may be null before then.
      bullets = (Object[][]) get(map(), "bullets");
      assertEquals(160, get(map(), "heroAimX"));
      // The expected aim point is x 160, y 232 + 64 + 16 = 312.
      assertEquals(232 + 64 + 16, get(map(), "heroAimY"));
      int before = life();
      set(hero(), "frameIndex", 10);
      Object lead = bullets[0][0];
      waitFor("the split", () -> !(Boolean) get(lead, "active"));
      // The split bullets move right, left, up and down 8 pixels a step; the up-going one (i == 3)
      // may already be spent, so only its direction is checked.
      int[][] ways = {{8, 0}, {-8, 0}, {0, -8}, {0, 8}};
      for (int i = 1; i < 5; i++) {
         assertTrue((Boolean) get(bullets[i][0], "active") || i == 3);
         assertEquals(ways[i - 1][0], get(bullets[i][0], "dx"));
         assertEquals(ways[i - 1][1], get(bullets[i][0], "dy"));
      }
      waitFor("the hit", () -> life() < before);
      // The boss, kind 106, has attack 10 + 6 x 5 = 40 by HealthBar; 3 is what the test expects
      // the hero's defense to take off.
      assertEquals(before - (40 - 3), life());
      assertEquals("the recoil frame of the same facing", 11, intOf(hero(), "frameIndex"));
   }

   @Test
   public void theBossIsHurtOnlyBetweenVolleysAndItsDeathEndsTheStory() throws Exception {
      toStageTwo();
      Object boss = sprite("31");
      // Ample life, so the volleys cannot end the game first.
      setStat("PlayerData", "hpCur", 10000);
      set(map(), "shotTimer", 1);
      placeHero(144, 0);
      hold(UP);
      sleepFrames(4);
      // No damage while the timer is in its volley phase; kind 106 has 60 + 6 x 40 = 300 hp.
      assertEquals(300, hp(boss));
      set(map(), "shotTimer", -30);
      waitFor("the boss hurt", () -> hp(boss) < 300);
      // The boss's defense by HealthBar is 3 + 6 x 3 = 21, so the damage lost must be a whole
      // number of such blows.
      int blow = (Integer) stat("PlayerData", "attack") - 21;
      assertEquals(0, (300 - hp(boss)) % blow);
      set(get(boss, "stats"), "hp", 1);
      waitFor("the ending", () -> is("EndingScene"));
      release(UP);
      // gameOver false marks the ending as a victory rather than a loss.
      assertFalse((Boolean) stat("GameState", "gameOver"));
      Object ending = scene();
      int pages = intOf(ending, "pageCount");
      press(SOFT_LEFT);
      // SOFT_LEFT turns the page and wraps, so a one-page ending stays on page 1 % 1 = 0.
      assertEquals(1 % pages, get(ending, "pageIndex"));
      assertTrue(is("EndingScene"));
      press(FIRE);
      waitFor("the title menu", () -> is("HelpScene"));
   }

   @Test
   public void lifeAtOneEndsInGameOver() throws Exception {
      // Only life is lowered; the test then expects the game-over ending with gameOver set, and
      // LEFT leads back to the title menu.
      setStat("PlayerData", "hpCur", 1);
      waitFor("game over", () -> is("EndingScene"));
      assertTrue((Boolean) stat("GameState", "gameOver"));
      press(LEFT);
      waitFor("the title menu", () -> is("HelpScene"));
   }
}
