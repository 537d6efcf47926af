/*
 * Loading screen drawn between two scenes. On the third tick, update resumes GameCanvas.previous
 * and clears it. After that, each update calls next.init() until it returns true, then makes next
 * the current scene. render draws the text and a 20-dot bar, with a marker that moves 5 px each
 * tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 加载场景
 */
public final class LoadingScene extends Scene {
    // 界面部分
    private boolean finished = false;
    /**
     * Shift binds looser than minus, so this is (width - 100) / 2, which centres the 100 px spread
     * of 20 dots; width 240 gives 70.
     */
    private int barX = ScreenSize.width - 95 - 5 >> 1;
    private int tick = 0;

	/** 构造函数 */
	public LoadingScene(GameCanvas core) {
		this.canvas = core;
	}

    public final void resume() {}

	public final boolean init() {
		tick = 0;
		finished = false;
		return true;
	}

	public final void keyPressed(int keyCode) {}

	public final void keyReleased(int keyCode) {}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		g.setColor(0xFFFFFF);
		g.drawString("读取中.....", ScreenSize.halfWidth, ScreenSize.halfHeight, 33);
		for (int i = 0; i < 20; i++) {
			g.setColor(0xFAD50B);
			g.fillRect(barX + i * 5, ScreenSize.halfHeight + 10, 3, 3);
		}
		g.setColor(0x00FF00);
		g.drawRect(barX + tick * 5, ScreenSize.halfHeight + 10, 2, 2);
	}

	public final void update() {
		tick++;
		// The finished flag makes the resume happen only once per load, before any init calls on
		// next.
		if (tick == 3 && !finished) {
			finished = true;
			if (GameCanvas.previous != null) {
				GameCanvas.previous.resume();
				GameCanvas.previous = null;
			}
		} else if (finished && GameCanvas.next != null && GameCanvas.next.init()) {
			GameCanvas.current = GameCanvas.next;
			GameCanvas.next = null;
			finished = false;
		}
	}

	public final void pause() {}
}
