/*
 * Runs every screen of the game on one full-screen canvas, as a state machine on the static
 * screenState. A timer runs a RepaintTask every 80 ms. paint both draws the current state and
 * advances the timed ones: loading counts introTimer down to the intro, and the start-game fade
 * counts it down before launching the renderer's loop on a new thread. keyPressed moves menu
 * cursors, pages text and switches states, but during play it forwards keys to the renderer. Score
 * submission and the global scorecard hand the display to separate screens.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends FullCanvas {

    private Renderer renderer;
    private GlobalScoresScreen globalScoresScreen;
    private ResultScreen resultScreen;
    private BofP_N40 midlet;
    /**
     * Counted down once per paint in the loading and start-game states: 20 for the loading bar, 38
     * for the fade.
     */
    static int introTimer;
    public static int screenState;
    public static final int STATE_LOADING = 8;
    public static final int STATE_INTRO = 7;
    public static final int STATE_STORY = 3;
    public static final int STATE_ABOUT = 105;
    public static final int STATE_SUBMIT = 9;
    public static final int STATE_GLOBALSCORES = 104;
    public static final int STATE_TOPSCORES = 103;
    public static final int STATE_INSTRUCTIONS = 101;
    public static final int STATE_MENU = 0;
    public static final int STATE_PAUSE = 12;
    public static final int STATE_GAME = 11;
    public static final int STATE_STARTGAME = 5;
    private String[] pauseItems = {
        "Save Game And Exit", "Continue", "New Game", "Exit Game"
    };
    private String[] mainItems = {
        "Start Game", "Instructions", "Top Score", "Global Scorecard", "About Examplesoft", "Exit"
    };
    private int mainIndex;
    private int pauseIndex;
    private Timer timer;
    private Image loadingImage;
    private Image introImage;
    /**
     * Page index shared by the instructions, story and about screens; it stays 0 or 1 and is reset
     * to 0 when FIRE leaves them.
     */
    private int selection;

    public GameCanvas(BofP_N40 midlet) {
        this.midlet = midlet;
        timer = new Timer();
        // The first run comes after 80 ms, then one every 80 ms.
        timer.schedule(new RepaintTask(this), 80, 80);
        introTimer = 20;
        resultScreen = new ResultScreen(this.midlet);
        globalScoresScreen = new GlobalScoresScreen(this.midlet);
        renderer = new Renderer();
        try {
            // If either image fails, the exception is printed and the field stays null;
            // drawLoading and drawIntro skip a null image.
            loadingImage = Image.createImage("/graphics/loading.png");
            introImage = Image.createImage("/graphics/intro.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With introTimer at 20, the first twenty loading paints fill the bar before the intro
        // appears.
        screenState = STATE_LOADING;
    }

    public final void keyReleased(int keyCode) {
        // Every release, in any state, goes to the renderer.
        renderer.release();
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // During play no menu handling runs: LEFT, RIGHT and FIRE are passed as game actions and
        // any other key as its raw key code.
        if(screenState==STATE_GAME)
        {
            if(action==LEFT||action==RIGHT||action==FIRE)
            renderer.press(action);
            else renderer.press(keyCode);
            return;
        }
        // Outside play, keys with one of these five game actions go to the first switch and all
        // others to the second, which compares raw key codes; a state handled in only one switch
        // ignores the other kind.
        if (action == DOWN || action == UP
                || action == LEFT || action == RIGHT
                || action == FIRE) {
            switch (screenState) {
                case STATE_MENU:
                    if (action == DOWN) {
                        // Down wraps from last to first: with six items, index 5 becomes 0. Up
                        // below wraps 0 to 5.
                        mainIndex = (++mainIndex) % mainItems.length;
                    } else if (action == UP) {
                        if (mainIndex > 0) {
                            mainIndex--;
                        } else {
                            mainIndex = mainItems.length - 1;
                        }
                    } else if (action == FIRE) {
                        handleMainMenu();
                    }
                    break;
                case STATE_PAUSE:
                    if (action == DOWN) {
                        // Same wrapping over four items: 3 goes to 0, and 0 goes up to 3.
                        pauseIndex = (++pauseIndex) % pauseItems.length;
                    } else if (action == UP) {
                        if (pauseIndex > 0) {
                            pauseIndex--;
                        } else {
                            pauseIndex = pauseItems.length - 1;
                        }
                    } else if (action == FIRE) {
                        handlePauseMenu();
                    }
                    break;
                case STATE_INTRO:
                    if (action == FIRE) {
                        screenState = STATE_MENU;
                        // The intro image is released once left, since it is never shown again.
                        introImage = null;
                        return;
                    }
                    break;

                // selection pages between 0 and 1 for the two text pages, and FIRE resets it so
                // the next paged screen opens on page one.
                case STATE_INSTRUCTIONS:
                    if (action == UP && selection > 0) {
                        selection -= 1;
                    }
                    if (action == DOWN && selection < 1) {
                        selection += 1;
                    }
                    if (action == FIRE) {
                        screenState = STATE_MENU;
                        selection = 0;
                    }
                    break;
                case STATE_STORY:
                    if (action == UP) {
                        if (selection > 0) {
                            selection -= 1;
                        }
                    } else if (action == DOWN) {
                        if (selection < 1) {
                            selection += 1;
                        }
                    }
                    if (action == FIRE) {
                        // startNewGame already sets STATE_STARTGAME and introTimer 38, so the fade
                        // runs before play.
                        startNewGame();
                        screenState = STATE_STARTGAME;
                        selection = 0;
                    }
                    break;
                case STATE_ABOUT:
                     if (action == UP) {
                        if (selection > 0) {
                            selection -= 1;
                        }
                    } else if (action == DOWN) {
                        if (selection < 1) {
                            selection += 1;
                        }
                    }
                    if (action == FIRE) {
                        screenState = STATE_MENU;
                        selection = 0;
                    }
                    break;
                case STATE_TOPSCORES:
                    if (action == FIRE) {
                        screenState = STATE_MENU;
                    }
                    break;
            }
        } else {
            switch (screenState) {
                case STATE_SUBMIT:
                    // -7 calls show(false) and -6 show(true) with the current score, then makes
                    // the result screen current; screenState itself is left at STATE_SUBMIT.
                    if (keyCode == -7) {
                        resultScreen.show(false, BofP_N40.score);
                        Display.getDisplay(midlet).setCurrent(resultScreen);
                    }
                    if (keyCode == -6) {
                        resultScreen.show(true, BofP_N40.score);
                        Display.getDisplay(midlet).setCurrent(resultScreen);
                    }
                    break;
                case STATE_GLOBALSCORES:
                    if (keyCode == -7) {
                        screenState = STATE_MENU;
                    }
                    if (keyCode == -6) {
                        // The scores screen is made current and then reset; -7 instead returns to
                        // the menu on this canvas.
                        Display.getDisplay(midlet).setCurrent(globalScoresScreen);
                        globalScoresScreen.reset();
                    }
                    break;
            }
        }
    }

    public final void paint(Graphics graphics) {
        // All drawing is laid out for a 128 by 128 area, and the clip limits it to that square.
        graphics.setClip(0, 0, 128, 128);
        switch (screenState) {
            case STATE_MENU:
            case STATE_PAUSE:
                renderer.drawBackground(graphics);
                drawMenu(graphics, screenState);
                break;
            case STATE_INSTRUCTIONS:
                drawInstructions(graphics);
                break;
            case STATE_STORY:
                renderer.drawBackground(graphics);
                drawStory(graphics);
                break;
            case STATE_TOPSCORES:
                drawTopScores(graphics);
                break;
            // Each paint draws the fade and decrements introTimer. At 0 the renderer is reset and
            // initialised and its loop started on a new thread, and the state switches to
            // STATE_GAME so the thread starts once per entry: from 38, that is 38 fade paints,
            // then the launch.
            case STATE_STARTGAME:
                renderer.drawFade(graphics);
                if (introTimer != 0) {
                    introTimer--;
                } else {
                    renderer.reset();
                    renderer.initGame();
                    new Thread(renderer.loop).start();
                    screenState = STATE_GAME;
                }
                break;
            case STATE_LOADING:
                // The decrement comes before drawLoading, so the bar drawn already counts this
                // tick, and drawLoading switches to the intro at 0.
                introTimer--;
                drawLoading(graphics);
                break;
            case STATE_INTRO:
                drawIntro(graphics);
                break;
            case STATE_GAME:
                renderer.drawGame(graphics);
                break;
            case STATE_SUBMIT:
                drawSubmitScreen(graphics);
                break;
            case STATE_GLOBALSCORES:
                drawGlobalScores(graphics);
                break;
            case STATE_ABOUT:
                drawAbout(graphics);
                break;
        }
    }

    /**
     * Cases follow the order of mainItems and must change with that array.
     */
    private void handleMainMenu() {
        switch (mainIndex) {
            case 0:
                screenState = STATE_STORY;
                break;
            case 1:
                screenState = STATE_INSTRUCTIONS;
                renderer.prepare();
                break;
            case 2:
                screenState = STATE_TOPSCORES;
                break;
            case 3:
                screenState = STATE_GLOBALSCORES;
                break;
            case 4:
                screenState = STATE_ABOUT;
                break;
            case 5:
                try {
                    // destroyApp(true) calls notifyDestroyed; its declared exception is only
                    // printed here.
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void handlePauseMenu() {
        switch (pauseIndex) {
            case 0:
                // gameOver is set before wake, so a loop blocked waiting returns, sees gameOver
                // and ends its run; paused is cleared so it is not left set for the next game.
                BofP_N40.gameOver = true;
                renderer.loop.wake();
                BofP_N40.paused = false;

                screenState = STATE_SUBMIT;
                break;
            case 1:
                screenState = STATE_GAME;
                renderer.prepare();
                break;
            case 2: // New Game
                // Same shutdown as saving, but it leads to the story screen, whose FIRE starts a
                // fresh game.
                BofP_N40.gameOver = true;
                renderer.loop.wake();
                BofP_N40.paused = false;

                screenState = STATE_STORY;
                break;
            case 3: // Exit Game
                try {
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }

    private void drawGlobalScores(Graphics graphics) {
        renderer.drawFrame(graphics);
        if (renderer.showTitle) {
            TextRenderer.draw(graphics, "Global Scorecard", 64, 20, renderer.textColor);
        }
        // The shared Renderer.instance panel is reused by every text screen, so its text is set
        // again on each paint before drawPanel.
        Renderer.instance.setText("", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 18);
        Renderer.instance.drawPanel(graphics, 20, 10, 8, renderer.textColor, renderer.color);

        TextRenderer.draw(graphics, "Continue", 35, 116, renderer.color);
        TextRenderer.draw(graphics, "Back", 107, 116, renderer.color);

    }

    private void drawSubmitScreen(Graphics graphics) {
        renderer.drawFrame(graphics);
        if (renderer.showTitle) {
            TextRenderer.draw(graphics, "submit score", 64, 20, renderer.textColor);
        }
        Renderer.instance.setText("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 18);
        Renderer.instance.drawPanel(graphics, 20, 10, 8, renderer.textColor, renderer.color);
        TextRenderer.draw(graphics, "Yes", 20, 116, renderer.color);
        TextRenderer.draw(graphics, "No", 107, 116, renderer.color);
    }
    private void drawAbout(Graphics graphics) {
        renderer.drawFrame(graphics);
        // Anchored by its bottom centre at (64, 123), so the logo sits at the foot of the
        // 128-pixel screen.
        graphics.drawImage(renderer.logoImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);

        if (renderer.showTitle) {
            TextRenderer.draw(graphics, "about examplesoft", 64, 20, renderer.textColor);
        }
        switch (selection) {
            case 0:
                Renderer.instance.setText("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu", 18);
                break;
            case 1:
                Renderer.instance.setText("", "of games @ www.examplesoft.example. What r u waiting for? Get Hooked!", 18);
                break;
        }
        // Shows 1/2 or 2/2 from selection.
        TextRenderer.draw(graphics, (selection + 1)+"/2",64,108, renderer.color);
        Renderer.instance.drawPanel(graphics, 20, 8, 8, renderer.textColor, renderer.color);


    }
    private void drawStory(Graphics graphics) {
        switch (selection) {
            case 0:
                // The story is split at character 124: page 0 shows the first 124 characters and
                // page 1 the rest, so the text must stay longer than 124 characters.
                Renderer.instance.setText("", "The world has come a long way since the times when a wolf could huff and puff and blow a piggy’s house down. Today’s porcine warriors are armed to the teeth and can take the battle to any pack of wolves that their invade territory.".substring(0,124), 18);
                break;
            case 1:
                Renderer.instance.setText("", "The world has come a long way since the times when a wolf could huff and puff and blow a piggy’s house down. Today’s porcine warriors are armed to the teeth and can take the battle to any pack of wolves that their invade territory.".substring(124), 18);
                break;
        }
        graphics.drawImage(renderer.logoImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);
        Renderer.instance.drawPanel(graphics, 20, 15, 8, renderer.color, renderer.color);
        TextRenderer.draw(graphics, "" + (selection + 1) + "/2", 64, 108, renderer.color);
        Renderer.instance.drawPanel(graphics, 20, 8, 8, renderer.textColor, renderer.color);
    }

    private void drawInstructions(Graphics graphics) {
        renderer.drawFrame(graphics);

        graphics.drawImage(renderer.logoImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);
        if (renderer.showTitle) {
            TextRenderer.draw(graphics, "instruction", 64, 20, renderer.textColor);
        }
        switch (selection) {
            case 0:
                Renderer.instance.setText("", "The bay has been invaded by the wolves in coloured uniform. Pick the matching coloured bullets and shoot them with it.  Use ", 18);
                break;
            case 1:
                Renderer.instance.setText("", "1,2,3 to select the correct bullet. 4,6 to move left and right and 5 to fire.", 18);
                break;
        }
        Renderer.instance.drawPanel(graphics, 20, 10, 8, renderer.textColor, renderer.color);
        TextRenderer.draw(graphics, "" + (selection + 1) + "/2", 64, 108, renderer.color);
        Renderer.instance.drawPanel(graphics, 20, 8, 8, renderer.textColor, renderer.color);

    }

    private void drawTopScores(Graphics graphics) {
        // The grid, logo and white colour are drawn after the background so they appear on top of
        // it.
        renderer.drawBackground(graphics);
        graphics.drawImage(renderer.logoImage, 64, 123, Graphics.HCENTER | Graphics.BOTTOM);

        graphics.setColor(0xffffff);
        // Outline and grid for the table, spaced for the 13 px font: a header rule at y 24 and 40,
        // and a divider at x 64 between the name column (x 39) and the score column (x 89).
        graphics.drawRect(14, 8, 100, 100);
        graphics.fillRect(14, 24, 100, 1);
        graphics.fillRect(14, 40, 100, 1);
        graphics.fillRect(64, 24, 1, 84);

        // Rows start at y 43 and are 12 px apart. Both loops read five entries, so playerNames and
        // topScores need at least five.
        for (int i = 0; i < 5; i++) {
            TextRenderer.draw(graphics, BofP_N40.topScores[i] + "", 89, 43 + (i * 12), renderer.color);
        }
        for (int i = 0; i < 5; i++) {
            TextRenderer.draw(graphics, BofP_N40.playerNames[i] + "", 39, 43 + (i * 12), renderer.color);
        }
        TextRenderer.draw(graphics, "Name", 39, 26, renderer.color);
        TextRenderer.draw(graphics, "Score", 89, 26, renderer.color);
        TextRenderer.draw(graphics, "TOP 5", 64, 10, renderer.color);
    }

    private void drawMenu(Graphics graphics, int screenState) {
        // menuItems stays null for any other state; paint calls this only for the menu and pause
        // states.
        String[] menuItems = null;
        int selectedIndex = 0;
        renderer.drawBackground(graphics);
        switch (screenState) {
            case STATE_MENU:
                menuItems = mainItems;
                selectedIndex = mainIndex;
                break;
            case STATE_PAUSE:
                menuItems = pauseItems;
                selectedIndex = pauseIndex;
                break;
        }
        renderer.drawMenu(graphics, menuItems, selectedIndex);
    }

    private void drawLoading(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 128, 128);
        if (loadingImage != null) {
            graphics.drawImage(loadingImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
        }
        graphics.setColor(0, 0, 0);
        graphics.drawRect(13, 117, 101, 9);
        graphics.setColor(255, 0, 0);
        // The bar grows 5 px per tick: introTimer 20 gives width 0, 10 gives 50, and 0 gives 100,
        // filling the 101-wide outline.
        graphics.fillRect(14, 118, 5 * (20 - introTimer), 8);
        // From here the intro stays until FIRE is pressed.
        if (introTimer == 0) {
            screenState = STATE_INTRO;
            loadingImage = null;
        }
    }

    private void drawIntro(Graphics graphics) {
        if (introImage != null) {
            graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws num right-aligned at x, one digit image per decimal place, with spacing pixels between
    // digits.
    public static void drawNumber(Graphics graphics, Image[] numberImages, int x, int y, int spacing, int num) {
        long placeValue = 0;
        // Zero needs its own draw because the loop below stops at once when num is below 1.
        if (num == 0) {
            graphics.drawImage(numberImages[0], x, y, Graphics.TOP | Graphics.RIGHT);
        }
        // Digit i is (num mod 10^(i+1)) / 10^i, drawn i times its image width plus spacing left of
        // x. The loop stops at the first power above num. For num 305, digits 5, 0 and 3 land at
        // offsets 0, 1 and 2, then 1000 > 305 ends it. Ten passes cover any positive int.
        for (int i = 0; i < 10; i++) {
            placeValue = power(10, i);
            if (num < placeValue) {
                break;
            }
            if (i != 0) {
                graphics.drawImage(numberImages[(int) ((num %
                        (placeValue * 10)) / placeValue)],
                        (x - (i) * (numberImages[(int) ((num %
                        (placeValue * 10)) / placeValue)].getWidth() + spacing)), y, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(numberImages[(int) ((num %
                        (placeValue * 10)))],
                        (x - (i) * (numberImages[(int) ((num %
                        (placeValue * 10)) / placeValue)].getWidth() + spacing)), y, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    private static long power(int x, int y) {
        // Repeated multiplication; drawNumber asks for at most 10^9, which still fits an int.
        int p = 1;
        for (int i = 0; i < y; i++) {
            p *= x;
        }
        return p;
    }

    private void startNewGame() {
        // Resets the shared state before the fade: gameOver false so the next loop runs, score and
        // level 0, and three lives in GameLoop's static counter.
        BofP_N40.gameOver = false;
        BofP_N40.score = 0;
        BofP_N40.level = 0;

        GameLoop.lives = 3;
        renderer.prepare();
        screenState = STATE_STARTGAME;
        // 38 fade paints before the game loop starts.
        introTimer = 38;
    }
}
