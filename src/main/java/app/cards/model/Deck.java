package app.cards.model;

import java.util.Random;

/**
 * Represents a Deck of cards. The cards are kept at the end of the array,
 * from index top to the end; the card at index top is the top of the deck.
 */
public class Deck {

    public Deck() {
        this(52);
    }

    public Deck(int size) {
        cards = new Card[size];
        // The deck starts empty, because top equal to the length means no slot is occupied.
        top = size;
    }

    public Deck(Card[] cards) {
        this(cards.length);
        addCards(cards, 0, cards.length);
    }

    /**
     * Puts length cards of the given array, starting at offset, on top of the deck.
     * The deck grows if there is not enough room.
     */
    public final void addCards(Card[] cards, int offset, int length) {
        if (cards == null) {
            return;
        }
        // After growing, top equals length, so the copy starts at index 0.
        if (top < length) {
            grow(length - top);
        }
        // cards[offset] lands at the new top and becomes card 0.
        System.arraycopy(cards, offset, this.cards, top - length, length);
        top -= length;
    }

    /**
     * Return the card with the given index. The 0 card is the one on the top of the deck.
     */
    public final Card getCard(int i) {
        // An index past the last card gives null instead of an exception.
        if (i < remaining()) {
            return cards[top + i];
        }
        return null;
    }

    /**
     * Shuffle the deck.
     */
    public final void shuffle() {
        // The generator is reseeded from the clock on every call.
        random.setSeed(System.currentTimeMillis());

        // An empty deck skips the loop, so the modulo never divides by zero. Each occupied slot is
        // swapped with a random slot in top..end.
        for (int i = top; i < cards.length; i++) {
            int j = (Math.abs(random.nextInt()) % remaining()) + top;
            Card tmp = cards[j];
            cards[j] = cards[i];
            cards[i] = tmp;
        }

    }

    /**
     * Returns the number of cards remaining in the deck.
     */
    public final int remaining() {
        return cards.length - top;
    }

    /**
     * Grow the array so that you have enough room for the new cards.
     */
    private void grow(int n) {
        Card[] tmp = new Card[cards.length + n];
        // Occupied cards stay at the end of the array, and the new room is added at the front. A
        // full 52-card deck that grows by 4 has top 4 in a 56-slot array.
        System.arraycopy(cards, top, tmp, top + n, cards.length - top);
        cards = tmp;
        top += n;
    }

    public final String toString() {
        StringBuffer buf = new StringBuffer("Deck of cards:\n");
        for (int i = top; i < cards.length; i++) {
            buf.append(" [" + cards[i] + "]\n");
        }
        return buf.toString();
    }
    /**
     * The card stack.
     */
    private Card[] cards;
    /**
     * Top of the card stack. Cards are added toward the front of the array,
     * so the top index decreases as the deck grows.
     */
    private int top;
    private Random random = new Random();
}
