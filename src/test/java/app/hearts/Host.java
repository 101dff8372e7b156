/*
 * Starts MicroEmulator's headless host once per JVM and drives MainHT as a user would: it picks
 * menu items, presses soft-key commands and game keys, and waits for screens. The static fields
 * midlet, startMillis and started are shared by every test class, and start or launch must run
 * before the other helpers, because they read midlet. Reflection reaches MainHT's own fields and
 * Displayable's command list, which MIDP does not expose. waitFor polls, since the MIDlet changes
 * screens on its own threads.
 */
package app.hearts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MainHT in MicroEmulator's headless host, once per test JVM, and drives it as a user does. */
public final class Host {
	/**
	 * A path relative to the working directory; both launch and jad read it.
	 */
	static final String JAD = "target/MainHT.jad";
	static MIDlet midlet;
	static long startMillis;
	private static boolean started;

	/** Starts the host with MainHT, or with no MIDlet where a test only needs the device. */
	public static synchronized void start(boolean withMidlet) {
		// Only the first call in a JVM does anything, so its argument decides whether midlet is
		// ever set by start; synchronized keeps two test classes from starting the host twice.
		if (started)
			return;
		started = true;
		long t = System.currentTimeMillis();
		if (withMidlet) {
			launch();
		} else {
			Headless.main(new String[] {"--rms", "memory"});
		}
		// MidletTest reads this as the time the splash screens took before Headless.main returned.
		startMillis = System.currentTimeMillis() - t;
	}

	/** Starts MainHT in the host as its first start does, and makes it the MIDlet driven here. */
	static MIDlet launch() {
		// Runs with an in-memory record store, the system class loader, the MIDlet class MainHT
		// and properties from the JAD. ExitTest calls this again after the first MIDlet has ended,
		// and reassigning midlet makes every helper drive the new one.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainHT", "--propertiesjad", JAD});
		return midlet = MIDletBridge.getCurrentMIDlet();
	}

	static String jad(String key) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(JAD)) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	static MainMenu menu() {
		// Reads the MIDlet's field named app, which may be declared in any superclass (see field).
		return (MainMenu) get(midlet, "app");
	}

	static HeartsGame game() {
		return (HeartsGame) get(menu(), "game");
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the host shows a screen of this type, with this title unless it is null. */
	static <T extends Displayable> T shown(Class<T> type, String title) {
		// A null title matches any title of that type.
		waitFor("a " + type.getSimpleName() + " " + title, 5000, () -> type.isInstance(current())
				&& (title == null || title.equals(current().getTitle())));
		return type.cast(current());
	}

	static void shown(Displayable d) {
		waitFor(d + " on screen", 5000, () -> current() == d);
	}

	/** Chooses a menu item as the host does: the item selected, then the List's SELECT_COMMAND. */
	static void select(String label) {
		List list = menu().getMenuList();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(label)) {
				// The selection is set first because SELECT_COMMAND carries no index, so the
				// handler must find the chosen item from the List's selection.
				list.setSelectedIndex(i, true);
				MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		// fail throws an AssertionError, so an unknown label ends the test here.
		fail("no menu item " + label);
	}

	/** Presses the soft key of the current screen's command with this label. */
	static void command(String label) {
		command(current(), label);
	}

	static void command(Displayable d, String label) {
		Command c = findCommand(d, label);
		if (c == null)
			fail("no command " + label + " on " + d);
		// Sends the command through the host's display access, as a soft-key press does.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
	}

	static Command findCommand(Displayable d, String label) {
		try {
			// getCommands is not public in MicroEmulator's Displayable. The first command whose
			// label matches is returned, and null is returned if none matches.
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			Vector commands = (Vector) m.invoke(d);
			for (int i = 0; i < commands.size(); i++) {
				if (((Command) commands.elementAt(i)).getLabel().equals(label))
					return (Command) commands.elementAt(i);
			}
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void key(TableCanvas table, int gameAction) {
		// Turns a game action such as Canvas.FIRE into this canvas's key code and delivers it
		// straight to keyPressed.
		table.keyPressed(table.getKeyCode(gameAction));
	}

	/** Moves the raised card to index i with the arrow keys. */
	static void cursorTo(TableCanvas table, int i) {
		Seat you = game().getPlayer(0);
		// Each loop stops after 13 presses, the size of a hand, so a cursor that does not move
		// ends in the assertion below rather than in an endless loop.
		for (int n = 0; n < 13 && you.getCursor() > i; n++)
			key(table, Canvas.LEFT);
		for (int n = 0; n < 13 && you.getCursor() < i; n++)
			key(table, Canvas.RIGHT);
		assertEquals("the raised card", i, you.getCursor());
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		// The condition is tested before the deadline, so a condition that is already true returns
		// at once. A false one is retried every 50 ms until the deadline passes.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Object get(Object o, String name) {
		try {
			return field(o.getClass(), name).get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o.getClass(), name).set(o, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Walks from the object's runtime class up through its superclasses to Object, taking declared
	 * fields of any access. If no class declares the name, the NoSuchFieldException from Object is
	 * rethrown.
	 */
	private static Field field(Class c, String name) throws NoSuchFieldException {
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
				c = c.getSuperclass();
			}
		}
	}
}
