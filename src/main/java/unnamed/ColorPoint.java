package unnamed;

/**
 * A circle a picker drew: its centre and its colour. set copies hsv, since pickers reuse theirs.
 */
public class ColorPoint {
    float x, y;
    float[] hsv = new float[3];

    public ColorPoint(float x, float y, float[] hsv) {
        set(x, y, hsv);
    }

    public void set(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        // Copies exactly three values; a shorter array throws ArrayIndexOutOfBoundsException.
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
    }
}
