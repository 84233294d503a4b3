/*
 * Plays a scripted cutscene read from a binary resource. load reads a tile count, one type byte
 * per tile and the tick of the first event, and keeps the stream open. Each update call advances a
 * tick counter and applies every due event to the parallel tile arrays, the camera, the label
 * flags or the canvas tile map. drawTiles and drawTexts render that state with images and scale
 * factors from GameCanvas, and drawBanner draws a boxed caption that scrolls when wider than the
 * screen. reset closes the stream and drops the arrays, so load must run again before the next
 * update or draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Animation {
    private GameMIDlet midlet;
    private int time;
    /**
     * Tick at which the next event is due; -1 means the script has ended, and isFinished tests
     * exactly that value.
     */
    private int nextEventTime;
    /**
     * These five arrays are parallel, indexed by the tile number each event names and sized by the
     * count load reads, so an event's tile index must be below that count.
     */
    boolean[] visible;
    byte[] types;
    byte[] frames;
    short[] xs;
    short[] ys;
    private DataInputStream input;
    private boolean[] textVisible;
    private int reservedX;
    private int reservedY;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Camera offset in screen pixels, already scaled when event 2 sets it, and subtracted from
     * every scaled tile position in drawTiles.
     */
    int cameraX;
    int cameraY;
    int screenWidth;
    int screenHeight;
    int state;
    private GameCanvas canvas;
    /**
     * One colour shared by all labels: each label-show event overwrites it, so every visible label
     * is drawn in the colour of the last one shown.
     */
    private int textRed;
    private int textGreen;
    private int textBlue;
    /**
     * Compared by reference in drawBanner to spot a new caption and restart its scroll.
     */
    private String currentText = null;
    /**
     * Grows by two on every drawBanner call and sets how far a caption wider than the screen has
     * scrolled.
     */
    private int scrollTicks;

    public Animation(GameMIDlet midlet, GameCanvas canvas) throws Exception
    {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    public void reset()
    {
        // Drops every array, so drawTiles and drawTexts need a fresh load first; a failure while
        // closing is ignored and input is cleared either way.
        try
        {
            this.currentText = null;
            this.visible = null;
            this.types = null;
            this.frames = null;
            this.xs = null;
            this.ys = null;
            this.textVisible = null;

            if (this.input != null)
            {
                this.input.close();
            }
        }
        catch (Exception e)
        {}

        this.input = null;
    }

    public void load(String s)
    {
        // Runs first, so the clock restarts even after a failed load, and the first delay read
        // below stands.
        this.resetState();

        try
        {
            this.textVisible = new boolean[GameMIDlet.getTextCount()];
            this.input = new DataInputStream(this.getClass().getResourceAsStream("/" + s));
            byte numTiles = this.input.readByte();
            this.visible = new boolean[numTiles];
            this.types = new byte[numTiles];
            this.frames = new byte[numTiles];
            this.xs = new short[numTiles];
            this.ys = new short[numTiles];

            for (int i = 0; i < numTiles; ++i)
            {
                this.types[i] = this.input.readByte();
            }

            // Absolute, not relative: the first event fires once time reaches this value, counted
            // from the zero resetState set.
            this.nextEventTime = this.input.readByte();
        }
        catch (Exception e)
        {
            try
            {
                if (this.input != null)
                {
                    this.input.close();
                }
            }
            catch (Exception exception)
            {}

            this.input = null;
            e.printStackTrace();
        }
    }

    public void resetState()
    {
        this.currentText = null;
        this.time = 0;
        this.nextEventTime = 0;
    }

    public boolean isFinished()
    {
        return this.nextEventTime == -1;
    }

    public void update(int offsetX, int offsetY)
    {
        ++this.time;

        try
        {
            // Each event is a type byte and its payload, followed by a delay byte; a negative delay ends the script
            while (this.nextEventTime != -1 && this.time >= this.nextEventTime)
            {
                int cmd = this.input.readByte();

                switch (cmd)
                {
                    case 0:
                        byte tileIndex = this.input.readByte();
                        short tileX = this.input.readShort();
                        short tileY = this.input.readShort();
                        this.xs[tileIndex] = tileX;
                        this.ys[tileIndex] = tileY;
                        this.visible[tileIndex] = true;
                        break;

                    case 1:
                        byte hiddenTile = this.input.readByte();
                        this.visible[hiddenTile] = false;
                        break;

                    case 2:
                        // Script units are scaled by scale/16: a value of 160 becomes 80 pixels
                        // with scaleX 8 and stays 160 with scaleX 16.
                        this.cameraX = this.input.readShort() * this.canvas.scaleX >> 4;
                        this.cameraY = this.input.readShort() * this.canvas.scaleY >> 4;
                        break;

                    case 3:
                        byte movedTile = this.input.readByte();
                        byte dx = this.input.readByte();
                        byte dy = this.input.readByte();
                        byte frame = this.input.readByte();
                        // Relative move by signed bytes, so each step ranges from -128 to 127
                        // script units, plus the frame to draw.
                        this.xs[movedTile] += dx;
                        this.ys[movedTile] += dy;
                        this.frames[movedTile] = frame;
                        break;

                    case 4:
                        byte soundId = this.input.readByte();

                        // Only sound 2 plays anything, together with a music call; any other id is
                        // read and ignored.
                        if (soundId == 2)
                        {
                            Sound.play(soundId);
                            Music.play(100, 200);
                        }

                        break;

                    case 5:
                        this.input.readByte();
                        break;

                    case 6:
                        byte labelIndex = this.input.readByte();
                        int color = this.input.readInt();
                        this.textRed = color >> 16 & 255;
                        this.textGreen = color >> 8 & 255;
                        this.textBlue = color & 255;
                        this.textVisible[labelIndex] = true;
                        break;

                    case 7:
                        byte hiddenLabel = this.input.readByte();
                        this.textVisible[hiddenLabel] = false;
                        break;

                    case 8:
                        short x = this.input.readShort();
                        short y = this.input.readShort();
                        this.canvas.tileMap.setTile(x, y, (byte)16);
                        this.canvas.tileMap.setTile(x + 1, y, (byte)17);
                        this.canvas.tileMap.setTile(x, y + 1, (byte)18);
                        this.canvas.tileMap.setTile(x + 1, y + 1, (byte)19);
                }

                // Pulls time back to the scheduled tick so delays count from when an event was
                // due: with next at 0 and time 1, the event runs, time becomes 0, and a delay of 2
                // fires the next event two calls later. A zero delay runs the next event in this
                // same call, and a command byte with no case reads no payload before its delay.
                this.time = this.nextEventTime;
                byte delay = this.input.readByte();

                if (delay >= 0)
                {
                    this.nextEventTime += delay;
                }
                else
                {
                    this.nextEventTime = -1;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void drawTiles(Graphics g)
    {
        // Each sprite is drawn by clipping to one cell and shifting the whole sheet left by frame
        // times cell width, so the wanted cell lands at x.
        for (int i = 0; i < this.types.length; ++i)
        {
            if (this.visible[i])
            {
                int x = (this.xs[i] * this.canvas.scaleX >> 4) - this.cameraX;
                int y = (this.ys[i] * this.canvas.scaleY >> 4) - this.cameraY;

                switch (this.types[i])
                {
                    // With the bottom-left anchor, y is the sprite's bottom edge, so the clip
                    // starts height minus one above it; type 1 uses the same player sheet starting
                    // four cells in.
                    case 0:
                        g.setClip(x, y - this.canvas.playerHeight + 1, this.canvas.playerWidth, this.canvas.playerHeight);
                        g.drawImage(this.canvas.playerImage, x - this.frames[i] * this.canvas.playerWidth, y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    case 1:
                        g.setClip(x, y - this.canvas.playerHeight + 1, this.canvas.playerWidth, this.canvas.playerHeight);
                        g.drawImage(this.canvas.playerImage, x - (4 + this.frames[i]) * this.canvas.playerWidth, y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    // Boss sheet cells are spriteWidth wide; type 3 skips two of them and then
                    // steps through narrower cells spriteHeight wide.
                    case 2:
                        int cellWidth = this.canvas.resources.spriteWidth();
                        int bossHeight = this.canvas.bossImage.getHeight();
                        g.setClip(x, y - bossHeight + 1, cellWidth, bossHeight);
                        g.drawImage(this.canvas.bossImage, x - cellWidth * this.frames[i], y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    case 3:
                        int wideCellWidth = this.canvas.resources.spriteWidth();
                        int narrowCellWidth = this.canvas.resources.spriteHeight();
                        int stripHeight = this.canvas.bossImage.getHeight();
                        g.setClip(x, y - stripHeight + 1, narrowCellWidth, stripHeight);
                        g.drawImage(this.canvas.bossImage, x - (wideCellWidth * 2 + narrowCellWidth * this.frames[i]), y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    // Item frames start one cell in, so frame 0 shows the second cell; type 5
                    // shows the first cell, and only while its frame is 0.
                    case 4:
                        g.setClip(x, y - this.canvas.itemHeight, this.canvas.itemWidth, this.canvas.itemHeight);
                        g.drawImage(this.canvas.itemImage, x - this.canvas.itemWidth * (1 + this.frames[i]), y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    case 5:
                        if (this.frames[i] == 0)
                        {
                            g.setClip(x, y - this.canvas.itemHeight + 1, this.canvas.itemWidth, this.canvas.itemHeight);
                            g.drawImage(this.canvas.itemImage, x, y, Graphics.BOTTOM | Graphics.LEFT);
                        }

                        break;

                    case 6:
                        int waveWidth = this.canvas.waveImage.getWidth() / 2;
                        int waveHeight = this.canvas.waveImage.getHeight();
                        g.setClip(x, y - waveHeight, waveWidth, waveHeight);
                        g.drawImage(this.canvas.waveImage, x - waveWidth * this.frames[i], y, Graphics.BOTTOM | Graphics.LEFT);
                        break;

                    // Top-left anchored rows of two or three copies of one tile image; a type with
                    // no case here is not drawn.
                    case 11:
                        g.setClip(x, y, this.canvas.tileWidth * 2, this.canvas.tileHeight);
                        g.drawImage(this.canvas.tileImages[23], x, y, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.canvas.tileImages[23], x + this.canvas.tileWidth, y, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 12:
                        g.setClip(x, y, this.canvas.tileWidth * 3, this.canvas.tileHeight);
                        g.drawImage(this.canvas.tileImages[13], x, y, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.canvas.tileImages[13], x + this.canvas.tileWidth, y, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(this.canvas.tileImages[13], x + this.canvas.tileWidth * 2, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public void drawTexts(Graphics g)
    {
        // All visible labels share one banner position and one colour, so a higher index
        // overpaints a lower one.
        for (int i = 0; i < this.textVisible.length; ++i)
        {
            if (this.textVisible[i])
            {
                this.drawBanner(g, GameMIDlet.getText(i), this.textRed, this.textGreen, this.textBlue);
            }
        }
    }

    public void drawText(Graphics g, String s)
    {
        this.drawBanner(g, s, 99, 48, 0);
    }

    public void clearText()
    {
        this.currentText = null;
    }

    public void drawBanner(Graphics g, String text, int red, int green, int blue)
    {
        if (this.currentText != text)
        {
            this.currentText = text;
            this.scrollTicks = 0;
        }

        ++this.scrollTicks;
        ++this.scrollTicks;
        // Sized to screenWidth and screenHeight, which must be set before drawing; the box is 2 px
        // wider than the text and 4 px taller than the font.
        int bannerWidth = this.screenWidth;
        int bannerHeight = this.screenHeight;
        g.setClip(0, 0, bannerWidth, bannerHeight + 1);
        g.setFont(this.font);
        int textCenterX = bannerWidth / 2;
        int textWidth = this.font.stringWidth(text) + 2;
        int textHeight = this.font.getHeight() + 4;

        // Text wider than the screen scrolls from its start to its end
        if (textWidth > bannerWidth)
        {
            // With a 128 px screen and a 168 px box the overflow is 40: for the first ticks the
            // centre is 84, putting the box's left edge at the screen's left; from tick 7 it moves
            // one pixel per tick until tick 47, then stays at centre 44 with its right edge at
            // 128.
            if (this.scrollTicks < 7)
            {
                textCenterX += (textWidth - bannerWidth) / 2;
            }
            else if (this.scrollTicks < 7 + textWidth - bannerWidth)
            {
                textCenterX += (textWidth - bannerWidth) / 2 - this.scrollTicks + 7;
            }
            else
            {
                textCenterX -= (textWidth - bannerWidth) / 2;
            }
        }

        // Bottom sits 8% above the screen bottom, 118 on a 128 px screen; if that margin is under
        // 2 px or the box takes 19% or more of the height, it drops to 2 px above the bottom.
        int textBottom = bannerHeight - 8 * bannerHeight / 100;

        if (bannerHeight - textBottom < 2 || 100 * textHeight / bannerHeight >= 19)
        {
            textBottom = bannerHeight - 2;
        }

        g.setColor(red, green, blue);
        g.fillRect(textCenterX - textWidth / 2 - 1, textBottom - textHeight + 2, textWidth, textHeight);
        g.setColor(254, 254, 254);
        g.drawRect(textCenterX - textWidth / 2 - 1, textBottom - textHeight + 2, textWidth, textHeight);
        g.drawString(text, textCenterX, textBottom, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
