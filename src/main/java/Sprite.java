/**
 * A thing on the board. color is its colour (0 to 2; a finished wolf gets 4), column the wolf
 * column it is in (0 to 5), and y its top in pixels.
 */
public class Sprite {

    public int color;
    public int column;
    public int y;
}
