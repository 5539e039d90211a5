package lte.trunk.ecomm.media.api;

/**
 * The call service's name for a width and a height, the media SDK's
 * lte.trunk.tapp.sdk.media.Size with getters.<br>
 *
 */
public class Size extends lte.trunk.tapp.sdk.media.Size {
    public Size(int width, int height) {
        super(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
