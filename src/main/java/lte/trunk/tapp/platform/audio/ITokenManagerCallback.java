/*
 * Lets a token manager report ring and call state changes and audio release, hijack or restore,
 * and obtain a Handler for its work.
 */
package lte.trunk.tapp.platform.audio;

import android.os.Handler;

public interface ITokenManagerCallback
{

	void onCallStateChanged(final int old, final int now);

	void onRingStateChagned(final int old, final int now);

	void onAudioReleased(final int type);

	void onAudioHijacked(final int newType);

	void onAudioRestored(final int newType);

	Handler obtainWorkHandler();

}
