/*
 * Tests Card and Deck through their public calls: a card's suit, rank and printed name, that
 * drawCard copies just the card's own cell of a sprite sheet onto a table image, and that a deck
 * hands cards out by index, puts added cards ahead of those it holds and keeps the same cards
 * through a shuffle. The cards helper builds test cards in suit-major order, and the drawing test
 * starts the host without a MIDlet, since it needs only the device.
 */
package app.cards.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.hearts.Host;

/** The public calls of Card and Deck. */
public class CardsTest {

	/**
	 * Division binds tighter than the shift, so each run of 13 cards gets suit bits (i / 13) << 4
	 * and ranks 1 to 13; for example, i = 14 gives suit 16 and rank 2.
	 */
	private static Card[] cards(int n) {
		Card[] cards = new Card[n];
		for (int i = 0; i < n; i++)
			cards[i] = new Card((byte) (i / 13 << 4), (byte) (i % 13 + 1));
		return cards;
	}

	@Test
	public void aCardPacksSuitAndRankAndNamesItself() {
		Card queen = new Card(Card.SPADES, Card.QUEEN);
		assertEquals(Card.SPADES, queen.getSuit());
		assertEquals(Card.QUEEN, queen.getRank());
		assertEquals("Q of Spades", queen.toString());
		assertEquals("A of Clubs", new Card(Card.CLUBS, Card.ACE).toString());
		assertEquals("10 of Hearts", new Card(Card.HEARTS, (byte) 10).toString());
		assertEquals("K of Diamonds", new Card(Card.DIAMONDS, Card.KING).toString());
		assertEquals("Joker", new Card(Card.SPADES, Card.JOKER).toString());
	}

	@Test
	public void aCardDrawsOnlyItsCellOfTheSheet() {
		Host.start(false);
		// a sheet of 14 x 4 cells of 2 x 2 pixels, white but for the queen of spades' and the ace
		// of hearts' cells
		Image sheet = Image.createImage(28, 8);
		Graphics s = sheet.getGraphics();
		s.setColor(0xff0000);
		// Cells are laid out with the column given by rank and the row by suit. The queen (rank
		// 12) is at column 12, row 2, and the ace of hearts is at column 1, row 0, each 2 pixels
		// square.
		s.fillRect(12 * 2, 2 * 2, 2, 2);
		s.setColor(0x00ff00);
		s.fillRect(1 * 2, 0, 2, 2);
		Image table = Image.createImage(8, 2);
		Graphics g = table.getGraphics();
		g.setColor(0x0000ff);
		g.fillRect(0, 0, 8, 2);
		// two cards in turn with the same graphics, as a hand is drawn
		new Card(Card.SPADES, Card.QUEEN).drawCard(g, sheet, 2, 0, 2, 2);
		new Card(Card.HEARTS, Card.ACE).drawCard(g, sheet, 4, 0, 2, 2);
		// Each row should be blue at x 0 to 1, red from the queen's cell at x 2 to 3, green from
		// the ace's cell at x 4 to 5, and blue again at x 6 to 7. This shows that neither card
		// drew beyond its own 2 x 2 box and that the second draw was not clipped by the first.
		int[] expected = {0x0000ff, 0x0000ff, 0xff0000, 0xff0000, 0x00ff00, 0x00ff00, 0x0000ff, 0x0000ff};
		int[] rgb = new int[16];
		table.getRGB(rgb, 0, 8, 0, 0, 8, 2);
		for (int i = 0; i < 16; i++)
			assertEquals("pixel " + i, expected[i % 8], rgb[i] & 0xffffff);
	}

	@Test
	public void aDeckHandsOutCardsFromTheTopAndGrows() {
		Card[] first = cards(3);
		Deck deck = new Deck(first);
		assertEquals(3, deck.remaining());
		assertSame(first[0], deck.getCard(0));
		// An index at or past remaining() gives null rather than throwing.
		assertNull(deck.getCard(3));
		Card[] more = cards(5);
		// Adds more[1] to more[4], which is four cards from index 1, so 3 + 4 = 7 remain.
		deck.addCards(more, 1, 4);
		assertEquals(7, deck.remaining());
		Card[] expected = {more[1], more[2], more[3], more[4], first[0], first[1], first[2]};
		for (int i = 0; i < 7; i++)
			assertSame(expected[i], deck.getCard(i));
	}

	@Test
	public void shuffleKeepsTheSameCards() {
		Card[] all = cards(52);
		Deck deck = new Deck(all);
		deck.shuffle();
		// An empty deck with room for 10 cards; it is given 3 of them, so the shuffle works on a
		// partly filled array.
		Deck part = new Deck(10);
		part.addCards(all, 0, 3);
		part.shuffle();
		HashSet shuffled = new HashSet();
		for (int i = 0; i < 52; i++)
			shuffled.add(deck.getCard(i));
		// Fifty-two reads that collapse to the same 52-card set show that no card was lost or
		// repeated.
		assertEquals(new HashSet(Arrays.asList(all)), shuffled);
		assertEquals(3, part.remaining());
		assertTrue(new HashSet(Arrays.asList(all[0], all[1], all[2])).containsAll(
				Arrays.asList(part.getCard(0), part.getCard(1), part.getCard(2))));
	}
}
