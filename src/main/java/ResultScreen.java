/*
 * Game-over form with the score and an 8-character name field. show records the score and whether
 * it should be sent, and clears the name. On OK, commandAction strips separator characters from
 * the name and inserts the entry into BofP_N40's five-place names and scores arrays if it ranks.
 * It then writes the table as one delimited string to record 1 of the "BofP_N40" record store, and
 * may start a thread that sends name and score to Score-URL as a GET query. loadSavedSettings
 * reads that record back into savedSettings.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Shown after a game: asks for the player's name, enters the score in the saved top-five table
 * and, when asked to, sends it to the global score server.
 */
public final class ResultScreen extends Form implements CommandListener, Runnable {

    // The top-five table in the form that BofP_N40.loadSettings reads; this default stands until
    // loadSavedSettings finds a saved one.
    public static String savedSettings = "A@0/B*0~C^0(D)0!E#0%";
    /**
     * The ten separators of the saved table, two per entry. They are removed from typed names, so
     * a name cannot be mistaken for a separator when the string is read back.
     */
    private static final String DELIMITERS = "@/*~^()!#%";
    private BofP_N40 midlet;
    private StringItem scoreItem = new StringItem("Score: ", "");
    private TextField nameField = new TextField("Your name", "", 8, TextField.ANY);
    private boolean submit;
    private int score;
    private String request;

    public ResultScreen(BofP_N40 midlet) {
        super("Game Over");
        this.midlet = midlet;
        append(scoreItem);
        append(nameField);
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    // Reads the saved table into savedSettings.
    public static void loadSavedSettings() {
        try {
            // Passing true creates the store if it is absent. The first record added to a store
            // gets ID 1, which is the ID read here.
            RecordStore store = RecordStore.openRecordStore("BofP_N40", true);
            // On an empty store, savedSettings keeps its default. Any failure is printed and also
            // leaves the default in place.
            if (store.getNumRecords() > 0) {
                savedSettings = new String(store.getRecord(1), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(boolean submit, int score) {
        this.submit = submit;
        this.score = score;
        scoreItem.setText("" + score);
        nameField.setString("");
    }

    // OK: the name and score enter the table, which is saved; then back to the menu.
    public void commandAction(Command command, Displayable displayable) {
        String typed = nameField.getString();
        StringBuffer name = new StringBuffer();
        for (int i = 0; i < typed.length(); i++) {
            if (DELIMITERS.indexOf(typed.charAt(i)) < 0) {
                name.append(typed.charAt(i));
            }
        }
        String[] names = BofP_N40.playerNames;
        int[] scores = BofP_N40.topScores;
        // rank starts past the last place and moves up while the score beats the entry above it.
        // Example: scores 90, 50, 30, 0, 0 and a score of 40 give rank 2. The comparison is
        // strict, so a tie goes below the existing entry. A score that does not beat the fifth
        // leaves rank at 5, and nothing is saved.
        int rank = 5;
        while (rank > 0 && score > scores[rank - 1]) {
            rank--;
        }
        if (rank < 5) {
            // Entries from rank downward shift one place, and the old fifth entry drops off.
            for (int i = 4; i > rank; i--) {
                names[i] = names[i - 1];
                scores[i] = scores[i - 1];
            }
            names[rank] = name.toString();
            scores[rank] = score;
            // Each pair uses its own two separators in the order of DELIMITERS, e.g. the default
            // gives "A@0/B*0~C^0(D)0!E#0%".
            BofP_N40.settingsTemp = names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~"
                    + names[2] + "^" + scores[2] + "(" + names[3] + ")" + scores[3] + "!"
                    + names[4] + "#" + scores[4] + "%";
            try {
                RecordStore store = RecordStore.openRecordStore("BofP_N40", true);
                byte[] data = BofP_N40.settingsTemp.getBytes("UTF-8");
                // The single record 1 is overwritten once it exists. Otherwise it is added.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String url = midlet.getAppProperty("Score-URL");
        // Sending does not depend on whether the score made the table, only on the submit flag and
        // the property being set.
        if (submit && url != null) {
            try {
                // The query is built here, before the thread starts, so run finds it in request.
                // encode can throw only on the UTF-8 conversion.
                request = url + "?name=" + encode(name.toString()) + "&score=" + score;
                new Thread(this).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BofP_N40.resetScreen();
        Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
    }

    // Sends the score to the global score server.
    public void run() {
        HttpConnection connection = null;
        try {
            // getResponseCode makes the connection send the request and wait for the status line.
            // The body is not read.
            connection = (HttpConnection) Connector.open(request);
            System.out.println("Score server answered " + connection.getResponseCode());
        } catch (IOException e) {
            System.out.println("Can't reach the score server: " + e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Percent-encodes the text's UTF-8 bytes, all but letters and digits, for a query string.
    private static String encode(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, so c >> 4 and c & 15 each pick one hex
            // digit. Example: a space becomes "%20", and "é" (bytes C3 A9) becomes "%C3%A9".
            char c = (char) (bytes[i] & 0xff);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                encoded.append(c);
            } else {
                encoded.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return encoded.toString();
    }
}
