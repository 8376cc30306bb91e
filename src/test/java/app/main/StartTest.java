package app.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingBarSplashAndTitleWithMusicThenTheLanguageMenu() {
        final GameView game = Phone.start();
        Phone.inScene(2);
        assertEquals(3, game.phase);
        assertEquals(10, game.loadTicks);
        assertEquals(1, game.prevScene);
        assertEquals(Player.STARTED, game.midiPlayer.getState());
        Phone.leaveTitle();
        Phone.inMenu(22);
    }
}
