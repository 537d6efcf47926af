/*
 * Holds a box's position, velocity, size and active flag for its subclasses; the size setters
 * reject negative values, and the position can be set directly or moved by a delta.
 */
package unnamed;

public abstract class Rect {
   public int x = 0;
   public int y = 0;
   public int velocityX = 0;
   public int velocityY = 0;
   public int width = 0;
   public int height = 0;
   public boolean active = true;

   public Rect(int width, int height) {
      this.setWidth(width);
      this.setHeight(height);
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void move(int deltaX, int deltaY) {
      this.x += deltaX;
      this.y += deltaY;
   }

   /**
    * Throws IllegalArgumentException for a negative width, and the constructor relies on this to
    * reject bad sizes; zero is allowed.
    */
   public final void setWidth(int width) {
      if (width < 0) {
         throw new IllegalArgumentException();
      } else {
         this.width = width;
      }
   }

   public final void setHeight(int height) {
      if (height < 0) {
         throw new IllegalArgumentException();
      } else {
         this.height = height;
      }
   }
}
