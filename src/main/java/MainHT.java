/*
 * Starts the application by building one hearts menu screen, showing two splash images only on the
 * first start, then the menu, and passing pause and destroy calls on to that screen.
 */
import app.hearts.MainMenu;

import app.ui.MenuScreen;

import javax.microedition.midlet.MIDlet;

public class MainHT extends MIDlet {
    private MenuScreen app;
    private boolean firstRun = true;

    protected final void startApp() {
        // startApp also runs again when the MIDlet resumes after a pause, so the menu is built
        // only once.
        if (app == null) {
            app = new MainMenu(this, null, getAppProperty("MIDlet-Name"));
        }
        if (firstRun) {
            firstRun = false;
            app.showSplash("/pub.png");
            app.showSplash("/splash.png");
        }
        app.showMenu();
    }

    protected final void destroyApp(boolean unconditional) {
        app.onDestroy(unconditional);
    }

    protected final void pauseApp() {
        app.onPause();
    }
}
