/*
 * Base for the screens that GameCanvas drives: it forwards keys to them, calls update each frame,
 * calls render from paint and calls pause when hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {

	public abstract void keyPressed(int key);

	public abstract void keyReleased(int key);

	public abstract void resume();

	public abstract void render(Graphics g);

	public abstract boolean init();

	public abstract void update();

	public abstract void pause();

	public GameCanvas canvas = null;// 画布对象
	public int ticks = 0;//计数器



}
