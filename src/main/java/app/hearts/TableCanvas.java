/*
 * Draws the hearts table for the human at seat 0 and turns key presses into cursor moves or the
 * game's fire command. The constructor loads the images, picks a font and fixes every layout
 * coordinate once. paint then draws the background and, depending on the game's state, the pass
 * direction, the received cards, the current trick with player labels, or the score table. The
 * screen is split at trickTop: the upper part is drawn only when the clip starts above that line,
 * and the hand only when the clip reaches it, so a repaint of the hand strip skips the upper part.
 * Each card draw saves the clip into the shared fields and restores it afterwards.
 */
package app.hearts;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Used to relay events to the model and follow important
 * information.
 */
public class TableCanvas extends Canvas {
	private MainMenu menu;
	private HeartsGame game;
	private final int colorGreen;
	private final int topLeft;
	
	private Image heartImage;
	private Image queenImage;
	private Image cardImage;
	private Image tableImage;
	private Image[] playerImages;
	
	/**
	 * Pixels taken off the canvas height by getBottom; the value is read from an application
	 * property by the menu.
	 */
	private final int adjustment;
	
	// Screen constants.
	private Font font;
	
	private final int cardWidth;
	private final int cardHeight;
	
	private final int origin = 0;
	/**
	 * row0Y is the bottom of the usable area, row1Y the top of an unraised hand card, row2Y the
	 * top of the raised card under the cursor, and trickTop the line for the selection dots, where
	 * the upper area ends.
	 */
	private final int row0Y;
	private final int row1Y;
	private final int rowGap = 5;
	private final int row2Y;
	
	private final int playerCount = 3;
	protected final int trickTop;
	
	// coordinates for trick cards and player labels
	private int[][] cardPositions;
	/**
	 * Indexed by seat, then slot, then x or y: slot 0 is the name, 1 the heart icon, 2 the queen
	 * icon and 3 the portrait. It stays null in the compact layout, which turns off all labels.
	 */
	private int[][][] labelBounds;
	
	// variables for drawing
	int savedClipX;
	/**
	 * Shared by the draw methods to put the clip back after each card.
	 */
	int savedClipY;
	int savedClipWidth;
	int savedClipHeight;
	
