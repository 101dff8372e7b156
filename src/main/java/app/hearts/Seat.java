package app.hearts;

import app.cards.model.Card;

/**
 * Describes property of a seat in a game.
 */
class Seat{
	protected HeartsGame game;
	protected int index;
	protected PackedCard[] cards;
	protected int cardCount;
	private PackedCard[] taken;
	private int takenCount;
	private int roundPoints;
	private int gameScore;
	protected int[] suitCounts;
	private int cursor;
	private boolean[] selected;
	private String name;
	
	/**
	 * Initializes a Seat.
	 * @param game game the seat is playing in
	 * @param index which spot around a table is represented
	 */
	protected Seat(HeartsGame game, int index, String name){
		this.game = game;
		this.index = index;
		this.name = name;
		// A hand holds at most 13 cards. taken has room for 14 point cards.
		cards = new PackedCard[13];
		selected = new boolean[13];
		taken = new PackedCard[14];
		takenCount = 0;
		suitCounts = new int[4];
		gameScore = 0;
	}
	
	/**
	 * Sets up seat for a new hand.
	 */
	protected final void reset(){
		// Only per-hand counts are cleared. gameScore carries over between hands.
		takenCount = 0;
		roundPoints = 0;
		cardCount = 0;
		
		for (int i = 0; i < 4; i++)
			suitCounts[i] = 0;
		
		cursor = 0;
	}
	
	/**
	 * Adds a <code>PackedCard</code> to the seat.
	 * @param card <code>PackedCard</code> to add
	 */
	protected final void addCard(PackedCard card){
		int i;
		// Keeps the hand sorted by sortOrder, and equal sortOrders go after the cards already
		// held. The hand must hold fewer than 13 cards.
		for (i = 0; i != cardCount && cards[i].getSortOrder() <= card.getSortOrder(); i++);
					
		System.arraycopy(cards, i, cards, i + 1, cardCount - i);
		cards[i] = card;
		cardCount++;
		suitCounts[PackedCard.toSuitIndex(card.getSuit())]++;
	}
	
	/**
	 * Adds scoring cards to seat.
	 * @param card points the seat has taken
	 */
	protected final void addTakenCards(PackedCard card){
		// Only cards worth points are kept, and their points are summed into roundPoints.
		if (card.getPoints() > 0){
			taken[takenCount] = card;
			takenCount++;
			roundPoints += card.getPoints();
		}
	}		
	
	/**
	 * Enables Computer seats to select cards.
	 */
	protected PackedCard chooseCard(int leader){
		return null;
	}
	
	/**
	 * Removes <code>PackedCard</code> from seat's hand.
	 * @param index <code>PackedCard</code> to remove and return
	 */
	protected final PackedCard removeCard(int index){
		PackedCard card = cards[index];
		System.arraycopy(cards, index + 1, cards, index, cardCount - index - 1);
		// The selected flags shift with the cards so each flag stays with its card. The freed last
		// slot is cleared.
		System.arraycopy(selected, index + 1, selected, index, cardCount - index - 1);
		cardCount--;
		selected[cardCount] = false;
		suitCounts[PackedCard.toSuitIndex(card.getSuit())]--;
		return card;
	}
	
	/**
	 * Obtains position of a card in a <code>Seat</code>'s hand.
	 * @param suit suit the card belongs to
	 * @return the index of the card
	 */
	protected final int indexOfSuit(byte suit){
		// Scans down from the top, so the highest card of the suit is found first. Returns -1 when
		// none is held.
		int highCardIndex = cardCount - 1;
		
		while (highCardIndex >= 0 && cards[highCardIndex].getSuit() != suit){
			highCardIndex--;
		}
		
		return highCardIndex;
	}
	
	/**
	 * Obtains position of a card in a <code>Seat</code>'s hand.
	 * @param suit suit the card belongs to
	 * @param rank rank the card belongs to
	 * @return the index of the card
	 */
	protected final int indexOfCard(byte suit, byte rank){
		int index = cardCount - 1;
		
		while (index >= 0 && 
			(cards[index].getSuit() != suit || cards[index].getRank() != rank)){
			index--;
		}
						
		return index;
	}
	
	/**
	 * Obtains position of a card in a <code>Seat</code>'s hand that is less
	 * than <code>max</code> with same suit.
	 * @param suit suit the card belongs to
	 * @param max maximum sortOrder value to return
	 * @return the index of the card
	 */
	protected final int indexOfSuitBelow(byte suit, int max){
		// Returns the highest card of the suit with sortOrder strictly below max, or -1.
		int index = cardCount - 1;
		
		while (index >= 0 && 
			(cards[index].getSuit() != suit || cards[index].getSortOrder() >= max)){
			index--;
		}
						
		return index;
	}
	
