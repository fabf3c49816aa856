package geometry;

/**
 * This class is a simple holder for a width and height dimensions.
 */
public class Size {
    /**
     * One shared instance; the final fields keep it unchangeable.
     */
    public final static Size ZERO = new Size(0, 0);

    public final int width;
    public final int height;

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * @return a string representation of the object.
     */
    @Override
    public String toString() {
        // Example output: "Width = 3, Height = 4".
        StringBuilder buff = new StringBuilder("Width = ");
        buff.append(width);
        buff.append(", Height = ");
        buff.append(height);
        return buff.toString();
    }
}
