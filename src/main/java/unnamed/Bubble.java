/*
 * Shows a number that rises for three frames and then stays where it is. draw places its digits
 * from posX and posY, the accumulated rise in bounce and the sideways drift in sway.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble extends Actor {
    public int posX;
    public int posY;
    public int frame = 0;
    public int value;
    public int bounce = 0;//纵向位移量
    public int sway = 0;//水平偏移量

    public Bubble(int x, int y, int value) {
        this.frame = 0;
        this.bounce = 0;
        posX = x;
        posY = y;
        sway = GameUtil.random(-2, 2);
        // A non-positive value counts as 1 before the random bonus is added.
        value = (value <= 0 ? 1 : value) + GameUtil.random(10, 15);
        this.value = value;
    }

    public final void draw(Graphics g) {
        GameUtil.drawNumber(g, digitImage, 7, 11, posX - 4 + (GameUtil.digitCount(value) - 1) * 3 + sway, posY - 4 - bounce, value, 1);
    }

    /**
     * Frames 1 to 3 raise bounce by 4, 7 and 8, 19 pixels in all, and double sway each time, so a
     * starting sway of -2 ends at -16. From frame 4 on nothing changes.
     */
    public final void update() {
        //前三帧逐步上移
        if (++frame == 1)
            bounce += 4;
        else if (frame == 2)
            bounce += 7;
        else if (frame == 3)
            bounce += 8;
        else
            return;
        sway += sway;
    }

    public static Image digitImage = GameUtil.loadImage("/game/shu.png");

}
