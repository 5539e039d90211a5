package lte.trunk.tapp.media;

/**
 * Told when a media configuration value changes.
 */
public interface MediaConfigListener
{
    void dataChanged(String key);
}
