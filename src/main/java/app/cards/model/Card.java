package app.cards.model;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents one card. The rank and suit are encoded in the lower nibble and 
 * upper nibble of the byte, respectively.
 */

public class Card {

    private byte packed;

    public Card(byte suit, byte rank) {
        // The suit should use only bits 0x30 and the rank only 0x0f. getSuit and getRank mask each
        // field, so any wider bits are dropped.
        this.packed = (byte) (suit | rank);
    }

    public final int getSuit() {
        return packed & 0x30;
    }

    public final int getRank() {
        return packed & 0x0f;
    }

    /**
     * Draw this card from the image. The image should hold all the cards,
     * one row per suit and one column per rank, and you
     * should pass the cardWidth and cardHeight.
     */
    public final void drawCard(Graphics g, Image img, int x, int y, int width, int height) {
        // The column is the rank itself, so the ace is column 1 and column 0 is never used. The
        // row is the suit's upper nibble: hearts 0, diamonds 1, spades 2, clubs 3. With width 20
        // and height 30, the Queen of Spades is at offset (240, 60).
        int ofsX = getRank() * width;
        int ofsY = (getSuit() >> 4) * height;
        // clipRect narrows the current clip instead of replacing it, so the caller's clip is
        // restored after drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // Shifting the whole image by the offset places the wanted cell at (x, y), and the clip
        // hides the other cells.
        g.drawImage(img, x - ofsX, y - ofsY, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Returns the string representation of this card.
     */
    public final String toString() {
        StringBuffer buff = new StringBuffer();
        switch (getRank()) {
            case ACE:
                buff.append("A");
                break;
            case 2:
                buff.append("2");
                break;
            case 3:
                buff.append("3");
                break;
            case 4:
                buff.append("4");
                break;
            case 5:
                buff.append("5");
                break;
            case 6:
                buff.append("6");
                break;
            case 7:
                buff.append("7");
                break;
            case 8:
                buff.append("8");
                break;
            case 9:
                buff.append("9");
                break;
            case 10:
                buff.append("10");
                break;
            case JACK:
                buff.append("J");
                break;
            case QUEEN:
                buff.append("Q");
                break;
            case KING:
                buff.append("K");
                break;
            case JOKER:
                buff.append("Joker");
                break;
            default:
                buff.append("unknown card");
        }
        // A joker has no suit, so the text is just "Joker".
        if (getRank() != JOKER) {
            switch (getSuit()) {
                case HEARTS:
                    buff.append(" of Hearts");
                    break;
                case SPADES:
                    buff.append(" of Spades");
                    break;
                case DIAMONDS:
                    buff.append(" of Diamonds");
                    break;
                case CLUBS:
                    buff.append(" of Clubs");
                    break;
                default:
                    buff.append(" of unknown suit");
                    break;
            }
        }
        return buff.toString();
    }
    public static final byte CLUBS = 0x30;
    public static final byte SPADES = 0x20;
    public static final byte DIAMONDS = 0x10;
    public static final byte HEARTS = 0x00;
    public static final byte ACE = 0x01;
    public static final byte JACK = 0x0b;
    public static final byte QUEEN = 0x0c;
    public static final byte KING = 0x0d;
    public static final byte JOKER = 0x0e;
}
