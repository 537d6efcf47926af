/*
 * Runs the in-game pause menu as a small state machine whose current state picks both the page
 * that is painted and how keys are read. init must finish first, over several calls, because it
 * loads the images and wraps the introduction text that the paint code reads. Each frame, update
 * advances the animation counters and works out the list arrow flags, render clears the screen and
 * draws the current page, and keyPressed moves between pages, saves the game, or applies potions
 * and weapons. itemIndex is shared by the potion and weapon lists, and actionIndex is shared by
 * the two popups; secondSide chooses which character's stats are shown and changed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pause-menu scene driven by state. 0 is the main list, 1 the status page, 2 the potion list, 3
 * the save menu, 6 the use popup over the potion list, 7 the scrolling introduction, 8 the weapon
 * list and 9 the equip popup over the weapon list. State 4 draws and handles nothing, and state 5
 * only paints.
 */
public final class GameMenuScreen extends Scene {
   /**
    * The third argument of drawSprite picks a header for each page: 0 for the main list, 1 for the
    * save menu, 2 for potions, 3 for status and 4 for weapons.
    */
   private SpriteSheet cursor = new SpriteSheet();
   private int state = 0;
   /**
    * Slot 0 holds the two arrow frames (13x8), slot 1 the digit strip (6x7 cells, with frame 10
    * drawn between current and max values), and slot 2 the bobbing 16x16 icon. loadImages fills
    * these slots during init, and resume clears them.
    */
   private Image[] images = null;
   public GameScene game = null;
   private GameEngine engine = null;
   /**
    * Set after a save is written, which makes the save page show the confirmation text in place of
    * the menu. update clears it once tick passes 10, and tick is reset to 0 when saving, so the
    * message stays for about eleven updates.
    */
   private boolean saved = false;
   /**
    * Holds a single Vector of wrapped lines that init builds and the introduction page scrolls.
    */
   private Vector[] storyLines = null;
   /**
    * init wraps only entries 0 to 5 into the introduction text.
    */
   private String[] messages = new String[]{"经过漫长的岁月，小岛艾斯塔里亚依靠银矿开采业而再次繁华起来，成了贸易商船往来络绎不绝的美丽岛国。谁知，刚刚开始变得美丽的艾斯塔里亚又要经历巨变。它突然变成了被诅咒的国家，想要接近的船都被称为“岚之结界”的暴风阻隔在外，岛与大陆之间的联系断绝了。而不知从何而来的魔物更是出没于岛上，四处攻击人类……",
      "方向键盘上/2号键:向上", "方向键盘下/8号键:向下", "方向键盘左/4号键:向左", "方向键盘右/6号键:向右",
      "确定键/5号键:确定", "示例工作室 版权所有 客服电话: 000-00000000 ", "邮箱: ", "service @studio.example 更多详情 请访问: ",
      "www. ", "studio.example ", "EXAMPLE STUDIO "};
   /**
    * Subtraction binds before the shift, so this centres a 128-pixel-wide layout; a width of 240
    * gives (240-128)>>1 = 56.
    */
   private int originX = ScreenSize.width - 128 >> 1;
   /**
    * Gives the vertical offsets that centre a 128-pixel-high layout, so a height of 320 gives 96.
    * Entry 2 is one pixel higher. The main list and save menu read entry 0, the status page reads
    * entry 2, and both item lists read entry 3.
    */
   private int[] rowOffsets = new int[]{ScreenSize.height - 128 >> 1, ScreenSize.height - 128 >> 1, (ScreenSize.height - 128 >> 1) - 1, ScreenSize.height - 128 >> 1, ScreenSize.height - 128 >> 1};
   /**
    * When true, the inner-stat readouts use GameState.enemy instead of hero, the status page shows
    * the sound and vibrate values in place of level and exp, and using or equipping an item
    * targets that side.
    */
   private boolean secondSide = false;
   /**
    * Counts how many pixels the introduction has scrolled; update adds 8 each frame and wraps it
    * back to 0.
    */
   private int scrollY = 0;
   /**
    * Selects the main list row, always in the range 0 to 4.
    */
   public int menuIndex = 0;
   /**
    * Selects the save menu row, in the range 0 to 3.
    */
   private int subIndex = 0;
   /**
    * Indexes GameState.potions in states 2 and 6 and GameState.weapons in states 8 and 9. It is
    * reset to 0 whenever either list is opened from the main list.
    */
   private int itemIndex = 0;
   // action page
   private int actionIndex = 0;
   // decoration
   private int tick = 0;
   private int frameCount = 0;
   /**
    * update recomputes these two flags in states 2 and 8; they block scrolling past either end of
    * the list and make the matching arrow bob.
    */
   private boolean canPrev = false;
   private boolean canNext = false;

