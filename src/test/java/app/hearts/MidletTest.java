/*
 * Drives MainHT from end to end in the one shared host: startup and resume timing, new games,
 * passing, a whole hand played and scored, leaving and continuing, statistics, instructions and
 * about. All tests share one MIDlet and one HeartsGame, and JUnit's order is not fixed, so each
 * test starts and ends on the menu and sets the state it needs through Host.set. The asserts read
 * game state 4 as the score screen, 1 as marking cards to pass, 2 as showing the cards received
 * and 3 as play.
 */
package app.hearts;

import static app.hearts.Host.command;
import static app.hearts.Host.game;
import static app.hearts.Host.get;
import static app.hearts.Host.key;
import static app.hearts.Host.menu;
import static app.hearts.Host.select;
import static app.hearts.Host.set;
import static app.hearts.Host.shown;
import static app.hearts.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The jobs of MainHT, driven through the host as a user drives them. */
public class MidletTest {

	@BeforeClass
	public static void startMidlet() {
		Host.start(true);
	}

	private static TableCanvas newGame() {
		select("New game");
		TableCanvas table = shown(TableCanvas.class, null);
		// The canvas can be on screen before its commands are added, so both commands are awaited
		// before either is pressed.
		waitFor("the score screen's commands", 5000,
				() -> Host.findCommand(table, "Next") != null && Host.findCommand(table, "Back") != null);
		return table;
	}

	/** Next on the score screen, then waits until the hand is dealt. */
	private static void deal(TableCanvas table) {
		HeartsGame game = game();
		// Each deal advances the pass direction by one, mod 4. Seeing the next value marks the
		// deal as done; for example, a new game leaves 3, so the first deal gives 0, passing left.
		int direction = (game.getPassDirection() + 1) % 4;
		command(table, "Next");
		waitFor("the deal", 5000, () -> game.getPassDirection() == direction);
	}

