package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import app.splash.SplashScreen;

/**
 * Base class for a menu screen. It shows a list of menu items and handles
 * moving back to the screen that opened it.
 */
public class MenuScreen implements CommandListener {

    public MenuScreen(MIDlet midlet, MenuScreen parent, String title) {
        this.midlet = midlet;
        this.parent = parent;
        this.title = title;
        display = Display.getDisplay(midlet);
        // In MIDP a larger priority number means less important, so 99 places Back after the other
        // commands.
        backCommand = new Command("Back", Command.BACK, 99);
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Override this method if you want to perform something when the MIDlet is destroyed.
     *
     * Nothing is done in this base implementation.
     */
    public void onDestroy(boolean unconditional) {
    }

    /**
     * Enable disable the Continue command.
     */
    public final void setContinueShown(boolean shown) {
        // Continue is always at list index 0, so while it is shown every other item's index is one
        // higher.
        if (continueShown != shown) {
            continueShown = shown;
            // If the list is not built yet, only the flag changes, and getMenuList adds the item
            // when it builds the list.
            if (menuList != null) {
                if (continueShown) {
                    menuList.insert(0, continueLabel, null);
                } else {
                    menuList.delete(0);
                }
            }
        }
    }

    /**
     * Shows the menu list of this screen.
     */
    public final void showMenu() {
        showDisplayable(getMenuList());
    }

    /**
     * Nothing is done in this base implementation.
     */
    public void commandAction(Command c, Displayable d) {
    }

    /**
     * Called when the MIDlet is paused; nothing is done here.
     */
    public final void onPause() {
    }

    /**
     * Returns a List containing the items in the menu.
     */
    public final List getMenuList() {
        // The list is built once and cached, so later changes to continueShown must go through
        // setContinueShown.
        if (menuList == null) {
            menuList = new List(getTitle(), List.IMPLICIT);
            int i;
            String[] items = getMenuItems();
            if (continueShown) {
                menuList.append(continueLabel, null);
            }
            for (i = 0; i < items.length; i++) {
                // the About item is shown only in the initial menu
                if (parent != null && items[i].equals("About")) {
                    continue;
                }
                menuList.append(items[i], null);
            }
            // Back is added on every screen, and on the initial screen goBack ends the MIDlet.
            menuList.addCommand(backCommand);
            menuList.setCommandListener(this);
        }
        return menuList;
    }

    /**
     * Go back to the screen that originally called this one.
     */
    public final void goBack() {
        // Only this screen's cache is cleared, and the parent reuses its own cached list.
        if (parent != null) {
            // the menu list is rebuilt the next time it is shown
            menuList = null;
            parent.showMenu();
        } else {
            // this is the initial screen, so the MIDlet exits
            midlet.notifyDestroyed();
        }
    }

    public final void showDisplayable(Displayable d) {
        display.setCurrent(d);
    }

    /**
     * Loads the image at the given path and shows it as a splash screen,
     * waiting until the splash screen is done. Nothing is shown if the
     * image cannot be loaded.
     */
    public final void showSplash(String name) {
        Image splash;
        try {
            // A missing or unreadable image leaves splash null, and then nothing is shown.
            splash = Image.createImage(name);
        } catch (IOException ioe) {
            splash = null;
        }
        if (splash != null) {
            SplashScreen screen = new SplashScreen(splash);
            // The splash is made current before the thread starts, so it is on screen while the
            // thread runs.
            showDisplayable(screen);
            Thread thread = new Thread(screen);
            thread.start();
            try {
                // The caller is blocked until the splash thread's run ends. An interrupt ends the
                // wait early and is otherwise ignored.
                thread.join();
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Returns the menu items (Continue is not included).
     */
    public final String[] getMenuItems() {
        return menuItems;
    }

    public final String getContinueLabel() {
        return continueLabel;
    }

    /**
     * The label of the Continue item in the menu.
     */
    private String continueLabel = "Continue";
    /**
     * The title of the menu.
     */
    private String title;
    // the display of the MIDlet
    protected Display display;
    // the MIDlet that owns this screen
    protected MIDlet midlet;
    // a reference to the screen that triggered this screen, null for the initial screen
    private MenuScreen parent;
    // the list that presents the menu, built when first needed
    private List menuList;
    // the command for going back to the menu
    protected Command backCommand;
    // the menu items (continue is not included)
    private String menuItems[] = new String[]{"New game", "Statistics", "Instructions", "About"};
    // whether the Continue item is shown
    private boolean continueShown;
}
