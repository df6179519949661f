import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menus, the text pages and the board, and turns the keys pressed in play into the game
 * loop's moves. All drawing assumes a 128 by 128 screen.
 */
public final class Renderer {

    public static Renderer instance;
    // The uniform and bullet colours 0 to 2: red, green and blue.
    public static final int[] COLORS = {
        0xff2020, 0x20e020, 0x4080ff
    };
    private static final int BACKGROUND = 0x103058;
    private static final int LINE_HEIGHT = 12;
    public int color = 0xffcc00;
    public int textColor = 0xffffff;
    public boolean showTitle = true;
    public Image logoImage;
    public GameLoop loop;
    private Image[] numberImages = new Image[10];
    private String title = "";
    private String text = "";
    private int maxLines;
    private int move;
    private int selected;

    public Renderer() {
        instance = this;
        try {
            logoImage = Image.createImage("/graphics/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // There is no digit art: each digit is drawn once into an image of its own, on the black of
        // the game's side panel.
        for (int i = 0; i < 10; i++) {
            numberImages[i] = Image.createImage(6, 12);
            Graphics graphics = numberImages[i].getGraphics();
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 6, 12);
            TextRenderer.draw(graphics, "" + i, 3, 0, textColor);
        }
    }

    public void drawBackground(Graphics graphics) {
        graphics.setColor(BACKGROUND);
        graphics.fillRect(0, 0, 128, 128);
    }

    public void drawFrame(Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(color);
        graphics.drawRect(0, 0, 127, 127);
    }

    // The items one under another, the selected one on a bar of the menu colour.
    public void drawMenu(Graphics graphics, String[] items, int selectedIndex) {
        int top = 64 - items.length * 7;
        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
                graphics.setColor(color);
                graphics.fillRect(4, top + i * 14, 120, 14);
            }
            TextRenderer.draw(graphics, items[i], 64, top + i * 14, i == selectedIndex ? BACKGROUND : textColor);
        }
    }

    // Sets the page that drawPanel draws: a title (none when empty) and the text, of which at most
    // maxLines lines are kept.
    public void setText(String title, String text, int maxLines) {
        this.title = title;
        this.text = text;
        this.maxLines = maxLines;
    }

    /**
     * Draws the page set by setText, its title in titleColor at top and its text in foreground
     * under the title row, wrapped into lines no wider than the screen less margin, and at most
     * rows of them.
     */
    public void drawPanel(Graphics graphics, int top, int rows, int margin, int foreground, int titleColor) {
        if (title.length() > 0) {
            TextRenderer.draw(graphics, title, 64, top, titleColor);
        }
        int y = top + 14;
        int limit = Math.min(rows, maxLines);
        int count = 0;
        String line = "";
        int start = 0;
        while (start <= text.length() && count < limit) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (word.length() == 0) {
                continue;
            }
            if (line.length() == 0) {
                line = word;
            } else if (TextRenderer.FONT.stringWidth(line + " " + word) > 128 - margin) {
                TextRenderer.draw(graphics, line, 64, y + count * LINE_HEIGHT, foreground);
                count++;
                line = word;
            } else {
                line = line + " " + word;
            }
        }
        if (line.length() > 0 && count < limit) {
            TextRenderer.draw(graphics, line, 64, y + count * LINE_HEIGHT, foreground);
        }
    }

    // Clears BofP_N40.paused, so that a game started or continued runs.
    public void prepare() {
        BofP_N40.paused = false;
    }

    // Readies the renderer for a game or level: no key held, the first colour selected.
    public void reset() {
        move = 0;
        selected = 0;
    }

    // A new loop for the game or level, with the pig in the middle of the board.
    public void initGame() {
        loop = new GameLoop();
        loop.playerX = 50;
    }

    // Darkens while GameCanvas.introTimer counts down to the level's start.
    public void drawFade(Graphics graphics) {
        int shade = GameCanvas.introTimer * 6;
        graphics.setColor(shade, shade, shade);
        graphics.fillRect(0, 0, 128, 128);
        TextRenderer.draw(graphics, "Level " + (BofP_N40.level + 1), 64, 57, color);
    }

    public void drawGame(Graphics graphics) {
        if (BofP_N40.gameOver) {
            // The loop thread waits after the last life; woken, it sees gameOver and ends.
            loop.wake();
            GameCanvas.screenState = GameCanvas.STATE_SUBMIT;
            return;
        }
        if (loop.levelCleared) {
            // Level 8 never clears, so the level stops there.
            BofP_N40.level++;
            GameCanvas.introTimer = 38;
            GameCanvas.screenState = GameCanvas.STATE_STARTGAME;
            return;
        }
        loop.movePlayer(move);
        drawBackground(graphics);
        synchronized (loop) {
            for (int i = 0; i < loop.wolves.length; i++) {
                Wolf wolf = loop.wolves[i];
                if (wolf == null) {
                    continue;
                }
                int x = 1 + 17 * wolf.column;
                if (wolf.done) {
                    // A hit wolf shows a shrinking burst for its phase count, then frees its slot.
                    graphics.setColor(0xffffff);
                    graphics.drawArc(x + 8 - wolf.phase * 2, wolf.y + 8 - wolf.phase * 2, wolf.phase * 4, wolf.phase * 4, 0, 360);
                    if (--wolf.phase == 0) {
                        loop.wolves[i] = null;
                    }
                } else {
                    graphics.setColor(0x909090);
                    graphics.fillTriangle(x + 3, wolf.y + 6, x + 5, wolf.y, x + 7, wolf.y + 6);
                    graphics.fillTriangle(x + 9, wolf.y + 6, x + 11, wolf.y, x + 13, wolf.y + 6);
                    graphics.fillRect(x + 3, wolf.y + 4, 11, 5);
                    graphics.setColor(COLORS[wolf.color]);
                    graphics.fillRect(x + 1, wolf.y + 9, 15, 8);
                }
            }
            for (int i = 0; i < loop.bullets.length; i++) {
                if (loop.bullets[i] != null) {
                    graphics.setColor(COLORS[loop.bullets[i].color]);
                    graphics.fillRect(loop.bullets[i].x - 1, loop.bullets[i].y, 3, 5);
                }
            }
        }
        graphics.setColor(0xffa0b8);
        graphics.fillRect(loop.playerX, 116, 10, 10);
        graphics.setColor(0xd06080);
        graphics.fillRect(loop.playerX + 3, 120, 4, 3);

        // The panel right of the six wolf columns: score, level, lives and the three colours.
        graphics.setColor(0x000000);
        graphics.fillRect(104, 0, 24, 112);
        TextRenderer.draw(graphics, "Pts", 116, 0, color);
        GameCanvas.drawNumber(graphics, numberImages, 126, 12, 0, BofP_N40.score);
        TextRenderer.draw(graphics, "Lvl", 116, 28, color);
        GameCanvas.drawNumber(graphics, numberImages, 126, 40, 0, BofP_N40.level + 1);
        TextRenderer.draw(graphics, "Life", 116, 56, color);
        GameCanvas.drawNumber(graphics, numberImages, 126, 68, 0, GameLoop.lives);
        for (int i = 0; i < 3; i++) {
            graphics.setColor(COLORS[i]);
            graphics.fillRect(106 + i * 7, 92, 6, 6);
        }
        graphics.setColor(0xffffff);
        graphics.drawRect(105 + selected * 7, 91, 7, 7);

        if (loop.roundOver) {
            graphics.setColor(0x000000);
            graphics.fillRect(4, 38, 96, 44);
            TextRenderer.draw(graphics, "A wolf got by!", 52, 40, textColor);
            TextRenderer.draw(graphics, "Lives left: " + GameLoop.lives, 52, 54, textColor);
            TextRenderer.draw(graphics, "FIRE: play on", 52, 68, color);
        }
    }

    // Keys in play: GameCanvas passes LEFT, RIGHT and FIRE as game actions, other keys by code.
    public void press(int key) {
        if (key == Canvas.LEFT || key == Canvas.KEY_NUM4) {
            move = -5;
        } else if (key == Canvas.RIGHT || key == Canvas.KEY_NUM6) {
            move = 5;
        } else if (key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
            if (loop.roundOver) {
                loop.roundOver = false;
                loop.wake();
            } else {
                synchronized (loop) {
                    loop.fireBullet(selected);
                }
            }
        } else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM3) {
            selected = key - Canvas.KEY_NUM1;
        } else if (key == -6 || key == -7) {
            BofP_N40.paused = true;
            GameCanvas.screenState = GameCanvas.STATE_PAUSE;
        }
    }

    public void release() {
        move = 0;
    }
}
