import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs BofP_N40 in MicroEmulator, in this process, as the emulator starts it, and presses its
 * keys. Its JAD points Score-URL at a free port here, where a test may start the score server.
 */
final class Phone {

    interface Condition {
        boolean holds() throws Exception;
    }

    static int port;
    private static File jad;

    static BofP_N40 midlet() throws Exception {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof BofP_N40)) {
            start();
        }
        return (BofP_N40) MIDletBridge.getCurrentMIDlet();
    }

    // A new start of the MIDlet, which ends the one running.
    static BofP_N40 start() throws Exception {
        if (jad == null) {
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
            jad = File.createTempFile("BofP_N40", ".jad");
            jad.deleteOnExit();
            FileWriter writer = new FileWriter(jad);
            writer.write("MIDlet-1: BofP_N40, , BofP_N40\nScore-URL: http://localhost:" + port + "/scores\n");
            writer.close();
        }
        if (MIDletBridge.getCurrentMIDlet() instanceof BofP_N40) {
            ((BofP_N40) MIDletBridge.getCurrentMIDlet()).destroyApp(true);
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "128",
            "--propertiesjad", jad.getPath(), "BofP_N40"});
        return (BofP_N40) MIDletBridge.getCurrentMIDlet();
    }

    // The main menu on its first item, shown, with no game running.
    static BofP_N40 menu() throws Exception {
        BofP_N40 midlet = midlet();
        await(() -> GameCanvas.screenState != GameCanvas.STATE_LOADING);
        if (Renderer.instance.loop != null && !BofP_N40.gameOver) {
            BofP_N40.gameOver = true;
            Renderer.instance.loop.wake();
            Thread.sleep(200);
        }
        BofP_N40.paused = false;
        Display.getDisplay(midlet).setCurrent(midlet.gameScreen);
        set(midlet.gameScreen, "mainIndex", 0);
        set(midlet.gameScreen, "pauseIndex", 0);
        GameCanvas.screenState = GameCanvas.STATE_MENU;
        return midlet;
    }

    // Starts a game from the menu and waits for its board.
    static GameLoop play() throws Exception {
        menu();
        key(fire());
        key(fire());
        await(() -> GameCanvas.screenState == GameCanvas.STATE_GAME);
        // run() sets cooldown first and then clears the board.
        await(() -> Renderer.instance.loop.cooldown == 5);
        Thread.sleep(50);
        return Renderer.instance.loop;
    }

    // Clears the board and puts one wolf on it.
    static Wolf place(GameLoop loop, int color, int column, int y) {
        Wolf wolf = new Wolf(6);
        wolf.color = color;
        wolf.column = column;
        wolf.y = y;
        synchronized (loop) {
            for (int i = 0; i < loop.wolves.length; i++) {
                loop.wolves[i] = null;
            }
            loop.wolves[0] = wolf;
        }
        return wolf;
    }

    static void key(int code) throws Exception {
        BofP_N40 midlet = midlet();
        midlet.gameScreen.keyPressed(code);
        midlet.gameScreen.keyReleased(code);
    }

    static int code(int action) throws Exception {
        return midlet().gameScreen.getKeyCode(action);
    }

    static int fire() throws Exception {
        return code(Canvas.FIRE);
    }

    // The screen as the canvas paints it now.
    static int[] screen() throws Exception {
        Thread.sleep(200);
        Image image = Image.createImage(128, 128);
        midlet().gameScreen.paint(image.getGraphics());
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        return pixels;
    }

    // The text of the form on show, once it has loaded.
    static String formText() throws Exception {
        Display display = Display.getDisplay(midlet());
        await(() -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        await(() -> !((StringItem) form.get(0)).getText().equals("Loading..."));
        return ((StringItem) form.get(0)).getText();
    }

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    static void set(Object object, String name, int value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(object, value);
    }
}
