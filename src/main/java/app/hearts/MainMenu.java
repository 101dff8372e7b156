/*
 * Runs the hearts main menu and the forms it opens. A chosen menu item is handled by its label:
 * the first starts or restarts a game and shows the table, the second shows statistics, the third
 * help and the fourth an about screen. The game and its table canvas are created on demand by the
 * first two items and then reused, so later choices share one game. Each form sends its commands
 * back to commandAction, which tells the forms apart by their titles.
 */
package app.hearts;

import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import app.ui.MenuScreen;

/**
 * MainMenu displays a menu for a MIDlet.
 *
 */
public class MainMenu extends MenuScreen implements CommandListener {
	/**
	 * Null until startGame runs, which the first and second menu items trigger when needed.
	 */
	private TableCanvas table;
	private HeartsGame game;
	
	/**
	 * Initializes a <code>MainMenu</code>.
	 * @param midlet the parent this menu belongs to
	 * @param parent menu this menu is called from
	 * @param title title of the menu
	 */
	public MainMenu(MIDlet midlet, MenuScreen parent, String title) {
		super(midlet, parent, title);
	}

	/**
	 * Handles user input.
	 * @param c command reflecting user input.
	 * @param d menu that received command.
	 */
	public final void commandAction(Command c, Displayable d) { 
		// Chosen items are matched by label text, so the index used in each branch must match the
		// item's position in getMenuItems.
		String[] itemLabels = getMenuItems();
		
		if (d == getMenuList()) {
			if (c == List.SELECT_COMMAND) {
				String label = getMenuList().getString(getMenuList().getSelectedIndex());
				
				if (label.equals(getContinueLabel())) {
					showDisplayable(table);
				} else if (label.equals(itemLabels[0])) {
					if (game == null)
						startGame();
					// The reset runs even right after startGame, so every choice of this item
					// begins a fresh game on the same table.
					game.reset();
					showDisplayable(table);
					setContinueShown(true);
				} else if (label.equals(itemLabels[1])) {
					if (game == null)
						startGame();
					showStatistics();
				} else if (label.equals(itemLabels[2])) {
					showHelp();
				} else if (label.equals(itemLabels[3])) {
					showAbout();
				} 
			} else if (c == backCommand) {
				goBack();
			}
		} else if (d instanceof Form) {
			if (c == backCommand) {
				showMenu();
			} else {
				// Forms are recognised by title: the statistics form carries the second menu label
				// and the confirmation form the title Clear. The confirmation's No command has
				// BACK type but is not backCommand, so it arrives here, skips the reset and
				// returns to statistics, just as Yes does after clearing.
				String formLabel = ((Form)d).getTitle();
				
				if (itemLabels[1].equals(formLabel)) {
					if (c.getLabel().equals("Clear"))
						confirmClear();
				} else if ("Clear".equals(formLabel)) {	
					if (c.getCommandType() == Command.OK)
						game.resetStatistics();
					showStatistics();
				}
			}
		}
	}
	
	private void startGame(){
		game = new HeartsGame(this);
		int heightAdjustment = 0;
		
		try{
			 // A missing property gives null and parseInt throws, as it does for non-numeric text;
			 // either way the adjustment stays 0.
			 heightAdjustment = Integer.parseInt(midlet.getAppProperty("CanvasHeightAdjustment"));
		} catch (Exception e){}
		
		// The canvas needs the game to lay out its labels, and the game is given the canvas before
		// start, so these steps keep this order.
		table = new TableCanvas(this, game, heightAdjustment);
		game.setTable(table);
		game.start();
	}
	
	private void showStatistics(){
		// The title is the menu label, which is how commandAction recognises the Clear command
		// from this form.
		Form statForm = new Form(getMenuItems()[1]);	
		statForm.append(game.describeStats());
		statForm.addCommand(backCommand);
		statForm.addCommand(new Command("Clear", Command.SCREEN, 2));
		statForm.setCommandListener(this);
		showDisplayable(statForm);
	}
	
	private void showHelp(){
			Form helpForm = new Form(getMenuItems()[2]);
			helpForm.append("Your objective is to have the lowest score at the end of the game.\n\nGame play:  You select a card by scrolling left or right until the desired card is raised and press FIRE (or 5).\n"
					+ "At the beginning of every hand, you must trade cards with an opponent. Select 3 cards to pass.  Selected cards will have a dot on top of them.  You will then receive 3 cards from an opponent.  On every 4th hand, no cards are traded.\n"
					+ "Play goes in a clockwise direction and you must follow suit with the first card played in the trick.  If you do not have any cards left in the required suit, you may discard any card.  The player who put the highest card in the trick while following suit wins the trick.  You cannot play a heart or the queen of spades on the first trick and you cannot start a trick with a heart unless a heart was played earlier in the hand.  The player with the 2 of clubs begins the hand.\n"
					+ "\nEvery time you collect a trick, you get one point for every heart in the trick, and 13 points for the queen of spades.  If you win all the points in one hand, your opponents get 26 points each and you get none.  The game ends when one player has over 100 points.  The winner has the lowest score.\n\nGood luck!");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			showDisplayable(helpForm);
	}
	
	private void showAbout(){		
		Image logo;
		
		try {
			// If the image cannot be read, the logo is null and the form still gets an image item.
			logo = Image.createImage("/magmic_logo_96.png");
		} catch (IOException e) {
			logo = null;
		}

		Form aboutForm = new Form(getMenuItems()[3]);
		aboutForm.append(new ImageItem(null, logo, ImageItem.LAYOUT_CENTER, null));
		aboutForm.append(new StringItem(null, getTitle()));
		aboutForm.append(new StringItem(null, "\nVersion " + midlet.getAppProperty("MIDlet-Version")));
 		aboutForm.append(new StringItem(null, "\n\u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + " "
 				+ midlet.getAppProperty("MIDlet-Vendor"))); 
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);
		showDisplayable(aboutForm);		
	}
	
	private void confirmClear(){
			// The title Clear is what commandAction matches; only Yes has type OK and clears the
			// statistics.
			Form yesNoForm = new Form("Clear");
			yesNoForm.append("Are you sure you want to clear statistics?");
			yesNoForm.addCommand(new Command("Yes", Command.OK, 99));
			yesNoForm.addCommand(new Command("No", Command.BACK, 1));
			yesNoForm.setCommandListener(this);
			showDisplayable(yesNoForm);
	}
	
	public final void onDestroy(boolean unconditional){
		// Runs whatever the value of unconditional; with no game yet there is nothing to end.
		if (game != null)
			game.endGame();
	}

}
