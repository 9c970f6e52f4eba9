package unnamed;

import com.calvozo.engine.PegasusMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;

/**
 * Simple form for displaying messages to the user.
 */
public final class MessageForm extends Form implements CommandListener {

    private Screen returnScreen; //where to go to upon Back
    
    private Command backCommand;
    
    /**
     * Constructs the form.
     * @param editorScreen the screen to return to.
     * @param title the title of the screen.
     * @param message the message to display.
     */
    public MessageForm(Screen editorScreen, String title, String message) {
        super(title);
        
        returnScreen = editorScreen;
        
        append(message);
        
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
    
    /**
     * Respond to command callback actions.
     * @param c the command that was triggered.
     * @param s the screen the command belonged to.
     */
    public final void commandAction(Command c, Displayable s) {
        if ( c == backCommand ) {
            PegasusMidlet.showScreen(returnScreen);
        }
    }
}
