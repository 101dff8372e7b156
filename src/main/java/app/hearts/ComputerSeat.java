package app.hearts;

import app.cards.model.Card;

/**
 * A seat occupied by an artificial intelligence.
 */
public class ComputerSeat extends Seat {
	
	/**
	 * Initializes a <code>ComputerSeat</code>.
	 * @param game game the <code>ComputerSeat</code> is playing in
	 * @param player which spot around a table is represented
	 */
	protected ComputerSeat(HeartsGame game, int player, String name) {
		super(game, player, name);
	}

	/**
	 * Decides which card to play.
	 * @param leader seat that leads the trick
	 */
	protected final PackedCard chooseCard(int leader){
		PackedCard result = null;
		
		// Thirteen cards means this is the first trick of the hand.
		if (cardCount == 13){
			result = chooseOpeningCard();
		} else if (leader == index){
			result = chooseLeadCard();
		} else{
			result = chooseFollowCard(leader);
		}
		
		return result;
	}
	
	
	
	/**
	 * Decides which card to play on the first trick of a hand.
	 */
	private PackedCard chooseOpeningCard(){
		int choice;
		
		// lead with the two of clubs
		if (cards[0].getSuit() == Card.CLUBS && cards[0].getRank() == 2){
			return this.removeCard(0);
		}
		
		// follow with the highest club
		choice = this.indexOfSuit(Card.CLUBS);
		if (choice != -1){
			return this.removeCard(choice);
		}
		
		// no clubs: dump the ace or king of spades, otherwise a diamond
		int spade = this.indexOfSuit(Card.SPADES);
		// If the highest spade is an ace or king it is played. Otherwise a diamond goes, and
		// failing that the first card.
		if (spade == -1 || (this.cards[spade].getRank() != Card.ACE && this.cards[spade].getRank() != Card.KING)){
			choice = this.indexOfSuit(Card.DIAMONDS);
			if (choice != -1){
				return removeCard(choice);
			}
			
			// no diamonds either, play whatever
			return this.removeCard(0);
		}
		
		return this.removeCard(spade);
	}
	
	/**
	 * Evaluates play choices for leading a trick.
	 */
	private PackedCard chooseLeadCard(){
		int choice;
		int limit;
		
		if (cardCount > 10){
			// play the long minor suit: clubs or diamonds
			byte suit = (suitCounts[0] >= suitCounts[1]) ? Card.CLUBS : Card.DIAMONDS;
			
			// can only lead minors if there are some left
			if (suitCounts[PackedCard.toSuitIndex(suit)] != 0){
				int suitPlayed = game.suitCount(suit);
				// lead the suit only if the game reports 0 or 4 of it
				if (suitPlayed == 0 || suitPlayed == 4){
					return removeCard(indexOfSuit(suit));
				}
			}
		}
		
		choice = this.indexOfSuit(Card.SPADES);
			
		// try to lead with a single low spade
		if (choice != -1 && this.cards[choice].getRank() != Card.ACE &&
			this.cards[choice].getRank() < Card.QUEEN){
			return removeCard(choice);
		}
		
		// Hearts are taken to sit at the end of the sorted hand, so the first cardCount -
		// suitCounts[3] cards contain no heart.
		if (game.suitCount(Card.HEARTS) != 0 && cardCount != suitCounts[3]){
			// hearts may be led
			limit = cardCount;
		} else {
			// leave the hearts out
			limit = cardCount - suitCounts[3];
		}
		
		// play the lowest card
		choice = 0;
		// Aces (rank 1) count as high: the search moves off an ace at index 0 and never picks one
		// while another card is in range.
		for (int i = 0; i < limit; i++){
			if (this.cards[choice].getRank() == Card.ACE){
				choice = i;
			} else if (this.cards[i].getRank() != Card.ACE &&
				this.cards[i].getRank() < this.cards[choice].getRank())
			{
				choice = i;
			}
		}
		
		return removeCard(choice);
	}
	
