/*
 * Fetches the global score list over HTTP on a thread of its own and shows it as the form's one
 * text item. reset empties the form, puts up a "Loading..." placeholder and starts the thread. run
 * reads the whole response and replaces the placeholder at index 0 with the text, or with an error
 * message if the fetch fails. The Back command returns to the game canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * The global scorecard, fetched from the score server that the Score-URL property names: a
 * "name score" line an entry, best first.
 */
public final class GlobalScoresScreen extends Form implements CommandListener, Runnable {

    private BofP_N40 midlet;

    public GlobalScoresScreen(BofP_N40 midlet) {
        super("Global Scorecard");
        this.midlet = midlet;
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public void reset() {
        deleteAll();
        append("Loading...");
        // The connection's blocking reads happen on this thread, not on the thread that called
        // reset.
        new Thread(this).start();
    }

    public void run() {
        String url = midlet.getAppProperty("Score-URL");
        String text;
        HttpConnection connection = null;
        try {
            // A missing property is raised as an IOException, so it reaches the same catch and
            // message as a network failure, with this reason in brackets.
            if (url == null) {
                throw new IOException("no Score-URL is set");
            }
            connection = (HttpConnection) Connector.open(url);
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int b;
            // Bytes are buffered until read returns -1 at end of stream, and only then decoded, so
            // a multi-byte UTF-8 character is never split.
            while ((b = in.read()) != -1) {
                data.write(b);
            }
            in.close();
            text = new String(data.toByteArray(), "UTF-8");
            if (text.length() == 0) {
                text = "No scores yet.";
            }
        } catch (IOException e) {
            text = "Can't reach the\nscore server\n(" + e.getMessage() + ").";
        } finally {
            // The connection is closed whether the read succeeded or failed. A failure to close is
            // ignored because text is already set.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        set(0, new StringItem(null, text));
    }

    // Back: to the menu.
    public void commandAction(Command command, Displayable displayable) {
        BofP_N40.resetScreen();
        Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
    }
}
