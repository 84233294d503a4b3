import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of tile numbers, drawn under the cut-scene. A cell never set holds -1 and draws nothing.
 */
public class TileMap {
    byte[][] tiles;

    public TileMap(int width, int height) {
        this.tiles = new byte[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                this.tiles[y][x] = -1;
            }
        }
    }

    public void setTile(int x, int y, byte tile) {
        this.tiles[y][x] = tile;
    }

    /**
     * Drawn from the top-left, so cell (x, y) covers x * tileWidth to (x + 1) * tileWidth, less the
     * camera.
     */
    public void draw(Graphics g, Image[] tileImages, int tileWidth, int tileHeight, int cameraX, int cameraY) {
        for (int y = 0; y < this.tiles.length; y++) {
            for (int x = 0; x < this.tiles[y].length; x++) {
                if (this.tiles[y][x] >= 0) {
                    g.drawImage(tileImages[this.tiles[y][x]], x * tileWidth - cameraX, y * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
