/*
 * Tests the rules that HeartsGame and Seat apply, using a fresh HeartsGame(null) per test on a
 * host with no MIDlet. Hands are built from short names with card and hand. A trick is staged by
 * writing round, leadSeat and leader through Host.set and filling the trick array directly, and
 * then chooses asks a seat what it would play. The suit bits used here are clubs 48, diamonds 16,
 * spades 32 and hearts 0, and hands sort clubs, diamonds, spades, hearts.
 */
package app.hearts;

import static app.hearts.Host.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on: legal plays, the seats' hands and the computer seats' choices. */
public class RulesTest {
	private HeartsGame game;

	@BeforeClass
	public static void startHost() {
		Host.start(false);
	}

	@Before
	public void newGame() {
		game = new HeartsGame(null);
	}

	/** A card such as "QS" or "10H"; the queen of spades is the game's own. */
	private PackedCard card(String name) {
		// The game's own queen is returned so that assertSame on a discarded queen can hold.
		if (name.equals("QS"))
			return game.spadeQueen;
		// Only "10x" names are three characters long, so they map to 'T'. For example, "10H" gives
		// index 9 + 1 = rank 10, "AH" gives 1 and "KD" gives 13.
		int rank = "A23456789TJQK".indexOf(name.length() == 3 ? 'T' : name.charAt(0)) + 1;
		// The last letter picks the suit bits, so "QH" gives 0 and "3D" gives 16.
		int suit = new int[] {48, 16, 32, 0}["CDSH".indexOf(name.charAt(name.length() - 1))];
		return new PackedCard((byte) suit, (byte) rank);
	}

	private Seat hand(int seat, String cards) {
		Seat s = game.getPlayer(seat);
		s.reset();
		String[] names = cards.split(" ");
		for (int i = 0; i < names.length; i++)
			s.addCard(card(names[i]));
		return s;
	}

	/** The card a seat given this hand chooses, with the given seat leading the trick. */
	private String chooses(int seat, String cards, int leader) {
		return hand(seat, cards).chooseCard(leader).toString();
	}

