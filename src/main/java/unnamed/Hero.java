package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from a sheet of equal frames, played through a frame sequence, with a hit box for
 * walls, triggers and touching. The hero on the map is one, and so is every map sprite.
 */
public class Hero extends Rect {
   /** Walk cycles up, down, left and right inside the hero's six-frame blocks (idle 0, 6, 12, 18; recoil 5, 11, 17, 23). */
   public static int[][] directions = {{1, 2, 3, 4}, {7, 8, 9, 10}, {13, 14, 15, 16}, {19, 20, 21, 22}};
   /** A monster's walk in its four-frame block per facing; 3 + 4 x facing is its hit frame. */
   public static int[][] wanderFrames = {{0, 1, 2, 1}, {4, 5, 6, 5}, {8, 9, 10, 9}, {12, 13, 14, 13}};
   /** A townsperson's walk, four frames per facing. */
   public static int[][] patrolFrames = {{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}};
   public Image image = null;
   public int speed = 4;
   /** The frame sequence; frameIndex points into it. */
   public int[] frameMap = null;
   public int frameIndex = 0;
   /** Each frame's place in the sheet. */
   public int[] frameOffsetX = null;
   public int[] frameOffsetY = null;
   public int hitBoxX = 0;
   public int hitBoxY = 0;
   public int hitBoxWidth = 0;
   public int hitBoxHeight = 0;
   public int originX = 0;
   public int originY = 0;
   /** Every frame in order, the sequence when none is set. A null image has no frames. */
   private int[] allFrames = null;

   public Hero(Image image, int frameWidth, int frameHeight) {
      super(frameWidth, frameHeight);
      this.image = image;
      int columns = image == null ? 0 : image.getWidth() / frameWidth;
      int count = image == null ? 0 : columns * (image.getHeight() / frameHeight);
      this.frameOffsetX = new int[count];
      this.frameOffsetY = new int[count];
      this.allFrames = new int[count];
      for (int i = 0; i < count; ++i) {
         this.frameOffsetX[i] = i % columns * frameWidth;
         this.frameOffsetY[i] = i / columns * frameHeight;
         this.allFrames[i] = i;
      }
      this.setHitBox(0, 0, frameWidth, frameHeight);
      this.setPath(null);
   }

   public final void setPath(int[] sequence) {
      this.frameMap = sequence == null ? this.allFrames : sequence;
      this.frameIndex = 0;
   }

   public final void setAnimation(int index) {
      this.frameIndex = index;
   }

   public final void animate() {
      if (this.frameMap.length > 0) {
         this.frameIndex = (this.frameIndex + 1) % this.frameMap.length;
      }
   }

   public final void setHitBox(int x, int y, int width, int height) {
      this.hitBoxX = x;
      this.hitBoxY = y;
      this.hitBoxWidth = width;
      this.hitBoxHeight = height;
   }

   /** The top of the drawn frame, which the hit box is placed from. */
   public int top() {
      return this.y;
   }

   /**
    * The first non-zero cell of map under the hit box moved by (offsetX, offsetY), else 0. The
    * fourth argument is 0 at every call and changes nothing.
    */
   public final int tryMove(short[][] map, int tileWidth, int tileHeight, int unused, int offsetX, int offsetY) {
      int left = this.x + this.hitBoxX + offsetX;
      int top = this.y + this.hitBoxY + offsetY;
      for (int row = top / tileHeight; row <= (top + this.hitBoxHeight - 1) / tileHeight; ++row) {
         for (int col = left / tileWidth; col <= (left + this.hitBoxWidth - 1) / tileWidth; ++col) {
            if (map[row][col] != 0) {
               return map[row][col];
            }
         }
      }
      return 0;
   }

   /** Whether the hit boxes overlap; other stands in screen coordinates, which the scroll turns into world ones. */
   public final boolean touches(Hero other, int scrollX, int scrollY) {
      int left = this.x + this.hitBoxX;
      int top = this.top() + this.hitBoxY;
      int otherLeft = other.x + scrollX + other.hitBoxX;
      int otherTop = other.top() + scrollY + other.hitBoxY;
      return left < otherLeft + other.hitBoxWidth && otherLeft < left + this.hitBoxWidth
            && top < otherTop + other.hitBoxHeight && otherTop < top + this.hitBoxHeight;
   }

   public final void draw(Graphics g) {
      g.setClip(this.x, this.y, this.width, this.height);
      g.drawImage(this.image, this.x - this.frameOffsetX[this.frameMap[this.frameIndex]], this.y - this.frameOffsetY[this.frameMap[this.frameIndex]], 0);
   }
}
