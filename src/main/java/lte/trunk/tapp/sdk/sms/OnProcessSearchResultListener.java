/*
 * Single-method callback that hands a SmsQuerySwitchInfo.Holder to its implementer.
 */
package lte.trunk.tapp.sdk.sms;

public interface OnProcessSearchResultListener {
	   void onProcessSearchResult(SmsQuerySwitchInfo.Holder holder);
}