	private static String names(PackedCard[] cards, int count) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count; i++)
			b.append(i > 0 ? ", " : "").append(cards[i]);
		return b.toString();
	}

	private void trick(int leadSeat, String leadCard, int round) {
		set(game, "round", Integer.valueOf(round));
		set(game, "leadSeat", Integer.valueOf(leadSeat));
		set(game, "leader", Integer.valueOf(leadSeat));
		// A null card leaves the lead seat's slot empty, so that seat is the one to lead.
		game.trick[leadSeat] = leadCard == null ? null : card(leadCard);
	}

	@Test
	public void checkPlayRefusesTheFiveRuleBreaksAndAcceptsLegalCards() {
		Seat you = hand(0, "2C 5C 3D 4H");
		// Round 0 is the first trick.
		trick(0, null, 0);
		assertEquals("You must lead with the 2 of clubs.", game.checkPlay(you.getCards()[1], 0));
		assertNull(game.checkPlay(you.getCards()[0], 0));
		trick(1, "2C", 0);
		assertEquals("You cannot play a point card on the first trick.", game.checkPlay(card("4H"), 0));
		assertEquals("You must play a club.", game.checkPlay(card("3D"), 0));
		assertNull(game.checkPlay(card("5C"), 0));

		trick(0, null, 1);
		assertEquals("You cannot lead with a heart until it is broken.", game.checkPlay(card("4H"), 0));
		hand(0, "4H 9H");
		assertNull("a hand of hearts may lead one", game.checkPlay(card("4H"), 0));
		hand(0, "2C 4H");
		set(game, "suitPlayed", new int[] {0, 0, 0, 1});
		assertNull("hearts are broken", game.checkPlay(card("4H"), 0));

		hand(0, "3D 5C");
		trick(1, "5D", 1);
		assertEquals("You must follow suit with the first card of the trick.", game.checkPlay(card("5C"), 0));
		assertNull(game.checkPlay(card("3D"), 0));
		hand(0, "5C 4H");
		assertNull("no diamond: any card", game.checkPlay(card("4H"), 0));
	}

	@Test
	public void aSeatKeepsItsHandSortedAndCountsItsSuits() {
		Seat s = hand(1, "AH 2C QS KD 10C");
		// Added in any order, the hand comes back sorted with the ace high.
		assertEquals("2 of Clubs, 10 of Clubs, K of Diamonds, Q of Spades, A of Hearts", names(s.getCards(), s.getCardCount()));
		assertEquals(2, s.getSuitCount(48));
		assertEquals(1, s.getSuitCount(0));
		s.moveCursorRight();
		s.moveCursorRight();
		s.moveCursorRight();
		s.moveCursorRight();
		s.moveCursorRight();
		assertEquals("the cursor stops at the last card", 4, s.getCursor());
	}

	@Test
	public void markedCardsAreTakenForPassingAndMarksStayWithTheirCards() {
		Seat s = hand(0, "2C 3C 4C 5C 6C");
		s.toggleSelected(3);
		// Marking 5C and then removing 3C shifts the mark with its card to index 2. The later
		// toggles of 0 and 3 mark 2C and 6C, which gives three marks.
		s.removeCard(1);
		assertTrue(s.getSelectedFlags()[2]);
		assertEquals(1, s.countSelected());
		s.toggleSelected(0);
		s.toggleSelected(3);
		assertEquals(3, s.countSelected());
		assertEquals("2 of Clubs, 5 of Clubs, 6 of Clubs", names(s.takeSelected(), 3));
		assertEquals("4 of Clubs", names(s.getCards(), s.getCardCount()));
		assertEquals(0, s.countSelected());
		assertEquals(1, s.getSuitCount(48));
	}

	@Test
	public void indexSearchesFindTheCardsTheComputerSeatsNeed() {
		Seat s = hand(2, "3S 9S QS KD 2H");
		// The hand sorts to KD, 3S, 9S, QS, 2H. indexOfSuit gives the highest spade, QS, at index
		// 3; Below(36) gives the highest spade under the queen's sort order, 9S; Above(27) gives
		// the lowest spade over 3S, again 9S.
		assertEquals(3, s.indexOfSuit((byte) 32));
		assertEquals(-1, s.indexOfSuit((byte) 48));
		assertEquals(2, s.indexOfCard((byte) 32, (byte) 9));
		assertEquals(-1, s.indexOfCard((byte) 32, (byte) 1));
		assertEquals(2, s.indexOfSuitBelow((byte) 32, 36));
		assertEquals(-1, s.indexOfSuitBelow((byte) 32, 27));
		assertEquals(2, s.indexOfSuitAbove((byte) 32, 27));
		assertEquals(-1, s.indexOfSuitAbove((byte) 32, 36));
		// Clubs have no cards and are passed over; diamonds and hearts hold one card each, and
		// diamonds come first.
		assertEquals("a tie keeps the lower suit", 16, s.shortestSuit());
	}

	@Test
	public void computerSeatsOpenTheFirstTrick() {
		assertEquals("2 of Clubs", chooses(1, "2C 3C 4C 5C 6C 7C 8C 9C 10C JC QC KC AC", 1));
		// With seat 0 leading, these assertions show a seat playing its highest club, or, if it
		// has none, a high card that is neither the queen nor a heart.
		assertEquals("9 of Clubs", chooses(1, "3C 9C 2D 3D 4D 5D 6D 7D 8D 9D 10D JD QD", 0));
		assertEquals("A of Spades", chooses(1, "AS 3S 2D 3D 4D 5D 6D 7D 8D 9D 10D JD QD", 0));
		assertEquals("9 of Diamonds", chooses(1, "QS 3S 5D 9D 2H 3H 4H 5H 6H 7H 8H 9H 10H", 0));
	}

	@Test
	public void computerSeatsLeadALongMinorALowSpadeOrTheirLowestCard() {
		assertEquals("9 of Clubs", chooses(1, "2C 5C 9C 3D 4D 2S 3S 2H 3H 4H 5H", 1));
		assertEquals("7 of Spades", chooses(1, "4S 7S 2D 3D 4D 5D 6D 7D 2H 3H", 1));
		assertEquals("no ace, no heart", "5 of Diamonds", chooses(1, "QS AD 9D 5D 2H", 1));
		set(game, "suitPlayed", new int[] {0, 0, 0, 1});
		assertEquals("hearts are broken", "2 of Hearts", chooses(1, "QS 9D 2H", 1));
	}

	@Test
	public void computerSeatsFollowUnderTheWinnerAndDiscardTheirDangerousCards() {
		trick(0, "10D", 1);
		// 9D is the highest diamond under the 10D; with no diamond under it, the lowest higher
		// one, JD, is played.
		assertEquals("9 of Diamonds", chooses(1, "3D 9D KD 2C 5S", 0));
		assertEquals("J of Diamonds", chooses(1, "JD KD 2C", 0));
		trick(0, "JS", 1);
		assertEquals("not the queen", "K of Spades", chooses(1, "QS KS 2C", 0));
		assertEquals("last on a clean trick, the queen is kept", "3 of Spades", chooses(3, "3S QS 2C 3C 4C 5C 6C 7C 8C 9C", 0));

		trick(0, "5D", 1);
		hand(1, "QS AS 2C 5H");
		// With no diamond to follow, the seat discards the queen, the game's own card.
		assertSame(game.spadeQueen, game.getPlayer(1).chooseCard(0));
		assertEquals("A of Spades", chooses(1, "KS AS 2C 5H", 0));
		assertEquals("9 of Hearts", chooses(1, "2C 3H 9H", 0));
		assertEquals("the shortest suit", "2 of Spades", chooses(1, "2C 3C 2S", 0));
	}

	@Test
	public void computerSeatsPassTheirThreeHighestRanksAcesFirst() {
		Seat s = hand(2, "2C 3C 4C 5C 6C 7C 8C 9C JD KS 10H QH AH");
		// With nothing marked, this seat gives its three highest ranks (AH, KS, QH) in hand order
		// and keeps the JD.
		assertEquals("K of Spades, Q of Hearts, A of Hearts", names(s.takeSelected(), 3));
		assertEquals(10, s.getCardCount());
		assertEquals(0, s.countSelected());
	}

	@Test
	public void packedCardsSortClubsToHeartsAceHighAndScoreHeartsAndTheQueen() {
		String[] order = {"2C", "AC", "2D", "QS", "AS", "2H", "AH"};
		// The sort order is suit index × 13 + rank − 2, with the ace as 14; for example, QS = 2 ×
		// 13 + 10 = 36.
		int[] sort = {0, 12, 13, 36, 38, 39, 51};
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], sort[i], card(order[i]).getSortOrder());
		assertEquals(1, card("2H").getPoints());
		assertEquals(13, card("QS").getPoints());
		assertEquals(0, card("KS").getPoints());
		assertEquals(0, card("QC").getPoints());
		int[] suits = {48, 16, 32, 0};
		for (int i = 0; i < 4; i++) {
			assertEquals(i, PackedCard.toSuitIndex(suits[i]));
			assertEquals(suits[i], PackedCard.toSuitBits(i));
		}
		assertFalse(game.getPlayer(0).hasTakenSpadeQueen());
		game.getPlayer(0).addTakenCards(card("QS"));
		assertTrue(game.getPlayer(0).hasTakenSpadeQueen());
		// Taking the queen alone is worth 13 round points.
		assertEquals(13, game.getPlayer(0).getRoundPoints());
	}
}
