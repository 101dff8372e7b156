/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry here serves. It keeps only what
 * SplashScreen uses: a Canvas that fills the whole screen, made so with MIDP 2.0's
 * setFullScreenMode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Here addCommand is inherited and accepted, whereas the library's FullCanvas throws
 * IllegalStateException for it.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
