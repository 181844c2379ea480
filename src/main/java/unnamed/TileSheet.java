/*
 * Cuts an image resource into equal tiles and stores them top row first, left to right. getTile
 * and getTileCount read the tiles back by that index.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileSheet {
  private Vector tiles = new Vector();
  public final Image getTile(int i) {
    return (Image)tiles.elementAt(i);
  }
  public final int getTileCount() {
    return tiles.size();
  }
  public final void loadTiles(String path, int tileWidth, int tileHeight) {
    int imageHeight = 0;
    Image source = null;
    try {
      imageHeight = (source = Image.createImage(path)).getHeight();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    int imageWidth = source.getWidth();
    // -1 makes the tile side as long as the sheet is high
    if (tileWidth == -1)
        tileWidth = imageHeight;
    if (tileHeight == -1)
        tileHeight = imageHeight;
    // For example, a 64x32 sheet with 16x16 tiles gives 4 tiles per row and 8 in all; indices 0-3
    // are the top row.
    for (int currentTop = 0; currentTop < imageHeight; currentTop += tileHeight)
        for (int currentLeft = 0; currentLeft < imageWidth; currentLeft += tileWidth) {
            Image currentTile = Image.createImage(source, currentLeft, currentTop, tileWidth, tileHeight, Sprite.TRANS_NONE);
            tiles.addElement(Image.createImage(Image.createImage(currentTile)));
        }
  }
}
