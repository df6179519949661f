/*
 * JUnit tests that drive the game's menus in the emulator through Phone and check
 * GameCanvas.screenState after each key. open returns to the menu's first item, moves the
 * highlight with a direction key and presses FIRE. Page turns and table changes are checked by
 * comparing captured screen pixels. The tests share one running MIDlet, which Phone starts on
 * first use.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest {

    // From the menu's first item, moves the highlight with the key as often as asked and opens it.
    private static void open(int action, int times) throws Exception {
        Phone.menu();
        for (int i = 0; i < times; i++) {
            Phone.key(Phone.code(action));
        }
        Phone.key(Phone.fire());
    }

    @Test
    public void loadingBarThenIntroThenFireOpensTheMenu() throws Exception {
        Phone.start();
        assertEquals(GameCanvas.STATE_LOADING, GameCanvas.screenState);
        // The loading state ends without any key press. FIRE on the intro then opens the menu.
        Phone.await(() -> GameCanvas.screenState == GameCanvas.STATE_INTRO);
        Phone.key(Phone.fire());
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() throws Exception {
        // The other tests imply six items: start, instructions, top score, global, about and exit.
        // So two UPs from index 0 wrap to index 4 (About), and seven DOWNs go round once to index
        // 1 (Instructions).
        open(Canvas.UP, 2);
        assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.screenState);
        open(Canvas.DOWN, 7);
        assertEquals(GameCanvas.STATE_INSTRUCTIONS, GameCanvas.screenState);
    }

    @Test
    public void instructionsAndAboutTurnBetweenTwoPages() throws Exception {
        // One DOWN opens Instructions and four open About.
        int[] downs = {1, 4};
        for (int item = 0; item < downs.length; item++) {
            open(Canvas.DOWN, downs[item]);
            int[] first = Phone.screen();
            Phone.key(Phone.code(Canvas.DOWN));
            int[] second = Phone.screen();
            // The first DOWN must change the page. A second DOWN must leave it unchanged, since
            // there are two pages, and UP must bring back the first.
            assertFalse(Arrays.equals(first, second));
            Phone.key(Phone.code(Canvas.DOWN));
            assertArrayEquals(second, Phone.screen());
            Phone.key(Phone.code(Canvas.UP));
            assertArrayEquals(first, Phone.screen());
            Phone.key(Phone.fire());
            assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
        }
    }

    @Test
    public void topScoreShowsTheTable() throws Exception {
        open(Canvas.DOWN, 2);
        assertEquals(GameCanvas.STATE_TOPSCORES, GameCanvas.screenState);
        // The table is loaded directly while it is on screen. Changing the first entry must change
        // the pixels, so the table is drawn from the loaded values.
        BofP_N40.loadSettings("A@0/B*0~C^0(D)0!E#0%");
        int[] before = Phone.screen();
        BofP_N40.loadSettings("Ann@90/B*0~C^0(D)0!E#0%");
        assertFalse(Arrays.equals(before, Phone.screen()));
        Phone.key(Phone.fire());
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
    }

    @Test
    public void globalScorecardGoesBackOrOnToTheScoreList() throws Exception {
        open(Canvas.DOWN, 3);
        BofP_N40 midlet = Phone.midlet();
        assertEquals(GameCanvas.STATE_GLOBALSCORES, GameCanvas.screenState);
        // Key code -7 backs out of this state. Key code -6, pressed again from the same item,
        // switches to the GlobalScoresScreen form.
        Phone.key(-7);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
        Phone.key(Phone.fire());
        Phone.key(-6);
        Phone.await(() -> Display.getDisplay(midlet).getCurrent() instanceof GlobalScoresScreen);
        Displayable shown = Display.getDisplay(midlet).getCurrent();
        // Waits until the fetch has replaced "Loading...". commandAction is then called directly
        // with a null command, which it does not read.
        Phone.formText();
        ((GlobalScoresScreen) shown).commandAction(null, shown);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.screenState);
        // Polled, since the change of current Displayable need not be visible at once.
        Phone.await(() -> Display.getDisplay(midlet).getCurrent() == midlet.gameScreen);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        BofP_N40 midlet = Phone.midlet();
        // One UP from the first item wraps to Exit. Afterwards the emulator's current MIDlet is no
        // longer this instance.
        open(Canvas.UP, 1);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
