/**
 * A shot in one of the three colours, fired from the pig at x and moving up the board.
 */
public final class Bullet extends Sprite {

    public int x;

    public Bullet(int x, int color) {
        this.x = x;
        this.color = color;
        y = 112;
    }

    // GameLoop.update calls this once per update: the bullet moves one step up, and true says it
    // has left the board.
    public final boolean isOffScreen() {
        y -= 6;
        return y < 0;
    }

    // Whether the bullet is inside the w by w hit box whose top left corner is at hitX, hitY.
    public final boolean overlaps(int hitX, int hitY, int w) {
        return x >= hitX && x < hitX + w && y >= hitY && y < hitY + w;
    }
}
