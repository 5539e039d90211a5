package lte.trunk.ecomm.media.api;

/**
 * This class represents size with direction. It has method getDirection to get
 * the direction of a size.<br>
 *
 */
public class Dimension extends Size {
    /**
     * Stays -1 when built without a direction, so toString shows "640*480*-1".
     */
    private int direction = -1;

    /**
     * Constructor method.<br>
     *
     * @param width
     *            the width of size.
     * @param height
     *            the height of size.
     */
    public Dimension(int width, int height) {
        super(width, height);
    }

    /**
     * Constructor method.<br>
     *
     * @param width
     *            the width of the size.
     * @param height
     *            the height of the size.
     * @param direction
     *            the direction of the size.
     */
    public Dimension(int width, int height, int direction) {
        super(width, height);
        this.direction = direction;
    }

    /**
     * Constructor method.<br>
     *
     * @param size
     *            the Size instance.
     * @param direction
     *            the direction of the size.
     */
    public Dimension(Size size, int direction) {
        super(size.width, size.height);
        this.direction = direction;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A plain Size never equals a Dimension, even with the same width and height.
        if (!(obj instanceof Dimension)) {
            return false;
        }
        Dimension size = (Dimension) obj;
        return (width == size.width) && (height == size.height) && (direction == size.direction);
    }

    @Override
    public int hashCode() {
        // Direction is left out of the hash, so equal Dimensions still hash equally. Example:
        // 640*480 gives 640*31+480 = 20320 for every direction.
        int result = width;
        result = result * 31 + height;
        return result;
    }

    @Override
    public String toString() {
        return width + "*" + height + "*" + direction;
    }

    /**
     * Get the direction of the size.<br>
     *
     * @return the direction of the size.
     */
    public int getDirection() {
        return direction;
    }
}