	/**
	 * Obtains position of a card in a <code>Seat</code>'s hand that is more
	 * than <code>min</code> with same suit.
	 * @param suit suit the card belongs to
	 * @param min minimum sortOrder value to return
	 * @return the index of the card
	 */
	protected final int indexOfSuitAbove(byte suit, int min){
		// Returns the lowest card of the suit with sortOrder strictly above min, or -1.
		int index = 0;
		
		while (index < cardCount && 
			(cards[index].getSuit() != suit || cards[index].getSortOrder() <= min)){
			index++;
		}
						
		return (index != cardCount) ? index : -1;
	}
	
	/**
	 * Determines which suit a seat has the fewest cards of.
	 * @return suit of shortest
	 */
	protected final byte shortestSuit(){
		int shortest;
		
		// Needs at least one card in hand. Ties keep the lower suit index.
		for (shortest = 0; suitCounts[shortest] <= 0; shortest++);
		
		for (int i = shortest + 1; i < 4; i++){
			if (suitCounts[i] > 0){
				if (suitCounts[i] < suitCounts[shortest]){
					shortest = i;
				}
			}
		}
		
		return PackedCard.toSuitBits(shortest);
	}
	
	/**
	 * Accesses a seat's hand.
	 * @return <code>Seat</code>'s hand
	 */
	protected final PackedCard[] getCards(){
		// Returns the live array, so callers see and change the seat's own state.
		return cards;
	}
	
	/**
	 * Accesses the number of cards a <code>Seat</code> has.
	 * @return number of cards
	 */
	protected final int getCardCount(){
		return cardCount;
	}
	
	/**
	 * Accesses the number of cards a <code>Seat</code> has from a suit.
	 * @param suit suit
	 * @return number of cards of the suit
	 */
	protected final int getSuitCount(int suit){
		return suitCounts[PackedCard.toSuitIndex(suit)];
	}		

	/**
	 * Moves <code>Seat</code>'s cursor right.
	 */
	protected final void moveCursorRight(){
		cursor++;
		
		// With an empty hand this leaves the cursor at -1.
		if (cursor >= this.cardCount)
			cursor = this.cardCount - 1;
	}
	
	/**
	 * Moves <code>Seat</code>'s cursor left.
	 */
	protected final void moveCursorLeft(){
		cursor--;
		
		if (cursor < 0){
			cursor = 0;
		}
	}
	
	/**
	 * Returns <code>Seat</code>'s cursor.
	 * @return cursor
	 */
	protected final int getCursor(){
		return cursor;
	}

	/**
	 * Accesses flags indicating which cards are selected
	 * to be passed.
	 * @return flags that indicate selected cards
	 */
	protected final boolean[] getSelectedFlags(){
		// The live array: ComputerSeat marks its passes by writing into it.
		return selected;
	}
	
	/**
	 * Counts seat's currently selected cards.
	 * @return number of selected cards
	 */
	protected final int countSelected(){
		int cnt = 0;
		
		for (int i = 0; i < cardCount; i++){
			if (selected[i])
				cnt++;
		}
		
		return cnt;
	}
	
	/**
	 * Toggles a card's selected status.
	 * @param index card to toggle
	 */
	protected final void toggleSelected(int index){
		this.selected[index] = !selected[index];
	}
	
	/**
	 * Takes cards for passing.
	 * @return <code>PackedCard</code> objects user selected
	 */
	protected PackedCard[] takeSelected(){
		PackedCard[] tmp = new PackedCard[3];
		int index = 0;
		
		// i advances only when nothing is removed, because removeCard moves the next card into
		// slot i. At most three cards may be selected.
		for (int i = 0; i < cardCount;){
			if (selected[i]){
				tmp[index] = this.removeCard(i);
				index++;
			} else {
				i++;
			}
		}
		
		return tmp;
	}
	
	/**
	 * Tests whether any heart has been taken.
	 */
	protected final boolean hasTakenHeart(){
		for (int i = 0; i < takenCount; i++){
			if (taken[i].getSuit() == Card.HEARTS)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Test for the Queen of Spades.
	 */
	protected final boolean hasTakenSpadeQueen(){
		for (int i = 0; i < takenCount; i++){
			// Matched by reference against game.spadeQueen.
			if (taken[i] == game.spadeQueen)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Gets total game points for seat.
	 * @return total points
	 */
	protected final int getGameScore(){
		return gameScore;
	}
	
	/**
	 * Sets game score.
	 * @param pts new score
	 */
	protected final void setGameScore(int pts){
		gameScore = pts;
	}
	
	/**
	 * Returns points for round.
	 * @return round points
	 */
	protected final int getRoundPoints(){
		return roundPoints;
	}
	
	/**
	 * Sets round points.
	 * @param pts points for round
	 */
	protected final void setRoundPoints(int pts){
		roundPoints = pts;
	}
	
	public final String toString(){
		return name;
	}
}