	/**
	 * Evaluates play choices for following a trick.
	 * @param leader seat that led the trick
	 */
	private PackedCard chooseFollowCard(int leader){
		PackedCard[] committedCards = game.getTrick();
		int choice;
		final byte suit = (byte)committedCards[leader].getSuit();
		
		// try to play required suit
		if (suitCounts[PackedCard.toSuitIndex(suit)] > 0){
			// last to play on an early trick without points
			if (cardCount > 9 && game.getTrickPoints() == 0 && game.nextSeat(this.index) == leader){
				choice = indexOfSuit(suit);
				
				// Compared by reference with game.spadeQueen. It is held back only when another
				// card of the suit can be played instead.
				if (suitCounts[PackedCard.toSuitIndex(suit)] > 1 && cards[choice] == game.spadeQueen){
					// keep the spade queen, play the next lower card of the suit
					choice = indexOfSuitBelow(suit, game.spadeQueen.getSortOrder());
					return removeCard(choice);
				} else {
					return removeCard(choice);
				}
			}
			
			// play the highest card that stays under the winning card
			choice = indexOfSuitBelow(suit, committedCards[game.getLeader()].getSortOrder());

			if (choice != -1){
				return removeCard(choice);
			}
		
			if (cardCount > 9){
				// early in the hand: play the highest card of the suit
				choice = indexOfSuit(suit);
				return removeCard(choice);
	
			} else {
				// play the lowest card that beats the winning card
				choice = indexOfSuitAbove(suit, committedCards[game.getLeader()].getSortOrder());
				
				// rather than the spade queen, play the highest card of the suit
				if (cards[choice] == game.spadeQueen){
					return removeCard(indexOfSuit(suit));
				}
				
				return removeCard(choice);
			}
		}
		
		// has to discard
		// try to play spade queen
		if ((choice = indexOfCard(Card.SPADES, Card.QUEEN)) != -1){
			return removeCard(choice);
		}
		
		// try to play spade ace
		if ((choice = indexOfCard(Card.SPADES, Card.ACE)) != -1){
			return removeCard(choice);
		}
		
		// try to dump spade King
		if ((choice = indexOfCard(Card.SPADES, Card.KING)) != -1){
			return removeCard(choice);
		}
		
		// try to discard a heart
		if (suitCounts[3] > 0){
			choice = indexOfSuit(Card.HEARTS);
			return removeCard(choice);
		}
		
		// try to discard the shortest suit
		choice = indexOfSuit(shortestSuit());
		return removeCard(choice);
	}

	/**
	 * Selects cards to pass to referee.
	 * @return three cards to pass
	 */
	protected final PackedCard[] takeSelected(){
		final boolean[] selectedFlags = getSelectedFlags();
		
		int pickedCardCount = 0;
		int selectIndex;
		
		// Each pick marks one more card, and pickCardToPass skips cards already marked.
		while (pickedCardCount < 3){
			selectIndex = pickCardToPass();
			selectedFlags[selectIndex] = true;
			pickedCardCount++;
		}
		
		return super.takeSelected();
	}
	
	/**
	 * Determines which card should be given away.
	 * @return index of card AI wants to pass
	 */
	private int pickCardToPass(){
		final boolean[] selectedFlags = getSelectedFlags();
		
		// find last unselected card
		int highIndex = cardCount - 1;
		
		while (selectedFlags[highIndex]){
			highIndex--;
		}
		
		//	try to find a bigger unselected card
		for (int i = highIndex - 1; i >= 0; i--){
			if (selectedFlags[i])
				continue;
			
			if ((cards[i].getRank() != Card.ACE && cards[highIndex].getRank() != Card.ACE && cards[i].getRank() > cards[highIndex].getRank()) ||
				(cards[i].getRank() == Card.ACE) && cards[highIndex].getRank() != Card.ACE){
				highIndex = i;
			}	
		}
		
		return highIndex;
	}	

}
