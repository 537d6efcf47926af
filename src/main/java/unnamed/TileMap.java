/*
 * Loads a tile map from a resource and draws it through a camera whose tile and pixel position
 * live in static fields shared by every instance. load reads the tile and map sizes, the tileset
 * image, up to three drawing layers and the collision and trigger grids, then builds the tables
 * that place each tile id in the tileset. draw repaints the whole view. scroll moves the camera
 * and paints only the newly exposed column or row, into screen cells that wrap through cursorCol
 * and cursorRow. load must run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    // 图块集图片
    public Image tileset = null;

    // 静态图层数量
    private int layerCount = 0;

    // 触发器地图数据
    public short triggerMap[][] = null;

    // 瓦片层数组
    public short tileLayers[][][] = null;

    // 碰撞地图数据
    public short tileCollisionMap[][] = null;

    // 瓦片宽高（像素）
    public int tileWidth = 0;
    public int tileHeight = 0;

    // UV坐标表（每个瓦片的起始UV）
    private int[] tileUs = null;
    private int[] tileVs = null;

    // 地图总列数/行数
    public int mapCols = 0;
    public int mapRows = 0;

    // 摄像机瓦片坐标（左上角所在列/行）
    public static int camTileX = 0;
    public static int camTileY = 0;

    // 视口可见列数/行数
    public int viewCols = 0;
    public int viewRows = 0;

    // 摄像机像素偏移
    public static int camPixelX = 0;
    public static int camPixelY = 0;
    // 循环绘制的起始列/行
    public int cursorCol = 0;
    public int cursorRow = 0;

    public TileMap(int viewCols, int viewRows) {
        this.viewCols = viewCols;
        this.viewRows = viewRows;
        tileLayers = new short[3][][];
    }

    /**
     * Example: camTileX 3, tileWidth 16 and camPixelX 4 give 52.
     */
    public final int getScrollX() {
        return camTileX * tileWidth + camPixelX;
    }

    public final int getScrollY() {
        return camTileY * tileHeight + camPixelY;
    }

    /**
     * Puts the target tile near the middle of the view and clamps at the map's start. Example:
     * viewCols 15, mapCols 40 and toX 20 give a half width of 7 and camTileX 13. Near the far
     * edge, a map narrower than the view leaves camTileX unchanged.
     */
    public final void centerOn(int toX, int toY) {
        if (toX < viewCols >> 1) {
            camTileX = 0;
        } else {
            if (toX + (viewCols >> 1) < mapCols) {
                camTileX = toX - (viewCols >> 1);
            } else {
                if (mapCols - viewCols >= 0) {
                    camTileX = mapCols - (viewCols - 1);
                }
            }
        }
        if (toY < viewRows >> 1) {
            camTileY = 0;
        } else {
            if (toY + (viewRows >> 1) < mapRows) {
                camTileY = toY - (viewRows >> 1);
            } else {
                if (mapRows - viewRows > 0) {
                    camTileY = mapRows - (viewRows - 1);
                }
            }
        }
    }

    public final boolean scroll(int dx, int dy, int force, Graphics g) {
        // Without force, a step is refused when the pixel offset sits on 0 or 16 and the step
        // would pass a map edge. The false return tells the caller that nothing moved.
        if (force == 0) {
            if ((camPixelX == 0 || camPixelY == 0 || camPixelX == 16 || camPixelY == 16) &&
                    ((dx < 0 && camTileX == 0)
                            || (dx > 0 && camTileX + viewCols > mapCols)
                            || (dy < 0 && camTileY == 0)
                            || (dy > 0 && camTileY + viewRows > mapRows))) {
                return false;
            }
        }
        camPixelX += dx;
        camPixelY += dy;

        // Moving left, the new column is painted as soon as the offset reaches -4: it goes into
        // the slot just before cursorCol and comes from map column camTileX - 1. While camPixelY
        // is negative, camTileY is lowered for the paint, so the column is read from one row
        // higher.
        if (camPixelX == -4 && dx == -4) {
            //画左列
            if (camPixelY < 0) {
                camTileY--;
            }
            cursorCol -= 1;
            if (cursorCol < 0) {
                cursorCol = viewCols - 1;
            }
            for (int i = layerCount - 1; i >= 0; i--) {
                drawLayer(0, g, tileLayers[i], i);
            }
            if (camPixelY < 0) {
                camTileY++;
            }
        } else if (
                (Math.abs(camPixelX) >= tileWidth)
                        || (camPixelX == 0 && dx == 4)) {

            // Example moving right by 4: the offset goes 0, 4, 8, 12, 16, and 16 reaches
            // tileWidth, so camTileX rises by one, the right column is painted and the offset
            // returns to 0. Moving left, -16 lowers camTileX without painting, since that column
            // was painted at -4. Going back from -4 to 0 with dx 4 repaints the right column and
            // moves cursorCol back without touching camTileX.
            if (camPixelX != 0)
                camTileX += (camPixelX > 0 ? 1 : -1);
            if (camPixelX >= 0) {
                //画右列
                if (camPixelY < 0) {
                    camTileY--;
                }
                for (int i = layerCount - 1; i >= 0; i--) {
                    drawLayer(2, g, tileLayers[i], i);
                }
                cursorCol += 1;
                if (cursorCol > viewCols - 1) {
                    cursorCol = 0;
                }
                if (camPixelY < 0)
                    camTileY++;
            }
            camPixelX = 0;
        }


        // Rows follow the column pattern. The top row is painted at -4 from map row camTileY - 1.
        // The bottom row is painted when the offset reaches tileHeight or returns to 0 from -4,
        // with camTileX lowered for the paint while camPixelX is negative.
        if (camPixelY == -4 && dy == -4) {
            //画上行
            if (camPixelX < 0) {
                camTileX--;
            }
            cursorRow -= 1;
            if (cursorRow < 0) {
                cursorRow = viewRows - 1;
            }
            for (int i = layerCount - 1; i >= 0; i--) {
                drawLayer(3, g, tileLayers[i], i);
            }
            if (camPixelX < 0) {
                camTileX++;
            }
        } else if (Math.abs(camPixelY) >= tileHeight
                || (camPixelY == 0 && dy == 4)) {
            //画下行
            if (camPixelY != 0) camTileY += (camPixelY > 0 ? 1 : -1);
            if (camPixelY >= 0) {
                if (camPixelX < 0) {
                    camTileX--;
                }

                for (int i = layerCount - 1; i >= 0; i--) {
                    drawLayer(1, g, tileLayers[i], i);
                }
                cursorRow += 1;
                if (cursorRow > viewRows - 1) {
                    cursorRow = 0;
                }
                if (camPixelX < 0) {
                    camTileX++;
                }
            }
            camPixelY = 0;
        }
        return true;
    }

    /**
     * Paints every visible cell from screen origin, starting at the camera's tile position and
     * ignoring the pixel offset and the wrap cursors. Layers go from the last loaded to the first,
     * so earlier StaticMapB layers end up on top.
     */
    public final void draw(Graphics g) {
        int top = 0;
        int left = 0;
        int col = 0;
        int x = 0;
        int layer;
        int row = 0;
        int y;
        for (layer = layerCount - 1; layer >= 0; layer--) {
            for (row = 0, y = top; row < viewRows && row < mapRows; row++, y += tileHeight) {
                for (col = 0, x = left; col < viewCols && col < mapCols; col++, x += tileWidth) {
                    if (row + camTileY >= mapRows || col + camTileX >= mapCols) {
                    } else {
                        int num = tileLayers[layer][row + camTileY][col + camTileX];
                        if (num != 0) {
                            // Clipping to the cell and shifting the whole tileset by the tile's UV
                            // shows just that tile; a UV of (16, 0) at x 32 draws the image at x
                            // 16.
                            g.setClip(x, y, tileWidth, tileHeight);
                            g.drawImage(tileset, x - tileUs[num],
                                    y - tileVs[num], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }
    }

    // flag: 0 左列, 1 下行, 2 右列, 3 上行
    private final void drawLayer(int flag, Graphics g, short[][] map, int layer) {
        // Painting starts at the slot given by cursorCol or cursorRow and walks along the edge,
        // wrapping at the view size. Cells outside the map still advance the slot, so the later
        // cells land in place.
        int iWidth = cursorCol;
        int iHeight = cursorRow;
        short nItemID = 0;
        for (int i = 0; i < (flag % 2 == 0 ? viewRows : viewCols) && i < (flag % 2 == 0 ? mapRows : mapCols); i++) {
            switch (flag) {
                case 0:
                    if (i + camTileY >= mapRows) {
                        iHeight = (iHeight + 1) % viewRows;
                        continue;
                    }
                    nItemID = map[i + camTileY][camTileX - 1];
                    break;
                case 2:
                    if (camTileX + viewCols - 1 >= mapCols || camTileY + i >= mapRows) {
                        iHeight = (iHeight + 1) % viewRows;
                        continue;
                    }
                    nItemID = map[camTileY + i][camTileX + viewCols - 1];
                    break;
                case 1:
                    if (camTileY + viewRows - 1 >= mapRows || i + camTileX >= mapCols) {
                        iWidth = (iWidth + 1) % viewCols;
                        continue;
                    }
                    nItemID = map[camTileY + viewRows - 1][i + camTileX];
                    break;
                case 3:
                    if (i + camTileX >= mapCols) {
                        iWidth = (iWidth + 1) % viewCols;
                        continue;
                    }
                    nItemID = map[camTileY - 1][i + camTileX];
                    break;

            }
            // Empty cells are cleared to black only on layer layerCount - 1, which callers paint
            // first, so empty cells on the upper layers leave what lies beneath.
            if (nItemID == 0) {
                if (layer == layerCount - 1) {
                    g.setColor(0);
                    g.setClip(iWidth * 16, iHeight * 16, tileWidth, tileHeight);
                    g.fillRect(iWidth * 16, iHeight * 16, tileWidth, tileHeight);
                }
            } else {
                g.setClip(iWidth * 16, iHeight * 16, tileWidth, tileHeight);
                g.drawImage(tileset, iWidth * 16 - tileUs[nItemID],
                        iHeight * 16 - tileVs[nItemID], 0);
            }
            if (flag % 2 == 0)
                iHeight = (iHeight + 1) % viewRows;
            else
                iWidth = (iWidth + 1) % viewCols;
        }
    }


    /**
     * Keeps the three-slot tileLayers array and empties its slots, so the next load fills them
     * again from slot 0.
     */
    public final void reset() {
        cursorCol = 0;
        cursorRow = 0;
        tileWidth = 0;
        tileHeight = 0;
        mapCols = 0;
        mapRows = 0;
        tileset = null;
        camTileX = 0;
        camTileY = 0;
        camPixelX = 0;
        camPixelY = 0;
        layerCount = 0;
        triggerMap = null;
        tileCollisionMap = null;
        tileLayers[0] = null;
        tileLayers[1] = null;
        tileLayers[2] = null;
        tileUs = null;//瓦片UV
        tileVs = null;
    }

    /**
     * The file starts with a tag beginning MapB, followed by tagged sections up to one beginning
     * MapE. An unknown tag has no payload read, so the next string is taken as the next tag.
     */
    public final void load(String fileName) throws Exception {
        DataInputStream input = null;
        InputStream in = GameUtil.openResource(getClass(), fileName);
        input = new DataInputStream(in);
        String type;
        if (!(type = input.readUTF()).startsWith("MapB")) {
            throw new IllegalStateException("Map file error");
        }
        while ((type = input.readUTF()).startsWith("MapE") == false) {

            if (type.startsWith("ElementB")) {
                // ElementB must come before any grid section, since readLayer sizes the grids by
                // mapRows and mapCols. readByte is signed, so any of these four values above 127
                // reads as negative.
                tileWidth = input.readByte();
                tileHeight = input.readByte();
                mapCols = input.readByte();
                mapRows = input.readByte();
                tileset = GameUtil.loadImage("/game/" + input.readUTF());
            } else if (type.startsWith("PassMapB")) {
                readLayer(input, 1);
            } else if (type.startsWith("StaticMapB")) {
                readLayer(input, 0);
            } else if (type.startsWith("TriggerMapB")) {
                readLayer(input, 2);
            }
        }

        input.close();
        //初始化UV映射
        int nColCount = tileset.getWidth() / tileWidth;
        int nRowCount = tileset.getHeight() / tileHeight;
        tileUs = new int[nColCount * nRowCount + 1];
        tileVs = new int[nColCount * nRowCount + 1];
        int nIndex = 1;
        for (int v = 0; v < tileset.getHeight(); v += tileHeight) {
            for (int u = 0; u < tileset.getWidth(); u += tileWidth) {
                tileUs[nIndex] = u;
                tileVs[nIndex] = v;
                nIndex++;
            }
        }
    }

    /**
     * Each grid is mapRows by mapCols big-endian shorts in row order. StaticMapB sections fill
     * tileLayers in file order, and a fourth one would index past its three slots and throw.
     */
    private final void readLayer(DataInputStream in, int type) throws Exception {
        if (type == 1) {
            tileCollisionMap = new short[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    tileCollisionMap[row][col] = in.readShort();
                }
            }

        } else if (type == 0) {
            short[][] layerData = new short[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    layerData[row][col] = in.readShort();
                }
            }
            tileLayers[layerCount] = layerData;
            layerCount++;

        } else if (type == 2) {
            triggerMap = new short[mapRows][mapCols];
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    triggerMap[row][col] = in.readShort();
                }
            }
        }
    }


}