	/**
	 * Used to construct a playing table.
	 * @param heartsGame an instance of the game the table is relaying information
	 */
	public TableCanvas(MainMenu menu, HeartsGame heartsGame, int adjust) {
		this.menu = menu;
		this.game = heartsGame;
		this.setCommandListener(game);
		this.adjustment = adjust;
		
		// load images
		try {
			heartImage = Image.createImage("/h.png");
			queenImage = Image.createImage("/s.png");
			cardImage = Image.createImage("/cards.png");
			tableImage = Image.createImage("/table.png");
			playerImages = new Image[playerCount];
			playerImages[0] = Image.createImage("/sam.png");
			playerImages[1] = Image.createImage("/jay.png");
			playerImages[2] = Image.createImage("/pat.png");
		} catch(IOException ioe) {}
		
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// Seven lines of medium text must fit in the usable height; otherwise the small font is
		// used.
		if (font.getHeight() * 7 > this.getBottom()){
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		colorGreen = 0x00ff00;
		topLeft = 0;
		
		// The card sheet is treated as 14 columns by 4 rows, so one card is a fourteenth of its
		// width and a quarter of its height.
		this.cardHeight = cardImage.getHeight() / 4;
		this.cardWidth = cardImage.getWidth() / 14;
		this.row0Y = getBottom() - origin;
		this.row1Y = row0Y - cardHeight;
		this.row2Y = row1Y - rowGap;
		this.trickTop = row2Y - 3;
		
		cardPositions = new int[4][2];
		labelBounds = null;
				
		// With more than two card heights above the hand, the trick forms a diamond: seat 1 on the
		// left, seat 2 half a card higher in the middle, seat 3 on the right and seat 0 half a
		// card lower. For a width of 176 and 12-pixel cards, x = (176 - 36) / 2 = 70, so the seats
		// sit at 70, 82, 82 and 94.
		if (trickTop > cardHeight << 1){
			int x = (this.getWidth() - cardWidth * 3) >> 1;
			int y = (trickTop - cardHeight) >> 1;
			
			cardPositions[1][0] = x;
			cardPositions[1][1] = y;
			
			cardPositions[2][0] = x + cardWidth;
			cardPositions[2][1] = y - (cardHeight >> 1);
			
			cardPositions[3][0] = x + cardWidth * 2;
			cardPositions[3][1] = y;
			
			cardPositions[0][0] = x + cardWidth;
			cardPositions[0][1] = y + (cardHeight >> 1);
			
			labelBounds = new int[4][4][2];
			
			labelBounds[0][0][0] = 0;
			labelBounds[0][0][1] = this.trickTop - font.getHeight();
			
			labelBounds[0][1][0] = cardPositions[0][0];
			labelBounds[0][1][1] = labelBounds[0][0][1];
			
			labelBounds[0][2][0] = labelBounds[0][1][0] + queenImage.getWidth();
			labelBounds[0][2][1] = labelBounds[0][0][1];
			
			labelBounds[1][0][0] = 0;
			labelBounds[1][0][1] = cardPositions[1][1];
			
			labelBounds[1][1][0] = 0;
			labelBounds[1][1][1] = cardPositions[1][1] + font.getHeight();
			
			labelBounds[1][2][0] = queenImage.getWidth();
			labelBounds[1][2][1] = labelBounds[1][1][1];
			
			labelBounds[1][3][0] = 0;
			labelBounds[1][3][1] = labelBounds[1][1][1] + queenImage.getHeight();
			
			labelBounds[2][0][0] = cardPositions[2][0];
			labelBounds[2][0][1] = 0;
			
			// The heart icon follows the name, whose width is measured only once, here.
			labelBounds[2][1][0] = cardPositions[2][0] + font.stringWidth(game.getPlayer(2).toString());
			labelBounds[2][1][1] = 0;
			
			labelBounds[2][2][0] = labelBounds[2][1][0] + queenImage.getWidth();
			labelBounds[2][2][1] = 0;
			
			labelBounds[2][3][0] = cardPositions[2][0] - playerImages[0].getWidth() - 2;
			labelBounds[2][3][1] = 0;
			
			labelBounds[3][0][0] = this.getWidth() - font.stringWidth(game.getPlayer(3).toString());
			labelBounds[3][0][1] = cardPositions[3][1];
			
			labelBounds[3][1][0] = this.getWidth() - (queenImage.getWidth() << 1);
			labelBounds[3][1][1] = cardPositions[3][1] + font.getHeight();
			
			labelBounds[3][2][0] = labelBounds[3][1][0] + queenImage.getWidth();
			labelBounds[3][2][1] = labelBounds[3][1][1];
			
			labelBounds[3][3][0] = this.getWidth() - playerImages[0].getWidth();
			labelBounds[3][3][1] = cardPositions[3][1] - playerImages[0].getHeight();
		} else {
			
			// Compact layout: four card widths centred on the screen, with seat 2 at the very top
			// and seat 0 resting on trickTop.
			int x = (this.getWidth() >> 1) - 2 * cardWidth;
			int y = (trickTop - cardHeight) / 2;
			
			cardPositions[1][0] = x;
			cardPositions[1][1] = y;
			
			cardPositions[2][0] = x + cardWidth;
			cardPositions[2][1] = 0;
			
			cardPositions[3][0] = x + 3 * cardWidth;
			cardPositions[3][1] = y;
			
			cardPositions[0][0] = x + 2 * cardWidth;
			cardPositions[0][1] = trickTop - cardHeight;
		}
	}
	
	/**
	 * Indicates game status.
	 */
	protected final void paint(Graphics g) {
		g.drawImage(tableImage, 0, 0, Graphics.LEFT|Graphics.TOP);
		
		g.setFont(font);
		
		// States other than 1 to 4 draw only the background.
		switch (game.getState()){
		case 1:
			drawPassDirection(g);
			break;
		case 2:
			drawReceived(g);
			break;
		case 3:
			drawTrick(g);
			break;
		case 4:
			drawScore(g);
			break;
		}		
	}
	
	/**
	 * Draw a trick.
	 */
	private void drawTrick(Graphics g){		
		// Skipped when the clip lies wholly below trickTop, as in the hand-only repaint from
		// keyPressed.
		if (g.getClipY() < trickTop){
			PackedCard[] trickCards = game.getTrick();
				
			savedClipX = g.getClipX();
			savedClipY = g.getClipY();
			savedClipWidth = g.getClipWidth();
			savedClipHeight = g.getClipHeight();
				
			for (int i = 0; i < 4; i++){
				if (trickCards[i] != null){
					trickCards[i].drawCard(g, cardImage, cardPositions[i][0], cardPositions[i][1], cardWidth, cardHeight);
					// Restored after every card, as drawCard also does, so that nothing limits what
					// is drawn next.
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
				}	
			}
			
			if (labelBounds != null){
				for (int i = 0; i < 4; i++){
					Seat player = game.getPlayer(i);
					
					// Seat 0 gets no name or portrait; seats 1 to 3 use portraits 0 to 2.
					if (i != 0){
						g.drawString(player.toString(), labelBounds[i][0][0], labelBounds[i][0][1], Graphics.LEFT|Graphics.TOP);
						g.drawImage(playerImages[i - 1], labelBounds[i][3][0], labelBounds[i][3][1], Graphics.LEFT|Graphics.TOP);
					}
					if (player.hasTakenHeart())
						g.drawImage(heartImage, labelBounds[i][1][0], labelBounds[i][1][1], Graphics.LEFT|Graphics.TOP);
					if (player.hasTakenSpadeQueen())
						g.drawImage(queenImage, labelBounds[i][2][0], labelBounds[i][2][1], Graphics.LEFT|Graphics.TOP);
				}
			}
	
		}
		drawHand(g);
	}
	
	/**
	 * Draws a score table.
	 */
	private void drawScore(Graphics g){
		// calculate columns
		int spaceLength = font.stringWidth("Round"); 
		int[] xCoordinates = new int[4];
		xCoordinates[0] = 0;
		
		// Portraits sit at 0, followed by the name, hand and total columns, spaced by the width of
		// Round. For a 20-pixel portrait and a 30-pixel word, the name is at 20 + 2 + 15 = 37,
		// hand at 67 and total at 97.
		int firstCol = playerImages[0].getWidth() + 2 + (spaceLength >> 1);	
		for (int i = 1; i < xCoordinates.length; i++){
			xCoordinates[i] = firstCol;
			firstCol += spaceLength;
		}
		
		// calculate rows
		int[] yCoordinates = new int[6];
		
		int lastRow = yCoordinates.length - 1;
		yCoordinates[0] = 0;
		yCoordinates[1] = font.getHeight();
		
		// Row 0 holds the headers and rows 1 to 4 the seats, spaced by portrait height; the last
		// row sits one text line above the bottom for the winner.
		for (int i = 2; i < lastRow; i++){
			yCoordinates[i] = yCoordinates[i - 1] + playerImages[0].getHeight();
		}
		yCoordinates[lastRow] = getBottom() - font.getHeight();
		
		g.drawString("Hand", xCoordinates[2], yCoordinates[0], Graphics.HCENTER|Graphics.TOP);
		g.drawString("Total", xCoordinates[3], yCoordinates[0], Graphics.HCENTER|Graphics.TOP);
		
		for (int i = 0; i < 4; i ++){
			if (i != 0)
				g.drawImage(playerImages[i - 1], xCoordinates[0], yCoordinates[i + 1], Graphics.LEFT | Graphics.VCENTER);
			
			g.drawString(game.getPlayer(i).toString(), xCoordinates[1], yCoordinates[i + 1], Graphics.HCENTER|Graphics.TOP);
			g.drawString(Integer.toString(game.getPlayer(i).getRoundPoints()), xCoordinates[2], yCoordinates[i + 1], Graphics.HCENTER|Graphics.TOP);
			g.drawString(Integer.toString(game.getPlayer(i).getGameScore()), xCoordinates[3], yCoordinates[i + 1], Graphics.HCENTER|Graphics.TOP);
		}
		
		if (game.isGameOver()){
			g.drawString(game.getWinnerName() + " WON!", xCoordinates[2], yCoordinates[lastRow], Graphics.HCENTER|Graphics.TOP);
		}
	}
	
	/**
	 * Display direction cards are being passed.
	 */
	private void drawPassDirection(Graphics g){
		if (g.getClipY() < trickTop){
			String message;
			// Any value other than 0 or 1 is shown as across.
			switch (game.getPassDirection()){
			case 0:
			message = "Pass left";
			break;
			case 1:
				message = "Pass right";
				break;
			default:
				message = "Pass across";
				break;
			}
			
			g.drawString(message, this.getWidth() >> 1, trickTop >> 1, Graphics.HCENTER | Graphics.BASELINE);
		}
		
		drawHand(g);
	}
	
	private void drawReceived(Graphics g){
		if (g.getClipY() < trickTop){
			g.drawString("You received", this.getWidth() >> 1, origin, Graphics.HCENTER | Graphics.TOP);
		
			// The received cards come from slots 0 to 2 of the trick array, drawn from one card
			// width left of centre; x advances even past an empty slot, so each card keeps its
			// place.
			int x = (this.getWidth() >> 1) - cardWidth;
			int y = font.getHeight();
			
			PackedCard[] received = game.getTrick();
			
			savedClipX = g.getClipX();
			savedClipY = g.getClipY();
			savedClipWidth = g.getClipWidth();
			savedClipHeight = g.getClipHeight();
			
			for (int i = 0; i < 3; i++){
				if (received[i] != null)
				{
					received[i].drawCard(g, cardImage, x, y, cardWidth, cardHeight);
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
				}
				x += cardWidth;
			}
		}
		
		drawHand(g);
	}
	
	/**
	 * Renders a hand.
	 */
	private void drawHand(Graphics g){
		if ((g.getClipY() + g.getClipHeight()) >= trickTop){
			final PackedCard[] hand = game.getPlayer(0).getCards();
			final int cardCount = game.getPlayer(0).getCardCount();
			final int cursor = game.getPlayer(0).getCursor();
			final boolean[] selectedFlags = game.getPlayer(0).getSelectedFlags();
			
			// The cursor card is centred and the others are stepped cardWidth - 4 apart, so they
			// overlap. With width 176, 12-pixel cards and cursor 3, the first card starts at 88 -
			// 6 - 24 = 58 and the cursor card at 58 + 3 * 8 = 82.
			int x = this.getWidth() / 2 - cardWidth / 2 - cursor * (cardWidth - 4);
			int y = row2Y;
			final int minX = g.getClipX() - queenImage.getWidth();
			final int clipWidth = g.getClipWidth();	
			
			savedClipX = g.getClipX();
			savedClipY = g.getClipY();
			savedClipWidth = g.getClipWidth();
			savedClipHeight = g.getClipHeight();
			
			for (int i = 0; i < cardCount; i++){
				// Cards starting more than one queen image width left of the clip are skipped, but
				// x still advances for them.
				if (x >= minX){
					y = (i == cursor) ? row2Y : row1Y;
					
					if (selectedFlags[i]){
						// The dot marks a card chosen for passing and is drawn at trickTop, above
						// the raised card.
						g.fillArc(x + 2, this.trickTop, 5, 5, 0, 360);
					}
					
					hand[i].drawCard(g, cardImage, x, y, cardWidth, cardHeight);
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
				}
				
				x += cardWidth - 4;
				if (x > clipWidth)
					break;
			}
		}
		
	}
	
	public final int getBottom(){
		return getHeight() - adjustment;
	}
	
	protected final void refresh(){
		this.repaint();
		// serviceRepaints makes refresh return only after the pending paint has run.
		this.serviceRepaints();
	}
	
	protected final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
	
		// FIRE is handed to the game as its fireCommand, the same handler that receives the
		// canvas's commands; no repaint is requested here.
		if (gameAction == FIRE) {
            game.commandAction(game.fireCommand, this);
        } else {
        	if (gameAction == LEFT || gameAction == UP) {
        		game.getPlayer(0).moveCursorLeft();
        	} else if (gameAction == RIGHT || gameAction == DOWN){
        		game.getPlayer(0).moveCursorRight();
        	}
        	
			// Only the hand strip from trickTop to getBottom is repainted, so the trick and labels
			// above are not redrawn.
			this.repaint(0, this.trickTop, this.getWidth(), getBottom() - this.trickTop);	
			this.serviceRepaints();
		}	
	}
	
}
