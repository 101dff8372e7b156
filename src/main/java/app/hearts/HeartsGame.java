/*
 * Runs one hearts table on its own thread as a state machine. State 1 deals and lets the human
 * pick cards to pass, 2 exchanges the passed cards, 3 plays thirteen tricks, 4 shows the scores,
 * and 5 ends the loop. The run loop and the command handler share the volatile state field:
 * commands arriving on the UI thread change state, and the game thread sees the change by polling
 * every 500 ms. Seats hold hands and scores, the trick array holds the cards on the table, and
 * every change is shown through refresh on the table canvas, which must be set before run starts.
 * Games played and games won are kept in a record store.
 */
package app.hearts;

import app.cards.model.Card;
import app.cards.model.Deck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public class HeartsGame extends Thread implements CommandListener {
    private MainMenu menu;
    protected final Command backCommand = new Command("Back", Command.EXIT, 3);
    protected final Command fireCommand = new Command("Fire", Command.SCREEN, 1);
    protected final Command nextCommand = new Command("Next", Command.SCREEN, 1);
    private Seat[] seats;
    private Deck deck;
    /**
     * Holds the card each seat index has on the table, or null when the slot is empty. During
     * passing, slots 0 to 2 briefly hold the cards seat 0 received.
     */
    protected PackedCard[] trick;
    /**
     * Seat whose card is currently winning the trick; once the trick is collected, that seat leads
     * the next one.
     */
    private int leader;
    protected PackedCard spadeQueen;
    private TableCanvas table;
    /**
     * Loop cursor shared by most methods on the game thread, not the human's seat.
     */
    private int seat;
    /**
     * 0 passes to the next seat, 1 to the previous seat, 2 across the table, and 3 means there is
     * no passing this deal.
     */
    private int passDirection;
    /**
     * Counts, per suit index, how many cards of that suit have been collected in tricks this deal;
     * a nonzero heart count means hearts are broken.
     */
    private int[] suitPlayed;
    private int trickPoints;
    private int leadSeat;
    /**
     * Index of the current trick, 0 to 12; 0 turns on the first-trick rules in checkPlay.
     */
    private int round;
    private volatile int state;
    private final int seatCount = 4;
    private final int targetScore = 100;
    private int games;
    private int wins;
    private boolean gameOver;
    private String winnerName;

    protected HeartsGame(MainMenu menu) {
        this.menu = menu;
        this.loadStatistics();
        int i = 0;
        // Thirteen ranks with four suits each gives 52 cards in rank order.
        PackedCard[] sourceDeck = new PackedCard[52];
        byte r = Card.ACE;
        while (r <= Card.KING) {
            sourceDeck[i++] = new PackedCard(Card.HEARTS, r);
            sourceDeck[i++] = new PackedCard(Card.DIAMONDS, r);
            sourceDeck[i++] = new PackedCard(Card.CLUBS, r);
            sourceDeck[i++] = new PackedCard(Card.SPADES, r);
            r = (byte)(r + 1);
        }
        // Index 47 is 11 * 4 + 3, the spades slot of the twelfth rank counted from the ace.
        this.spadeQueen = sourceDeck[47];
        this.deck = new Deck(sourceDeck);
        this.trick = new PackedCard[this.seatCount];
        this.suitPlayed = new int[this.seatCount];
        this.seats = new Seat[this.seatCount];
        this.seats[0] = new HumanSeat(this, 0, "You");
        this.seats[1] = new ComputerSeat(this, 1, "Sam");
        this.seats[2] = new ComputerSeat(this, 2, "Jay");
        this.seats[3] = new ComputerSeat(this, 3, "Pat");
        // Starting in state 4 means a thread that has just started waits on the score screen until
        // a command moves it to state 1.
        this.state = 4;
    }

    protected final Seat getPlayer(int seat) {
        return this.seats[seat];
    }

    /**
     * passDirection 3 makes the first dealRound advance it to 0, so a new game begins by passing
     * to the next seat.
     */
    protected final void reset() {
        this.state = 4;
        this.passDirection = 3;
        this.gameOver = false;
        this.winnerName = null;
        this.seat = 0;
        while (this.seat < this.seatCount) {
            this.seats[this.seat].setGameScore(0);
            this.seats[this.seat].reset();
            ++this.seat;
        }
    }

    protected final void endGame() {
        this.state = 5;
    }

    /**
     * Deals one card to each seat in turn, thirteen times, so seat s gets shuffled positions s,
     * s+4, up to s+48. It then clears the table and the suit counts.
     */
    private void deal() {
        this.seat = 0;
        while (this.seat < this.seatCount) {
            this.seats[this.seat].reset();
            ++this.seat;
        }
        this.deck.shuffle();
        int i = 0;
        this.round = 0;
        while (this.round < 13) {
            this.seat = 0;
            while (this.seat < this.seatCount) {
                PackedCard card = (PackedCard)this.deck.getCard(i);
                ++i;
                this.seats[this.seat].addCard(card);
                ++this.seat;
            }
            ++this.round;
        }
        this.seat = 0;
        while (this.seat < this.seatCount) {
            this.trick[this.seat] = null;
            this.suitPlayed[this.seat] = 0;
            ++this.seat;
        }
    }

    /**
     * Returns the reason this seat may not play the card, or null if the play is legal. On the
     * first trick the point-card check comes before the club check, so a point card is refused
     * even from a seat holding no clubs.
     */
    protected final String checkPlay(PackedCard card, int seat) {
        if (this.round == 0) {
            if (seat == this.leadSeat && (card.getSuit() != Card.CLUBS || card.getRank() != 2)) {
                return "You must lead with the 2 of clubs.";
            }
            if (card.getPoints() > 0) {
                return "You cannot play a point card on the first trick.";
            }
            if (card.getSuit() != Card.CLUBS && this.seats[seat].getSuitCount(Card.CLUBS) > 0) {
                return "You must play a club.";
            }
        } else if (seat == this.leadSeat) {
            // A heart lead is refused only while no heart has been collected and the seat still
            // holds a card of another suit, so a hand of nothing but hearts may lead one.
            if (card.getSuit() == Card.HEARTS && this.suitPlayed[PackedCard.toSuitIndex(Card.HEARTS)] == 0 && this.seats[seat].getCardCount() > this.seats[seat].getSuitCount(Card.HEARTS)) {
                return "You cannot lead with a heart until it is broken.";
            }
        } else if (card.getSuit() != this.trick[this.leadSeat].getSuit() && this.seats[seat].getSuitCount(this.trick[this.leadSeat].getSuit()) > 0) {
            return "You must follow suit with the first card of the trick.";
        }
        return null;
    }

    /**
     * Gives all four table cards to the winning seat and adds their suits to suitPlayed. Every
     * trick slot must be filled when this is called.
     */
    private void collectTrick(int seat) {
        for (int i = 0; i < this.seatCount; ++i) {
            ++this.suitPlayed[PackedCard.toSuitIndex(this.trick[i].getSuit())];
            this.seats[seat].addTakenCards(this.trick[i]);
            this.trick[i] = null;
        }
    }

    protected final int suitCount(byte suit) {
        return this.suitPlayed[PackedCard.toSuitIndex(suit)];
    }

    protected final PackedCard[] getTrick() {
        return this.trick;
    }

    protected final int getTrickPoints() {
        return this.trickPoints;
    }

    protected final int getLeader() {
        return this.leader;
    }

    /**
     * Seats advance in index order and wrap around, so seat 3 is followed by seat 0.
     */
    protected final int nextSeat(int current) {
        return (current + 1) % this.seatCount;
    }

    protected final void setTable(TableCanvas table) {
        this.table = table;
    }

    protected final int getState() {
        return this.state;
    }

    protected final int getPassDirection() {
        return this.passDirection;
    }

    protected final boolean isGameOver() {
        return this.gameOver;
    }

    protected final String getWinnerName() {
        return this.winnerName;
    }

    protected final int getGames() {
        return this.games;
    }

    protected final int getWins() {
        return this.wins;
    }

    /**
     * Each pass through the loop runs one phase, and a phase returns once state changes. State 5,
     * set by endGame, stops the thread after the current phase returns.
     */
    public final void run() {
        while (this.state != 5) {
            switch (this.state) {
                case 1: {
                    this.dealRound();
                    break;
                }
                case 2: {
                    this.passCards();
                    break;
                }
                case 3: {
                    this.playRound();
                    break;
                }
                case 4: {
                    this.scoreRound();
                }
            }
        }
    }

    private void dealRound() {
        this.deal();
        this.round = 0;
        // The direction cycles 0, 1, 2, 3. On 3 the passing phase is skipped and play starts at
        // once.
        this.passDirection = this.nextSeat(this.passDirection);
        if (this.passDirection == 3) {
            this.state = 3;
            return;
        }
        this.table.refresh();
        // Waits for the human to pick three cards; onSelectCommand sets state 2, which ends this
        // wait.
        while (this.state == 1) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
    }

    private void passCards() {
        // Row s starts as the cards seat s gave up. Slot 4 gives the reordering below scratch
        // room.
        PackedCard[][] cards = new PackedCard[5][];
        this.seat = 0;
        while (this.seat < this.seatCount) {
            cards[this.seat] = this.seats[this.seat].takeSelected();
            ++this.seat;
        }
        // Route each seat's passed cards according to the pass direction; slot 4 is scratch space
        switch (this.passDirection) {
            case 0: {
                // The overlapping arraycopy moves rows 0 to 3 up into rows 1 to 4, then old row 3
                // wraps to row 0, so seat s receives the cards of seat s-1.
                System.arraycopy(cards, 0, cards, 1, 4);
                cards[0] = cards[4];
                break;
            }
            case 1: {
                // Row 0 is saved in slot 4 and rows 1 to 4 shift down, so seat s receives the
                // cards of seat s+1, and seat 3 receives those of seat 0.
                cards[4] = cards[0];
                System.arraycopy(cards, 1, cards, 0, 4);
                break;
            }
            default: {
                // Swaps rows 0 and 2, then rows 1 and 3, through slot 4, so the cards go across
                // the table.
                cards[4] = cards[0];
                cards[0] = cards[2];
                cards[2] = cards[4];
                cards[4] = cards[1];
                cards[1] = cards[3];
                cards[3] = cards[4];
            }
        }
        this.seat = 0;
        while (this.seat < this.seatCount) {
            int i = 0;
            while (i < 3) {
                this.seats[this.seat].addCard(cards[this.seat][i]);
                ++i;
            }
            // Only the cards seat 0 received are copied onto the table.
            if (this.seat == 0) {
                System.arraycopy(cards[this.seat], 0, this.trick, 0, 3);
            }
            ++this.seat;
        }
        this.trick[3] = null;
        this.table.refresh();
        // Shows the exchange for up to 3000 ms as six 500 ms sleeps; onReviewCommand can set state
        // 3 sooner.
        int timeLeft = 3000;
        while (this.state == 2 && timeLeft > 0) {
            timeLeft -= 500;
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
        // Once the full 3000 ms has run out, play starts without a key press, unless state was
        // changed meanwhile.
        if (timeLeft <= 0 && this.state == 2) {
            this.state = 3;
        }
        // Clears the received cards so play starts with an empty table.
        this.seat = 0;
        while (this.seat < this.seatCount) {
            this.trick[this.seat] = null;
            ++this.seat;
        }
    }

    private void playRound() {
        this.table.removeCommand(this.nextCommand);
        this.seat = 0;
        while (this.seat < this.seatCount) {
            // Only the first card of each hand is checked for the 2 of clubs.
            PackedCard card = this.seats[this.seat].getCards()[0];
            if (card.getSuit() == Card.CLUBS && card.getRank() == 2) {
                this.leader = this.seat;
                break;
            }
            ++this.seat;
        }
        // When seat 0 leads, the table is redrawn before the human's turn.
        if (this.leader == 0) {
            this.table.refresh();
        }
        while (true) {
            if (this.state != 3) {
                return;
            }
            // leadSeat fixes whose suit must be followed, while leader tracks the card that is
            // currently winning.
            this.seat = this.leadSeat = this.leader;
            this.trickPoints = 0;
            do {
                if (this.state != 3) {
                    return;
                }
                // The game thread waits until the human seat reports it is done, or until the
                // state leaves 3.
                if (this.seats[this.seat] instanceof HumanSeat) {
                    HumanSeat human = (HumanSeat)this.seats[this.seat];
                    human.arm();
                    while (!human.isDone() && this.state == 3) {
                        try {
                            Thread.sleep(500);
                        } catch (Exception ex) {
                        }
                    }
                }
                if (this.state != 3) {
                    return;
                }
                this.trick[this.seat] = this.seats[this.seat].chooseCard(this.leadSeat);
                this.trickPoints += this.trick[this.seat].getPoints();
                // Only a card in the winning card's suit with a higher sort order takes over the
                // lead. The lead card is compared with itself and keeps the lead.
                if (this.trick[this.seat].getSuit() == this.trick[this.leader].getSuit() && this.trick[this.seat].getSortOrder() > this.trick[this.leader].getSortOrder()) {
                    this.leader = this.seat;
                }
                this.table.refresh();
                this.seat = this.nextSeat(this.seat);
            } while (this.seat != this.leadSeat);
            // Keeps the full trick on screen for 2000 ms before it is collected.
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
            }
            this.collectTrick(this.leader);
            this.table.refresh();
            ++this.round;
            if (this.round < 13) continue;
            break;
        }
        this.round = 0;
        // shooter is the seat that took all 26 points, or -1 if no seat did.
        int shooter = -1;
        this.seat = 0;
        while (this.seat < this.seatCount) {
            if (this.seats[this.seat].getRoundPoints() == 26) {
                shooter = this.seat;
            }
            ++this.seat;
        }
        // A seat that took all 26 points scores nothing and everyone else gets 26
        if (shooter >= 0) {
            this.seat = 0;
            while (this.seat < this.seatCount) {
                if (this.seat != shooter) {
                    this.seats[this.seat].setRoundPoints(26);
                } else {
                    this.seats[this.seat].setRoundPoints(0);
                }
                ++this.seat;
            }
        }
        this.seat = 0;
        while (this.seat < this.seatCount) {
            // Adds each seat's round points, possibly reset above after a shoot, to its running
            // game score.
            this.seats[this.seat].setGameScore(this.seats[this.seat].getGameScore() + this.seats[this.seat].getRoundPoints());
            ++this.seat;
        }
        // A stop or a new game that came during the last trick keeps its state.
        if (this.state == 3) {
            this.state = 4;
        }
    }

    private void scoreRound() {
        this.table.addCommand(this.backCommand);
        this.table.addCommand(this.nextCommand);
        // The strict comparison keeps the earliest seat on a tie: scores 40, 40, 100, 60 end the
        // game with seat 0 as the winner.
        int lowest = 0;
        this.seat = 0;
        while (this.seat < this.seatCount) {
            // Any score of targetScore or more ends the game, and the lowest score wins.
            if (this.seats[this.seat].getGameScore() >= this.targetScore) {
                this.gameOver = true;
            }
            if (this.seats[this.seat].getGameScore() < this.seats[lowest].getGameScore()) {
                lowest = this.seat;
            }
            ++this.seat;
        }
        if (this.gameOver) {
            this.winnerName = this.seats[lowest].toString();
            ++this.games;
            // Only a win by seat 0, the human, counts toward the saved statistics.
            if (lowest == 0) {
                ++this.wins;
            }
            this.saveStatistics();
        }
        this.table.refresh();
        // Waits until onScoreCommand moves to the next deal or another state is set.
        while (this.state == 4) {
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Called on the UI thread. It routes each command by the current state, and commands arriving
     * in state 5 are ignored.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (this.state == 1) {
            this.onSelectCommand(command);
        } else if (this.state == 2) {
            this.onReviewCommand(command);
        } else if (this.state == 3) {
            this.onTrickCommand(command);
        } else if (this.state == 4) {
            this.onScoreCommand(command);
        }
    }

    private void onSelectCommand(Command command) {
        if (command == this.fireCommand) {
            this.getPlayer(0).toggleSelected(this.getPlayer(0).getCursor());
            this.table.refresh();
        } else if (command == this.nextCommand) {
            // The passing phase starts only with exactly three cards selected; otherwise an error
            // alert is shown and the state stays 1.
            if (this.getPlayer(0).countSelected() == 3) {
                this.state = 2;
            } else {
                Alert dialog = new Alert("Oops", "You must pass exactly 3 cards.", null, AlertType.ERROR);
                this.showScreen(dialog);
            }
        } else if (command == this.backCommand) {
            this.menu.showMenu();
        }
    }

    private void onReviewCommand(Command command) {
        // Lets the human skip the rest of the 3000 ms passing display.
        if (command == this.nextCommand || command == this.fireCommand) {
            this.state = 3;
        } else if (command == this.backCommand) {
            this.menu.showMenu();
        }
    }

    private void onTrickCommand(Command command) {
        if (command == this.fireCommand) {
            // playMessage returns a reason the play was refused, or null, and only a refusal is
            // shown as an alert.
            String message = ((HumanSeat)this.getPlayer(0)).playMessage();
            if (message != null) {
                Alert dialog = new Alert("Oops", message, null, AlertType.ERROR);
                this.showScreen(dialog);
            }
        } else if (command == this.backCommand) {
            this.menu.showMenu();
        }
    }

    private void onScoreCommand(Command command) {
        if (command == this.nextCommand || command == this.fireCommand) {
            // After the final score the game cannot go on, so the menu hides its continue option;
            // otherwise state 1 starts the next deal.
            if (this.gameOver) {
                this.menu.setContinueShown(false);
                this.menu.showMenu();
            } else {
                this.state = 1;
            }
        } else if (command == this.backCommand) {
            this.menu.showMenu();
        }
    }

    /**
     * The percentage uses integer division, so 2 wins of 3 games gives 66. With no games played it
     * shows 100.
     */
    public final String describeStats() {
        int wins = this.getWins();
        int games = this.getGames();
        StringBuffer sb = new StringBuffer(40);
        sb.append("You won ");
        sb.append(wins);
        sb.append(" of ");
        sb.append(games);
        sb.append(" games - ");
        if (games > 0) {
            sb.append(wins * 100 / games);
        } else {
            sb.append(100);
        }
        sb.append('%');
        return sb.toString();
    }

    public final void resetStatistics() {
        this.games = 0;
        this.wins = 0;
        this.saveStatistics();
    }

    private void showScreen(Displayable dis) {
        this.menu.showDisplayable(dis);
    }

    private void loadStatistics() {
        try {
            RecordStore rms = RecordStore.openRecordStore("statistics", false);
            // Reads the first record as two ints, games then wins. Any failure, including a
            // missing store, leaves both at 0.
            DataInputStream ds = new DataInputStream(new ByteArrayInputStream(rms.enumerateRecords(null, null, false).nextRecord()));
            this.games = ds.readInt();
            this.wins = ds.readInt();
            rms.closeRecordStore();
        } catch (Exception ex) {
            this.games = 0;
            this.wins = 0;
        }
    }

    private void saveStatistics() {
        try {
            RecordStore rms = RecordStore.openRecordStore("statistics", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(baos);
            ds.writeInt(this.games);
            ds.writeInt(this.wins);
            byte[] data = baos.toByteArray();
            // Only one record is used: it is added when the store is empty, otherwise the first
            // enumerated record is overwritten. Any failure is ignored.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(data, 0, data.length);
            } else {
                rms.setRecord(rms.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }
            rms.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
