/*
 * Runs one level of the falling-wolf game on its own thread, taking a step whenever more than 80
 * ms have passed, until the game ends or the level is cleared. Each step spawns wolves at a
 * level-dependent rate, advances every wolf and resolves bullet hits. A wolf reaching the bottom
 * costs a life, empties the field and parks the thread in wait() until another thread calls
 * wake(). fireBullet and movePlayer are called from outside and act on the same arrays and
 * playerX, while the static lives and random are shared with other classes such as Wolf.
 */
import java.util.Random;

public final class GameLoop implements Runnable {

    private long lastTime;
    private int tick;
    private int dropDelay;
    /**
     * Column of the previous spawn in the current drop, or 6, which lies outside 0 to 5 so the
     * first spawn may use any column.
     */
    private int lastColumn;
    private int wolvesLeft;
    public boolean roundOver;
    public boolean levelCleared;
    public static int lives = 3;
    /**
     * fireBullet needs 5 and resets it to 0, and update adds one per step, so shots are at least
     * five steps apart.
     */
    public int cooldown;
    public int playerX;
    /**
     * Fixed capacity of 8 wolves and 5 bullets; a null slot is free.
     */
    public Wolf[] wolves;
    public Bullet[] bullets;
    public static Random random;

    public GameLoop() {
        random = new Random();
        wolves = new Wolf[8];
        bullets = new Bullet[5];
    }

    public final void run() {
        lastColumn = 6;
        lastTime = System.currentTimeMillis();
        cooldown = 5;
        tick = 0;
        levelCleared = false;
        // Uses level % 3: 30 at level 0, 21 at 1, 12 at 2, and 30 again at 3.
        dropDelay = 30 - (BofP_N40.level % 3) * 9;
        // Kills needed to clear: 10 at level 0, 30 at level 2.
        wolvesLeft = 10 * (BofP_N40.level + 1);

        // The arrays are reused across runs, so leftovers from the previous level are cleared
        // first.
        for (int i = 0; i < wolves.length; i += 1) {
            if (wolves[i] != null) {
                wolves[i] = null;
            }

        }

        for (int i = 0; i < bullets.length; i += 1) {
            if (bullets[i] != null) {
                bullets[i] = null;
            }
        }

        while (!BofP_N40.gameOver && !levelCleared) {
            try {
                // Polls every 40 ms but steps only after more than 80 ms; while paused the step is
                // skipped, yet lastTime still moves on.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            if (System.currentTimeMillis() - lastTime > 80) {
                if (!BofP_N40.paused) {
                    update();
                }
                lastTime = System.currentTimeMillis();
            }
        }
    }

    private synchronized void update() {

        // tick counts up to dropDelay and wolves drop on the following step, so with dropDelay 30
        // a drop comes every 31 steps.
        if (tick < dropDelay) {
            tick += 1;
        } else {

            // Wolves spawned per drop is level/3 + 1, so level 5 spawns two. lastColumn carries
            // each spawn's column into the next one.
            for (int i = 0; i < (BofP_N40.level / 3) + 1; i +=1) {
                lastColumn = spawnWolf();
            }
            // Reset so the next drop's first wolf may land in any column.
            lastColumn = 6;
            tick = 0;
        }

        if (cooldown < 5) {
            cooldown += 1;
        }

        for (int i = 0; i < wolves.length; i += 1) {
            // advance moves the wolf down and reports when it passes the bottom; the first such
            // wolf ends the round.
            if (wolves[i] != null && wolves[i].advance()) {

                lives--;
                // Only reaching exactly 0 sets gameOver; the thread still waits below until woken.
                if (lives == 0) {
                    BofP_N40.gameOver = true;
                }
                roundOver = true;
                int j;


                
                for ( j = 0; j < wolves.length; j += 1) {
                    if (wolves[j] != null) {
                        wolves[j] = null;
                    }
                }

                
                for ( j = 0; j < bullets.length; j += 1) {
                    if (bullets[j] != null) {
                        bullets[j] = null;
                    }
                }

                // Block until the round is resumed through wake()
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Returns without checking bullets, since both arrays were just emptied; run then
                // checks gameOver again.
                return;
            }
        }

next:
        for (int i = 0; i < bullets.length; i += 1) {
            if (bullets[i] != null) {
                if (bullets[i].isOffScreen()) {
                    bullets[i] = null;
                } else {
                    for (int j = 0; j < wolves.length; j += 1) {
                        if (wolves[j] == null) {
                            continue;
                        }
                        // The left edge 9 + 17*column - 8 is 1 + 17*column, so column 0 starts at
                        // x 1 and column 5 at x 86, each 17 wide.
                        if (bullets[i].overlaps(9 + (wolves[j].column * 17) - 8, wolves[j].y, 17)) {

                            if (bullets[i].color == wolves[j].color) {
                                wolves[j].finish();
                                BofP_N40.score += 10;

                                // At level 8 the count never drops, so that level does not end by
                                // kills.
                                if (BofP_N40.level != 8) {
                                    wolvesLeft--;
                                }
                                if (wolvesLeft == 0) {
                                    levelCleared = true;
                                }
                            }

                            bullets[i] = null;
                            // Any hit consumes the bullet, even one of the wrong colour, and each
                            // bullet affects at most one wolf.
                            continue next;
                        }
                    }

                }
            }
        }
    }

    /**
     * Releases the thread parked in update; update synchronizes on this same object, and a notify
     * when nothing waits has no effect.
     */
    public final void wake() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Puts a new wolf in the first free slot, in a column other than lastColumn, and returns its
     * column; with all eight slots full, nothing spawns and 6 is returned.
     */
    private int spawnWolf() {
        int column = 6;

        for (int i = 0; i < wolves.length; i++) {

            if (wolves[i] == null) {
                wolves[i] = new Wolf(lastColumn);
                column = wolves[i].column;
                break;
            }
        }
        return column;
    }

    public final boolean fireBullet(int color) {
        int i;
        // When ready, the shot goes in the first free slot at playerX + 9. With all five slots
        // taken, no bullet is made, yet cooldown still resets and true is returned.
        if (cooldown >= 5) {
            for (i = 0; i < bullets.length; i++) {

                if (bullets[i] == null) {
                    bullets[i] = new Bullet(playerX + 9, color);
                    break;
                }
            }
            cooldown = 0;
            return true;
        }

        return false;
    }

    public final void movePlayer(int x) {
        // A move that would leave 0 to 118 is rejected rather than clamped: at playerX 115, a move
        // of 5 does nothing.
        if (playerX + x < 0 || playerX + x > 118) {
            return;
        }
        playerX += x;
    }
}
