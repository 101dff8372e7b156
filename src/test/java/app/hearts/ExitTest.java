/*
 * Ends MainHT twice in one host. First, destroyApp is invoked before any game exists, and Back on
 * the menu must then leave MainHT. Second, a relaunched MainHT with a game running is destroyed,
 * and the game's thread must stop.
 */
package app.hearts;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ending MainHT: destroyApp with and without a game, and Back on the main menu. */
public class ExitTest {

	@Test
	public void destroyAppEndsAGameIsQuietWithoutOneAndBackOnTheMenuEndsTheMIDlet() throws Exception {
		Host.start(true);
		MIDlet first = Host.midlet;
		// destroyApp is protected in MIDlet, so it is reached by reflection.
		Method destroyApp = first.getClass().getDeclaredMethod("destroyApp", boolean.class);
		destroyApp.setAccessible(true);
		destroyApp.invoke(first, Boolean.TRUE);
		Host.shown(Host.menu().getMenuList());
		Host.command("Back");
		Host.waitFor("the host's launcher", 5000, () -> MIDletBridge.getCurrentMIDlet() != first);

		Host.launch();
		Host.select("New game");
		HeartsGame game = Host.game();
		MIDletBridge.getMIDletAccess(Host.midlet).destroyApp(true);
		game.join(5000);
		assertFalse("the game's thread ended", game.isAlive());
	}
}
