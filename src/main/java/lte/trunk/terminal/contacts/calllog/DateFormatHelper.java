/*
 * Formats call-log dates and times to follow the system date-format and 12/24-hour settings. Those
 * settings are read once at construction and cached. The two change-check methods compare the
 * cache with the current setting, update the cache and report a change only once. setDate and
 * setTimefor24Hour call these checks before formatting, and rebuild their formatter when a setting
 * has changed. setTimefor12Hour builds its formatter again on every call and splits the result
 * into a digit part and an AM/PM part.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.Context;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class DateFormatHelper {
	private Context mContext;
	
	/**
	 * Makes the first setDate call build the month/day formatter before any setting-change check.
	 */
	private boolean firstSetDate = true;
	private boolean firstSetTime = true;
	
    /**
     * Cached setting values; the change checks below compare against these and overwrite them.
     */
    private String mDateFormat;
    private String mTimeIs12Or24;
    private DateFormat dMothDay;
    private DateFormat dTime;
    
    private final String TAG = "DateFormatHelper";
    
    public DateFormatHelper(Context context){
        // Either setting can be null when it has never been set; the change checks treat null as a
        // value too.
        mDateFormat =  Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        mTimeIs12Or24 =  Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        this.mContext = context;
    }
    
	public boolean isDateFormatSettingsChanged(){ 
		boolean changed = false;
		String dataFormat = Settings.System.getString(mContext.getContentResolver(), Settings.System.DATE_FORMAT);
        // Cases: from null to a value counts as a change; null staying null counts as none; from a
        // value to a different value or to null counts as a change.
        if (mDateFormat == null && dataFormat != null) {
            mDateFormat = dataFormat;
            changed = true;
        } else if (mDateFormat == null || mDateFormat.equals(dataFormat)) {
        } else {
            mDateFormat = dataFormat;
            changed = true;
        }
	    return changed;
	}
	
	public boolean isTime12hourOr24hourSettingsChanged(){
		boolean changed = false;
		String timeIs12Or24 = Settings.System.getString(mContext.getContentResolver(), Settings.System.TIME_12_24);
        if (mTimeIs12Or24 == null && timeIs12Or24 != null) {
        	mTimeIs12Or24 = timeIs12Or24;
            changed = true;
        } else if (mTimeIs12Or24 == null || mTimeIs12Or24.equals(timeIs12Or24)) {
            
        } else {
        	mTimeIs12Or24 = timeIs12Or24;
            changed = true;
        }
		return changed;
	}
	
	public String setDate(Calendar cal) {
		String Date = null;

		if (cal == null) {
			cal = Calendar.getInstance(); // get current date
		}

		// the format is created on the first call and rebuilt when the date format setting changes
		if (firstSetDate) {
				dMothDay = getDigitMonthDayFormat(mContext);
				dMothDay.setCalendar(cal);
				firstSetDate = false;
		}
		// The check also refreshes mDateFormat, so the rebuilt formatter uses the new pattern and
		// the next call reports no change.
		if (isDateFormatSettingsChanged()) {
			dMothDay = getDigitMonthDayFormat(mContext);
			dMothDay.setCalendar(cal);
		}
		Date = dMothDay.format(cal.getTime());
		return Date;
	}
	
   public String setTimefor24Hour(Calendar cal) {
	       String Time = null;
	       if (cal == null) {
	           cal = Calendar.getInstance(); // get current time
	       }
	       if(firstSetTime){
	            dTime = android.text.format.DateFormat.getTimeFormat(mContext);
	       }
	       // Checking the setting here updates the cached value and switches the format when the
	       // user toggles 12/24-hour.
	       if(isTime12hourOr24hourSettingsChanged()){
	    	   dTime = android.text.format.DateFormat.getTimeFormat(mContext);
	       }
	       Time = dTime.format(cal.getTime());
           ECLog.d(TAG, "setTimefor24Hour timeStr "+ Time);
	       return Time;
	   }
   
   /**
    * Splits the formatted time into its digit part and its AM/PM part.
    */
   public String[] setTimefor12Hour(Calendar cal) {
	       String Time = null;
	       if (cal == null) {
	           cal = Calendar.getInstance(); // get current time
	       }
	       dTime = android.text.format.DateFormat.getTimeFormat(mContext);
	       Time = dTime.format(cal.getTime());
           ECLog.d(TAG, "setTimefor12Hour timeStr "+ Time);
	       String[] timeFormat = new String[]{new String(), new String()};
	       int startIndex = 0;
	       int endIndex = 0;
	       // The digit span runs from the first digit to the last digit inclusive; e.g. "9:05 PM"
	       // gives 0..4, which is "9:05".
	       int startAmPmIndex = findFirstDigit(Time);
	       int endAmPmIndex = findLastDigit(Time) + 1;
	       // A suffix marker: when the digits start the string, the marker is what follows them;
	       // e.g. "9:05 PM" gives indices 4..7, which is "PM" after trim.
	       if(findFirstDigit(Time) == 0){
	            startIndex = findLastDigit(Time) + 1;
	            endIndex = Time.length();
	       }
	
	       // A prefix marker: when the digits end the string, the marker is what comes before
	       // them; e.g. "PM 9:05" gives 0..3, which is "PM".
	       if(findLastDigit(Time) == Time.length() - 1){
	            endIndex = findFirstDigit(Time);
	       }
	       if(startAmPmIndex < 0 || startAmPmIndex > endAmPmIndex || endAmPmIndex > Time.length()){
	        	timeFormat[0] = null;
	       }else{
	        	timeFormat[0] = Time.substring(startAmPmIndex, endAmPmIndex).trim();
	       }
	
	       // For a 24-hour string such as "21:05", both branches run: startIndex becomes 5 and
	       // endIndex becomes 0. The range is then invalid, so the marker slot is null.
	       if(startIndex < 0 || startIndex > endIndex || endIndex > Time.length()){
	        	timeFormat[1] = null;
	       }else{
	        	timeFormat[1] = Time.substring(startIndex, endIndex).trim();
	       }
	       return  timeFormat;
   }
   
   /**
    * Whether the given calendar is on the same date as now.
    * @param cal
    * @return true if cal is null or has the current year, month and day
    */
   public boolean isSameDate(Calendar cal){
       // A null calendar counts as today.
       if(cal == null){
           return true;
       }else{
           Calendar now = Calendar.getInstance();
           if(cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) 
                   && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                   && cal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) ) {
                   return true;
           }else{
               return false;
           }
       }
   }
   
   private DateFormat getDigitMonthDayFormat(Context context) {
       Locale locale = Locale.getDefault();
       return getDigitMonthDayFormatForSetting(locale, mDateFormat);
   }
   
   private DateFormat getDigitMonthDayFormatForSetting(Locale l,String mDataFormat) {
       String pattern = getDigitMonthDay(l,mDataFormat);
       return new SimpleDateFormat(pattern, l);
   }
   
   private String getDigitMonthDay(Locale l,String mDataFormat) {
       // This fallback is used when the setting is null or lacks an 'M' or a 'd'.
       String pattern = "MM/dd";
       if(mDataFormat != null){
           int indexMonth = mDataFormat.indexOf('M');
           int indexDay = mDataFormat.indexOf('d');
           // Only the relative order of month and day is taken from the setting. The separator
           // always comes from "MM/dd", so "dd-MM-yyyy" gives "dd/MM".
           if(indexMonth >= 0 && indexDay >= 0){
              // "MM/dd" becomes "%s/%s", which String.format then fills in month-first or
              // day-first order.
              pattern = getStringForDate(pattern);
              if(indexMonth < indexDay){
                  pattern = String.format(pattern, "MM","dd");
              }else{
                  pattern = String.format(pattern, "dd","MM");
              }
           }
       }

       return pattern;
   }
   
   // Collapses runs of equal characters and replaces month/day letters with "%s".
   private String getStringForDate(String dataPattern){
       StringBuilder sb = new StringBuilder();
       for (int i = 0; i < dataPattern.length(); i++) {
           char c = dataPattern.charAt(i);
           // For example, "MM/dd" becomes "M/d" after collapsing repeats, and then "%s/%s".
           if (i != 0 && i > 0 && c == dataPattern.charAt(i-1)) {
               continue;
           }
           if(c ==  'M' ||  c ==  'd'){
               sb.append("%s");
           } else {
               sb.append(c);
           }
       }
       return sb.toString();
   }
   
   /**
    * Returns -1 when the string has no digit.
    */
   private int findFirstDigit(String string){
       int index = -1;
       for(int i = 0; i < string.length(); i++){
           char c = string.charAt(i);
           if(Character.isDigit(c)){
               index = i;
               break;
           }
       }
       return index;
   }
  
   /**
    * Scans the whole string so that the last match wins; returns -1 when there is no digit.
    */
   private int findLastDigit(String string){
       int index = -1;
       for(int i = 0; i < string.length(); i++){
           char c = string.charAt(i);
           if(Character.isDigit(c)){
               index = i;
           }
       }
       return index;
   }
}