   /**
    * Only stores references; no images or text exist until init has run.
    */
   public GameMenuScreen(GameCanvas canvas, GameEngine engine, GameScene game) {
      this.canvas = canvas;
      this.engine = engine;
      this.game = game;
   }

   /**
    * Called repeatedly until it returns true, using the inherited ticks counter as its step. Step
    * 0 loads the images, steps 1 and 2 only count, and step 3 builds the text and returns true
    * without advancing. Successive calls therefore return false, false, false, true.
    */
   public final boolean init() {
      switch(this.ticks) {
      case 0:
         this.loadImages();
         break;
      case 3:
         this.storyLines = new Vector[1];
         this.storyLines[0] = new Vector();

         // Appends all six messages to the same Vector so the introduction scrolls as one list,
         // leaving a 35-pixel margin for the wrap width.
         for(int i = 0; i < 6; ++i) {
            GameUtil.wrapText(this.storyLines[0], this.messages[i], ScreenSize.width - 35);
         }

         return true;
      }

      ++this.ticks;
      return false;
   }

   private final void loadImages() {
      this.images = new Image[3];
      this.images[1] = GameUtil.loadImage("/daojun/shu.png");
      this.images[0] = GameUtil.loadImage("/daojun/san.png");
      this.images[2] = GameUtil.loadImage("/menu/dui.png");
   }

