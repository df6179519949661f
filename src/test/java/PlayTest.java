/*
 * Play tests on the running game. Phone.play starts a game and returns its GameLoop, Phone.place
 * clears the board and stages one wolf, and keys are pressed through the canvas. The tests cover
 * scoring, losing lives, game over, level change and pause. rulesOfTheLoop calls GameLoop directly
 * and runs fresh loops on threads of their own to check movement limits, firing cooldown and drop
 * timing. BofP_N40 and GameLoop statics carry over between steps, so level is restored at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void aGameStartedFromTheMenuDropsWolves() throws Exception {
        GameLoop loop = Phone.play();
        Phone.await(() -> loop.wolves[0] != null);
    }

    @Test
    public void aMatchingHitScoresTenAndAWrongColourOnlyUsesTheBullet() throws Exception {
        GameLoop loop = Phone.play();
        // The pig stands at x 50, so its shots rise through column 3.
        Wolf wolf = Phone.place(loop, 0, 3, 40);
        // KEY_NUM1 selects colour 0, matching the red wolf, and KEY_NUM5 fires.
        Phone.key(Canvas.KEY_NUM1);
        Phone.key(Canvas.KEY_NUM5);
        Phone.await(() -> wolf.done);
        assertEquals(10, BofP_N40.score);

        // The green wolf sits below the red one in the same column, and red is still selected, so
        // the bullet reaches green first. The asserts show that a wrong-colour hit uses up the
        // bullet without killing, and the bullet does not go on to the red wolf.
        Wolf green = Phone.place(loop, 1, 3, 60);
        Wolf red = new Wolf(6);
        red.column = 3;
        red.color = 0;
        red.y = 20;
        loop.wolves[1] = red;
        // fireBullet refuses a shot until cooldown is ready, as rulesOfTheLoop shows, so the key
        // press waits for it.
        Phone.await(() -> loop.cooldown >= 5);
        Phone.key(Canvas.KEY_NUM5);
        Phone.await(() -> loop.bullets[0] == null);
        assertFalse(green.done || red.done);
        assertEquals(10, BofP_N40.score);
    }

    @Test
    public void aWolfAtTheBottomCostsALifeAndFirePlaysOn() throws Exception {
        GameLoop loop = Phone.play();
        // A wolf placed at y 100 soon reaches the bottom, which sets roundOver and takes one life.
        Phone.place(loop, 0, 0, 100);
        Phone.await(() -> loop.roundOver);
        assertEquals(2, GameLoop.lives);
        // FIRE during roundOver clears it and wakes the loop. A fresh wolf then moving down shows
        // the loop runs again.
        Phone.key(Phone.fire());
        Wolf wolf = Phone.place(loop, 0, 0, 40);
        Phone.await(() -> wolf.y > 40);
        assertFalse(loop.roundOver);
    }

    @Test
    public void theLastLifeLostOpensTheSubmitScreen() throws Exception {
        GameLoop loop = Phone.play();
        // With one life left, the next escape ends the game, and drawGame moves the canvas to
        // STATE_SUBMIT.
        GameLoop.lives = 1;
        Phone.place(loop, 0, 0, 100);
        Phone.await(() -> GameCanvas.screenState == GameCanvas.STATE_SUBMIT);
        assertTrue(BofP_N40.gameOver);
    }

    @Test
    public void tenMatchingHitsClearLevelOneAndStartLevelTwo() throws Exception {
        GameLoop loop = Phone.play();
        // KEY_NUM2 selects colour 1 (green) to match the wolves placed below. Each place clears
        // the board, so every shot has one target.
        Phone.key(Canvas.KEY_NUM2);
        for (int i = 0; i < 10; i++) {
            Wolf wolf = Phone.place(loop, 1, 3, 50);
            Phone.await(() -> loop.cooldown >= 5);
            Phone.key(Canvas.KEY_NUM5);
            Phone.await(() -> wolf.done);
        }
        // The level goes from 0 to 1 through the intro state, and a new loop replaces the old one.
        Phone.await(() -> GameCanvas.screenState == GameCanvas.STATE_STARTGAME);
        assertEquals(1, BofP_N40.level);
        Phone.await(() -> GameCanvas.screenState == GameCanvas.STATE_GAME);
        assertNotSame(loop, Renderer.instance.loop);
    }

    @Test
    public void pauseStopsTheBoardAndContinueResumesIt() throws Exception {
        GameLoop loop = Phone.play();
        Wolf wolf = Phone.place(loop, 0, 0, 20);
        // After key code -6 pauses the game, the wolf's y must not change over 300 ms.
        Phone.key(-6);
        assertEquals(GameCanvas.STATE_PAUSE, GameCanvas.screenState);
        Thread.sleep(300);
        int y = wolf.y;
        Thread.sleep(300);
        assertEquals(y, wolf.y);
        // DOWN then FIRE picks the pause menu's second item, which resumes play.
        Phone.key(Phone.code(Canvas.DOWN));
        Phone.key(Phone.fire());
        assertEquals(GameCanvas.STATE_GAME, GameCanvas.screenState);
        Phone.await(() -> wolf.y > y);
    }

    @Test
    public void rulesOfTheLoop() throws Exception {
        Phone.menu();
        GameLoop loop = new GameLoop();
        // movePlayer drops a step that would leave 0 to 118.
        loop.playerX = 115;
        // 115 + 5 = 120 is past 118, so the step is dropped. 0 - 5 = -5 is dropped too, while 0 +
        // 5 = 5 is kept.
        loop.movePlayer(5);
        assertEquals(115, loop.playerX);
        loop.playerX = 0;
        loop.movePlayer(-5);
        assertEquals(0, loop.playerX);
        loop.movePlayer(5);
        assertEquals(5, loop.playerX);

        // fireBullet fires from x + 9 and then waits for the cooldown.
        loop.cooldown = 5;
        // With playerX at 5, the bullet starts at 5 + 9 = 14. The immediate second shot is refused
        // and leaves slot 1 empty.
        assertTrue(loop.fireBullet(2));
        assertEquals(14, loop.bullets[0].x);
        assertEquals(2, loop.bullets[0].color);
        assertFalse(loop.fireBullet(2));
        assertEquals(null, loop.bullets[1]);

        // Wolves drop level / 3 + 1 at a time, 30 - 9 * (level % 3) updates apart: when the second
        // drop comes, the first has moved 3 px an update from y 10.
        BofP_N40.gameOver = false;
        // Each row holds level, wolves per drop and updates between drops. Level 1 gives 1 / 3 + 1
        // = 1 and 30 - 9 * 1 = 21. Level 5 gives 5 / 3 + 1 = 2 and 30 - 9 * 2 = 12.
        int[][] levels = {{1, 1, 21}, {5, 2, 12}};
        for (int i = 0; i < levels.length; i++) {
            BofP_N40.level = levels[i][0];
            GameLoop run = new GameLoop();
            new Thread(run).start();
            int[] drop = new int[1];
            // Counting holds the loop's monitor, the same one drawGame and press lock, so the
            // array is read between updates.
            Phone.await(() -> {
                synchronized (run) {
                    drop[0] = count(run);
                    return drop[0] > 0;
                }
            });
            assertEquals(levels[i][1], drop[0]);
            int[] firstY = new int[1];
            Phone.await(() -> {
                synchronized (run) {
                    firstY[0] = run.wolves[0].y;
                    return count(run) > drop[0];
                }
            });
            assertEquals(2 * levels[i][1], count(run));
            // Expected y of the first wolf when the second drop lands: 13 + 3 * 22 = 79 at level
            // 1, and 13 + 3 * 13 = 52 at level 5.
            assertEquals(13 + 3 * (levels[i][2] + 1), firstY[0]);
            run.levelCleared = true;
        }
        // Level is put back to 0, since the rows above changed the shared static.
        BofP_N40.level = 0;
    }

    private static int count(GameLoop loop) {
        int count = 0;
        for (int i = 0; i < loop.wolves.length; i++) {
            if (loop.wolves[i] != null) {
                count++;
            }
        }
        return count;
    }
}
