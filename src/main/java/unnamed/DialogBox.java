/*
 * Shows a dialog line by line through a typewriter TextPrinter, with an optional face image.
 * loadDialog stores each dialog block in a static cache under its number as a string, and show
 * looks blocks up by that key, so a block must be loaded before it is shown. Each stored line has
 * the form "faceId#text". The ready flag is cleared by show and set at the end of paint, so update
 * can make at most one step for each painted frame. Each step either advances the printer or moves
 * to the next line, and update returns true after the last line.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框工具类 负责文本框的绘制和位置计算
 */
public final class DialogBox {
	/** 当前行索引 */
	private int lineIndex = 0;
	/** 总行数 */
	private int lineCount = 0;
	/** 头像帧号 */
	private int faceId = 0;
	/** 文本偏移量，距离头像多远 */
	private int textOffsetX = 0;
	/** 头像Y偏移量 */
	private int offsetY = 0;
	/** 头像图标X坐标 */
	private int boxX = 0;
	/** 头像图标Y坐标 */
	private int boxY = 0;
	/** 开关，显示屏幕头顶或屏幕底部 */
	private boolean toggle = false;
	/** 文字显示是否完成，完成后会自动加载下一行 */
	private boolean textDone = false;
	/** 文本框左上角X坐标 */
	private int startX = 0;
	/** 文本框左上角Y坐标 */
	private int boxTopY = 0;
	/** 框的总宽度 */
	private int boxWidth = 0;
	/** 框的高度 */
	private int boxHeight = 0;
	/** 文本框位置 */
	private int textX = 0;
	/** 文本框位置 */
	private int textY = 0;
	/** 文本框宽度 */
	private int textWidth = 0;
	/** 文本框高度 */
	private int textHeight = 0;
	/** 控制头像框的X坐标 */
	private int faceX = 0;
	/** 控制头像框的Y坐标 */
	private int faceY = 0;
	/** 对话框布局模式：0-屏幕底部 1-上下交替 2-左右交替 */
	private int layoutMode = 0;
	/** 整个循环使用完成 */
	private boolean ready = true;
	/** 打字机文本框 */
	private TextPrinter printer = null;

	/** 对话文本列表 */
	private Vector lines = null;
	/** 头像图片 */
	private Image faceImage = null;
	/** 对话框缓存 */
	private static Hashtable dialogCache = null;

	/** 静态块 */
	static {
		dialogCache = new Hashtable();
	}

	/** 构造函数 */
	public DialogBox(Image image, int faceY, int mode, int faceX) {
		faceImage = image;
		this.faceY = faceY;
		layoutMode = mode;
		this.faceX = faceX;
		printer = new TextPrinter();
	}

	/** Show对话框 */
	public final synchronized void show(String text, int boxX, int topY, int boxHeight, int offsetX, int offsetY) {
		ready = false;
		startX = boxX;
		boxWidth = ScreenSize.width - 10;
		boxTopY = topY;
		this.boxHeight = boxHeight;
		// The key must be the number string that loadDialog used, for example "3".
		lines = (Vector) dialogCache.get(text);
		lineIndex = 0;
		lineCount = lines.size();
		// With no face image the offsets are zero, so the text starts at the edge of the box.
		textOffsetX = faceImage == null ? 0 : offsetX;
		this.offsetY = faceImage == null ? 0 : offsetY;
		// nextLine flips this flag straight away, so the first line of modes 1 and 2 uses the top
		// or left position.
		toggle = false;
		nextLine();
	}

	/** Paint对话框 */
	public final synchronized void paint(Graphics g) {
		ready = false;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		GameUtil.drawPanel(g, ScreenSize.width, 60, 0, boxTopY, 0);
		// draw reports whether the current line is fully printed, and update reads this flag on
		// the next frame.
		textDone = printer.draw(g, -1);
		if (faceImage != null) {
			ImageRenderer.drawFrame(g, faceImage, faceId, textOffsetX, offsetY, boxX, boxY);
		}
		// Puts back the clip that was read at the start of paint.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		ready = true;
	}

	/** 逐帧更新 */
	public final synchronized boolean update() {
		if (ready) {
			ready = false;
			if (textDone) {
				textDone = false;
				// For example, with lineCount 3, once the third line is done lineIndex becomes 3
				// and update returns true to end the dialog.
				lineIndex++;
				if (lineIndex >= lineCount) {
					return true;
				}
				nextLine();
			} else {
				printer.advance();
			}
		}
		return false;
	}

	/** 加载下一行 */
	private final synchronized void nextLine() {
		// Flipping the flag on every line makes modes 1 and 2 alternate their position.
		toggle = !toggle;
		layoutBox();
		if (lineIndex < lines.size()) {
			String line = (String) lines.elementAt(lineIndex);
			// The face number comes before '#', so "2#Hello" gives faceId 2 and the text "Hello".
			int facePos = line.indexOf('#');
			faceId = Integer.parseInt(line.substring(0, facePos));
			String data = line.substring(facePos + 1, line.length());
			printer.start(data, textX, textY, textWidth, textHeight, faceX, faceY);
		}
	}

	/** 盒子布局 */
	private final synchronized void layoutBox() {
		// Mode 0 always uses the bottom. Mode 1 puts the box at the top when toggle is set and at
		// the bottom otherwise. Mode 2 keeps the box at the bottom and swaps the face between left
		// and right. With height 320 and boxHeight 60, the bottom layout gives boxTopY 260, face y
		// 262 and text y 266.
		switch (layoutMode) {
		case 0:
			boxX = 2;
			boxY = ScreenSize.height - boxHeight + 2;
			textX = startX + textOffsetX + 4;
			textY = ScreenSize.height - boxHeight + 6;
			// startX is cleared after textX is computed, so in mode 0 only the first line uses the
			// x passed to show.
			startX = 0;
			boxTopY = ScreenSize.height - boxHeight;
			break;
		case 1:
			boxTopY = toggle ? 0 : ScreenSize.height - boxHeight;
			boxX = 2;
			boxY = boxTopY + 2;
			textX = startX + textOffsetX + 4;
			textY = boxTopY + 7;
			break;
		case 2:
			if (toggle) {
				boxX = 2;
				textX = startX + textOffsetX + 4;
			} else {
				// When the face is on the right, it sits at the far end of the box and the text
				// starts at x = 2.
				boxX = startX + boxWidth - textOffsetX - 2;
				textX = 2;
			}
			boxY = ScreenSize.height - boxHeight + 2;
			textY = ScreenSize.height - boxHeight + 6;
			boxTopY = ScreenSize.height - boxHeight;
			break;
		}
		// The text area leaves room for the face offset plus a 4 px margin.
		textWidth = boxWidth - textOffsetX - 4;
		textHeight = boxHeight - 4;
	}

	/** 读取一段对话，直到DialogE为止，按编号缓存 */
	public static void loadDialog(DataInputStream in) {
		try {
			int index = in.readByte();
			Vector lines = new Vector();
			while (true) {
				String line = in.readUTF();
				if (line.startsWith("DialogE")) {
					break;
				} else {
					lines.addElement(line);
				}
			}
			lines.trimToSize();
			dialogCache.put(Integer.toString(index), lines);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
