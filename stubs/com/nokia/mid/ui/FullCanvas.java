// Stand-in for the Nokia UI API's FullCanvas, which a Nokia phone supplies and no served package
// holds: only what MenuCanvas needs of it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole screen, soft key rows included, so the soft keys reach keyPressed().
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
