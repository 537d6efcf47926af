package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map sprite whose behaviour is picked by the type byte read in load(). patrolRadius is counted in
 * 16 px tiles.
 */
public final class Animation extends Hero {
   public int patrolRadius = 0;
   public String script = null;
   public HealthBar stats = null;
   public int type = 0;
   public int frame = 0;
   public int dx = 0;
   public int dy = 0;
   public int facing = 1;
   public boolean isDying = false;
   public boolean isVisible = false;
   public boolean isMoving = false;
   public boolean done = false;
   public boolean isFacingRight = true;
   public int animFrame = 0;
   public boolean fixed = false;
   public boolean frozen = false;
   public boolean hit = false;
   public int hitCooldown = 0;
   public static Image cannonImage = GameUtil.loadImage("/game/pao.png");
   public static Image missionImage = GameUtil.loadImage("/game/mission.png");

   public Animation(Image image, int width, int height) {
      super(image, width, height);
   }

   /**
    * frame counts steps 0..15. Each step moves 2 px, so one direction covers up to 32 px.
    */
   public final void wander(TileMap map) {
      // pick a new random direction every 16 steps
      if(this.frame == 0) {
         this.facing = GameUtil.random(0, 3);
         this.setPath(wanderFrames[this.facing]);
         switch(this.facing) {
         case 0:
            this.dx = 0;
            this.dy = -2;
            break;
         case 1:
            this.dx = 0;
            this.dy = 2;
            break;
         case 2:
            this.dx = -2;
            this.dy = 0;
            break;
         case 3:
            this.dx = 2;
            this.dy = 0;
            break;
         default:
            break;
         }
      }

      this.move(this.dx, this.dy);
      if(this.tryMove(map.triggerMap, 16, 16, 0, 0, -12) != 0) {
         // On a blocked move the step is undone and frame set to 16, so the increment below wraps
         // it to 0 and a new direction is drawn next call.
         this.move(-this.dx, -this.dy);
         this.frame = 16;
      }

      this.animate();
      if(++this.frame >= 16) {
         this.frame = 0;
      }
   }

   public final void patrol(TileMap map) {
      // With patrolRadius 0 no direction is ever picked, so dx and dy keep their earlier values.
      if(this.patrolRadius > 0 && this.frame == 0) {
         this.facing = GameUtil.random(0, 3);
         this.setPath(patrolFrames[this.facing]);
         switch(this.facing) {
         case 0:
            this.dx = 0;
            this.dy = -2;
            break;
         case 1:
            this.dx = 0;
            this.dy = 2;
            break;
         case 2:
            this.dx = -2;
            this.dy = 0;
            break;
         case 3:
            this.dx = 2;
            this.dy = 0;
            break;
         default:
            break;
         }
      }

      this.move(this.dx, this.dy);
      if(this.tryMove(map.triggerMap, 16, 16, 0, 0, 0) != 0) {
         this.move(-this.dx, -this.dy);
         this.frame = 16;
      }

      // type 1 never animates. With patrolRadius 0 the sprite animates every third scene frame, and
      // only while it has an image. Otherwise it animates every call.
      if(this.type != 1 && (this.patrolRadius == 0 && GameScene.frameCount % 3 == 0 ? this.image != null : this.patrolRadius > 0)) {
         this.animate();
      }

      // turn around after 16 steps or when leaving the patrol area
      if(++this.frame >= 16 || (this.x >= this.originX + 16 * this.patrolRadius || this.x <= this.originX - 16 * this.patrolRadius) || (this.y >= this.originY + 16 * this.patrolRadius || this.y <= this.originY - 16 * this.patrolRadius)) {
         this.frame = 0;
      }
   }

   public final void paint(Graphics graphics) {
      if(graphics != null) {
         if(this.active && this.image != null) {
            // Once the skill overlay has advanced two frames, the body and health bar are no
            // longer drawn.
            if(this.animFrame < 2) {
               graphics.setClip(this.x, this.y + 16 - this.height, this.width, this.height);
               graphics.drawImage(this.image, this.x - this.frameOffsetX[this.frameMap[this.frameIndex]], this.y + 16 - this.height - this.frameOffsetY[this.frameMap[this.frameIndex]], 0);
               if(GameEngine.gameFlags[0] == 0 && this.type == 1 && GameState.stage == 1 || GameEngine.gameFlags[1] == 0 && this.type == 1 && GameState.stage == 6) {
                  ImageRenderer.drawFrame(graphics, missionImage, 0, 4, 12, this.x + 6, this.y + 16 - this.height - 12 + GameScene.frameCount % 4);
               }

               if(this.stats != null) {
                  graphics.setClip(this.x + this.width / 2 - 10, this.y + 16, 20, 4);
                  graphics.setColor(16777215);
                  graphics.drawRect(this.x + this.width / 2 - 10, this.y + 16, 20, 4);
                  graphics.setColor(16711680);
                  // Width is about 19 * value / max, scaled by 10000 to keep integer precision.
                  // max 100 and value 50 gives 1900 * 50 / 10000 = 9 px, and full health gives 19
                  // px inside the 20 px border.
                  graphics.fillRect(this.x + this.width / 2 - 10 + 1, this.y + 1 + 16, 190000 / this.stats.max * this.stats.hp / 10000, 3);
               }
            }

            if(this.done && cannonImage != null) {
               ImageRenderer.drawFrame(graphics, cannonImage, this.animFrame % 4, 22, 22, this.x, this.y + 16 - this.height);
               if(GameScene.frameCount % 2 == 0) {
                  ++this.animFrame;
               }
            }

         }
      } else {
         throw new NullPointerException();
      }
   }

   /** A map sprite stands on its tile: it is drawn upward from 16 pixels below y. */
   public final int top() {
      return this.y + 16 - this.height;
   }

   public final void load(DataInputStream stream, int col, int row) throws Exception {
      // Position is in tiles: col 3, row 2 gives pixel (48, 32).
      this.setPosition(col * 16, row * 16);
      this.originX = this.x;
      this.originY = this.y;
      // Two bytes are read per sprite, type then script, and this order must match the level data.
      this.type = stream.readByte();
      this.patrolRadius = 0;
      // type 5 keeps whatever hit box it already had.
      if(this.type != 5) {
         if(this.type >= 100) {
            this.patrolRadius = 4;
            this.stats = new HealthBar(this.type);
            if(this.type == 106) {
               this.setHitBox(2, 15, 46, 15);
            } else {
               this.setHitBox(2, 21, 14, 10);
            }
         } else {
            this.setHitBox(3, 20, 10, 10);
         }
      }

      // Only types 100 and up, except 106, start with a frame sequence. All others get null.
      this.setPath((this.patrolRadius > 0 || this.type >= 100) && this.type != 106?(this.type >= 100?wanderFrames[1]:patrolFrames[1]):null);
      this.script = Integer.toString(stream.readByte());
   }
}
