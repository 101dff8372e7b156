package app.hearts;

/**
 * A seat occupied by a human intelligence.
 */
public class HumanSeat extends Seat {
	private boolean done = false;
	private boolean armed;
	private PackedCard pendingCard = null;
	
	/**
	 * Initializes a <code>HumanSeat</code>.
	 * @param game game the <code>HumanSeat</code> is playing in
	 * @param player which spot around a table is represented
	 */
	protected HumanSeat(HeartsGame game, int player, String name) {
		super(game, player, name);
		armed = false;
	}

	/**
	 * Determines when a human player is ready to pass
	 * a card to the referee.
	 */
	protected final boolean isDone(){
		return this.done;
	}
	
	/**
	 * Signals the seat to accept user input.
	 */
	protected final void arm(){
		this.armed = true;
	}
	
	/**
	 * Tries to play the card under the cursor.
	 * @return the game's message when the play is refused, otherwise null
	 */
	protected final String playMessage(){
		int playIndex = this.getCursor();
	
		String message;
		
		// A play is tried only when armed and no card is pending. A second try before chooseCard
		// collects the card does nothing and returns null.
		if (this.pendingCard == null && armed){
			message = game.checkPlay(this.cards[playIndex], this.index);
			if (message == null){
				this.pendingCard = this.removeCard(playIndex);
				// Moving left keeps the cursor inside the hand that just shrank.
				this.moveCursorLeft();
				this.done = true;
			}
		} else {
			message = null; // do nothing
		}
		
		return message;
	}
	
	/**
	 * Hands over the card the user played.
	 * @param leader seat that leads the trick
	 */
	protected final PackedCard chooseCard(int leader){
		// Disarms the seat, so each later play needs another arm().
		this.done = false;
		this.armed = false;
		PackedCard tmp = this.pendingCard;
		this.pendingCard = null;
		return tmp;
	}
	

}
