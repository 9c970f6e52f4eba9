/*
 * Shows an implicit list of game actions, whose Resume and Continue entries appear only if a game
 * is playing or a level is saved when the menu is built. One listener serves the menu and the
 * difficulty list and name box it opens, telling them apart by identity. Choosing a difficulty
 * starts a game, OK saves the name, and Back returns to this same menu object, which is not
 * rebuilt.
 */
package unnamed;

import com.calvozo.engine.PegasusMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The main menu: resume, new game, continue, sound, name, messages and exit.
 */
public final class MainMenu extends List implements CommandListener {

    /**
     * Replaced by a new list on each New game choice; only the latest one is matched in
     * commandAction.
     */
    private List difficultyList;
    
    private TextBox nameBox;
    
    /**
     * Added only to the name box, while Back is added to both sub-screens and is matched whatever
     * screen sends it.
     */
    private Command okCommand;
    
    private Command backCommand;
    
    /**
     * Builds the menu; Resume is listed while a game is played, Continue
     * while a level is saved.
     */
    public MainMenu() {
        super("Menu", Choice.IMPLICIT);
        PegasusMidlet midlet = PegasusMidlet.getInstance();
        
        // Resume and Continue are optional, so an entry's index varies; selections are therefore
        // matched by their text.
        if (midlet.isPlaying()) {
            append("Resume", null);
        }
        append("New game", null);
        if (midlet.hasSavedLevel()) {
            append("Continue", null);
        }
        append(soundLabel(), null);
        append("Name", null);
        append("Messages", null);
        append("Exit", null);
        
        okCommand = new Command("OK", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        setCommandListener(this);
    }
    
    /**
     * Used both for the entry's label and for matching the selected entry, so the two agree only
     * while the sound state is unchanged since the label was set.
     */
    private static String soundLabel() {
        return PegasusMidlet.getInstance().isSoundOn() ? "Sound: on" : "Sound: off";
    }
    
    /**
     * Respond to command callback actions.
     * @param c the command that was triggered.
     * @param s the screen the command belonged to.
     */
    public final void commandAction(Command c, Displayable s) {
        PegasusMidlet midlet = PegasusMidlet.getInstance();
        
        if (s == this && c == SELECT_COMMAND) {
            String entry = getString(getSelectedIndex());
            
            if (entry.equals("Resume")) {
                midlet.resumeGame();
            } else if (entry.equals("New game")) {
                difficultyList = new List("Difficulty", Choice.IMPLICIT);
                difficultyList.append("Easy", null);
                difficultyList.append("Normal", null);
                difficultyList.append("Hard", null);
                difficultyList.addCommand(backCommand);
                difficultyList.setCommandListener(this);
                PegasusMidlet.showScreen(difficultyList);
            } else if (entry.equals("Continue")) {
                midlet.showLevelSelect();
            } else if (entry.equals(soundLabel())) {
                // Sound on sets volume 0 and sound off sets 60; the setting is saved before the
                // label at the same index is rewritten.
                midlet.setVolume(midlet.isSoundOn() ? 0 : 60);
                midlet.saveSettings();
                set(getSelectedIndex(), soundLabel(), null);
            } else if (entry.equals("Name")) {
                // Prefilled with the saved name; MIDP's TextBox rejects initial text longer than
                // its 32-character limit.
                nameBox = new TextBox("Name", midlet.loadUserName(), 32, TextField.ANY);
                nameBox.addCommand(okCommand);
                nameBox.addCommand(backCommand);
                nameBox.setCommandListener(this);
                PegasusMidlet.showScreen(nameBox);
            } else if (entry.equals("Messages")) {
                Vector messages = midlet.getMessages();
                // Each message is followed by a newline; an empty vector gives an empty text.
                StringBuffer text = new StringBuffer();
                for (int i = 0; i < messages.size(); i++) {
                    text.append(messages.elementAt(i)).append("\n");
                }
                PegasusMidlet.showScreen(new MessageForm(this, "Messages", text.toString()));
            } else if (entry.equals("Exit")) {
                midlet.destroyApp(true);
            }
        } else if (s == difficultyList && c == SELECT_COMMAND) {
            // difficulty 0 to 2, read by Enemy and LevelManager
            midlet.setDifficulty(difficultyList.getSelectedIndex());
            // A new game always starts at level 1, whatever level is saved.
            midlet.setSelectedLevel(1);
            midlet.startNewGame();
        } else if (s == nameBox && c == okCommand) {
            // The name is saved as typed, empty text included.
            midlet.saveUserName(nameBox.getString());
            PegasusMidlet.showScreen(this);
        } else if (c == backCommand) {
            PegasusMidlet.showScreen(this);
        }
    }
}
