/*
 * A SwitchInfo whose mSwitch gates a number-based SMS database search.
 * querySmsDbByNumberAndRefresh runs the search through SmsManager, flags each hit as
 * name-searched, and merges new hits into the caller's result list. It then clears the phone list
 * and passes a copy of the results, wrapped with the switch in a Holder, to the listener.
 */
package lte.trunk.tapp.sdk.sms;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.SwitchInfo;

public class SmsQuerySwitchInfo extends SwitchInfo {
	public static final int FRESH_TIME_INTERVAL = 2 * 1000;
	public static final int DYNAMIC_FRESH_LIST = 1;
	
	public SmsQuerySwitchInfo(boolean canQuery) {
		mSwitch = canQuery;
	}
	
	public static void querySmsDbByNumberAndRefresh(SmsQuerySwitchInfo querySwitchInfo, SmsManager smsManager,
			ArrayList<String> phoneNumberList, ArrayList<String> groupNumberList, ArrayList<SmsmmsInfo> result,
			OnProcessSearchResultListener listener) {
		// A closed switch or missing manager stops everything, so the phone list is not cleared
		// and the listener is not called.
		if (querySwitchInfo == null || !querySwitchInfo.mSwitch || smsManager == null) {
			return;
		}
		
		// Both number lists must be non-null, since toArray is called on them directly.
		String[] curPhoneNumbers = phoneNumberList.toArray(new String[phoneNumberList.size()]);
    	String[] curGroupNumbers = groupNumberList.toArray(new String[groupNumberList.size()]);
    	
    	ArrayList<SmsmmsInfo> list = SmsManager.getSearchResultFromNumber_Tmo(RuntimeEnv.appContext, smsManager, 
    			querySwitchInfo, curPhoneNumbers, curGroupNumbers);
    	if (list != null) {
    		for (SmsmmsInfo smsInfo : list) {
    			smsInfo.setIsNameSearched();
    		}
    	}
    	
    	if (result != null && list != null) {
	    	for (SmsmmsInfo smsInfo : list) {
	    		// Duplicates are found with contains, so SmsmmsInfo's equals decides what counts
	    		// as the same message.
	    		if (!result.contains(smsInfo)) {
	    			result.add(smsInfo);
	    		}
	    	}
    	}
    	
    	// 清空号码列表
    	phoneNumberList.clear();
    	// Called even when the search found nothing, so the listener still gets the current result
    	// list.
    	processSearchResult(querySwitchInfo, result, listener);
	}
	
	public static void processSearchResult(SmsQuerySwitchInfo querySwitchInfo, ArrayList<SmsmmsInfo> list, OnProcessSearchResultListener listener) {
		if (querySwitchInfo == null || list == null || listener == null) {
			return;
		}

		// The copy keeps later changes to the caller's list out of the Holder handed to the
		// listener.
		ArrayList<SmsmmsInfo> ret = new ArrayList<SmsmmsInfo>();
		ret.addAll(list);
		
		Holder holder = new Holder(querySwitchInfo, ret);
		listener.onProcessSearchResult(holder);
	}
	
	public static class Holder {
		public SmsQuerySwitchInfo info;
		/**
		 * Declared as Object; processSearchResult stores an ArrayList of SmsmmsInfo here.
		 */
		public Object result;
		public Holder(SmsQuerySwitchInfo info, Object obj) {
			this.info = info;
			this.result = obj;
		}
	}
}
