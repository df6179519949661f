/*
 * Acts as the MIDlet entry point and holds the game's shared static state: game-over and pause
 * flags, level, score and a five-entry top-score table that other classes read and write directly.
 * Construction loads ResultScreen's saved settings string and parses it into the table, and
 * startApp shows the single GameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BofP_N40 extends MIDlet {
    /**
     * A field initializer, so the canvas and its timer exist before the constructor body loads
     * saved scores.
     */
    public GameCanvas gameScreen = new GameCanvas(this);
    public static boolean gameOver;
    public static boolean paused;
    public static int level;
    public static int score;
    public static String gameTitle;
    public static String version;
    public static String[] playerNames = {
        "A", "B", "C", "D", "E"
    };
    public static int[] topScores = {
        0, 0, 0, 0, 0,
    };

    public BofP_N40() {

        // Must come first, because the next line parses the savedSettings it loads.
        ResultScreen.loadSavedSettings();
        loadSettings(ResultScreen.savedSettings);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // A conditional request returns without doing anything.
        if (unconditional) {
            notifyDestroyed();
        }
    }

    public static void resetScreen() {
        GameCanvas.screenState = GameCanvas.STATE_MENU;
    }
    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(gameScreen);
    }
    public static String settingsTemp;

    // Parses the five top-score entries, each a name followed by its score, separated by @ / * ~ ^ ( ) ! # %
    static void loadSettings(String input) {
        System.out.println("temp " + input);
        // Each field is the text between adjacent markers found by indexOf. For example,
        // "A@30/B*..." gives playerNames[0] "A" and topScores[0] 30. A missing marker or a
        // non-numeric score throws and is caught below, which keeps entries parsed before it.
        try {
            playerNames[0] = input.substring(0, input.indexOf('@'));
            topScores[0] = Integer.parseInt(input.substring(input.indexOf('@') + 1, input.indexOf('/')));
            playerNames[1] = input.substring(input.indexOf('/') + 1, input.indexOf('*'));
            topScores[1] = Integer.parseInt(input.substring(input.indexOf('*') + 1, input.indexOf('~')));
            playerNames[2] = input.substring(input.indexOf('~') + 1, input.indexOf('^'));
            topScores[2] = Integer.parseInt(input.substring(input.indexOf('^') + 1, input.indexOf('(')));
            playerNames[3] = input.substring(input.indexOf('(') + 1, input.indexOf(')'));
            topScores[3] = Integer.parseInt(input.substring(input.indexOf(')') + 1, input.indexOf('!')));
            playerNames[4] = input.substring(input.indexOf('!') + 1, input.indexOf('#'));
            topScores[4] = Integer.parseInt(input.substring(input.indexOf('#') + 1, input.indexOf('%')));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }
}
