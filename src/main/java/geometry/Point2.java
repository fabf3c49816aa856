package geometry;

/**
 * An immutable class for holding position.
 */
public class Point2 {
    /**
     * Both fields are final, so instances can be shared freely.
     */
    public final int x;
    public final int y;

    /**
     * Construct a point with a specific x & y location.
     *
     * @param x
     * @param y
     */
    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality is by coordinates; null or any other type gives false.
        if (obj instanceof Point2) {
            Point2 point2D = (Point2) obj;
            return ((point2D.x == x) && (point2D.y == y));
        }

        return false;
    }

    /**
     * @return a hash code consistent with equals.
     */
    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // Example output: "X = 3, Y = 4".
        StringBuilder buff = new StringBuilder("X = ");
        buff.append(x);
        buff.append(", Y = ");
        buff.append(y);
        return buff.toString();
    }

}
