/*
 * Reads a binary sprite table from one resource and draws each sprite as clipped pieces cut from
 * one shared image. The source rectangles and that image are static: the first instance loads them
 * and later instances reuse them, while each instance keeps its own part lists and sequences.
 * Counts come first as shorts, read big-endian through DataInputStream. A read error is printed
 * and leaves the arrays filled only as far as reading got.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
  public static int[][] glyphRects = null;
  public static Image glyphSheet = null;
  public int[][][] spriteParts = null;
  public int[][] sequences = null;

  public SpriteSheet()
  {
    InputStream stream = GameUtil.openResource(new Object().getClass(), "/wenzi/wenzi.bin");

    DataInputStream dataInput = new DataInputStream(stream);

    if (SpriteSheet.glyphSheet == null)
    {
      SpriteSheet.glyphSheet = GameUtil.loadImage("/wenzi/wenzi.png");
    }

    try
    {
      if (SpriteSheet.glyphRects == null)
      {
        // Each rectangle holds x, y, width and height in the sheet image; drawSprite uses the
        // first two as source offset and the last two as clip size.
        SpriteSheet.glyphRects = new int[dataInput.readShort()][4];

        for (int i = 0; i < SpriteSheet.glyphRects.length; ++i)
        {
          SpriteSheet.glyphRects[i][0] = dataInput.readShort();
          SpriteSheet.glyphRects[i][1] = dataInput.readShort();
          SpriteSheet.glyphRects[i][2] = dataInput.readShort();
          SpriteSheet.glyphRects[i][3] = dataInput.readShort();
        }
      }
      else
      {
        // rectangles are shared and already loaded; skip them in the stream
        int count = dataInput.readShort();

        for (int i = 0; i < count; ++i)
        {
          dataInput.readShort();
          dataInput.readShort();
          dataInput.readShort();
          dataInput.readShort();
        }
      }

      this.spriteParts = new int[dataInput.readShort()][][];

      for (int i = 0; i < this.spriteParts.length; ++i)
      {
        // Each part holds a rectangle index, x and y offsets from the anchor, then two byte
        // fields.
        this.spriteParts[i] = new int[dataInput.readShort()][5];

        for (int j = 0; j < this.spriteParts[i].length; ++j)
        {
          this.spriteParts[i][j][0] = dataInput.readShort();
          this.spriteParts[i][j][1] = dataInput.readShort();
          this.spriteParts[i][j][2] = dataInput.readShort();
          this.spriteParts[i][j][3] = dataInput.readByte();
          this.spriteParts[i][j][4] = dataInput.readByte();
        }
      }

      this.sequences = new int[dataInput.readShort()][];

      for (int i = 0; i < this.sequences.length; ++i)
      {
        this.sequences[i] = new int[dataInput.readShort()];

        for (int j = 0; j < this.sequences[i].length; ++j)
        {
          this.sequences[i][j] = dataInput.readShort();
        }
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // The stream is closed whether or not reading succeeded.
      try
      {
        dataInput.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * For each part, the clip is set to the part's screen rectangle and the whole sheet is drawn
   * shifted so the rectangle's source corner lands there, so only that piece shows. For example, a
   * part at (4, 2) using rectangle (30, 10, 8, 8), drawn at anchor (100, 50), clips to (104, 52,
   * 8, 8) and draws the sheet at (74, 42). The last clip stays set afterwards.
   */
  public final void drawSprite(Graphics g, int anchorX, int anchorY,
      int spriteId)
  {
    for (int i = 0; i < this.spriteParts[spriteId].length; ++i)
    {
      g.setClip(anchorX + this.spriteParts[spriteId][i][1],
          anchorY + this.spriteParts[spriteId][i][2],
          SpriteSheet.glyphRects[this.spriteParts[spriteId][i][0]][2],
          SpriteSheet.glyphRects[this.spriteParts[spriteId][i][0]][3]);

      g.drawImage(SpriteSheet.glyphSheet,
          anchorX + this.spriteParts[spriteId][i][1] - SpriteSheet.glyphRects[this.spriteParts[spriteId][i][0]][0],
          anchorY + this.spriteParts[spriteId][i][2] - SpriteSheet.glyphRects[this.spriteParts[spriteId][i][0]][1],
          0);
    }
  }
}