   /**
    * Fills the whole screen with the background colour before drawing the page, so state 4 and any
    * unknown state show only that colour.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(16750950);
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      switch(this.state) {
      case 0:
         this.paintMenu(graphics);
         break;
      case 1:
         this.paintStatus(graphics);
         break;
      case 2:
      case 5:
         this.paintPotions(graphics);
         break;
      case 3:
         this.paintSave(graphics);
         break;
      case 6:
         // The popup is drawn after the list so that it sits on top of it.
         this.paintPotions(graphics);
         this.paintUseMenu(graphics);
      case 4:
      default:
         break;
      case 7:
         graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
         // The title is drawn under a fixed 240x320 clip, and then the clip is narrowed to start
         // at y 25 so that scrolling lines vanish above the title band.
         graphics.setClip(0, 0, 240, 320);
         GameUtil.drawText(graphics, "游戏介绍", 0, -1, GameUtil.font, ScreenSize.halfWidth, 5);
         graphics.setClip(0, 25, ScreenSize.width, ScreenSize.height - 20);

         for(int i = 0; i < this.storyLines[0].size(); ++i) {
            GameUtil.drawText(graphics, (String)this.storyLines[0].elementAt(i), 0, -1, GameUtil.font, ScreenSize.halfWidth, ScreenSize.height - 50 - this.scrollY + i * GameUtil.lineHeight);
         }

         // tick % 5 > 3 holds only when the remainder is 4, so the icon rises 2 pixels for one
         // update in every five.
         ImageRenderer.drawFrame(graphics, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));
         break;
      case 8:
         this.paintWeapons(graphics);
         break;
      case 9:
         this.paintWeapons(graphics);
         // Uses the same layout as paintUseMenu. The highlight sits at halfHeight-24 for row 0 and
         // at halfHeight for row 1.
         GameUtil.drawPanel(graphics, 58, 60, ScreenSize.halfWidth, ScreenSize.halfHeight, 1);
         graphics.setColor(6749952);
         graphics.fillRect(40 + this.originX, ScreenSize.halfHeight - 24 + this.actionIndex * 24, 48, 24);
         GameUtil.drawLabel(graphics, "装备", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - 22, 17);
         GameUtil.drawLabel(graphics, "离开", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight + 2, 17);
      }

   }

   private final void paintMenu(Graphics graphics) {
      // While GameUtil.isBlocked() returns true, nothing but the background is drawn.
      if (!GameUtil.isBlocked()) {
         GameUtil.drawPanel(graphics, 70, 100, ScreenSize.halfWidth, ScreenSize.halfHeight, 1);
         graphics.setColor(6749952);
         // Rows are 16 pixels apart. For example, menuIndex 2 with an offset of 96 puts the
         // highlight at 22+32+96 = 150.
         graphics.fillRect(34 + this.originX, 22 + this.menuIndex * 16 + this.rowOffsets[0], 60, 18);
         this.cursor.drawSprite(graphics, 50 + this.originX, 25 + this.rowOffsets[0], 0);
      }
   }

   private final void paintSave(Graphics graphics) {
      if (this.saved) {
         GameUtil.drawText(graphics, "保存成功", 0, -1, GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight);
      } else {
         GameUtil.drawPanel(graphics, 70, 100, ScreenSize.halfWidth, ScreenSize.halfHeight, 1);
         graphics.setColor(6749952);
         // The save rows start 10 pixels lower than the main list rows, at 32 instead of 22.
         graphics.fillRect(34 + this.originX, 32 + this.subIndex * 16 + this.rowOffsets[0], 60, 18);
         this.cursor.drawSprite(graphics, 39 + this.originX, 35 + this.rowOffsets[0], 1);
      }

   }

   /**
    * The top panel shows the equipped item and the attack value. The two lower panels show the
    * selected weapon's name with its quantity, and then its description.
    */
   private final void paintWeapons(Graphics graphics) {
      GameUtil.drawPanel(graphics, 115, 58, 5 + this.originX, this.rowOffsets[3], 0);
      this.cursor.drawSprite(graphics, 0 + this.originX, -5 + this.rowOffsets[3], 4);
      GameUtil.drawLabel(graphics, PlayerData.currentItem.name, GameUtil.font, 64 + this.originX, 19 + this.rowOffsets[3], 0);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 80 + this.originX, 43 + this.rowOffsets[3], PlayerData.attack, 2);
      GameUtil.drawPanel(graphics, 115, 30, 5 + this.originX, 60 + this.rowOffsets[3], 0);
      GameUtil.drawPanel(graphics, 115, 30, 5 + this.originX, 92 + this.rowOffsets[3], 0);
      // An empty slot, as in an empty list, leaves both lower panels blank.
      if (GameState.weapons[this.itemIndex] != null) {
         GameUtil.drawLabel(graphics, GameState.weapons[this.itemIndex].name, GameUtil.font, 13 + this.originX, 67 + this.rowOffsets[3], 0);
         GameUtil.drawLabel(graphics, GameState.weapons[this.itemIndex].description, GameUtil.font, 13 + this.originX, 99 + this.rowOffsets[3], 0);
         GameUtil.drawNumber(graphics, this.images[1], 6, 7, 95 + this.originX, 73 + this.rowOffsets[3], GameState.weapons[this.itemIndex].quantity, 1);
      }

