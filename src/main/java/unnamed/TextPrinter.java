/*
 * Shows a block of text over successive draw() calls in one of three modes set by start(). Mode 0
 * adds whole fixed-width lines on a timer, mode 1 reveals the newest line one character at a time,
 * and mode 2 shows two word-wrapped lines at once and waits. start() resets all state and derives
 * the layout from the font. The caller then calls draw() each frame until it returns true, and
 * calls advance() on input to skip ahead or turn the page. Every method is synchronized on the
 * printer, so input and painting share the state under one lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPrinter {
   private Font font = null;
   private String text = "";
   private int lineHeight = 0;
   private int charWidth = 0;
   private int totalLines = 0;
   private int textLength = 0;
   private int textX = 0;
   private int textY = 0;
   private int visibleLines = 0;
   /**
    * Characters per line in modes 0 and 1, which cut the raw text into fixed chunks instead of
    * using the wrapped lines.
    */
   private int charsPerLine = 0;
   private int topLine = 0;
   /**
    * Number of lines currently drawn from topLine down, capped below visibleLines by scrolling.
    */
   private int linesOnScreen = 0;
   private int lineWidth = 0;
   /**
    * Characters shown so far on the last line in mode 1.
    */
   private int revealPos = 0;
   private int tick = 0;
   private boolean finished = false;
   private boolean skipRequested = false;
   private int speed = 0;
   private int mode = 0;
   private Vector lines = null;
   private boolean pauseRequested = false;

   public TextPrinter() {
      this.font = GameUtil.font;
   }

   public final synchronized void start(String text, int x, int y, int width, int height, int speed, int mode) {
      this.reset();
      this.mode = mode;
      // Mode 0 starts with no line and lets the timer add the first. Modes 1 and 2 start with one.
      this.linesOnScreen = this.mode == 0?0:1;
      this.text = text;
      this.lines = null;
      this.lines = new Vector();
      // Only mode 2 reads these wrapped lines.
      GameUtil.wrapText(this.lines, this.text, width);
      this.textX = x + 5;
      this.textY = y;
      this.charWidth = this.font.charWidth('\u597d');
      // Based on one wide CJK glyph. A width of 200 with a 12 px glyph gives 16 characters per
      // line, and a width narrower than one glyph gives 0, which makes the next division fail.
      this.charsPerLine = width / this.charWidth;
      this.lineHeight = this.font.getHeight() + 2;
      // A height of 60 with a 12 px font gives lineHeight 14, 60 / 14 = 4, plus 1 gives 5.
      this.visibleLines = height / this.lineHeight + 1;
      this.textLength = text.length();
      // 40 characters at 16 per line gives 2 + 1 = 3.
      this.totalLines = this.textLength / this.charsPerLine + 1;
      // Used as a tick divisor in modes 0 and 1, so it must not be 0 there.
      this.speed = speed;
   }

   public final synchronized boolean draw(Graphics graphics, int color) {
      switch(this.mode) {
      case 0:
         return this.drawScrolling(graphics, color);
      case 1:
         return this.drawWrapping(graphics, color);
      case 2:
         return this.drawPaged(graphics, color);
      default:
         return false;
      }
   }

   /**
    * Modes 0 and 1 skip ahead. Mode 2 moves down two lines, and only if the latest paged draw set
    * pauseRequested. Always returns false.
    */
   public final synchronized boolean advance() {
      if(this.mode == 2 && !this.pauseRequested) {
         return false;
      } else {
         this.pauseRequested = false;
         switch(this.mode) {
         case 0:
         case 1:
            this.skipRequested = true;
            break;
         case 2:
            if(this.topLine < this.lines.size()) {
               this.topLine += 2;
            }
         }

         return false;
      }
   }

   private final synchronized boolean drawWrapping(Graphics graphics, int color) {
      graphics.setFont(this.font);
      graphics.setColor(color);
      int anchor = 0;

      for(int line = 0; line < this.linesOnScreen; ++line) {
         int count;
         if((this.topLine + line + 1) * this.charsPerLine > this.textLength) {
            this.finished = true;
            count = this.textLength - (this.topLine + line) * this.charsPerLine;
         } else {
            count = this.charsPerLine;
         }

         this.lineWidth = count;
         // Earlier lines draw in full, and only the last drawn line is cut to revealPos
         // characters.
         GameUtil.drawText(graphics, this.text, 0, -1, GameUtil.font, (this.topLine + line) * this.charsPerLine, line == this.linesOnScreen - 1?this.revealPos:this.lineWidth, this.textX, this.textY + line * this.lineHeight, anchor);
      }

      // A skip completes the current line at once, and the timer then moves on as usual.
      if(this.skipRequested) {
         this.skipRequested = false;
         this.revealPos = this.lineWidth;
      }

      ++this.tick;
      // tick starts at -1 after reset, so the first call reaches 0 and steps at once. At the end
      // of a line the position either stays there when finished, or a new line opens, scrolling
      // topLine once visibleLines is reached.
      if(this.tick % this.speed == 0) {
         ++this.revealPos;
         if(this.revealPos >= this.lineWidth) {
            if(this.finished) {
               this.revealPos = this.lineWidth;
            } else {
               this.revealPos = 0;
               ++this.linesOnScreen;
               if(this.linesOnScreen >= this.visibleLines) {
                  ++this.topLine;
                  --this.linesOnScreen;
               }
            }
         }
      }

      return this.revealPos == this.lineWidth && this.finished;
   }

   private final synchronized boolean drawScrolling(Graphics graphics, int color) {
      graphics.setFont(GameUtil.font);
      graphics.setColor(color);
      int anchor = 0;
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      for(int line = 0; line < this.linesOnScreen; ++line) {
         int count;
         if((this.topLine + line + 1) * this.charsPerLine > this.textLength) {
            this.finished = true;
            count = this.textLength - (this.topLine + line) * this.charsPerLine;
         } else {
            count = this.charsPerLine;
         }

         this.lineWidth = count;
         GameUtil.drawText(graphics, this.text, 0, -1, GameUtil.font, (this.topLine + line) * this.charsPerLine, this.lineWidth, this.textX, this.textY + line * this.lineHeight, anchor);
      }

      // A skip adds a line at once, and it is taken back if it would go past totalLines. At
      // visibleLines it scrolls instead.
      if(!this.finished && this.skipRequested) {
         this.skipRequested = false;
         ++this.linesOnScreen;
         if(this.linesOnScreen < this.visibleLines) {
            if(this.linesOnScreen + this.topLine > this.totalLines) {
               --this.linesOnScreen;
            }
         } else {
            ++this.topLine;
            --this.linesOnScreen;
         }
      } else if(!this.finished) {
         ++this.tick;
         if(this.tick % this.speed == 0) {
            ++this.linesOnScreen;
            if(this.linesOnScreen >= this.visibleLines) {
               ++this.topLine;
               --this.linesOnScreen;
            }
         }
      }

      // True from the first draw that reaches the chunk holding the end of the text.
      return this.finished;
   }

   private final synchronized boolean drawPaged(Graphics graphics, int color) {
      int colonIndex = 0;
      // Cleared on every draw, so advance only turns the page when the latest draw asked for it.
      this.pauseRequested = false;
      graphics.setFont(this.font);
      graphics.setColor(color);
      graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);

      for(int row = 0; row < 2 && this.topLine + row < this.lines.size(); ++row) {
         graphics.setColor(3368652);
         graphics.drawString((String)this.lines.elementAt(this.topLine + row), this.textX, this.textY + row * this.lineHeight, 20);
         // the speaker name before the colon on the first line is drawn in red
         if(row + this.topLine == 0 && (colonIndex = ((String)this.lines.elementAt(this.topLine + row)).indexOf("\uff1a")) != -1) {
            graphics.setColor(16711680);
            graphics.drawSubstring((String)this.lines.elementAt(this.topLine + row), 0, colonIndex, this.textX, this.textY + row * this.lineHeight, 20);
         }

         graphics.setColor(color);
      }

      // With 5 wrapped lines: at topLine 0, 5 remain, so it pauses. After advance, topLine 2
      // leaves 3 and it pauses again. At 4 only 1 remains, so it returns true.
      if(this.topLine < this.lines.size() && this.lines.size() - this.topLine > 2) {
         this.pauseRequested = true;
         return false;
      } else {
         return true;
      }
   }

   private synchronized void reset() {
      // -1 so that the first increment in drawWrapping or drawScrolling lands on 0, a multiple of
      // any speed.
      this.tick = -1;
      this.text = "";
      this.lineHeight = 0;
      this.charWidth = 0;
      this.totalLines = 0;
      this.textLength = 0;
      this.textX = 0;
      this.textY = 0;
      this.visibleLines = 0;
      this.charsPerLine = 0;
      this.topLine = 0;
      this.lineWidth = 0;
      this.linesOnScreen = 0;
      this.revealPos = 0;
      this.finished = false;
      this.skipRequested = false;
      System.gc();
   }
}
