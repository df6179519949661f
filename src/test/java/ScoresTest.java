/*
 * Tests drive the game MIDlet through the Phone helpers, checking the local top-five table and the
 * global scorecard. Each test first sets up the phone with Phone.midlet() or Phone.menu(), then
 * uses enter() to finish a game and name the score. The global tests read their text back from a
 * ScoreServer on Phone.port.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest {

    // Ends a game with the score, answers the submit screen with the soft key and OK's the name.
    private static void enter(int score, int softKey, String name) throws Exception {
        BofP_N40 midlet = Phone.menu();
        BofP_N40.score = score;
        GameCanvas.screenState = GameCanvas.STATE_SUBMIT;
        Phone.key(softKey);
        Phone.await(() -> Display.getDisplay(midlet).getCurrent() instanceof ResultScreen);
        ResultScreen screen = (ResultScreen) Display.getDisplay(midlet).getCurrent();
        ((TextField) screen.get(1)).setString(name);
        screen.commandAction(null, screen);
        Phone.await(() -> Display.getDisplay(midlet).getCurrent() == midlet.gameScreen);
    }

    @Test
    public void aScoreTakesItsRankAndComesBackFromTheRecordStore() throws Exception {
        Phone.midlet();
        BofP_N40.loadSettings("Ann@50/Bob*40~Cy^30(Di)20!Ed#10%");
        // The name carries separator characters, and Zoe in the expected table shows they are
        // dropped.
        enter(35, -7, "Z@o(e");
        String[] names = {"Ann", "Bob", "Zoe", "Cy", "Di"};
        int[] scores = {50, 40, 35, 30, 20};
        assertArrayEquals(names, BofP_N40.playerNames);
        assertArrayEquals(scores, BofP_N40.topScores);

        // Zeroing the table first proves the reload below comes from the record store, not memory.
        BofP_N40.loadSettings("A@0/B*0~C^0(D)0!E#0%");
        ResultScreen.loadSavedSettings();
        BofP_N40.loadSettings(ResultScreen.savedSettings);
        assertArrayEquals(names, BofP_N40.playerNames);
        assertArrayEquals(scores, BofP_N40.topScores);
    }

    @Test
    public void aScoreBelowTheFiveLeavesTheTable() throws Exception {
        Phone.midlet();
        BofP_N40.loadSettings("Ann@50/Bob*40~Cy^30(Di)20!Ed#10%");
        // Ten only ties Ed's fifth place, and the table stays unchanged, so a tie doesn't
        // displace.
        enter(10, -7, "Low");
        assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, BofP_N40.playerNames);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, BofP_N40.topScores);
    }

    @Test
    public void yesSendsTheScoreAndTheGlobalScorecardListsIt() throws Exception {
        Phone.midlet();
        HttpServer server = ScoreServer.start(Phone.port);
        try {
            // Key -7 doesn't send, so this entry must be missing from the expected list.
            enter(20, -7, "Not sent");
            enter(70, -6, "Ann Lee");
            enter(60, -6, "Bo");
            String text = "";
            // Polls up to 50 times, since the sent scores may not be listed yet.
            for (int i = 0; i < 50 && !text.equals("Ann Lee 70\nBo 60\n"); i++) {
                GameCanvas.screenState = GameCanvas.STATE_GLOBALSCORES;
                Phone.key(-6);
                text = Phone.formText();
            }
            assertTrue(text, text.equals("Ann Lee 70\nBo 60\n"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theGlobalScorecardSaysWhenNoServerAnswers() throws Exception {
        Phone.menu();
        GameCanvas.screenState = GameCanvas.STATE_GLOBALSCORES;
        Phone.key(-6);
        assertTrue(Phone.formText().startsWith("Can't reach"));
    }
}
