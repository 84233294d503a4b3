import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen the cut-scene plays on. It holds the art, sizes and tile map that Animation reads.
 */
public class GameCanvas extends PausableScreen {
    Resources resources = new Resources();
    Image[] tileImages;
    int tileWidth;
    int tileHeight;
    /**
     * Screen pixels per 16 script units; scripts are written for a 128 x 128 screen.
     */
    int scaleX;
    int scaleY;
    /**
     * A strip of 8 cells: tile type 0 draws cells 0 to 3 and type 1 cells 4 to 7.
     */
    Image playerImage;
    int playerWidth;
    int playerHeight;
    /**
     * Two cells spriteWidth() wide, then cells spriteHeight() wide.
     */
    Image bossImage;
    /**
     * A strip of square cells.
     */
    Image itemImage;
    int itemWidth;
    int itemHeight;
    /**
     * Two frames side by side.
     */
    Image waveImage;
    TileMap tileMap = new TileMap(16, 16);
    Animation animation;

    public void init(Object obj) throws Exception {
        super.init(obj);
        this.tileImages = this.resources.loadTiles();
        this.tileWidth = this.resources.getTileWidth();
        this.tileHeight = this.resources.getTileHeight();
        this.scaleX = getWidth() * 16 / this.resources.getWidthA();
        this.scaleY = getHeight() * 16 / this.resources.getHeightA();
        this.playerImage = Image.createImage("/player.png");
        this.playerWidth = this.playerImage.getWidth() / 8;
        this.playerHeight = this.playerImage.getHeight();
        this.bossImage = Image.createImage("/boss.png");
        this.itemImage = Image.createImage("/items.png");
        this.itemHeight = this.itemImage.getHeight();
        this.itemWidth = this.itemHeight;
        this.waveImage = Image.createImage("/wave.png");
        this.animation = new Animation(this.midlet, this);
        this.animation.screenWidth = getWidth();
        this.animation.screenHeight = getHeight();
        this.animation.load("intro");
    }

    // The frame loop and the key thread both advance the script, so they take turns.
    public synchronized void onFrame(int avgFrameTime, int totalTime) {
        this.animation.update(0, 0);
    }

    public void drawGame(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        this.tileMap.draw(g, this.tileImages, this.tileWidth, this.tileHeight, this.animation.cameraX, this.animation.cameraY);
        this.animation.drawTiles(g);
        this.animation.drawTexts(g);
    }

    /**
     * The centre key, passed on as FIRE (8), skips the cut-scene to its end.
     */
    public synchronized void onKeyDown(int keyCode, int gameAction) {
        if (gameAction == FIRE) {
            while (!this.animation.isFinished()) {
                this.animation.update(0, 0);
            }
        }
    }
}
