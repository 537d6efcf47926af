/*
 * Shows the ending. When GameState.gameOver is set, it draws a centred game-over line with a
 * blinking prompt; otherwise it draws the wrapped story text page by page. init is called
 * repeatedly and uses the inherited ticks counter: at tick 5 it wraps the text and computes the
 * paging, and at tick 16 it reports that it is ready. Key -6 turns the page, and any other key
 * switches to screen 3.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏结束时的结局场景
 */
public final class EndingScene extends Scene {
	private Image[] images;
	private int linesPerPage, pageCount, pageIndex;
	private Vector[] pages;
	private String[][] messages;
	private int frameCounter;

	/** 构造函数 */
	public EndingScene(GameCanvas core) {
		// 结局图片数组
		images = new Image[2];
		linesPerPage = 0;
		pageCount = 0;
		pageIndex = 0;
		pages = null;
		messages = new String[][] { {"游戏结束"},
				{ "亚特鲁成功了", "怪物被消灭了", "前面等待他的", "是怎样的冒险", "请拭目以待!" } };
		frameCounter = 0;
		this.canvas = core;
	}

	/**
	 * Drops the references to the ending images.
	 */
	public final void resume() {
		images[0] = null;
		images[1] = null;
		images = null;
	}

	public final boolean init() {
		if (ticks == 5) {
			pages = new Vector[1];
			pages[0] = new Vector();
			for (int i = 0; i < messages[1].length; i++) {
				// Each message is wrapped into the single page vector to a width 35 px narrower
				// than the screen.
				GameUtil.wrapText(pages[0], messages[1][i], ScreenSize.width - 35);
			}
			// The height left after four line heights. For example, (320 -
			// 4*16) / 16 = 16 lines.
			linesPerPage = (ScreenSize.height - GameUtil.lineHeight * 4) / GameUtil.lineHeight;
			pageCount = GameUtil.pageCount(pages[0].size(), linesPerPage);
		}
		if (ticks == 16) {
			return true;
		} else {
			ticks++;
			return false;
		}
	}

	public final void keyPressed(int keyCode) {
		switch (KeyState.normalizeKey(keyCode)) {
		case -6:
			// Paging wraps around: with pageCount 2 and pageIndex 1, the index becomes 2, which is
			// greater than 1, so it goes back to 0.
			pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
			break;
		default:
			canvas.switchScreen(3);
			break;
		}
	}

	public final void keyReleased(int i) {
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		// messages[0] holds one entry, so the loop body runs once.
		for (int m = 0; m < messages[0].length; m++) {
			if (GameState.gameOver) {
				g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
				GameUtil.drawText(g, messages[0][m], 0, -1, GameUtil.font, ScreenSize.halfWidth,
						ScreenSize.halfHeight);
				// The prompt shows when frameCounter % 8 is 3 to 7, which is 5 frames out of every
				// 8, so it blinks.
				if (frameCounter % 8 > 2) {
					GameUtil.drawText(g, "任意键返回", 0, -1, GameUtil.font, ScreenSize.halfWidth,
							ScreenSize.height - 20);
				}
			} else {
				GameUtil.drawText(g, pages[0], 10, 10 + GameUtil.lineHeight, ScreenSize.width - 30, linesPerPage,
						pageIndex, 1);
				g.setColor(0xFFFFFF);
				if (pageCount > 1) {
					// Anchor 36 is BOTTOM|LEFT (32|4), and anchor 40 below is BOTTOM|RIGHT (32|8).
					g.drawString("翻页", 0, ScreenSize.height, 36);
				}
				g.drawString("返回", ScreenSize.width, ScreenSize.height, 40);
			}
		}
	}

	public final void update() {
		frameCounter++;
		// Resetting keeps the counter small; it only shifts the phase of the blink.
		if (frameCounter > 100000) {
			frameCounter = 0;
		}
	}

	public final void pause() {
	}
}
