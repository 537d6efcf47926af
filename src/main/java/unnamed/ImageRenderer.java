package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one cell of an image cut in equal cells by clipping to it. The clip is left set.
 */
public final class ImageRenderer {

	/** Frame number frame of a sheet cut in w x h cells, counted row by row. */
	public static void drawFrame(Graphics g, Image image, int frame, int w, int h, int x, int y) {
		int columns = image.getWidth() / w;
		drawRegion(g, image, frame % columns, frame / columns, w, h, x, y);
	}

	/** The cell at column col, row row. */
	public static void drawRegion(Graphics g, Image image, int col, int row, int w, int h, int x, int y) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - col * w, y - row * h, Graphics.TOP | Graphics.LEFT);
	}
}
