package app.splash;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas implements Runnable {
    private Image image;
    private final int delay = 3000;

    public SplashScreen(Image image) {
        this.image = image;
    }

    public final void run() {
        try {
            // Holds the splash for delay ms; an interrupt ends the wait early.
            Thread.sleep(delay);
        } catch (InterruptedException e) {}
    }

    public final void paint(Graphics g) {
        // The image is centred on screen.
        g.drawImage(this.image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
