/*
 * Runs the title menu and its sub-screens: a button strip for choosing an item, a paged help text,
 * an about image, an exit confirmation and a three-page illustrated tutorial. The host calls
 * init() once per tick until it returns true, and only its first tick loads the images and wraps
 * the help strings, so render and keyPressed need init to have run. update() advances the frame
 * counter that drives every blink and wobble. keyPressed() moves between screens by changing
 * menuState, menuItem or the tutorial flags, and keyReleased() clears the pressed flags that
 * drawButtons shows. resume() releases the image array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScene extends Scene {
   /**
    * Picks the screen when the tutorial is off. Values 2, 3, 4, 6 and 7 have their own drawing and
    * keys, and any other value shows only the background and ignores keys. init starts at 6, the
    * button menu.
    */
   private int menuState = 0;
   private Image[] images = null;
   /**
    * A single Vector that holds all help strings wrapped in order, then cut into pages of
    * linesPerPage lines.
    */
   private Vector[] textLines = null;
   private String[] helpTexts = new String[]{"\u5728\u6d88\u706d\u4e86\u9ed1\u73cd\u73e0\u540e\uff0c\u7ed3\u675f\u4e86\u8428\u5c14\u95e8\u795e\u6bbf\u548c\u4f0a\u82cf\u738b\u56fd\u4e4b\u65c5\u7684\u4e9a\u7279\u9c81\u6709\u5f00\u59cb\u4e86\u65b0\u7684\u5192\u9669\u3002\u6ca1\u60f3\u5230\u521a\u4e0a\u4e86\u8239\u5c31\u906d\u5230\u88ad\u51fb\uff0c\u81ea\u5df1\u6389\u5165\u6d77\u4e2d\uff0c\u6f02\u6d41\u5230\u4e86\u4e00\u4e2a\u795e\u79d8\u7684\u5c0f\u5c9b\uff0c\u88ab\u4e00\u5bf9\u7cbe\u7075\u59d0\u59b9\u6240\u6551\uff0c\u5c31\u8fd9\u6837\uff0c\u4e9a\u7279\u9c81\u6709\u5f00\u59cb\u8c31\u5199\u4e86\u4e00\u4e2a\u65b0\u7684\u7bc7\u7ae0\u3002", "\u6218\u6597\u91c7\u7528\u78b0\u649e\u6a21\u5f0f\uff0c\u73a9\u5bb6\u64cd\u63a7\u65b9\u5411\u952e\u4ee5\u8eab\u4f53\u7684\u4e00\u534a\u7684\u89d2\u5ea6\u53bb\u649e\u51fb\u654c\u4eba\uff01\u4e0e\u654c\u4eba\u6b63\u9762\u78b0\u649e\u4f1a\u635f\u5931\u751f\u547d\u503c\u3002", "\u65b9\u5411\u952e\u76d8\u4e0a/2\u53f7\u952e:\u5411\u4e0a", "\u65b9\u5411\u952e\u76d8\u4e0b/8\u53f7\u952e:\u5411\u4e0b", "\u65b9\u5411\u952e\u76d8\u5de6/4\u53f7\u952e:\u5411\u5de6", "\u65b9\u5411\u952e\u76d8\u53f3/6\u53f7\u952e:\u5411\u53f3", "\u786e\u5b9a\u952e/5\u53f7\u952e:\u786e\u5b9a"};
   private int linesPerPage = 0;
   private int pageCount = 0;
   /**
    * Zero-based page within pageCount, wrapped back to 0 in keyPressed.
    */
   private int selectedPage = 0;
   /**
    * When true, the tutorial overrides menuState in both render and keyPressed, and detailPage
    * runs from 0 to 2.
    */
   private boolean showingDetail = false;
   private int detailPage = 0;
   /**
    * Ranges over 0..5, picking both the label frame in drawButtons and the action taken on key -5.
    */
   private int menuItem = 0;
   private boolean upPressed = false;
   private boolean downPressed = false;
   /**
    * Moves by bobStep, and the step flips sign at the 60 and 90 bounds in update.
    */
   private int bobOffset = 0;
   private int bobStep = 2;
   private int animTicks = 0;
   private int frame = 0;

   public HelpScene(GameCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * Each call handles the current tick and then counts it. Tick 0 does all loading, tick 5 sets
    * bobOffset, and tick 16 returns true without counting, so later calls keep returning true. The
    * other ticks only count, which spreads setup over 17 calls.
    */
   public final boolean init() {
      switch(this.ticks) {
      case 0:
         this.loadImages();
         this.menuState = 6;
         this.textLines = new Vector[1];
         this.textLines[0] = new Vector();

         for(int index = 0; index < this.helpTexts.length; ++index) {
            // Wraps 5 px narrower than the width - 30 column that render draws into.
            GameUtil.wrapText(this.textLines[0], this.helpTexts[index], ScreenSize.width - 35);
         }

         // Text area is the screen height minus 60 px. With a height of 320 and a lineHeight of 20
         // this gives 260 / 20 = 13 lines per page.
         this.linesPerPage = (ScreenSize.height - 60) / GameUtil.lineHeight;
         this.pageCount = GameUtil.pageCount(this.textLines[0].size(), this.linesPerPage);
         break;
      case 5:
         this.resetBob();
         break;
      case 16:
         return true;
      }

      ++this.ticks;
      return false;
   }

   private final void loadImages() {
      // Loads only while GameUtil.isReady() is false, the same guard keyPressed uses. Slot uses in
      // render: 0 item labels, 1 background, 2 arrows, 3 hero, 4 monster, 6 about image, 8 bobbing
      // marker.
      if(!GameUtil.isReady()) {
         this.images = new Image[9];
         this.images[0] = GameUtil.loadImage("/menu/menuText.png");
         this.images[1] = GameUtil.loadImage("/menu/backGround.png");
         this.images[2] = GameUtil.loadImage("/menu/button.png");
         this.images[3] = GameUtil.loadImage("/game/hero.png");
         this.images[4] = GameUtil.loadImage("/game/guaiwu.png");
         this.images[6] = GameUtil.loadImage("/menu/about.png");
         this.images[8] = GameUtil.loadImage("/menu/dui.png");
      }
   }

   public final void render(Graphics graphics) {
      // Black fill each frame, so a label drawn in colour 0 disappears, which is how the tutorial
      // labels blink.
      graphics.setColor(0);
      graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      if(this.showingDetail) {
         switch(this.detailPage) {
         case 0:
            // Each tutorial page puts the monster at the same spot with the hero below it. Every
            // fourth frame the monster shows frame 3 and the hero drops 16 px, so the pair
            // alternates between two poses.
            ImageRenderer.drawRegion(graphics, this.images[4], this.frame % 4 == 0?3:0, 1, 18, 27, ScreenSize.halfWidth - 8, ScreenSize.halfHeight - 16);
            // Hero x is halfWidth - 16, 8 px left of the monster. Page 1 uses halfWidth - 8, the
            // same x, and page 2 uses halfWidth, 8 px to the right.
            ImageRenderer.drawRegion(graphics, this.images[3], 1, 0, 16, 28, ScreenSize.halfWidth - 16, ScreenSize.halfHeight + (this.frame % 4 == 0?16:0));
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(this.frame % 6 > 1?'\uff00':0);
            graphics.drawString("正确", ScreenSize.halfWidth, 20, 17);
            break;
         case 1:
            ImageRenderer.drawRegion(graphics, this.images[4], this.frame % 4 == 0?3:0, 1, 18, 27, ScreenSize.halfWidth - 8, ScreenSize.halfHeight - 16);
            ImageRenderer.drawRegion(graphics, this.images[3], 1, 0, 16, 28, ScreenSize.halfWidth - 8, ScreenSize.halfHeight + (this.frame % 4 == 0?16:0));
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // The page with hero and monster lined up uses red, 0xFF0000, and the other label.
            graphics.setColor(this.frame % 6 > 1?16711680:0);
            graphics.drawString("错误", ScreenSize.halfWidth, 20, 17);
            break;
         case 2:
            ImageRenderer.drawRegion(graphics, this.images[4], this.frame % 4 == 0?3:0, 1, 18, 27, ScreenSize.halfWidth - 8, ScreenSize.halfHeight - 16);
            ImageRenderer.drawRegion(graphics, this.images[3], 1, 0, 16, 28, ScreenSize.halfWidth, ScreenSize.halfHeight + (this.frame % 4 == 0?16:0));
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(this.frame % 6 > 1?'\uff00':0);
            graphics.drawString("正确", ScreenSize.halfWidth, 20, 17);
         }

         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         graphics.setColor(-1);
         // White vertical guide at the centre x, from 20 px above to 40 px below halfHeight.
         graphics.drawLine(ScreenSize.halfWidth, ScreenSize.halfHeight - 20, ScreenSize.halfWidth, ScreenSize.halfHeight + 40);
         // The next-step label shows only on pages 0 and 1, because key -6 stops at page 2. The
         // skip label on the right shows on every page.
         if(this.detailPage < 2) {
            graphics.setColor(-1);
            graphics.drawString("下步", 0, ScreenSize.height, 36);
         }

         graphics.setColor(-1);
         graphics.drawString("跳过", ScreenSize.width, ScreenSize.height, 40);
      } else {
         graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         // Background is top-centred (anchor 17) at a quarter of the screen height minus 20.
         graphics.drawImage(this.images[1], ScreenSize.halfWidth, (ScreenSize.halfHeight >> 1) - 20, 17);
         switch(this.menuState) {
         case 0:
         case 1:
         case 5:
         default:
            break;
         case 2:
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            ImageRenderer.drawFrame(graphics, this.images[7], 0, 36, 14, ScreenSize.halfWidth - 36, ScreenSize.halfHeight - 5);
            ImageRenderer.drawFrame(graphics, this.images[7], GameState.soundOn == 1 ? 2 : 3, 18, 14, ScreenSize.halfWidth + 18, ScreenSize.halfHeight - 5);
            // The marker rises 2 px when frame % 5 is 4, one frame in five.
            ImageRenderer.drawFrame(graphics, this.images[8], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 32 - (this.frame % 5 > 3?2:0));
            break;
         case 3:
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setClip(0, 0, 240, 320);
            GameUtil.drawText(graphics, "\u6e38\u620f\u4ecb\u7ecd", 0, -1, GameUtil.font, ScreenSize.halfWidth, 5);
            // Draws page selectedPage of the wrapped help lines, starting below the title at y 15
            // + lineHeight.
            GameUtil.drawText(graphics, this.textLines[0], 10, 15 + GameUtil.lineHeight, ScreenSize.width - 30, this.linesPerPage, this.selectedPage, 1);
            graphics.setColor(-1);
            // The page-turn label shows only when there is another page to turn to.
            if(this.pageCount > 1) {
               graphics.drawString("翻页", 10, ScreenSize.height - 10, 36);
            }

            ImageRenderer.drawFrame(graphics, this.images[8], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.frame % 5 > 3?2:0));
            break;
         case 4:
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setColor(-1);
            // Anchor 33 is bottom and horizontal centre. The two corner labels use anchors 36 and
            // 40, bottom-left and bottom-right.
            graphics.drawString("\u9000\u51fa\u6e38\u620f", ScreenSize.halfWidth, ScreenSize.halfHeight, 33);
            graphics.drawString("确认", 2, ScreenSize.height - 2, 36);
            graphics.drawString("取消", ScreenSize.width - 2, ScreenSize.height - 2, 40);
            break;
         case 6:
            this.drawButtons(graphics);
            break;
         case 7:
            graphics.setColor(-1);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.setClip(0, 0, 240, 320);
            // About image centred both ways (anchor 3) on a white fill.
            graphics.drawImage(this.images[6], ScreenSize.halfWidth, ScreenSize.halfHeight, 3);
            ImageRenderer.drawFrame(graphics, this.images[8], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.frame % 5 > 3?2:0));
         }
      }

   }

   private final void resetBob() {
      // Starts inside the 60..90 range that update bounces between.
      this.bobOffset = 64;
   }

   private final void drawButtons(Graphics graphics) {
      // Arrows show frames 2 and 3 while pressed and 0 and 1 otherwise, and shift by frame % 4
      // toward the label. Because keyPressed zeroes frame, a press snaps both arrows to rest. The
      // label strip has 49x13 cells indexed by menuItem.
      ImageRenderer.drawFrame(graphics, this.images[2], this.upPressed?2:0, 7, 13, ScreenSize.halfWidth - 38 + this.frame % 4, ScreenSize.height - 24);
      ImageRenderer.drawFrame(graphics, this.images[2], this.downPressed?3:1, 7, 13, ScreenSize.halfWidth + 30 - this.frame % 4, ScreenSize.height - 24);
      ImageRenderer.drawFrame(graphics, this.images[0], this.menuItem, 49, 13, ScreenSize.halfWidth - 25, ScreenSize.height - 26);
   }

   public final void update() {
      ++this.frame;
      // Every use of frame is a small modulo, so wrapping at a million only jolts the cycles once.
      if(this.frame > 1000000) {
         this.frame = 0;
      }

      if(!this.showingDetail) {
         // Bobs only when no arrow is held, on every fourth frame. From 64 with a step of 2 it
         // climbs to 90, the step becomes -2, and it falls to 60 before turning again.
         if(!this.upPressed && !this.downPressed && this.frame % 4 == 0) {
            ++this.animTicks;
            this.bobOffset += this.bobStep;
            if(this.bobOffset >= 90 || this.bobOffset <= 60) {
               this.bobStep *= -1;
            }
         }

      }
   }

   public final void keyPressed(int keyCode) {
      if(!GameUtil.isReady()) {
         if(this.showingDetail) {
            // In the tutorial, -6 moves forward to page 2 at most, and -7 leaves it and switches
            // to screen 4.
            if(KeyState.normalizeKey(keyCode) == -6) {
               if(this.detailPage < 2) {
                  ++this.detailPage;
               }
            } else if(KeyState.normalizeKey(keyCode) == -7) {
               this.showingDetail = false;
               this.canvas.switchScreen(4);
            }
         } else
            switch(this.menuState) {
            case 0:
            case 1:
            case 5:
            default:
               break;
            case 2:
               switch(KeyState.normalizeKey(keyCode)) {
               case -7:
                  this.menuState = 6;
                  break;
               default:
                  break;
               }
               break;
            case 3:
               switch(KeyState.normalizeKey(keyCode)) {
               case -7:
                  this.menuState = 6;
                  break;
               case -6:
                  // Increments, then wraps. With 3 pages, page 2 becomes 3, which is over 2, so it
                  // goes back to 0.
                  this.selectedPage = ++this.selectedPage > this.pageCount - 1?0:this.selectedPage;
                  break;
               default:
                  break;
               }
               break;
            case 4:
               switch(KeyState.normalizeKey(keyCode)) {
               case -7:
                  this.menuState = 6;
                  break;
               case -6:
                  this.canvas.stop();
                  return;
               default:
                  break;
               }
               break;
            case 6:
               switch(KeyState.normalizeKey(keyCode)) {
               case -5:
                  // Key -5 acts on menuItem: 0 opens the tutorial at page 0, 3 the help text, 4
                  // the about screen and 5 the exit confirmation. Item 2 switches to screen 4 only
                  // when a save named "000" exists, and otherwise nothing happens.
                  if(this.menuItem == 0) {
                     this.showingDetail = true;
                     this.detailPage = 0;
                  } else if(this.menuItem == 1) {
                     this.canvas.openPromotion();
                  } else if(this.menuItem == 3) {
                     this.menuState = 3;
                  } else if(this.menuItem == 4) {
                     this.menuState = 7;
                  } else if(this.menuItem == 5) {
                     this.menuState = 4;
                  } else if(this.menuItem == 2 && SaveData.exists("000")) {
                     GameState.inMenu = true;
                     this.canvas.switchScreen(4);
                  }
                  break;
               case -4:
               case -2:
                  // Zeroing frame restarts the wobble from rest, and downPressed holds the pressed
                  // arrow frame until keyReleased.
                  this.frame = 0;
                  this.downPressed = true;
                  // From 5 this gives 6 > 5, so it wraps to 0. From 0 it gives 1, which the next
                  // check turns into 2.
                  this.menuItem = ++this.menuItem > 5?0:this.menuItem;
                  // item 1 is skipped in the menu
                  if(this.menuItem == 1) {
                     this.menuItem = 2;
                  }
                  break;
               default:
                  break;
               case -3:
               case -1:
                  this.frame = 0;
                  this.upPressed = true;
                  // Going up, 0 becomes -1 and wraps to 5, and 2 becomes 1 and then 0, so item 1
                  // is passed over both ways.
                  this.menuItem = --this.menuItem < 0?5:this.menuItem;
                  if(this.menuItem == 1) {
                     this.menuItem = 0;
                  }
                  break;
               }
               break;
            case 7:
               switch(KeyState.normalizeKey(keyCode)) {
               case -7:
                  this.menuState = 6;
                  break;
               default:
               }
               break;
            }
      }
   }

   public final void keyReleased(int keyCode) {
      // Any release clears both flags, whichever key it was.
      this.upPressed = false;
      this.downPressed = false;
   }

   public final void resume() {
      // Every slot and then the array are dropped, so loadImages must run again before render can
      // draw any image.
      for(int index = 0; index < this.images.length; ++index) {
         this.images[index] = null;
      }

      this.images = null;
      System.gc();
   }

   public final void pause() {
   }
}
