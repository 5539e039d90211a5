package lte.trunk.tapp.platform.audio;

import android.content.Context;

/**
 * The token manager that AbstractAudioTokenManager.getInstance picks when useNewVersion is off.
 * It arbitrates with the same conflict strategies as AudioTokenConflictManager.
 */
public class AudioTokenManager extends AudioTokenConflictManager {

    public AudioTokenManager(ITokenManagerCallback callback, Context context) {
        super(callback, context);
    }
}