	private static boolean inMenu(String label) {
		List list = menu().getMenuList();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(label))
				return true;
		}
		return false;
	}

	private static String text(Form form, int item) {
		return ((StringItem) form.get(item)).getText();
	}

	@Test
	public void startShowsBothSplashesThenTheMenuAndAResumeShowsOnlyTheMenu() throws Exception {
		// Two splash screens of 3 s each means at least 6000 ms.
		assertTrue("two splash screens of 3 s", Host.startMillis >= 6000);
		List list = menu().getMenuList();
		assertEquals(Host.jad("MIDlet-Name"), list.getTitle());
		// Continue heads the list only while a game is in progress, and an earlier test may have
		// left one, so the other items are read from an offset.
		int first = inMenu("Continue") ? 1 : 0;
		String[] items = {"New game", "Statistics", "Instructions", "About"};
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], list.getString(first + i));
		assertNotNull(Host.findCommand(list, "Back"));

		select("Instructions");
		shown(Form.class, "Instructions");
		MIDletAccess access = MIDletBridge.getMIDletAccess(Host.midlet);
		access.pauseApp();
		long t = System.currentTimeMillis();
		// Resuming must skip the splashes (under 3 s) and go back to the menu list, not to the
		// Instructions form that was showing.
		access.startApp();
		assertTrue("no splash on resume", System.currentTimeMillis() - t < 3000);
		shown(list);
	}

	@Test
	public void newGameResetsTheScoresOpensTheScoreScreenAndAddsContinue() {
		TableCanvas table = newGame();
		// A score of 40 on seat 2 lets the second new game's reset be seen.
		game().getPlayer(2).setGameScore(40);
		command(table, "Back");
		shown(menu().getMenuList());
		assertEquals("Continue", menu().getMenuList().getString(0));

		// A new game reuses the same TableCanvas.
		assertSame(table, newGame());
		assertEquals(4, game().getState());
		for (int i = 0; i < 4; i++) {
			assertEquals(0, game().getPlayer(i).getGameScore());
			assertEquals(0, game().getPlayer(i).getRoundPoints());
		}
	}

	@Test
	public void passingTakesExactlyThreeMarkedCardsAndShowsTheCardsReceived() {
		TableCanvas table = newGame();
		HeartsGame game = game();
		deal(table);
		assertEquals("pass left first", 0, game.getPassDirection());
		Seat you = game.getPlayer(0);
		key(table, Canvas.FIRE);
		key(table, Canvas.FIRE);
		assertEquals("FIRE unmarks", 0, you.countSelected());
		// After marking and unmarking one card, this FIRE marks a single card, so Next must be
		// refused with an alert.
		key(table, Canvas.FIRE);
		command(table, "Next");
		assertEquals("You must pass exactly 3 cards.", shown(Alert.class, null).getString());
		command("OK");
		shown(table);
		// The refused pass leaves the game in passing state.
		assertEquals(1, game.getState());

		PackedCard[] passed = new PackedCard[3];
		for (int i = 0; i < 3; i++) {
			Host.cursorTo(table, i);
			// Card 0 is still marked from the FIRE above, so only cards 1 and 2 are pressed; the
			// hand is sorted and unchanged, so the cards read here are the ones that will be
			// passed.
			if (i > 0)
				key(table, Canvas.FIRE);
			passed[i] = you.getCards()[i];
		}
		assertTrue(you.getSelectedFlags()[0] && you.getSelectedFlags()[2]);
		command(table, "Next");
		// After the pass, slots 0 to 2 of the trick hold the three cards received; slot 2 being
		// filled marks the exchange as done.
		waitFor("the cards received", 5000, () -> game.getTrick()[2] != null);
		assertEquals(2, game.getState());
		assertEquals(13, you.getCardCount());
		assertEquals(0, you.countSelected());
		for (int i = 0; i < 3; i++) {
			// Passing left sends the cards to seat 1.
			assertTrue(game.getPlayer(1).indexOfCard((byte) passed[i].getSuit(), (byte) passed[i].getRank()) >= 0);
			PackedCard got = game.getTrick()[i];
			assertTrue(you.indexOfCard((byte) got.getSuit(), (byte) got.getRank()) >= 0);
		}
		command(table, "Next");
		assertEquals(3, game.getState());
	}

	@Test
	public void everyFourthHandPassesNothing() {
		TableCanvas table = newGame();
		set(game(), "passDirection", Integer.valueOf(2));
		deal(table);
		waitFor("play without passing", 5000, () -> game().getState() == 3);
	}

	@Test
	public void aHandIsPlayedByTheRulesScoredAndAtHundredTheLowestTotalWins() {
		TableCanvas table = newGame();
		HeartsGame game = game();
		HumanSeat you = (HumanSeat) game.getPlayer(0);
		int finished = game.getGames();
		int won = game.getWins();
		// At 99 each, any points taken in the hand lift someone to at least 100, so this single
		// hand ends the game.
		for (int i = 0; i < 4; i++)
			game.getPlayer(i).setGameScore(99);
		set(game, "passDirection", Integer.valueOf(2));
		deal(table);

		boolean[] refused = new boolean[1];
		// the taker of the last trick, the round last checked, the round whose full trick was seen once, tricks checked
		int[] seen = {-1, -1, -1, 0};
		waitFor("the hand played and scored", 120000, () -> {
			PackedCard[] trick = game.getTrick();
			int round = ((Integer) get(game, "round")).intValue();
			boolean full = game.getState() == 3 && trick[0] != null && trick[1] != null && trick[2] != null && trick[3] != null;
			// A full trick is checked on its second sighting, once the last card's taker is set.
			if (full && seen[1] != round && seen[2] == round) {
				int lead = ((Integer) get(game, "leadSeat")).intValue();
				if (seen[0] >= 0)
					assertEquals("the trick's taker leads", seen[0], lead);
				int best = lead;
				for (int i = 0; i < 4; i++) {
					// The taker is the highest sort order among cards of the led suit; for
					// example, with 10D led, 9D, KD and 2C played, the KD's seat takes the trick.
					if (trick[i].getSuit() == trick[lead].getSuit() && trick[i].getSortOrder() > trick[best].getSortOrder())
						best = i;
				}
				assertEquals("the highest card of the led suit takes the trick", best, game.getLeader());
				seen[0] = best;
				seen[1] = round;
				seen[3]++;
			}
			seen[2] = full ? round : -1;
			// armed is read as the human seat waiting for a card. One illegal card is tried once
			// per hand, and it must bring up checkPlay's own message and leave the hand unchanged.
			// Then the first legal card is played, and the hand must shrink by one.
			if (((Boolean) get(you, "armed")).booleanValue() && !you.isDone() && game.getState() == 3) {
				int legal = -1;
				int illegal = -1;
				for (int i = 0; i < you.getCardCount(); i++) {
					if (game.checkPlay(you.getCards()[i], 0) == null) {
						legal = legal < 0 ? i : legal;
					} else {
						illegal = illegal < 0 ? i : illegal;
					}
				}
				int count = you.getCardCount();
				if (!refused[0] && illegal >= 0) {
					Host.cursorTo(table, illegal);
					String rule = game.checkPlay(you.getCards()[illegal], 0);
					key(table, Canvas.FIRE);
					assertEquals(rule, shown(Alert.class, null).getString());
					command("OK");
					shown(table);
					assertEquals(count, you.getCardCount());
					refused[0] = true;
				}
				if (legal >= 0) {
					Host.cursorTo(table, legal);
					key(table, Canvas.FIRE);
					assertEquals(count - 1, you.getCardCount());
				}
			}
			// Polling ends on the score screen once a winner is named.
			return game.getState() == 4 && game.getWinnerName() != null;
		});
		assertTrue("a refused play was tried", refused[0]);
		// All 13 tricks of the hand must have been checked.
		assertEquals("tricks checked", 13, seen[3]);

		int sum = 0;
		int lowest = 0;
		int queens = 0;
		for (int i = 0; i < 4; i++) {
			Seat seat = game.getPlayer(i);
			sum += seat.getRoundPoints();
			assertEquals(99 + seat.getRoundPoints(), seat.getGameScore());
			// The strict < lets a tie keep the lower seat number.
			if (seat.getGameScore() < game.getPlayer(lowest).getGameScore())
				lowest = i;
			queens += seat.hasTakenSpadeQueen() ? 1 : 0;
		}
		assertEquals("one seat took the queen", 1, queens);
		// Shooting the moon gives 26 points to each of the other three seats, for 78 in all.
		assertTrue("26 points, or 26 each for the others", sum == 26 || sum == 78);
		assertTrue(game.isGameOver());
		assertEquals(game.getPlayer(lowest).toString(), game.getWinnerName());
		assertEquals(finished + 1, game.getGames());
		// A win is counted only when seat 0 has the lowest total.
		assertEquals(won + (lowest == 0 ? 1 : 0), game.getWins());
		// A new HeartsGame reads its statistics afresh, so a matching description shows that the
		// counts reached the store.
		waitFor("the statistics saved", 5000, () -> new HeartsGame(null).describeStats().equals(game.describeStats()));

		command(table, "Next");
		shown(menu().getMenuList());
		assertFalse(inMenu("Continue"));
	}

	@Test
	public void backShowsTheMenuAndContinueGoesOnWhereTheGameWas() {
		TableCanvas table = newGame();
		deal(table);
		// The deal leaves passing state, and this FIRE marks one card; the mark must survive Back
		// and Continue.
		key(table, Canvas.FIRE);
		command(table, "Back");
		shown(menu().getMenuList());
		select("Continue");
		shown(table);
		assertEquals(1, game().getState());
		assertEquals(1, game().getPlayer(0).countSelected());
		key(table, Canvas.FIRE);
		assertEquals(0, game().getPlayer(0).countSelected());
	}

	@Test
	public void statisticsClearOnlyAfterYesAndAreSaved() {
		select("Statistics");
		HeartsGame game = game();
		set(game, "games", Integer.valueOf(4));
		set(game, "wins", Integer.valueOf(3));
		// The counts are set after the select, so the form is closed and opened again to read text
		// built from them.
		shown(Form.class, "Statistics");
		command("Back");
		shown(menu().getMenuList());
		select("Statistics");
		// 3 of 4 games gives 75%.
		assertEquals("You won 3 of 4 games - 75%", text(shown(Form.class, "Statistics"), 0));

		command("Clear");
		assertEquals("Are you sure you want to clear statistics?", text(shown(Form.class, "Clear"), 0));
		command("No");
		assertEquals("You won 3 of 4 games - 75%", text(shown(Form.class, "Statistics"), 0));
		command("Clear");
		shown(Form.class, "Clear");
		command("Yes");
		// With no games played, the percentage reads 100%.
		assertEquals("You won 0 of 0 games - 100%", text(shown(Form.class, "Statistics"), 0));
		assertEquals("the store holds the cleared counts", game.describeStats(), new HeartsGame(null).describeStats());
		command("Back");
		shown(menu().getMenuList());
	}

	@Test
	public void instructionsShowTheHelpText() {
		select("Instructions");
		assertTrue(text(shown(Form.class, "Instructions"), 0).startsWith("Your objective is to have the lowest score"));
		command("Back");
		shown(menu().getMenuList());
	}

	@Test
	public void aboutShowsLogoNameVersionAndVendor() throws Exception {
		select("About");
		Form about = shown(Form.class, "About");
		assertEquals(96, ((ImageItem) about.get(0)).getImage().getWidth());
		assertEquals(Host.jad("MIDlet-Name"), text(about, 1));
		assertEquals("\nVersion " + Host.jad("MIDlet-Version"), text(about, 2));
		// The year is today's, so the text follows the calendar.
		assertEquals("\n\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + Host.jad("MIDlet-Vendor"), text(about, 3));
		command("Back");
		shown(menu().getMenuList());
	}
}
