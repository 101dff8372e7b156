package app.hearts;

import app.cards.model.Card;

/** Extends the Card class to add functionality for the Hearts game. */
class PackedCard extends Card {

    public PackedCard(byte suit, byte rank) {
        super(suit, rank);
    }

    /**
     * A number in 0..51 that can be used to sort the cards. Clubs are
     * 0..12, diamonds are 13..25, spades are 26..38, and hearts are 39..51.
     */
    protected final int getSortOrder() {
        // Suit bases equal toSuitIndex times 13: clubs 0, diamonds 13, spades 26, hearts 39.
        int order = 0;
        switch (getSuit()) {
            case Card.HEARTS:
                order = 39;
                break;
            case Card.DIAMONDS:
                order = 13;
                break;
            case Card.SPADES:
                order = 26;
                break;
            case Card.CLUBS:
                order = 0;
                break;
        }
        // Ace sorts highest at 12, and ranks 2..13 map to 0..11, so the Queen of Spades is 26 + 10
        // = 36.
        if (getRank() == Card.ACE) {
            order += 12;
        } else {
            order += getRank() - 2;
        }
        return order;
    }

    /**
     * Returns the number of points this card is worth in Hearts: 1 for any
     * heart card, 13 for the Queen of Spades, 0 for others.
     */
    protected final int getPoints() {
        if (getSuit() == Card.HEARTS) {
            return 1;
        } else if (getSuit() == Card.SPADES && getRank() == Card.QUEEN) {
            return 13;
        }
        return 0;
    }

    protected static final byte toSuitBits(int suitIndex) {
        switch (suitIndex) {
            case 0:
                return Card.CLUBS;
            case 1:
                return Card.DIAMONDS;
            case 2:
                return Card.SPADES;
            case 3:
                return Card.HEARTS;
            default:
                // An index outside 0..3 gives 0x00, which is the same bits as HEARTS.
                return 0x00;
        }
    }

    protected static final int toSuitIndex(int suitBits) {
        switch (suitBits) {
            case Card.CLUBS:
                return 0;
            case Card.DIAMONDS:
                return 1;
            case Card.SPADES:
                return 2;
            case Card.HEARTS:
                return 3;
            default:
                // Unknown bits give 0, which is the same as the clubs index.
                return 0;
        }
    }
}
