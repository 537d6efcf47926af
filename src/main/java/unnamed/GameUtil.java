package unnamed;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameMIDlet;

/**
 * Builds and shows the game off the MIDlet's own thread, and holds the shared helpers: font,
 * resources, random numbers, text layout and drawing, and the inventory.
 */
public final class GameUtil extends Thread {
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static int lineHeight = font.getHeight();
   /**
    * Stand-in for the purchase hooks of a phone-billing service that this program does not
    * contain: nothing is paid and nothing is pending. Nothing in the program sets these.
    */
   public static boolean paid = false;
   public static boolean pending = false;
   private static Random randomizer = new Random();
   private GameMIDlet midlet;

   public GameUtil(GameMIDlet midlet) {
      this.midlet = midlet;
   }

   public final void run() {
      this.midlet.initGame();
      this.midlet.showGame();
   }

   public static long currentTime() {
      return System.currentTimeMillis();
   }

   /** Prints the failure and gives null when the image cannot be read. */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static InputStream openResource(Class owner, String path) {
      return owner.getResourceAsStream(path);
   }

   /** A whole number from low to high, both included. */
   public static int random(int low, int high) {
      return low + randomizer.nextInt(high - low + 1);
   }

   /** Whether a purchase has been paid (billing stand-in). */
   public static boolean isReady() {
      return paid;
   }

   /** Whether a purchase is pending (billing stand-in). */
   public static boolean isBlocked() {
      return pending;
   }

   /** Breaks text into lines no wider than width and appends them to lines. */
   public static void wrapText(Vector lines, String text, int width) {
      int start = 0;
      int lineWidth = 0;
      for (int i = 0; i < text.length(); ++i) {
         int charWidth = font.charWidth(text.charAt(i));
         if (lineWidth + charWidth > width && i > start) {
            lines.addElement(text.substring(start, i));
            start = i;
            lineWidth = 0;
         }
         lineWidth += charWidth;
      }
      if (start < text.length()) {
         lines.addElement(text.substring(start));
      }
   }

   public static int pageCount(int lines, int perPage) {
      return (lines + perPage - 1) / perPage;
   }

   public static int digitCount(int value) {
      int count = 1;
      while ((value /= 10) != 0) {
         ++count;
      }
      return count;
   }

   /**
    * Digits cut from a strip of w x h frames 0 to 9, drawn right to left so that the last digit
    * stands at x, with zeros in front up to minDigits.
    */
   public static void drawNumber(Graphics g, Image digits, int w, int h, int x, int y, int value, int minDigits) {
      for (int i = 0; i < minDigits || value > 0; ++i) {
         ImageRenderer.drawFrame(g, digits, value % 10, w, h, x - i * w, y);
         value /= 10;
      }
   }

   /** The text centred on x with its top at y, over a shadow one pixel down and right. */
   public static void drawText(Graphics g, String text, int shadow, int colour, Font font, int x, int y) {
      drawText(g, text, shadow, colour, font, 0, text.length(), x, y, Graphics.HCENTER | Graphics.TOP);
   }

   /** The len characters of text from start, over a shadow one pixel down and right. */
   public static void drawText(Graphics g, String text, int shadow, int colour, Font font, int start, int len, int x, int y, int anchor) {
      g.setFont(font);
      g.setColor(shadow);
      g.drawSubstring(text, start, len, x + 1, y + 1, anchor);
      g.setColor(colour);
      g.drawSubstring(text, start, len, x, y, anchor);
   }

   /**
    * Page page of the lines, perPage to a page, in white from (x, y), one lineHeight apart. The
    * lines come wrapped to fit already, so width and the last value change nothing.
    */
   public static void drawText(Graphics g, Vector lines, int x, int y, int width, int perPage, int page, int unused) {
      for (int i = page * perPage; i < lines.size() && i < (page + 1) * perPage; ++i) {
         String line = (String) lines.elementAt(i);
         drawText(g, line, 0, -1, font, 0, line.length(), x, y + (i - page * perPage) * lineHeight, Graphics.TOP | Graphics.LEFT);
      }
   }

   /** The text in the current colour, on the whole screen. */
   public static void drawLabel(Graphics g, String text, Font font, int x, int y, int anchor) {
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      g.setFont(font);
      g.drawString(text, x, y, anchor);
   }

   public static void drawText(Graphics g, String text, Font font, int x, int y, int anchor, int colour) {
      g.setColor(colour);
      drawLabel(g, text, font, x, y, anchor);
   }

   public static void drawPanel(Graphics g, int w, int h, int x, int y, int centred) {
      drawPanel(g, w, h, x, y, centred, 16777164);
   }

   /** A filled box with a black outline; centred 1 puts its centre at (x, y), 0 its top-left corner. */
   public static void drawPanel(Graphics g, int w, int h, int x, int y, int centred, int colour) {
      if (centred == 1) {
         x -= w >> 1;
         y -= h >> 1;
      }
      g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
      g.setColor(colour);
      g.fillRect(x, y, w, h);
      g.setColor(0);
      g.drawRect(x, y, w - 1, h - 1);
   }

   /** Potions (category 1) are kept in GameState.potions, weapons (category 0) in GameState.weapons. */
   private static Item[] listOf(Item item) {
      return item.category == 1 ? GameState.potions : GameState.weapons;
   }

   /** Onto the stack of the same type, else into the first empty slot; zero adds nothing. */
   public static void addItem(Item item) {
      Item[] list = listOf(item);
      for (int i = 0; item.quantity > 0 && i < list.length; ++i) {
         if (list[i] == null) {
            list[i] = item;
            return;
         }
         if (list[i].type == item.type) {
            list[i].quantity += item.quantity;
            return;
         }
      }
   }

   /** Takes count of the item at index out of its list; an emptied slot closes up. */
   public static void equipItem(Item item, int index, int count) {
      Item[] list = listOf(item);
      item.quantity -= count;
      if (item.quantity <= 0) {
         System.arraycopy(list, index + 1, list, index, list.length - index - 1);
         list[list.length - 1] = null;
      }
   }

   /** Puts one of the item's type back into the bag. */
   public static void unequipItem(Item item) {
      addItem(new Item(item.type, 1));
   }
}
