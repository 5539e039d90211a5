/*
 * Contract for a token manager: acquire, regain and release the call and ring tokens for an
 * AudioCallInfo, returning integer result codes, and report whether the various tokens are free.
 */
package lte.trunk.tapp.platform.audio;

interface IAudioTokenManager
{
	int acquireCallToken(final AudioService.AudioCallInfo info);

	int acquireRingToken(final AudioService.AudioCallInfo info);

	void releaseToken(final int token);

	void releaseCallToken(final int token);

	void releaseRingToken(final int token);

	int regainCallToken(final AudioService.AudioCallInfo info);


	boolean isCallTokenFree();


	boolean isTAppCallTokenFree();

	boolean isPubCallFree();

	/**
	 * 仅作占用算法，不包含TD
	 */
	boolean isTMOCallTokenFree();


	boolean isTAppRingTokenFree();


}
