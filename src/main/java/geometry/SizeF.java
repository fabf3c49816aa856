package geometry;

/**
 * This class is a simple holder for a width and height dimension using float.
 */
public class SizeF {
    public final float width;
    public final float height;

    public SizeF(float w, float h) {
        width = w;
        height = h;
    }

    /**
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SizeF) {
            SizeF size = (SizeF) obj;
            // Float == means a NaN dimension never equals anything, and 0.0f equals -0.0f.
            return (size.width == width) && (size.height == height);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * hashFloat(width) + hashFloat(height);
    }

    private static int hashFloat(float f) {
        // 0.0f and -0.0f compare equal, so they must hash alike.
        return f == 0.0f ? 0 : Float.floatToIntBits(f);
    }
}
