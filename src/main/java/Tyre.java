/**
 * One tyre of the tower, or the one on the swing. x and y are its top-left corner in world
 * coordinates, and visible says whether the tower paints it. Its size is the canvas's tyreW and
 * tyreH.
 */
public class Tyre {

    int x;
    int y;
    boolean visible;

    public Tyre(int x, int y, int w, int h, boolean visible) {
        this.x = x;
        this.y = y;
        this.visible = visible;
    }
}
