public final class Wolf extends Sprite {

    public boolean done;
    public int phase;

    public Wolf(int lastColumn) {
        super();
        // Masking off the sign bit keeps the remainder from going negative, so color is 0 to 2 and
        // column 0 to 5.
        this.color = (GameLoop.random.nextInt() & 0x7fffffff) % 3;
        do {
            column = (GameLoop.random.nextInt() & 0x7fffffff) % 6;
        } while (column == lastColumn);
        y = 10;
    }

    public final boolean advance() {
        if (!done) {
            y += 3;
        }
        // Starting at y 10 and moving 3 px per update, a wolf passes 101 after 31 updates.
        if (y > 101) {
            return true;
        }
        return false;
    }

    public final void finish() {
        done = true;
        phase = 5;
        // 4 is outside the 0 to 2 range that wolves are given.
        this.color = 4;
    }
}
