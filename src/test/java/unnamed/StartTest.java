/*
 * Boots the emulated MIDlet and checks that a splash canvas shows first and the main menu follows
 * a key press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void platformStartShowsSplashThenMainMenuAfterKey() throws Exception {
        Emulator.boot();
        assertEquals("unnamed.SplashCanvas", Emulator.firstScreen);
        assertEquals("unnamed.MainMenu", Emulator.screenAfterKey);
    }
}
