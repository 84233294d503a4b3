/*
 * Returns fixed sizes and numeric constants used across the game, plus loadTiles, which reads
 * tiles.png and cuts it into 25 separate 12 by 12 images through splitFrames.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Resources {
    public Font getBoldFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    // Cuts count frames of width x height out of the image
    private Image[] splitFrames(Image image, int value, int count, int width, int height) {
        // value is a running pixel offset: x is its remainder by the image width, and y picks the
        // row, each row height pixels tall. value falls by width per frame and Java's % keeps the
        // dividend's sign. So with a 60 px wide image, frame 1 draws at x = -12, and frame 5, at
        // value -60, draws at x = 0, y = -12, which brings the second row into view.
        Image[] frames = new Image[count];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(width, height);
            int x = value % image.getWidth();
            int y = (value / image.getWidth()) * height;
            frames[i].getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            value -= width;
        }
        return frames;
    }

    public int getSpacing() {
        return 8;
    }

    public int getLineHeight() {
        return 14;
    }

    /**
     * Animation uses this as the width of the boss sheet's wide cells, and spriteHeight as the
     * width of its narrow ones.
     */
    public int spriteWidth() {
        return 36;
    }

    public int spriteHeight() {
        return 24;
    }

    public Image[] loadTiles() throws Exception {
        Image image = Image.createImage("/tiles.png");
        return splitFrames(image, 0, 25, getTileWidth(), getTileHeight());
    }

    public int getTileWidth() {
        return 12;
    }

    public int getTileHeight() {
        return 12;
    }

    public int getRowHeight() {
        return 12;
    }

    public int getIconHeight() {
        return 12;
    }

    public int getBorderSize() {
        return 2;
    }

    public int getMusicId() {
        return 115;
    }

    public int getSoundId() {
        return 98;
    }

    public int getMenuBack() {
        return 2;
    }

    public int getPauseId() {
        return 111;
    }

    public int getQuitId() {
        return 114;
    }

    public int getDelayA() {
        return 15;
    }

    public int getWidthA() {
        return 128;
    }

    public int getHeightA() {
        return 128;
    }

    public int getPadding() {
        return 5;
    }

    public int getSizeA() {
        return 8;
    }

    public int getSpeed() {
        return 9;
    }

    public int getSizeB() {
        return 9;
    }

    public int getSizeC() {
        return 20;
    }

    public int getSizeD() {
        return 23;
    }

    public int getStep() {
        return 4;
    }

    public int getColorId() {
        return 119;
    }
}