      // The up arrow moves upward by (tick+2)%3 pixels only when canPrev is set, and the down
      // arrow moves downward by tick%3 only when canNext is set. The +2 puts the two arrows out of
      // step.
      ImageRenderer.drawFrame(graphics, this.images[0], 1, 13, 8, ScreenSize.halfWidth - 6, 62 - (this.canPrev ? (this.tick + 2) % 3 : 0) + this.rowOffsets[3]);
      ImageRenderer.drawFrame(graphics, this.images[0], 0, 13, 8, ScreenSize.halfWidth - 6, 83 + (this.canNext ? this.tick % 3 : 0) + this.rowOffsets[3]);
      ImageRenderer.drawFrame(graphics, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));
   }

   /**
    * Uses the same layout as paintWeapons, but the top panel shows current and max HP and current
    * and max inner values.
    */
   private final void paintPotions(Graphics graphics) {
      GameUtil.drawPanel(graphics, 115, 58, 5 + this.originX, this.rowOffsets[3], 0);
      this.cursor.drawSprite(graphics, 0 + this.originX, -5 + this.rowOffsets[3], 2);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 63 + this.originX, 25 + this.rowOffsets[3], PlayerData.hpCur, 2);
      ImageRenderer.drawFrame(graphics, this.images[1], 10, 6, 7, 69 + this.originX, 25 + this.rowOffsets[3]);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 87 + this.originX, 25 + this.rowOffsets[3], PlayerData.hpMax, 2);
      // When secondSide is set, the inner values come from GameState.enemy.
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 63 + this.originX, 45 + this.rowOffsets[3], (this.secondSide ? GameState.enemy : GameState.hero).innerCur, 2);
      ImageRenderer.drawFrame(graphics, this.images[1], 10, 6, 7, 69 + this.originX, 45 + this.rowOffsets[3]);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 87 + this.originX, 45 + this.rowOffsets[3], (this.secondSide ? GameState.enemy : GameState.hero).innerMax, 2);
      GameUtil.drawPanel(graphics, 115, 30, 5 + this.originX, 60 + this.rowOffsets[3], 0);
      GameUtil.drawPanel(graphics, 115, 30, 5 + this.originX, 92 + this.rowOffsets[3], 0);
      if (GameState.potions[this.itemIndex] != null) {
         GameUtil.drawLabel(graphics, GameState.potions[this.itemIndex].name, GameUtil.font, 13 + this.originX, 67 + this.rowOffsets[3], 0);
         GameUtil.drawLabel(graphics, GameState.potions[this.itemIndex].description, GameUtil.font, 13 + this.originX, 99 + this.rowOffsets[3], 0);
         GameUtil.drawNumber(graphics, this.images[1], 6, 7, 95 + this.originX, 73 + this.rowOffsets[3], GameState.potions[this.itemIndex].quantity, 1);
      }

      ImageRenderer.drawFrame(graphics, this.images[0], 1, 13, 8, ScreenSize.halfWidth - 6, 62 - (this.canPrev ? (this.tick + 2) % 3 : 0) + this.rowOffsets[3]);
      ImageRenderer.drawFrame(graphics, this.images[0], 0, 13, 8, ScreenSize.halfWidth - 6, 83 + (this.canNext ? this.tick % 3 : 0) + this.rowOffsets[3]);
      ImageRenderer.drawFrame(graphics, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));
   }

   /**
    * Draws a two-row popup whose highlight follows actionIndex at 24-pixel steps.
    */
   private final void paintUseMenu(Graphics graphics) {
      GameUtil.drawPanel(graphics, 58, 60, ScreenSize.halfWidth, ScreenSize.halfHeight, 1);
      graphics.setColor(6749952);
      graphics.fillRect(40 + this.originX, ScreenSize.halfHeight - 24 + this.actionIndex * 24, 48, 24);
      GameUtil.drawLabel(graphics, "使用", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - 22, 17);
      GameUtil.drawLabel(graphics, "离开", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight + 2, 17);
   }

   /**
    * Draws three panels: HP, inner values and attack on the left, level and exp (or the sound and
    * vibrate values) at the top right, and the equipped item name at the bottom right.
    */
   private final void paintStatus(Graphics graphics) {
      GameUtil.drawPanel(graphics, 55, 85, 4 + this.originX, 35 + this.rowOffsets[2], 0);
      GameUtil.drawPanel(graphics, 58, 50, 65 + this.originX, 35 + this.rowOffsets[2], 0);
      GameUtil.drawPanel(graphics, 58, 30, 65 + this.originX, 88 + this.rowOffsets[2], 0);
      this.cursor.drawSprite(graphics, 0 + this.originX, 5 + this.rowOffsets[2], 3);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 23 + this.originX, 56 + this.rowOffsets[2], PlayerData.hpCur, 2);
      ImageRenderer.drawFrame(graphics, this.images[1], 10, 6, 7, 29 + this.originX, 56 + this.rowOffsets[2]);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 47 + this.originX, 56 + this.rowOffsets[2], PlayerData.hpMax, 2);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 23 + this.originX, 80 + this.rowOffsets[2], (this.secondSide ? GameState.enemy : GameState.hero).innerCur, 2);
      ImageRenderer.drawFrame(graphics, this.images[1], 10, 6, 7, 29 + this.originX, 80 + this.rowOffsets[2]);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 47 + this.originX, 80 + this.rowOffsets[2], (this.secondSide ? GameState.enemy : GameState.hero).innerMax, 2);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 37 + this.originX, 105 + this.rowOffsets[2], PlayerData.attack, 2);
      // secondSide swaps the level and exp digits for the sound and vibrate values.
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 110 + this.originX, 46 + this.rowOffsets[2], this.secondSide ? GameState.soundOn : GameState.level, 1);
      GameUtil.drawNumber(graphics, this.images[1], 6, 7, 104 + this.originX, 72 + this.rowOffsets[2], this.secondSide ? GameState.vibrateOn : GameState.exp, 4);
      GameUtil.drawLabel(graphics, PlayerData.currentItem.name, GameUtil.font, 72 + this.originX, 93 + this.rowOffsets[2], 0);
      ImageRenderer.drawFrame(graphics, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));
   }

   /**
    * Advances the counters every frame, then runs the logic for the current state; states 4, 5 and
    * 6 have none.
    */
   public final void update() {
      ++this.tick;
      // Wrapping keeps tick from overflowing, at the cost of one jump in the modulo animations.
      if (this.tick > 1000000) {
         this.tick = 0;
      }

      ++this.frameCount;
      switch(this.state) {
      case 2:
         // Testing 39 first short-circuits, so potions[40] is never read. With slots 0 and 1
         // filled and index 1, slot 2 is null, so canPrev is true and canNext is false. At index 0
         // with slot 1 filled, the first two branches fail and the third gives canNext true.
         if (this.itemIndex == 39 || GameState.potions[this.itemIndex + 1] == null) {
            this.canPrev = true;
            this.canNext = false;
            if (this.itemIndex == 0) {
               this.canPrev = false;
               this.canNext = false;
            }
         } else if (this.itemIndex > 0 && GameState.potions[this.itemIndex + 1] != null) {
            this.canPrev = true;
            this.canNext = true;
         } else if (this.itemIndex == 0) {
            this.canPrev = false;
            this.canNext = true;
            if (GameState.potions[this.itemIndex + 1] == null) {
               this.canPrev = false;
               this.canNext = false;
            }
         }
         break;
      case 3:
         // Hides the confirmation after more than 10 updates since the save reset tick.
         if (this.saved && this.tick > 10) {
            this.saved = !this.saved;
         }
         break;
      case 7:
         this.scrollY += 8;
         // Wraps once every line has scrolled past, with 96 pixels of slack. For example, 20 lines
         // with a lineHeight of 16 wrap when scrollY exceeds 416.
         if (this.scrollY > this.storyLines[0].size() * GameUtil.lineHeight + 96) {
            this.scrollY = 0;
         }
         break;
      case 8:
         // Uses the same arrow rules as the potion list, applied to GameState.weapons.
         if (this.itemIndex == 39 || GameState.weapons[this.itemIndex + 1] == null) {
            this.canPrev = true;
            this.canNext = false;
            if (this.itemIndex == 0) {
               this.canPrev = false;
               this.canNext = false;
            }
         } else if (this.itemIndex > 0 && GameState.weapons[this.itemIndex + 1] != null) {
            this.canPrev = true;
            this.canNext = true;
         } else if (this.itemIndex == 0) {
            this.canPrev = false;
            this.canNext = true;
            if (GameState.weapons[this.itemIndex + 1] == null) {
               this.canPrev = false;
               this.canNext = false;
            }
         }
         break;
      case 4:
      case 5:
      case 6:
      }

   }

   /**
    * Reads the normalized key as follows: -2 moves to the next row or entry, -1 to the previous,
    * -5 confirms, and -7 goes back.
    */
   public final void keyPressed(int keyCode) {
      switch(this.state) {
      case 0:
         switch(KeyState.normalizeKey(keyCode)) {
         case -5:
            // Rows 0 to 3 open the potion, status, weapon and save pages. Row 4 resets the
            // engine's frameCounter and sets its state to 1 and its pendingScene to 2.
            switch(this.menuIndex) {
            case 0:
               this.state = 2;
               this.itemIndex = 0;
               break;
            case 1:
               this.state = 1;
               break;
            case 2:
               this.state = 8;
               this.itemIndex = 0;
               break;
            case 3:
               this.state = 3;
               this.subIndex = 0;
               break;
            case 4:
               this.engine.frameCounter = 0;
               this.engine.state = 1;
               this.engine.pendingScene = 2;
            }
            break;
         case -2:
            // Wraps around, so moving down from row 4 returns to row 0.
            this.menuIndex = ++this.menuIndex > 4 ? 0 : this.menuIndex;
            break;
         case -1:
            this.menuIndex = --this.menuIndex < 0 ? 4 : this.menuIndex;
         }
      case 5:
      default:
         break;
      case 1:
         switch(KeyState.normalizeKey(keyCode)) {
         case -7:
            this.state = 0;
            break;
         case -4:
         case -3:
         case -2:
         case -1:
         }
         break;
      case 2:
         switch(KeyState.normalizeKey(keyCode)) {
         case -7:
            this.state = 0;
            break;
         case -5:
            // The popup opens only over a filled slot; on an empty slot the key falls through to
            // break and does nothing.
            if (GameState.potions[this.itemIndex] != null) {
               this.state = 6;
               this.actionIndex = 0;
            }
         case -4:
         case -3:
         default:
            break;
         case -2:
            // These moves rely on the flags computed in the last update, which keeps itemIndex on
            // filled slots.
            if (this.canNext) {
               ++this.itemIndex;
            }
            break;
         case -1:
            if (this.canPrev) {
               --this.itemIndex;
            }
         }
         break;
      case 3:
         // While the confirmation is showing, all keys are ignored.
         if (!this.saved) {
            switch(KeyState.normalizeKey(keyCode)) {
            case -5:
               switch(this.subIndex) {
               case 0: {
                  // save record: header values, carried items, then stats
                  SaveData store = new SaveData();
                  store.open();
                  // The header holds the stage followed by six savedState values, so game must be
                  // set and savedState must have at least six entries.
                  store.saveInts(new int[]{GameState.stage, this.game.savedState[0], this.game.savedState[1], this.game.savedState[2], this.game.savedState[3],
                     this.game.savedState[4], this.game.savedState[5]});
                  int count = 0;
                  // Holds (type, quantity) rows. The combined number of filled potion and weapon
                  // slots before the walk stops must not exceed Limits.itemCapacity, and rows left
                  // unused stay 0,0.
                  int[][] items = new int[Limits.itemCapacity][2];

                  // Walks potions and weapons side by side, so weapons must be at least as long as
                  // potions. The walk stops at the first index where both are empty, which
                  // relies on both lists being packed from slot 0.
                  for(int i = 0; i < GameState.potions.length; ++i) {
                     if (GameState.potions[i] != null) {
                        items[count][0] = GameState.potions[i].type;
                        items[count][1] = GameState.potions[i].quantity;
                        ++count;
                     }

                     if (GameState.weapons[i] != null) {
                        items[count][0] = GameState.weapons[i].type;
                        items[count][1] = GameState.weapons[i].quantity;
                        ++count;
                     }

                     if (GameState.weapons[i] == null && GameState.potions[i] == null) {
                        break;
                     }
                  }

                  store.savePairs(items);
                  // The first row holds level, exp, hpCur, the hero's inner value, the equipped
                  // item type and gold. The second row holds two flags padded to six columns. The
                  // hero is saved even when secondSide is set.
                  store.saveStats(new int[][]{{GameState.level, GameState.exp, PlayerData.hpCur, GameState.hero.innerCur, PlayerData.currentItem.type, GameState.gold},
                     {GameEngine.gameFlags[0], GameEngine.gameFlags[1], 0, 0, 0, 0}});
                  store.close();
                  // Together with the tick reset, this starts the timer for the confirmation
                  // message.
                  this.saved = true;
                  this.tick = 0;
                  break;
               }
               case 1:
                  // Row 1 restarts the canvas, row 2 switches it to screen 3, and row 3 returns to
                  // the main list.
                  this.canvas.restart();
                  break;
               case 2:
                  this.canvas.switchScreen(3);
                  break;
               case 3:
                  this.state = 0;
               }
               break;
            case -2:
               // Wraps through rows 0 to 3.
               this.subIndex = ++this.subIndex > 3 ? 0 : this.subIndex;
               break;
            case -1:
               this.subIndex = --this.subIndex < 0 ? 3 : this.subIndex;
            }
         }
         break;
      case 4:
         break;
      case 6:
         switch(KeyState.normalizeKey(keyCode)) {
         case -5:
            switch(this.actionIndex) {
            case 0:
               // Applies the item's life and magic bonuses to whichever side is shown, then
               // passes the item to equipItem.
               if (this.secondSide) {
                  GameState.enemy.restore(GameState.potions[this.itemIndex].hpBonus, GameState.potions[this.itemIndex].magicBonus);
                  GameUtil.equipItem(GameState.potions[this.itemIndex], this.itemIndex, 1);
               } else {
                  GameState.hero.restore(GameState.potions[this.itemIndex].hpBonus, GameState.potions[this.itemIndex].magicBonus);
                  GameUtil.equipItem(GameState.potions[this.itemIndex], this.itemIndex, 1);
               }
            // Choosing "use" falls through here too, so both choices return to the potion list.
            case 1:
               this.state = 2;
            default:
               break;
            }
         case -4:
         case -3:
         default:
            break;
         case -2:
            // The popup has two rows, and moving either way wraps between them.
            this.actionIndex = ++this.actionIndex > 1 ? 0 : this.actionIndex;
            break;
         case -1:
            this.actionIndex = --this.actionIndex < 0 ? 1 : this.actionIndex;
         }
         break;
      case 7:
         switch(KeyState.normalizeKey(keyCode)) {
         case -7:
            // Going back from the introduction leads to the save menu, not to the main list.
            this.state = 3;
            break;
         case -6:
         case -5:
         case -4:
         case -3:
         case -2:
         case -1:
         }
         break;
      case 8:
         switch(KeyState.normalizeKey(keyCode)) {
         case -7:
            this.state = 0;
            break;
         case -5:
            // Opens the popup only over a filled slot, just as the potion list does.
            if (GameState.weapons[this.itemIndex] != null) {
               this.state = 9;
               this.actionIndex = 0;
            }
         case -4:
         case -3:
         default:
            break;
         case -2:
            if (this.canNext) {
               ++this.itemIndex;
            }
            break;
         case -1:
            if (this.canPrev) {
               --this.itemIndex;
            }
         }
         break;
      case 9:
         switch(KeyState.normalizeKey(keyCode)) {
         case -5:
            switch(this.actionIndex) {
            case 0:
               if (this.secondSide) {
                  // The old item is released before currentItem is replaced, so the item released
                  // is the one that was worn. The stats are then recomputed, passing 1 for the
                  // second side and 0 otherwise.
                  GameUtil.unequipItem(PlayerData.currentItem);
                  PlayerData.currentItem = GameState.weapons[this.itemIndex];
                  GameUtil.equipItem(GameState.weapons[this.itemIndex], this.itemIndex, 1);
                  PlayerData.updateCombatStats(1);
               } else {
                  GameUtil.unequipItem(PlayerData.currentItem);
                  PlayerData.currentItem = GameState.weapons[this.itemIndex];
                  GameUtil.equipItem(GameState.weapons[this.itemIndex], this.itemIndex, 1);
                  PlayerData.updateCombatStats(0);
               }
            // Choosing "equip" also falls through and returns to the weapon list.
            case 1:
               this.state = 8;
            default:
               break;
            }
         case -4:
         case -3:
         default:
            break;
         case -2:
            this.actionIndex = ++this.actionIndex > 1 ? 0 : this.actionIndex;
            break;
         case -1:
            this.actionIndex = --this.actionIndex < 0 ? 1 : this.actionIndex;
         }
      }

   }

   public final void keyReleased(int key) {
   }

   /**
    * Drops every image reference and requests garbage collection. The paint methods read images,
    * so they must not run again until loadImages has assigned it once more.
    */
   public final void resume() {
      for(int i = 0; i < this.images.length; ++i) {
         this.images[i] = null;
      }

      this.images = null;
      System.gc();
   }

   public final void pause() {
   }
}
