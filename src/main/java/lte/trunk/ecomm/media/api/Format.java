package lte.trunk.ecomm.media.api;

/**
 * This class represents the format of the video. It could get the width and
 * height of the video. It could also constructs the format object via the
 * format string.<br>
 *
 */
public class Format {
    private String id = null;

    private int width = -1;

    private int height = -1;

    /**
     * constructor method to create Format object.
     *
     * @param id
     *            the format id.
     * @param width
     *            the video width.
     * @param height
     *            the video height.
     */
    public Format(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "Format{" + "id='" + id + '\'' + ", width=" + width + ", height=" + height + '}';
    }

    /**
     * It could parse the format object via the format string.<br>
     *
     * @param formatKey
     *            the format string.
     * @return the format object.
     */
    public static Format parseFormat(String formatKey) {
        // Expects "id:width*height". For example, "1:1280*720" gives id "1", width 1280 and height
        // 720. A null key, or one missing ':' or '*', gives null.
        if (formatKey == null) {
            return null;
        }

        // The first ':' ends the id, and any later ':' stays in the size part and fails the number
        // parse.
        int indexOfSign = formatKey.indexOf(":");

        if (indexOfSign < 0) {
            return null;
        }
        String id = formatKey.substring(0, indexOfSign);

        String sizeString = formatKey.substring(indexOfSign + 1);

        indexOfSign = sizeString.indexOf("*");

        if (indexOfSign < 0) {
            return null;
        }
        String widthString = sizeString.substring(0, indexOfSign);

        String heightString = sizeString.substring(indexOfSign + 1);

        // Integer.parseInt throws NumberFormatException for empty or non-numeric parts, as in
        // "1:*720" or "1:1280*720*90". These cases are not turned into null.
        int width = Integer.parseInt(widthString);

        int height = Integer.parseInt(heightString);

        return new Format(id, width, height);
    }

    /**
     * Get the format id.<br>
     *
     * @return the format id.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the video width.<br>
     *
     * @return the video width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the video height.<br>
     *
     * @return the video height.
     */
    public int getHeight() {
        return height;
    }
}
