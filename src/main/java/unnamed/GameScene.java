/*
 * Runs the map-walking part of the game: loading a stage, moving the hero, handling contact with
 * sprites and drawing the scene. init, or restoreScene after another scene, is called until it
 * returns true; it fills an off-screen tile buffer and places the hero. keyPressed and keyReleased
 * then set or clear pendingDir. Each update turns pendingDir into a 4-pixel step, either moving
 * the hero or scrolling the map, and reads the trigger code the step hit to switch stage or open a
 * dialog. The same update resolves fights and shots with the sprites that collectVisibleSprites
 * gathered. The camera lives in static TileMap fields that the movement, drawing and save code all
 * read and write.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene extends Scene {
   /**
    * Tile map of the current stage; its triggerMap is the cell grid that tryMove tests, and scroll
    * redraws changed tiles into graphics.
    */
   private TileMap map = null;
   /**
    * Scene data for the stage: inInterfaces rows give entry tile x, tile y and facing;
    * outInterfaces rows give target stage and entry; sprites are keyed by decimal strings from
    * "31" upward.
    */
   private SceneLoader stageData = null;
   /**
    * 0 is normal play; 1 blacks the screen and shows a panel with a label, and any key press in
    * mode 1 sets it back to 0.
    */
   public int mode = 0;
   public Hero hero = null;
   private DialogBox messageBox = null;
   /**
    * Static: the sprite whose script the event dialog shows; keyPressed checks its script after
    * the dialog closes to decide whether to enter scene 4.
    */
   public static Animation talkTarget = null;
   /**
    * Off-screen tile cache one tile wider than the screen and taller by at least one tile, rounded
    * to whole rows; render draws it four times to undo the wrap.
    */
   private Image buffer = null;
   private Image menuImage = null;
   /**
    * While true, keys only advance messageBox, and update skips movement, message cycling and
    * sprite contact.
    */
   private boolean dialogOpen = false;
   /**
    * While talking or waitingInput is set, render shows messages[messageIndex] centered, and
    * update steps through the lines and clears both flags when they run out.
    */
   public boolean talking = false;
   private boolean waitingInput = false;
   /**
    * Damage popups drawn over the scene in screen coordinates; update drops each one once its
    * frame reaches 4.
    */
   public NodeList effects = new NodeList();
   public Bubble currentEffect = null;
   /**
    * Static frame counter: init and restoreScene set it to 2 and closing a dialog sets it to 0.
    * Messages advance when it is a multiple of 15, and the bottom icon is raised 2 px when
    * frameCount % 5 is 4.
    */
   public static int frameCount = 0;
   /**
    * Static: the last code tryMove reported for the hero. Codes 11 to 30 pick exit
    * outInterfaces[code - 11]; codes 31 to 60 are sprite keys for an event dialog.
    */
   public static int triggerCode = 0;
   /**
    * Filled by saveHeroState before leaving for scenes 3 and 4, and read by restoreScene:
    * camTileX, camTileY, camPixelX, camPixelY, hero x, hero y, then animation index.
    */
   public int[] savedState = new int[7];
   /**
    * Ints read from SaveData when a stage is loaded from the menu; index 0 is the stage, 1 to 6
    * are camera and hero values.
    */
   public int[] loadedState = null;
   /**
    * Held direction as a key code: -1 up, -2 down, -3 left, -4 right, 0 for none. keyPressed sets
    * it, keyReleased and the fight code clear it, and update moves by it every frame.
    */
   public int pendingDir = 0;
   /**
    * Ring of 9 entries {x, y, direction}; historyIndex points at the newest one.
    */
   private int[][] moveHistory = null;
   private int historyIndex = 0;
   /**
    * Up to six message lines shown one at a time; update clears all six together.
    */
   public String[] messages = new String[6];
   public int messageIndex = 0;
   public GameEngine gameCore = null;
   private boolean justEntered = false;
   private int enterTicks = 0;
   public Graphics graphics = null;
   /**
    * Centering offsets used when the map is smaller than the screen; loadStage only assigns them
    * in that case.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Sprites near the screen, rebuilt by each update and sorted by y so drawing goes back to
    * front.
    */
   public Vector visibleSprites = new Vector();
   public Image bulletImage1 = null;
   public Image bulletImage2 = null;
   /**
    * Counts update calls for the shooting sprite. A volley fires at 0, 30, 60 and so on, and after
    * five volleys it drops back to -30. While it is negative, bumping the shooter damages it.
    */
   public int shotTimer = -30;
   /**
    * Shots as 5 rows of one: row 0 is the aimed lead shot; rows 1 to 4 move 8 px right, left, up
    * and down once the lead splits.
    */
   public Animation[][] bullets = null;
   private int shotCount = 0;
   /**
    * Start point of the current lead shot, taken from its position at the moment of firing.
    */
   private int targetX = 0;
   private int targetY = 0;
   /**
    * World point the lead shot flies to: the hero's position when fired, 16 px down to the feet.
    */
   private int heroAimX = 0;
   private int heroAimY = 0;

   public GameScene(GameEngine gameCore, GameCanvas canvas) {
      this.canvas = canvas;
      this.gameCore = gameCore;
   }

   /**
    * Called repeatedly; returns true once the stage is ready. case 0 falls through into case 1, so
    * a first call with ticks 0 builds the buffer and loads the stage in one go.
    */
   public final boolean init() {
      switch(super.ticks) {
      case 0:
         this.menuImage = GameUtil.loadImage("/menu/dui.png");
         this.effects = new NodeList();
         // Height is screen height plus 16 plus the gap to the next multiple of 16: a height of
         // 220 gives 220 + 16 + 4 = 240, which is 15 rows. A height of 208 gives 256, one spare
         // row more.
         this.buffer = Image.createImage(ScreenSize.width + 16, ScreenSize.height + 16 + (16 - ScreenSize.height % 16));
         this.graphics = this.buffer.getGraphics();
         this.graphics.setColor(0);
         this.graphics.setClip(0, 0, ScreenSize.width + 16, ScreenSize.height + 16 + (16 - ScreenSize.height % 16));
         this.graphics.fillRect(0, 0, ScreenSize.width + 16, ScreenSize.height + 16 + (16 - ScreenSize.height % 16));
      // With ticks already at 1, only the stage is reloaded into the existing graphics.
      case 1:
         this.loadStage(this.graphics);
         frameCount = 2;
         this.justEntered = true;
         return true;
      // Any other ticks value only counts up and reports not ready.
      default:
         ++super.ticks;
         return false;
      }
   }

   /**
    * In mode 0, the fire keys (-5 or 53) advance an open dialog. Otherwise, when nothing is being
    * shown, the key starts walking or opens another scene. In any other mode a key press only
    * returns to mode 0.
    */
   public final void keyPressed(int key) {
      if(this.mode == 0) {
         if((key == -5 || key == 53) && this.dialogOpen) {
            // update returns false while the box has more to show; the dialog then stays open for
            // the next press.
            if(!this.messageBox.update()) {
               return;
            }

            this.dialogOpen = false;
            frameCount = 0;
            // After these two scripts, the camera and hero are saved so restoreScene can put them
            // back when the game returns from scene 4.
            if(talkTarget.script.equals("3") || talkTarget.script.equals("102")) {
               this.saveHeroState();
               this.gameCore.enterScene(4);
            }
         }

         // The key that closed a dialog reaches this check too, once the flags are clear.
         if(!this.dialogOpen && !this.talking && !this.waitingInput) {
            switch(KeyState.normalizeKey(key)) {
            // Saves the camera and hero first, since scene 3 is entered from here and restoreScene
            // reads savedState on the way back.
            case -6:
               this.saveHeroState();
               this.gameCore.enterScene(3);
               return;
            case -4:
            // Right: walk path directions[3]. The idle frame set on release is 18, so each
            // direction owns a block of 6 frames (up 0, down 6, left 12, right 18).
            case 54:
               this.hero.setPath(Hero.directions[3]);
               this.pendingDir = -4;
               return;
            case -3:
            case 52:
               this.hero.setPath(Hero.directions[2]);
               this.pendingDir = -3;
               return;
            case -2:
            case 56:
               this.hero.setPath(Hero.directions[1]);
               this.pendingDir = -2;
               return;
            case -1:
            case 50:
               this.hero.setPath(Hero.directions[0]);
               this.pendingDir = -1;
               return;
            case 49:
               // Restores the hero only when the potion list exists and GameUtil reports ready.
               if(GameState.potions != null && GameUtil.isReady()) {
                  GameState.hero.restore(100, 0);
               }
               break;
            default:
               break;
            }
         }
      } else {
         this.mode = 0;
      }
   }

   /**
    * Stops walking only when the released key matches the held direction and is a raw direction
    * code; the idle frame is the first of that direction's 6-frame block.
    */
   public final void keyReleased(int key) {
      if(this.mode == 0 && this.pendingDir == KeyState.normalizeKey(key)
            && (key == -1 || key == -2 || key == -3 || key == -4 || key == 50 || key == 52 || key == 54 || key == 56)) {
         switch(key) {
         case -4:
         case 54:
            this.hero.setPath(null);
            this.hero.setAnimation(18);
            break;
         case -3:
         case 52:
            this.hero.setPath(null);
            this.hero.setAnimation(12);
            break;
         case -2:
         case 56:
            this.hero.setPath(null);
            this.hero.setAnimation(6);
            break;
         case -1:
         case 50:
            this.hero.setPath(null);
            this.hero.setAnimation(0);
         }

         // Cleared here so update stops stepping the hero.
         this.pendingDir = 0;
      }

   }

   /**
    * Mode 0 draws the tile buffer, the sprites behind the hero, the hero, the sprites in front,
    * the popups, the bottom icon and any dialog or message. Mode 1 draws only a panel with a fixed
    * label.
    */
   public final void render(Graphics g) {
      if(this.mode == 0) {
         clearScreen(g, 0);
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         g.translate(this.offsetX, this.offsetY);
         // Scroll by the sub-tile camera offset wrapped into 0..15: camPixelX of -4 gives 12, so a
         // negative offset is drawn from one tile lower plus 12 px.
         g.translate(-(TileMap.camPixelX < 0?16 + TileMap.camPixelX:TileMap.camPixelX), -(TileMap.camPixelY < 0?16 + TileMap.camPixelY:TileMap.camPixelY));
         // The buffer holds the visible tiles as a ring whose seam is at cursorCol and cursorRow.
         // These four copies, shifted by viewCols and viewRows tiles, put the wrapped quarters
         // back together, and the clip cuts off the rest.
         g.drawImage(this.buffer, -this.map.cursorCol * 16, -this.map.cursorRow * 16, 0);
         g.drawImage(this.buffer, (this.map.viewCols - this.map.cursorCol) * 16, -this.map.cursorRow * 16, 0);
         g.drawImage(this.buffer, -this.map.cursorCol * 16, (this.map.viewRows - this.map.cursorRow) * 16, 0);
         g.drawImage(this.buffer, (this.map.viewCols - this.map.cursorCol) * 16, (this.map.viewRows - this.map.cursorRow) * 16, 0);
         // Undo the sub-tile shift so that sprites, which drawSprites moves into world
         // coordinates, line up with the tiles.
         g.translate(TileMap.camPixelX < 0?16 + TileMap.camPixelX:TileMap.camPixelX, TileMap.camPixelY < 0?16 + TileMap.camPixelY:TileMap.camPixelY);
         // Split around the hero so that sprites lower on screen cover it and sprites higher up
         // sit behind it.
         drawSprites(g, false, this.hero);
         this.hero.draw(g);
         drawSprites(g, true, this.hero);
         // Removing the centering offset here means popups and the icon are placed in plain screen
         // coordinates.
         g.translate(-this.offsetX, -this.offsetY);
         Bubble effect = (Bubble)this.effects.head;

         while(effect != null) {
            effect.draw(g);
            effect = (Bubble)effect.next;
         }

         // The icon sits one tile above the bottom and rises 2 px on one frame in five.
         ImageRenderer.drawFrame(g, this.menuImage, 0, 16, 16, 0, ScreenSize.height - 16 - (frameCount % 5 > 3?2:0));
         if(this.dialogOpen) {
            this.messageBox.paint(g);
         } else if((this.talking || this.waitingInput) && this.messages[this.messageIndex] != null) {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.drawText(g, this.messages[this.messageIndex], 0, -1, GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight);
         }
      }

      // Mode 1: black screen with a 120 by 40 panel in the middle and a fixed label one line above
      // center.
      if(this.mode == 1) {
         g.setColor(0);
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
         GameUtil.drawPanel(g, 120, 40, ScreenSize.halfWidth, ScreenSize.halfHeight, 1);
         g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
         GameUtil.drawLabel(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - GameUtil.lineHeight, 17);
      }

   }

   /**
    * HP of 1 or less ends play straight away through screen 8, with gameOver true. Otherwise mode
    * 0 runs one game tick: sprites, popups, messages, the held direction, triggers, contact and
    * sprite movement.
    */
   public final void update() {
      if(PlayerData.hpCur <= 1) {
         GameState.gameOver = true;
         this.canvas.switchScreen(8);
      } else {
         if(this.mode == 0) {
            // This can itself switch to screen 8 and return early, yet the rest of the tick still
            // runs on the list it built.
            this.collectVisibleSprites();
            this.currentEffect = (Bubble)this.effects.head;

            while(this.currentEffect != null) {
               Bubble effect = this.currentEffect;
               this.currentEffect.update();
               // Advance before removing, so the walk goes on from the next node after the
               // finished popup leaves the list.
               this.currentEffect = (Bubble)this.currentEffect.next;
               if(effect.frame == 4) {
                  this.effects.remove(effect);
               }
            }

            ++frameCount;
            // For the first frames after entering, movement and contact are held back, so a key
            // still down from the previous scene does not move the hero.
            if(!this.dialogOpen && !GameState.paused && !this.justEntered) {
               // Every 15 frames: if the current line is empty, or stepping past it goes beyond
               // index 5, all lines are cleared and message mode ends. The increment only happens
               // when the current line is non-null.
               if((this.talking || this.waitingInput) && !this.dialogOpen && frameCount % 15 == 0 && (this.messages[this.messageIndex] == null || ++this.messageIndex > 5)) {
                  for(int slot = 0; slot < 6; ++slot) {
                     this.messages[slot] = null;
                  }

                  this.talking = false;
                  this.waitingInput = false;
                  this.messageIndex = 0;
               }

               // Each direction moves the hero sprite while it is short of the screen center on
               // that side. At the center the map scrolls instead, and where scroll fails at the
               // map edge the hero moves. For example, going up with hero.y above halfHeight - 16
               // moves the hero; at or below it scrolls.
               if(this.pendingDir != 0 && !this.talking && !this.waitingInput) {
                  if(this.pendingDir == -1) {
                     if(this.hero.y > ScreenSize.halfHeight - 16) {
                        this.hero.move(0, -4);
                        triggerCode = this.moveHero(1, 0, -4, 0);
                     } else if(this.map.scroll(0, -4, 0, this.graphics)) {
                        triggerCode = this.moveHero(0, 0, -4, 0);
                     } else {
                        this.hero.move(0, -4);
                        triggerCode = this.moveHero(1, 0, -4, 0);
                     }
                  } else if(this.pendingDir == -2) {
                     if(this.hero.y < ScreenSize.halfHeight - 16) {
                        this.hero.move(0, 4);
                        triggerCode = this.moveHero(1, 0, 4, 1);
                     } else if(this.map.scroll(0, 4, 0, this.graphics)) {
                        triggerCode = this.moveHero(0, 0, 4, 1);
                     } else {
                        this.hero.move(0, 4);
                        triggerCode = this.moveHero(1, 0, 4, 1);
                     }
                  } else if(this.pendingDir == -3) {
                     if(this.hero.x > ScreenSize.halfWidth - 6) {
                        this.hero.move(-4, 0);
                        triggerCode = this.moveHero(1, -4, 0, 2);
                     } else if(this.map.scroll(-4, 0, 0, this.graphics)) {
                        triggerCode = this.moveHero(0, -4, 0, 2);
                     } else {
                        this.hero.move(-4, 0);
                        triggerCode = this.moveHero(1, -4, 0, 2);
                     }
                  } else if(this.pendingDir == -4) {
                     // Right in one test: the hero walks while left of center, or when the map
                     // cannot scroll further.
                     if(this.hero.x < ScreenSize.halfWidth - 6 || !this.map.scroll(4, 0, 0, this.graphics)) {
                        this.hero.move(4, 0);
                        triggerCode = this.moveHero(1, 4, 0, 3);
                     } else {
                        triggerCode = this.moveHero(0, 4, 0, 3);
                     }
                  }

                  // The animation frame steps only on frames where a direction is held.
                  this.hero.animate();
                  // Codes 2 to 9 are ignored here, codes 11 to 30 change stage, and codes 31 to 60
                  // open a dialog and end the tick.
                  if(triggerCode != 0 && (triggerCode <= 1 || triggerCode >= 10)) {
                     if(triggerCode > 10 && triggerCode < 31) {
                        // The exit row sets the next stage and entry, which loadStage reads when
                        // scene 0 starts.
                        GameState.stage = this.stageData.outInterfaces[triggerCode - 11][0];
                        GameState.entry = this.stageData.outInterfaces[triggerCode - 11][1];
                        this.gameCore.enterScene(0);
                     } else if(triggerCode > 30 && triggerCode < 61) {
                        this.showEventDialog();
                        return;
                     }
                  }
               } else if(this.hero.frameIndex == 5 || this.hero.frameIndex == 11 || this.hero.frameIndex == 17 || this.hero.frameIndex == 23) {
                  this.hero.setAnimation(this.hero.frameIndex - 5);
               }

               // Contact and movement run over the sorted visible list; dialogs opened inside this
               // loop stop contact for the remaining sprites.
               for(int index = 0; index < this.visibleSprites.size(); ++index) {
                  Animation sprite = (Animation)this.visibleSprites.elementAt(index);
                  if(!this.dialogOpen) {
                     // Type 106 is the shooting sprite: its shots move every tick, and any split
                     // shot (rows 1 to 4) touching the hero is spent and hurts the hero.
                     if(sprite.type == 106) {
                        switch(sprite.type) {
                        case 106:
                           this.spawnBullets(sprite);
                           break;
                        default:
                           break;
                        }

                        if(this.bullets != null) {
                           for(int row = 0; row < this.bullets.length; ++row) {
                              for(int col = 0; col < this.bullets[row].length; ++col) {
                                 // Row 0, the lead shot, never counts as a hit; only the four
                                 // split shots do.
                                 if(this.bullets[row][col] != null && this.bullets[row][col].active
                                       && this.bullets[row][col].touches(this.hero, this.map.getScrollX(), this.map.getScrollY()) && row != 0) {
                                    this.bullets[row][col].active = false;
                                    this.finishShot(sprite);
                                 }
                              }
                           }
                        }
                     }

                     // Contact applies only to sprites of type 100 or more that are alive, active
                     // and overlapping the hero's hit box in screen terms.
                     if(sprite.type >= 100 && !sprite.done && sprite.active && (sprite.type < 1 || sprite.type > 3) && sprite.touches(this.hero, this.map.getScrollX(), this.map.getScrollY())) {
                        if(sprite.type >= 100) {
                           if(sprite.type == 106 && !sprite.fixed) {
                              // Bumping the shooter hurts it only between volleys; while shots are
                              // flying, contact just clears its hit flag.
                              if(this.shotTimer < 0) {
                                 sprite.hit = true;
                                 // The hero loses nothing here (taken 0). The shooter loses attack
                                 // minus defense, or 2 when that is negative.
                                 sprite.stats.hp = applyDamage(PlayerData.attack - sprite.stats.defense, sprite.stats.hp, 0);
                                 this.effects.add(new Bubble(sprite.x - TileMap.camPixelX - TileMap.camTileX * 16 + sprite.width / 2, sprite.y - TileMap.camPixelY - TileMap.camTileY * 16 + 16 - sprite.height, PlayerData.attack - sprite.stats.defense));
                              } else {
                                 sprite.hit = false;
                              }

                              // Pushes the hero back one speed step against pendingDir, so it does
                              // not stay overlapping the shooter.
                              this.stepBack();
                           } else if(sprite.type >= 100) {
                              this.handleTrigger(sprite);
                           }

                           // done is set once, so exp and gold are paid a single time even though
                           // the sprite stays in the map.
                           if(!sprite.done && sprite.stats.hp <= 0) {
                              sprite.done = true;
                              GameState.exp += sprite.stats.exp;
                              GameState.gold += sprite.stats.gold;
                              // Level-up: for example, at level 2, exp 201 exceeds 200, so
                              // exp resets to 0 and level becomes 3. Any excess is dropped.
                              if(GameState.exp > GameState.level * 100) {
                                 GameState.exp = 0;
                                 ++GameState.level;
                                 PlayerData.resetStats(0);
                              }
                           }
                        } else if(!sprite.fixed) {
                           this.showSpriteDialog(sprite);
                           this.pendingDir = 0;
                        }
                     } else if(sprite.hit) {
                        sprite.hit = false;
                        sprite.hitCooldown = 16;
                     }
                  }

                  // Type 4, fixed and frozen sprites stay put. Enemies (100 and up) wander unless
                  // hit, dead or the shooter, and lower types patrol.
                  if(sprite.type != 4 && !sprite.fixed && !sprite.frozen) {
                     if(sprite.type >= 100) {
                        if(!sprite.hit && !sprite.done && sprite.type != 106) {
                           sprite.wander(this.map);
                        }
                     } else {
                        sprite.patrol(this.map);
                     }
                  }
               }
            } else {
               // While justEntered is set, update only counts enterTicks and clears
               // GameState.paused; play resumes once enterTicks passes 5.
               if(++this.enterTicks > 5) {
                  this.justEntered = false;
               }

               GameState.paused = false;
            }
         }

      }
   }

   public final void pause() {
   }

   /**
    * Frees the stage, the images and the effect list.
    */
   public final void resume() {
      // Frees the stage, the images and the effect list. effects is left null, so init has to run
      // before update or render is used again.
      if(this.stageData != null) {
         this.stageData.clear();
      }

      if(this.map != null) {
         this.map.reset();
      }

      this.menuImage = null;
      this.effects.clear();
      this.effects = null;
      this.buffer = null;
      System.gc();
   }

   /**
    * Checks the step just made and returns the code tryMove reported, or 0. A nonzero code undoes
    * the step the same way it was made, by scrolling back or moving the hero back. The code still
    * drives exits and events, so bumping into a trigger cell is what fires it.
    */
   private int moveHero(int heroMoved, int dx, int dy, int direction) {
      int hit;
      if((hit = this.hero.tryMove(this.map.triggerMap, 16, 16, 0, this.map.getScrollX(), this.map.getScrollY())) != 0) {
         if(heroMoved == 0) {
            // The hit code is passed to scroll when scrolling back.
            this.map.scroll(-dx, -dy, hit, this.graphics);
         } else {
            this.hero.move(-dx, -dy);
         }
      } else if(heroMoved == 1) {
         this.recordMove(direction);
      } else {
         this.recordMove(direction);
         // the map scrolled instead of the hero, so shift the recorded trail back
         int slot = this.historyIndex - 1 < 0?8:this.historyIndex - 1;

         // Shifts the 7 entries before the newest one by the opposite of the scroll. For a scroll
         // of dx 4 each of them gets x - 4, because the trail is kept in screen coordinates and
         // the world moved under it.
         for(int step = 0; step < 7; ++step) {
            this.moveHistory[slot][0] += -dx;
            this.moveHistory[slot][1] += -dy;
            slot = slot - 1 < 0?8:slot - 1;
         }
      }

      return hit;
   }

   /**
    * Advances the ring and stores the hero's current screen position and direction.
    */
   private void recordMove(int direction) {
      // Wraps after 8: an index of 8 becomes 9 % 9 = 0.
      this.historyIndex = ++this.historyIndex % 9;
      this.moveHistory[this.historyIndex][0] = this.hero.x;
      this.moveHistory[this.historyIndex][1] = this.hero.y;
      this.moveHistory[this.historyIndex][2] = direction;
   }

   /**
    * Builds the stage from GameState.stage and GameState.entry, or from the save when coming from
    * the menu. It places the hero at the entry, resets the trail, centers a small map and draws
    * all tiles into target.
    */
   private void loadStage(Graphics target) {
      this.stageData = null;
      this.map = null;
      this.stageData = new SceneLoader();
      // Enough tiles to cover the screen plus one, and one more row when the height is not a
      // multiple of 16: a 240 by 320 screen gives 16 columns and 21 rows.
      this.map = new TileMap(ScreenSize.width / 16 + 1, ScreenSize.height / 16 + 1 + (ScreenSize.height % 16 > 0?1:0));
      // The camera is static: a stage starts from zero, not where the last game left it.
      this.map.reset();
      // Coming from the menu, the stage number is read from the first saved int before any files
      // are loaded.
      if(GameState.inMenu) {
         SaveData save;
         (save = new SaveData()).open();
         GameState.stage = save.loadInts()[0];
         save.close();
      }

      // A failed load is only printed, and the code below then runs on whatever the loaders hold.
      try {
         this.stageData.loadScene("/script/scene" + GameState.stage + ".bin");
         this.map.load("/script/map" + GameState.stage + ".bin");
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Centers the camera on the entry tile, then turns the entry tile into the hero's screen
      // position by subtracting the scroll, 16 px right and 8 px up.
      this.map.centerOn(this.stageData.inInterfaces[GameState.entry][0], this.stageData.inInterfaces[GameState.entry][1]);
      int startX = this.stageData.inInterfaces[GameState.entry][0] * this.map.tileWidth - this.map.getScrollX() + 16;
      int startY = this.stageData.inInterfaces[GameState.entry][1] * this.map.tileHeight - this.map.getScrollY() - 8;
      if(GameState.inMenu) {
         SaveData save;
         (save = new SaveData()).open();
         this.loadedState = save.loadInts();
         // Saved layout: [1],[2] camera tile, [3],[4] pixel offset, [5],[6] hero position. The
         // tile is drawn one lower while the offset is negative, and the end of loadStage puts
         // the saved tile back after drawing.
         TileMap.camTileX = this.loadedState[3] < 0?this.loadedState[1] - 1:this.loadedState[1];
         TileMap.camTileY = this.loadedState[4] < 0?this.loadedState[2] - 1:this.loadedState[2];
         TileMap.camPixelX = this.loadedState[3];
         TileMap.camPixelY = this.loadedState[4];
         startX = this.loadedState[5];
         startY = this.loadedState[6];
         save.close();
         // inMenu is true here, so this clears it and the next loadStage uses the normal entry
         // path.
         GameState.inMenu = !GameState.inMenu;
      }

      this.hero = null;
      // The hero's frames are 16 by 28; the 10 by 10 hit box starts 3 px in and 16 px down, so
      // only the lower body collides.
      this.hero = new Hero(GameUtil.loadImage("/game/hero.png"), 16, 28);
      this.hero.setPosition(startX, startY);
      this.hero.setHitBox(3, 16, 10, 10);
      this.hero.setPath(null);
      // The entry's facing, from 0 to 3, picks the first frame of that direction's 6-frame block.
      this.hero.setAnimation(this.stageData.inInterfaces[GameState.entry][2] * 6);
      this.moveHistory = null;
      this.moveHistory = new int[9][3];

      // Fills entries 7 down to 0 with the start position and facing and leaves entry 8 at zero.
      // historyIndex 7 makes entry 8 the next one written.
      for(int step = 0; step < 8; ++step) {
         this.moveHistory[7 - step][0] = this.hero.x;
         this.moveHistory[7 - step][1] = this.hero.y;
         this.moveHistory[7 - step][2] = this.stageData.inInterfaces[GameState.entry][2];
      }

      this.historyIndex = 7;
      this.messageBox = null;
      this.messageBox = new DialogBox(null, 2, 0, 10);
      // When the whole map fits, it is centered by half the spare space: 10 rows (160 px) on a 208
      // px screen gives offsetY = 24. Width counts one column fewer.
      if(this.map.triggerMap.length * 16 <= ScreenSize.height) {
         this.offsetY = ScreenSize.height - this.map.triggerMap.length * 16 >> 1;
      }

      if((this.map.triggerMap[0].length - 1) * 16 <= ScreenSize.width) {
         this.offsetX = ScreenSize.width - (this.map.triggerMap[0].length - 1) * 16 >> 1;
      }

      // Draws the map while the camera tile is still one lower for a negative offset, then puts
      // the saved tile back when a save was read.
      this.map.draw(target);
      if(this.loadedState != null) {
         TileMap.camTileX = this.loadedState[1];
         TileMap.camTileY = this.loadedState[2];
      }

   }

   /**
    * Comeback path after scenes 3 and 4. The first call (ticks 0) rebuilds the buffer and returns
    * false; the next call reloads the map, puts the camera and hero back from savedState and
    * returns true.
    */
   public final boolean restoreScene() {
      switch(super.ticks) {
      case 0:
         this.menuImage = GameUtil.loadImage("/menu/dui.png");
         // Same size as in init: without the parentheses it still adds 16 and the gap to the next
         // multiple of 16.
         this.buffer = Image.createImage(ScreenSize.width + 16, ScreenSize.height + 16 + 16 - ScreenSize.height % 16);
         this.graphics = this.buffer.getGraphics();
         this.graphics.setColor(0);
         this.graphics.setClip(0, 0, ScreenSize.width + 16, ScreenSize.height + 16 + 16 - ScreenSize.height % 16);
         this.graphics.fillRect(0, 0, ScreenSize.width + 16, ScreenSize.height + 16 + 16 - ScreenSize.height % 16);
         break;
      case 1:
         try {
            this.map.load("/script/map" + GameState.stage + ".bin");
            System.gc();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The tile is drawn one lower while the pixel offset is negative, and the lines after
         // the draw put the saved tile back.
         TileMap.camTileX = this.savedState[2] < 0?this.savedState[0] - 1:this.savedState[0];
         TileMap.camTileY = this.savedState[3] < 0?this.savedState[1] - 1:this.savedState[1];
         TileMap.camPixelX = this.savedState[2];
         TileMap.camPixelY = this.savedState[3];
         this.hero = null;
         this.hero = new Hero(GameUtil.loadImage("/game/hero.png"), 16, 28);
         this.hero.setPosition(this.savedState[4], this.savedState[5]);
         this.hero.setHitBox(3, 16, 10, 10);
         this.hero.setPath(null);
         // saveHeroState always stores 1 here, so the hero comes back on frame 1 whatever way it
         // faced.
         this.hero.setAnimation(this.savedState[6]);
         this.pendingDir = 0;
         // The seam goes back to 0 so the full redraw below fills the buffer unwrapped, as render
         // expects.
         this.map.cursorCol = 0;
         this.map.cursorRow = 0;
         this.map.draw(this.graphics);
         TileMap.camTileX = this.savedState[0];
         TileMap.camTileY = this.savedState[1];
         frameCount = 2;
         this.justEntered = true;
         return true;
      default:
         break;
      }

      // Only case 0 reaches here; case 1 returns before counting.
      ++super.ticks;
      return false;
   }

   private static void clearScreen(Graphics g, int color) {
      g.setColor(color);
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
   }

   /**
    * Opens the dialog of the sprite keyed by the current trigger code. A script of "0" means no
    * dialog, and only messageIndex is reset.
    */
   private void showEventDialog() {
      String key = Integer.toString(triggerCode);
      // The key must exist among the stage's sprites; a trigger code with no matching sprite
      // leaves talkTarget null and fails on the next line.
      talkTarget = (Animation)this.stageData.sprites.get(key);
      if(!talkTarget.script.equals("0")) {
         this.messageBox = null;
         this.messageBox = new DialogBox(null, 2, 1, 10);
         this.messageBox.show(talkTarget.script, 0, 0, 60, 28, 33);
         this.dialogOpen = true;
         // The first event 31 on stages 1 and 6 sets global flags 0 and 1; they are only set once,
         // from 0 to 1.
         if(GameEngine.gameFlags[0] == 0 && triggerCode == 31 && GameState.stage == 1) {
            GameEngine.gameFlags[0] = 1;
         }

         if(GameEngine.gameFlags[1] == 0 && triggerCode == 31 && GameState.stage == 6) {
            GameEngine.gameFlags[1] = 1;
         }
      }

      this.messageIndex = 0;
   }

   /**
    * Opens a sprite's own script, unless GameUtil.isBlocked() reports true or the script is "0".
    */
   private void showSpriteDialog(Animation sprite) {
      if(!GameUtil.isBlocked()) {
         if(!sprite.script.equals("0")) {
            this.messageBox = null;
            this.messageBox = new DialogBox(null, 2, 1, 10);
            this.messageBox.show(sprite.script, 0, 0, 60, 28, 33);
            this.dialogOpen = true;
         }

         this.messageIndex = 0;
      }
   }

   /**
    * Stores the static camera and the hero's screen position so restoreScene can rebuild the same
    * view.
    */
   private void saveHeroState() {
      this.savedState[0] = TileMap.camTileX;
      this.savedState[1] = TileMap.camTileY;
      this.savedState[2] = TileMap.camPixelX;
      this.savedState[3] = TileMap.camPixelY;
      this.savedState[4] = this.hero.x;
      this.savedState[5] = this.hero.y;
      this.savedState[6] = 1;
   }

   /**
    * Rebuilds visibleSprites by walking keys "31", "32" and so on up to 30 + size, so the stage's
    * sprites must be keyed consecutively from 31.
    */
   private void collectVisibleSprites() {
      if(this.visibleSprites != null) {
         this.visibleSprites.removeAllElements();
      }

      for(int index = 0; index < this.stageData.sprites.size(); ++index) {
         String key = Integer.toString(index + 31);
         Animation sprite = (Animation)this.stageData.sprites.get(key);
         // A shooter whose animFrame has passed 3 ends play through screen 8 with gameOver false,
         // unlike the HP check in update.
         if(sprite.type == 106 && sprite.animFrame > 3) {
            GameState.gameOver = false;
            this.canvas.switchScreen(8);
            return;
         }

         // Kept when alive, or still animating with animFrame of 3 or less. Type 106 and above are
         // kept wherever they are; others only within 32 px outside the screen, after turning
         // world into screen coordinates with the camera.
         if((!sprite.done || sprite.animFrame <= 3) && (sprite.type >= 106 || sprite.y - TileMap.camPixelY - TileMap.camTileY * 16 > -32 && sprite.y - TileMap.camPixelY - TileMap.camTileY * 16 < ScreenSize.height + 32 && sprite.x - TileMap.camPixelX - TileMap.camTileX * 16 > -32 && sprite.x - TileMap.camPixelX - TileMap.camTileX * 16 < ScreenSize.width + 32)) {
            if(this.visibleSprites.size() == 0) {
               this.visibleSprites.addElement(sprite);
            } else {
               // keep the list sorted by y so sprites are drawn back to front
               int count = this.visibleSprites.size();

               // Insertion by y: the new sprite goes before the first entry with equal or larger
               // y, or before a type 3 entry, and after the last entry otherwise. For ys [10, 50],
               // a sprite at 30 goes to index 1.
               for(int pos = 0; pos < count; ++pos) {
                  if(sprite.y > ((Animation)this.visibleSprites.elementAt(pos)).y && ((Animation)this.visibleSprites.elementAt(pos)).type != 3) {
                     if(pos == count - 1) {
                        this.visibleSprites.addElement(sprite);
                     }
                  } else {
                     this.visibleSprites.insertElementAt(sprite, pos);
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Draws the sprites that fall on one side of the hero, in world coordinates. front false draws
    * those whose base is at or above the hero's feet, along with the active shots. front true
    * draws those whose base is below the feet.
    */
   private void drawSprites(Graphics g, boolean front, Hero player) {
      // World to screen: subtract camPixel plus camTile times 16, and undo it at the end.
      g.translate(-TileMap.camPixelX - TileMap.camTileX * 16, -TileMap.camPixelY - TileMap.camTileY * 16);

      for(int index = 0; index < this.visibleSprites.size(); ++index) {
         Animation sprite = (Animation)this.visibleSprites.elementAt(index);
         // In the back pass, active shots are painted before each sprite of type 106 or less.
         if(sprite.type <= 106 && !front && this.bullets != null) {
            for(int row = 0; row < this.bullets.length; ++row) {
               for(int col = 0; col < this.bullets[row].length; ++col) {
                  if(this.bullets[row][col] != null && this.bullets[row][col].active) {
                     this.bullets[row][col].paint(g);
                  }
               }
            }
         }

         if(sprite.active) {
            if(front) {
               // The hero's feet are at world y hero.y + camera + 28. With feet at 128, a sprite
               // at y 112 passes the back test (112 + 16 = 128) and one at 113 passes the front
               // test (113 + 15 = 128), so each sprite is drawn once. Type 3 is always in front
               // and type 2 always behind.
               if(sprite.type != 2 && (sprite.y + 15 >= player.y + TileMap.camPixelY + TileMap.camTileY * 16 + 28 || sprite.type == 3)) {
                  sprite.paint(g);
               }
            } else if(sprite.type != 3 && (sprite.y + 16 <= player.y + TileMap.camPixelY + TileMap.camTileY * 16 + 28 || sprite.type == 2)) {
               sprite.paint(g);
            }
         } else if(sprite.type == 5) {
            this.map.triggerMap[sprite.y / 16 + 1][sprite.x / 16 + 1] = 1;
         } else if(sprite.type == 6) {
            this.map.triggerMap[sprite.y / 16 + 1][sprite.x / 16 + 1] = 0;
         }
      }

      g.translate(TileMap.camPixelX + TileMap.camTileX * 16, TileMap.camPixelY + TileMap.camTileY * 16);
   }

   public final void destroyMap() {
      this.map.reset();
   }

   // the player loses "taken" hp; the returned value is the target's hp after "dealt" damage
   private static int applyDamage(int dealt, int targetHp, int taken) {
      if(taken < 0) {
         taken = 1;
      }

      PlayerData.hpCur -= taken;
      if(dealt < 0) {
         dealt = 2;
      }

      return targetHp - dealt;
   }

   /**
    * Resolves a bump with an enemy of type 100 or more, apart from an unfixed shooter. With no
    * direction held, or when the enemy is behind the direction of travel, the enemy strikes.
    * Otherwise the enemy is pushed and damaged, and the hero recoils one speed step.
    */
   private void handleTrigger(Animation enemy) {
      // The popup shows attack minus defense even when the damage applied is clamped to 2.
      if(this.pendingDir != 0) {
         enemy.hit = true;
         this.effects.add(new Bubble(enemy.x - TileMap.camPixelX - TileMap.camTileX * 16 + enemy.width / 2, enemy.y - TileMap.camPixelY - TileMap.camTileY * 16 + 16 - enemy.height, PlayerData.attack - enemy.stats.defense));
      }

      // distY compares the enemy's base with the hero in world coordinates; distX compares x. The
      // one across the direction of travel decides a straight hit.
      int distY = Math.abs(enemy.y + 16 - enemy.height - (this.hero.y + TileMap.camPixelY + TileMap.camTileY * 16));
      int distX = Math.abs(enemy.x - (this.hero.x + TileMap.camPixelX + TileMap.camTileX * 16));
      switch(this.pendingDir) {
      case -4:
         // Moving right but the enemy is to the hero's left: the enemy gets the blow, and
         // pendingDir is cleared.
         if(enemy.x < this.hero.x + TileMap.camPixelX + TileMap.camTileX * 16) {
            this.handleEnemyAttack(enemy);
            this.pendingDir = 0;
            return;
         }

         // Lined up within 4 px: the enemy is knocked back twice the hero's speed, undone if that
         // lands it on a blocked cell. The hero recoils one speed step left, by walking or by
         // scroll as in update.
         if(distY <= 4) {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(this.hero.speed * 2, 0);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(-this.hero.speed * 2, 0);
            }

            if(this.hero.x > ScreenSize.halfWidth - 6 || !this.map.scroll(-this.hero.speed, 0, 0, this.graphics)) {
               this.hero.move(-this.hero.speed, 0);
               triggerCode = this.moveHero(1, -this.hero.speed, 0, 2);
            } else {
               triggerCode = this.moveHero(0, -this.hero.speed, 0, 2);
            }

            this.hero.setPath(null);
            // The last frame of the right block, which also makes update reset the frame once no
            // key is held.
            this.hero.setAnimation(23);
         } else {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(this.hero.speed, 0);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(-this.hero.speed, 0);
               if(this.hero.x > ScreenSize.halfWidth - 6 || !this.map.scroll(-this.hero.speed, 0, 0, this.graphics)) {
                  this.hero.move(-this.hero.speed, 0);
                  triggerCode = this.moveHero(1, -this.hero.speed, 0, 2);
               } else {
                  triggerCode = this.moveHero(0, -this.hero.speed, 0, 2);
               }
            }

            enemy.stats.hp = applyDamage(PlayerData.attack - enemy.stats.defense, enemy.stats.hp, 0);
            return;
         }
         // Only straight hits reach the shared end below, where pendingDir is cleared and both
         // sides take damage.
         break;
      case -3:
         if(enemy.x > this.hero.x + TileMap.camPixelX + TileMap.camTileX * 16) {
            this.handleEnemyAttack(enemy);
            this.pendingDir = 0;
            return;
         }

         if(distY <= 4) {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(-this.hero.speed * 2, 0);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(this.hero.speed * 2, 0);
            }

            if(this.hero.x < ScreenSize.halfWidth - 6 || !this.map.scroll(this.hero.speed, 0, 0, this.graphics)) {
               this.hero.move(this.hero.speed, 0);
               triggerCode = this.moveHero(1, this.hero.speed, 0, 3);
            } else {
               triggerCode = this.moveHero(0, this.hero.speed, 0, 3);
            }

            this.hero.setPath(null);
            this.hero.setAnimation(17);
         } else {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(-this.hero.speed, 0);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(this.hero.speed, 0);
               if(this.hero.x < ScreenSize.halfWidth - 6 || !this.map.scroll(this.hero.speed, 0, 0, this.graphics)) {
                  this.hero.move(this.hero.speed, 0);
                  triggerCode = this.moveHero(1, this.hero.speed, 0, 3);
               } else {
                  triggerCode = this.moveHero(0, this.hero.speed, 0, 3);
               }
            }

            enemy.stats.hp = applyDamage(PlayerData.attack - enemy.stats.defense, enemy.stats.hp, 0);
            return;
         }
         break;
      case -2:
         if(enemy.y + 16 - enemy.height < this.hero.y + TileMap.camPixelY + TileMap.camTileY * 16) {
            this.handleEnemyAttack(enemy);
            this.pendingDir = 0;
            return;
         }

         if(distX <= 4) {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(0, this.hero.speed * 2);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(0, -this.hero.speed * 2);
            }

            if(this.hero.y > ScreenSize.halfHeight - 16 || !this.map.scroll(0, -this.hero.speed, 0, this.graphics)) {
               this.hero.move(0, -this.hero.speed);
               triggerCode = this.moveHero(1, 0, -this.hero.speed, 0);
            } else {
               triggerCode = this.moveHero(0, 0, -this.hero.speed, 0);
            }

            this.hero.setPath(null);
            this.hero.setAnimation(11);
         } else {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(0, this.hero.speed);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(0, -this.hero.speed);
               if(this.hero.y > ScreenSize.halfHeight - 16 || !this.map.scroll(0, -this.hero.speed, 0, this.graphics)) {
                  this.hero.move(0, -this.hero.speed);
                  triggerCode = this.moveHero(1, 0, -this.hero.speed, 0);
               } else {
                  triggerCode = this.moveHero(0, 0, -this.hero.speed, 0);
               }
            }

            enemy.stats.hp = applyDamage(PlayerData.attack - enemy.stats.defense, enemy.stats.hp, 0);
            return;
         }
         break;
      case -1:
         if(enemy.y + 16 - enemy.height > this.hero.y + TileMap.camPixelY + TileMap.camTileY * 16) {
            this.handleEnemyAttack(enemy);
            this.pendingDir = 0;
            return;
         }

         if(distX <= 4) {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(0, -this.hero.speed * 2);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(0, this.hero.speed * 2);
            }

            if(this.hero.y < ScreenSize.halfHeight - 16 || !this.map.scroll(0, this.hero.speed, 0, this.graphics)) {
               this.hero.move(0, this.hero.speed);
               triggerCode = this.moveHero(1, 0, this.hero.speed, 1);
            } else {
               triggerCode = this.moveHero(0, 0, this.hero.speed, 1);
            }

            this.hero.setPath(null);
            this.hero.setAnimation(5);
         } else {
            enemy.setPath(null);
            enemy.setAnimation(3 + enemy.facing * 4);
            enemy.move(0, -this.hero.speed);
            if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
               enemy.move(0, this.hero.speed);
               if(this.hero.y < ScreenSize.halfHeight - 16 || !this.map.scroll(0, this.hero.speed, 0, this.graphics)) {
                  this.hero.move(0, this.hero.speed);
                  triggerCode = this.moveHero(1, 0, this.hero.speed, 1);
               } else {
                  triggerCode = this.moveHero(0, 0, this.hero.speed, 1);
               }
            }

            enemy.stats.hp = applyDamage(PlayerData.attack - enemy.stats.defense, enemy.stats.hp, 0);
            return;
         }
         break;
      // Standing still (pendingDir 0), any contact means the enemy strikes.
      case 0:
         this.handleEnemyAttack(enemy);
         return;
      default:
         return;
      }

      // A straight hit costs the enemy attack minus defense (at least 2) and the hero enemy attack
      // minus defense (at least 1 when negative).
      this.pendingDir = 0;
      enemy.stats.hp = applyDamage(PlayerData.attack - enemy.stats.defense, enemy.stats.hp, enemy.stats.attack - PlayerData.defense);
   }

   /**
    * The enemy strikes according to its facing: 0 up, 1 down, 2 left, 3 right. The hero is pushed
    * one speed step that way, by scrolling when at or past center and scroll succeeds, otherwise
    * by moving.
    */
   private void handleEnemyAttack(Animation enemy) {
      int heroMoved;
      switch(enemy.facing) {
      case 0:
         if(this.hero.y <= ScreenSize.halfHeight - 16 && this.map.scroll(0, -this.hero.speed, 0, this.graphics)) {
            heroMoved = 0;
         } else {
            this.hero.move(0, -this.hero.speed);
            heroMoved = 1;
         }

         triggerCode = this.moveHero(heroMoved, 0, -this.hero.speed, 0);
         // The enemy steps back by its own dx and dy, undone if that lands on a blocked cell.
         enemy.move(-enemy.dx, -enemy.dy);
         if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
            enemy.move(enemy.dx, enemy.dy);
         }

         this.hero.setPath(null);
         // The hero shows the last frame of the block opposite the push: pushed up shows 11 from
         // the down block.
         this.hero.setAnimation(11);
         break;
      case 1:
         if(this.hero.y >= ScreenSize.halfHeight - 16 && this.map.scroll(0, this.hero.speed, 0, this.graphics)) {
            heroMoved = 0;
         } else {
            this.hero.move(0, this.hero.speed);
            heroMoved = 1;
         }

         triggerCode = this.moveHero(heroMoved, 0, this.hero.speed, 1);
         enemy.move(-enemy.dx, -enemy.dy);
         if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
            enemy.move(enemy.dx, enemy.dy);
         }

         this.hero.setPath(null);
         this.hero.setAnimation(5);
         break;
      case 2:
         if(this.hero.x <= ScreenSize.halfWidth - 6 && this.map.scroll(-this.hero.speed, 0, 0, this.graphics)) {
            heroMoved = 0;
         } else {
            this.hero.move(-this.hero.speed, 0);
            heroMoved = 1;
         }

         triggerCode = this.moveHero(heroMoved, -this.hero.speed, 0, 2);
         enemy.move(-enemy.dx, -enemy.dy);
         if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
            enemy.move(enemy.dx, enemy.dy);
         }

         this.hero.setPath(null);
         this.hero.setAnimation(23);
         break;
      case 3:
         if(this.hero.x >= ScreenSize.halfWidth - 6 && this.map.scroll(this.hero.speed, 0, 0, this.graphics)) {
            heroMoved = 0;
         } else {
            this.hero.move(this.hero.speed, 0);
            heroMoved = 1;
         }

         triggerCode = this.moveHero(heroMoved, this.hero.speed, 0, 3);
         enemy.move(-enemy.dx, -enemy.dy);
         if(enemy.tryMove(this.map.triggerMap, 16, 16, 0, 0, -12) != 0) {
            enemy.move(enemy.dx, enemy.dy);
         }

         this.hero.setPath(null);
         this.hero.setAnimation(17);
      }

      // dealt is 0 so the enemy's HP is unchanged; only the hero takes the enemy's attack minus
      // defense.
      enemy.stats.hp = applyDamage(0, enemy.stats.hp, enemy.stats.attack - PlayerData.defense);
   }

   /**
    * Moves the hero sprite one speed step against pendingDir; it never scrolls the map, and it
    * does nothing when no direction is held.
    */
   private void stepBack() {
      switch(this.pendingDir) {
      case -4:
         this.hero.move(-this.hero.speed, 0);
         return;
      case -3:
         this.hero.move(this.hero.speed, 0);
         return;
      case -2:
         this.hero.move(0, -this.hero.speed);
         return;
      case -1:
         this.hero.move(0, this.hero.speed);
      default:
      }
   }

   /**
    * Runs once per update for the shooter: it builds the shots on first use, fires the lead shot
    * every 30 calls, splits it on arrival and moves every active shot.
    */
   private void spawnBullets(Animation shooter) {
      // Frame 1 while the shooter is hit, frame 0 otherwise.
      shooter.setAnimation(shooter.hit?1:0);
      // Built only while both images are null, so the five shots are created once and keep the
      // first shooter's start point.
      if(this.bulletImage1 == null && this.bulletImage2 == null) {
         this.bulletImage1 = GameUtil.loadImage("/game/zidan1.png");
         this.bulletImage2 = GameUtil.loadImage("/game/zidan2.png");
         this.bullets = null;
         this.bullets = new Animation[5][1];

         for(int slot = 0; slot < this.bullets.length; ++slot) {
            if(slot < 1) {
               this.bullets[slot][0] = new Animation(this.bulletImage1, 15, 23);
               this.bullets[slot][0].setHitBox(2, 2, 11, 11);
            } else {
               this.bullets[slot][0] = new Animation(this.bulletImage2, 9, 16);
               this.bullets[slot][0].setHitBox(1, 10, 7, 7);
            }

            this.bullets[slot][0].active = false;
            this.bullets[slot][0].setPosition(shooter.x, shooter.y);
            // Row 0 has no fixed speed; its dx and dy are worked out each tick toward the aim
            // point.
            switch(slot) {
            case 1:
               this.bullets[slot][0].dx = 8;
               this.bullets[slot][0].dy = 0;
               break;
            case 2:
               this.bullets[slot][0].dx = -8;
               this.bullets[slot][0].dy = 0;
               break;
            case 3:
               this.bullets[slot][0].dx = 0;
               this.bullets[slot][0].dy = -8;
               break;
            case 4:
               this.bullets[slot][0].dx = 0;
               this.bullets[slot][0].dy = 8;
            }
         }
      }

      // Fires at shotTimer 0, 30, 60, 90 and 120. At 150 shotCount reaches 6, so the counters
      // reset to -30 and count 0, and this call moves nothing. The next volley comes 30 calls
      // later.
      if(this.shotTimer % 30 == 0 && this.shotTimer >= 0) {
         ++this.shotCount;
         if(this.shotCount >= 6) {
            this.shotTimer = -30;
            this.shotCount = 0;
            return;
         }

         // Aims at where the hero's feet are now, in world coordinates; the lead shot does not
         // follow the hero after this.
         this.heroAimX = this.hero.x + TileMap.camPixelX + TileMap.camTileX * 16;
         this.heroAimY = this.hero.y + TileMap.camPixelY + TileMap.camTileY * 16 + 16;
         // The lead shot starts from where it last sat, which is the shooter after a split.
         this.targetX = this.bullets[0][0].x;
         this.targetY = this.bullets[0][0].y;
         this.bullets[0][0].active = true;
      }

      // the lead shot flies to where the hero stood, then splits into the four side shots
      if(this.bullets[0][0].x == this.heroAimX && this.bullets[0][0].y == this.heroAimY) {
         this.bullets[0][0].active = false;

         for(int slot = 1; slot < 5; ++slot) {
            this.bullets[slot][0].active = true;
            this.bullets[slot][0].setPosition(this.bullets[0][0].x, this.bullets[0][0].y);
         }

         this.bullets[0][0].setPosition(shooter.x, shooter.y);
      }

      if(this.bullets != null) {
         for(int slot = 0; slot < this.bullets.length; ++slot) {
            if(this.bullets[slot][0].active) {
               if(slot == 0) {
                  // Each axis steps a tenth of the start-to-aim distance, truncated and at least
                  // 1, and the last step is clamped to what is left. From 100 to 163 that gives
                  // steps of 6 until 3 remain, then 3.
                  int remainingX = Math.abs(this.bullets[0][0].x - this.heroAimX);
                  int remainingY = Math.abs(this.bullets[0][0].y - this.heroAimY);
                  int stepX;
                  if(this.targetX > this.heroAimX) {
                     if((this.heroAimX - this.targetX) / 10 == 0) {
                        stepX = -1;
                     } else {
                        stepX = (this.heroAimX - this.targetX) / 10;
                     }
                  } else if((this.heroAimX - this.targetX) / 10 == 0) {
                     stepX = 1;
                  } else {
                     stepX = (this.heroAimX - this.targetX) / 10;
                  }

                  int stepY;
                  if(this.targetY > this.heroAimY) {
                     if((this.heroAimY - this.targetY) / 10 == 0) {
                        stepY = -1;
                     } else {
                        stepY = (this.heroAimY - this.targetY) / 10;
                     }
                  } else if((this.heroAimY - this.targetY) / 10 == 0) {
                     stepY = 1;
                  } else {
                     stepY = (this.heroAimY - this.targetY) / 10;
                  }

                  if(this.targetX > this.heroAimX) {
                     if(remainingX > Math.abs(stepX)) {
                        this.bullets[slot][0].dx = stepX;
                     } else {
                        this.bullets[slot][0].dx = -remainingX;
                     }
                  } else if(this.targetX == this.heroAimX && this.targetY != this.heroAimY) {
                     this.bullets[slot][0].dx = 0;
                  } else if(remainingX > Math.abs(stepX)) {
                     this.bullets[slot][0].dx = stepX;
                  } else {
                     this.bullets[slot][0].dx = remainingX;
                  }

                  if(this.targetY > this.heroAimY) {
                     if(remainingY > Math.abs(stepY)) {
                        this.bullets[slot][0].dy = stepY;
                     } else {
                        this.bullets[slot][0].dy = -remainingY;
                     }
                  } else if(this.targetY == this.heroAimY && this.targetX != this.heroAimX) {
                     this.bullets[slot][0].dy = 0;
                  } else if(remainingY > Math.abs(stepY)) {
                     this.bullets[slot][0].dy = stepY;
                  } else {
                     this.bullets[slot][0].dy = remainingY;
                  }
               }

               // Split shots keep their fixed 8 px speed.
               this.bullets[slot][0].move(this.bullets[slot][0].dx, this.bullets[slot][0].dy);
            }
         }
      }

      // Counted after moving, including while negative between volleys.
      ++this.shotTimer;
   }

   /**
    * A split shot hit the hero. Unless the hero is already on the last frame of its block, it is
    * set to that frame and stepped back when moving. Walking stops, and the hero takes the
    * shooter's attack minus defense, shown as a popup at the hero.
    */
   private void finishShot(Animation shooter) {
      if(this.hero.frameIndex % 6 != 5) {
         // frameIndex / 6 is the facing block: frame 14 gives block 2, and block 2 ends on frame
         // 17.
         int facing = this.hero.frameIndex / 6;
         this.hero.setPath(null);
         this.hero.setAnimation(5 + facing * 6);
         if(this.pendingDir != 0) {
            this.stepBack();
         }
      }

      this.pendingDir = 0;
      // dealt is 0, so the shooter's own HP is unchanged.
      shooter.stats.hp = applyDamage(0, shooter.stats.hp, shooter.stats.attack - PlayerData.defense);
      this.effects.add(new Bubble(this.hero.x + 8, this.hero.y, shooter.stats.attack - PlayerData.defense));
   }
}
