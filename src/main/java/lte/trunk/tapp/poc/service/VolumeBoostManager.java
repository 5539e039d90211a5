/*
 * Stores a volume boost level in the data center and decides whether boost applies. It combines
 * the Capability switch with the voice-call stream volume, read through an inner AudioManager
 * helper.
 */
package lte.trunk.tapp.poc.service;

import android.content.Context;
import android.media.AudioManager;

import lte.trunk.tapp.poc.base.Capability;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

class VolumeBoostManager
{
    private static final String TAG = "";

    private final static String volumeBoostUri = DataManager.getUriFor(
            "storedata", "VOLUME_BOOST_LEVEL");

    private VolumeAudioHelper volumeHelper = new VolumeAudioHelper();

    void storeVolumeBoostLevel(int volumeLevel)
    {
        MyLog.i(TAG, "storeVolumeBoostLevel: " + volumeLevel);
        DataManager.getDefaultManager().setInt(volumeBoostUri, volumeLevel);
    }

    int getVolumeBoostLevel()
    {
        // Returns 0 when no level has been stored.
        return DataManager.getDefaultManager().getInt(volumeBoostUri, 0);
    }

    boolean isVolumeBoostActive()
    {
        // Active only when the capability is on and the voice-call stream is at its maximum. With
        // no AudioManager the helper returns -1 for the maximum and 0 for the current volume,
        // which never match, so the result is false.
        return Capability.isVolumeBoostEnable()
                && (volumeHelper.getCurrentVolume() == volumeHelper.getMaxVolume());
    }

    boolean isVolumeBoostSupported()
    {
        return Capability.isVolumeBoostEnable();
    }

    private class VolumeAudioHelper
    {
        public AudioManager audioManager = null;

        VolumeAudioHelper()
        {
            // Runs when the outer manager is constructed, so RuntimeEnv.appContext must be set by
            // then.
            audioManager = (AudioManager) RuntimeEnv.appContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        int getMaxVolume()
        {
            int mMaxVol = -1;

            if (audioManager != null)
            {
                mMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            }

            return mMaxVol;
        }

        int getCurrentVolume()
        {
            int mCurVol = 0;
            if (audioManager != null)
            {
                mCurVol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }

            return mCurVol;
        }
    }
}
