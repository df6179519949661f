/*
 * Stand-in for the Nokia UI API's FullCanvas, which Series 40 phones hold and no registry serves.
 * It has only what GameCanvas uses: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
