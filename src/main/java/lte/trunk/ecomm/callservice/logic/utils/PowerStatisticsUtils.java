/*
 * Tracks talk time per call type in whole seconds and reports it to PowerReportManager through
 * four listeners registered under types 9 to 12. Call-state changes arrive at
 * updateAccumulateTimeByCallState, which stamps span starts and ends with
 * SystemClock.elapsedRealtime and adds each finished span to static SparseArray maps keyed by call
 * type. Each listener's start arms its call types, stop folds their closed spans into the
 * listener's own total and zeroes the maps, and getValue adds any live total. The maps are static
 * and shared by every instance, while registration state belongs to each instance.
 */
package lte.trunk.ecomm.callservice.logic.utils;

import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.powerreport.PowerReportManager;
import lte.trunk.terminal.powerreport.PowerStatisticsListener;

public class PowerStatisticsUtils
{
    private static final String TAG = "PowerStatisticsUtils";
    /**
     * Type codes for PowerReportManager.listen; the call-type keys used with the maps below are
     * literal numbers, not these constants.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_GPS = 1;
    private static final int TYPE_MEDIA = 2;
    private static final int TYPE_3GPP_POC = 3;
    private static final int TYPE_3GPP_VOIP = 4;
    private static final int TYPE_3GPP_HVOIP = 5;
    private static final int TYPE_POC = 6;
    private static final int TYPE_VIOP = 7;
    private static final int TYPE_HVOIP = 8;
    private static final int TYPE_BTRUNC_PTT = 9;
    private static final int TYPE_BTRUNC_PTP = 10;
    private static final int TYPE_BTRUNC_HPTP = 11;
    private static final int TYPE_BTRUNC_MEIDA = 12;
    
    /**
     * True per call type between startAccumulatedTime and stopAccumulatedTime; a key exists only
     * once startAccumulatedTime has run for that type, and the update methods rely on that.
     */
    private static SparseBooleanArray mIsAccumulateTimeOnMap = new SparseBooleanArray();
    /**
     * Seconds of finished talk spans per call type; each closed span adds its millisecond duration
     * divided by 1000, with the remainder dropped.
     */
    private static SparseArray<Long> mAccumulateTimeMap = new SparseArray<Long>();
    /**
     * Last call state seen per call type; startAccumulatedTime does not reset it, so it carries
     * over from one accumulation period to the next.
     */
    private static SparseIntArray mCurCallStatMap = new SparseIntArray();
    /**
     * Elapsed-realtime millisecond stamps of the latest span start and end per call type;
     * getOnGoingGroupCallTime treats a start later than the end as a span still running.
     */
    private static SparseArray<Long> mCurCallStartTimeMap = new SparseArray<Long>();
    private static SparseArray<Long> mCurCallEndTimeMap = new SparseArray<Long>();
    
    /**
     * Per instance, unlike the maps; set only by tryRegisterPowerManagerListener, and through
     * isEnable it gates every call-state update.
     */
    private boolean hasRegistered = false;
    
    public boolean isEnable()
    {
        return hasRegistered;
    }
    
    /**
     * Registration is attempted only on an enterprise terminal; elsewhere hasRegistered stays
     * false and every state update is ignored.
     */
    public PowerStatisticsUtils()
    {
        if (Ability.isEnterpriseTerminal())
        {
            tryRegisterPowerManagerListener();
        }
    }
    
    /**
     * Reports the combined talk time of call types 5, 9, 18 and 12, registered under
     * TYPE_BTRUNC_PTT.
     */
    class GroupCallPowerStatisticsImp extends BaseCallPowerStatisticsImp {
        private static final  String STATISTICS_TAG = "GroupCall ";
        public String getTag(){
            return STATISTICS_TAG;
        }
        public void  clear() {
            super.clear();
            // Zeroes both this listener's folded total and the closed-span seconds in the shared
            // maps, leaving flags, stamps and states untouched.
            PowerStatisticsUtils.this.clearGroupCallAccumulatedTime();
          };
          public void  start() {
              super.start();
              // Arming each type turns its flag on and zeroes its seconds and stamps, so time
              // closed before start is discarded.
              PowerStatisticsUtils.this.startAccumulatedTime(5);
              PowerStatisticsUtils.this.startAccumulatedTime(9);
              PowerStatisticsUtils.this.startAccumulatedTime(18);
              PowerStatisticsUtils.this.startAccumulatedTime(12);
          };

          public void  stop(){
              super.stop();
              // Flags go off before the sum is read, so getOnGoingGroupCallTime contributes
              // nothing and only closed spans reach mAccumulateTime; a span still open here is
              // dropped, because later updates for a disarmed type return early.
              PowerStatisticsUtils.this.stopAccumulatedTime(5);
              PowerStatisticsUtils.this.stopAccumulatedTime(9);
              PowerStatisticsUtils.this.stopAccumulatedTime(18);
              PowerStatisticsUtils.this.stopAccumulatedTime(12);
              this.mAccumulateTime +=PowerStatisticsUtils.this. getGroupCallAccumulatedTime();
              // Clearing after folding means a repeated stop does not add the same seconds a
              // second time.
              PowerStatisticsUtils.this.clearGroupCallAccumulatedTime();

          };

          /**
           * Folded seconds plus, while started, the live total of closed and running spans; e.g.
           * 30 folded, 12 closed and a span running 5.8 s give 30 + 12 + 5 = 47.
           */
          public long  getValue(){
              long accTime  = 0;
              if(isAccumulated){
                  accTime = PowerStatisticsUtils.this.getGroupCallAccumulatedTime();
              }

              long progressingTime = mAccumulateTime +accTime ;
              MyLog.i(TAG, getTag()+ "getValue=" + mAccumulateTime + ", total:" + progressingTime);
              return progressingTime ;
          };
    }
    
    /**
     * Same pattern as the group listener for call type 4 alone, registered under TYPE_BTRUNC_PTP.
     */
    class PrivateVoiceCallPowerStatisticsImp extends BaseCallPowerStatisticsImp {
        private static final  String STATISTICS_TAG = "PrivateVoiceCall ";
        public String getTag(){
            return STATISTICS_TAG;
        }
        
        public void  clear() {
            super.clear();
            PowerStatisticsUtils.this.clearAccumulatedTime(4);
          };
          public void  start() {
              super.start();
              PowerStatisticsUtils.this.startAccumulatedTime(4);
          };

          public void  stop(){
              super.stop();
              PowerStatisticsUtils.this.stopAccumulatedTime(4);
              this.mAccumulateTime +=PowerStatisticsUtils.this.getPrivateVoiceCallAccumulatedTime();
              PowerStatisticsUtils.this.clearAccumulatedTime(4);

          };

          public long  getValue(){
              long accTime  = 0;
              if(isAccumulated){
                  accTime = PowerStatisticsUtils.this.getPrivateVoiceCallAccumulatedTime();
              }
              long progressingTime = mAccumulateTime +accTime ;
              MyLog.i(TAG, getTag()+"getValue=" + mAccumulateTime + ", total:" + progressingTime);
              return progressingTime ;
          };
       
        

    }  
    
    /**
     * Same pattern for call type 10 alone, registered under TYPE_BTRUNC_HPTP.
     */
    class PrivateHalfCallPowerStatisticsImp extends BaseCallPowerStatisticsImp {
        private static final  String STATISTICS_TAG = "PrivateHalfCall ";
        public String getTag(){
            return STATISTICS_TAG;
        }
        public void  clear() {
            super.clear();
            PowerStatisticsUtils.this.clearAccumulatedTime(10);
          };
          public void  start() {
              super.start();
              PowerStatisticsUtils.this.startAccumulatedTime(10);
          };

          public void  stop(){
              super.stop();
              PowerStatisticsUtils.this.stopAccumulatedTime(10);
              this.mAccumulateTime +=PowerStatisticsUtils.this.getHalfDuplexCallAccumulatedTime();
              PowerStatisticsUtils.this.clearAccumulatedTime(10);

          };

          public long  getValue(){
              long accTime  = 0;
              if(isAccumulated){
                  accTime = PowerStatisticsUtils.this.getHalfDuplexCallAccumulatedTime();
              }

              long progressingTime = mAccumulateTime +accTime ;
              MyLog.i(TAG, "PrivateHalfCall getValue=" + mAccumulateTime + ", total:" + progressingTime);
              return progressingTime ;
          };

    }
    /**
     * Covers call types 1, 2, 14, 3, 13 and 11, registered under TYPE_BTRUNC_MEIDA; stop folds
     * their closed spans the same way as the group listener.
     */
    class PrivateVideoCallPowerStatisticsImp extends BaseCallPowerStatisticsImp {
        private static final  String STATISTICS_TAG = "PrivateVideoCall ";
        public String getTag(){
            return STATISTICS_TAG;
        }
        
    public void  clear() {
        super.clear();
        PowerStatisticsUtils.this.clearPrivateVideoCallAccumulatedTime();
      };
      public void  start() {
          super.start();
          PowerStatisticsUtils.this.startAccumulatedTime(1);
          PowerStatisticsUtils.this.startAccumulatedTime(2);
          PowerStatisticsUtils.this.startAccumulatedTime(14);
          PowerStatisticsUtils.this.startAccumulatedTime(3);
          PowerStatisticsUtils.this.startAccumulatedTime(13);
          PowerStatisticsUtils.this.startAccumulatedTime(11);
      };

      public void  stop(){
          super.stop();
          PowerStatisticsUtils.this.stopAccumulatedTime(1);
          PowerStatisticsUtils.this.stopAccumulatedTime(2);
          PowerStatisticsUtils.this.stopAccumulatedTime(14);
          PowerStatisticsUtils.this.stopAccumulatedTime(3);
          PowerStatisticsUtils.this.stopAccumulatedTime(13);
          PowerStatisticsUtils.this.stopAccumulatedTime(11);
          this.mAccumulateTime += PowerStatisticsUtils.this.getPrivateVideoCallAccumulatedTime();
          PowerStatisticsUtils.this.clearPrivateVideoCallAccumulatedTime();

      };

      public long  getValue(){
          long accTime  = 0;
          if(isAccumulated){
              accTime = PowerStatisticsUtils.this.getPrivateVideoCallAccumulatedTime();
          }
          long progressingTime = mAccumulateTime +accTime ;
          MyLog.i(TAG, getTag()+"getValue=" + mAccumulateTime + ", total:" + progressingTime); 
          
          return progressingTime ;
      };

    }
    /**
     * Holds mAccumulateTime, the seconds folded in at each stop, and isAccumulated, which decides
     * whether a subclass getValue adds the live total; the base methods only log and update these
     * two fields.
     */
    abstract class BaseCallPowerStatisticsImp extends PowerStatisticsListener {
        public long mAccumulateTime = 0;
        public boolean isAccumulated = false;
        public  abstract String getTag();
        public  void  clear() {
            MyLog.i(TAG, getTag()+"clear");
            // isAccumulated is left as is, so clearing while started keeps live totals counting.
            mAccumulateTime = 0;
          };
        public  void  start() {
            MyLog.i(TAG, getTag()+"start");
            isAccumulated = true ;
        };

        public  void  stop(){
            MyLog.i(TAG, getTag()+"stop");
            isAccumulated = false;
        };

        public  long  getValue(){
            return mAccumulateTime  ;
        };
        
    }
    /**
     * Synchronized, so calls on one instance run one at a time; once hasRegistered is true the
     * body is skipped, so listeners are added at most once per instance.
     */
    private synchronized boolean tryRegisterPowerManagerListener()
    {
        if (!hasRegistered)
        {
            // If reporting has not started, nothing is registered and this instance stays
            // disabled.
            if (PowerReportManager.getInstance().isPowerReportStarted())
            {
                hasRegistered = PowerReportManager.getInstance().listen(
                        TYPE_BTRUNC_PTT,
                        new GroupCallPowerStatisticsImp());
                hasRegistered = PowerReportManager.getInstance().listen(
                        TYPE_BTRUNC_PTP,
                        new PrivateVoiceCallPowerStatisticsImp());
                hasRegistered = PowerReportManager.getInstance().listen(
                        TYPE_BTRUNC_HPTP,
                        new PrivateHalfCallPowerStatisticsImp());
                hasRegistered = PowerReportManager.getInstance().listen(
                        TYPE_BTRUNC_MEIDA,
                        new PrivateVideoCallPowerStatisticsImp());
            }
            else
            {
                MyLog.i(TAG,
                        "PowerManager, isPowerReportStarted returns false");
                hasRegistered = false;
            }
        }
        
        MyLog.i(TAG,
                "tryRegisterPowerManagerListener: "
                        + (hasRegistered ? "success" : "failed"));
        return hasRegistered;
    } 
    
    
    /**
     * Ignores updates unless this instance registered and a listener's start has armed the type.
     * Private types go to a tracker keyed on states 3 and 7, group types to one keyed on states 2,
     * 0 and 1.
     */
    public void updateAccumulateTimeByCallState(int callType, int newState)
    {
        
        if (!isEnable() || mIsAccumulateTimeOnMap.indexOfKey(callType)<0 ||!mIsAccumulateTimeOnMap.get(callType)){
            MyLog.i(TAG, "updateAccumulateTimeByCallState,not support AccumulateTime for callType="+callType);
            return;
        }
        
        MyLog.i(TAG, "updateAccumulateTimeByCallState,callType=" + callType
                + ", newState=" + newState);
        // Passing the check above means startAccumulatedTime ran for callType, so its start-time
        // entry exists and the Long unboxing in the trackers cannot meet null.
        switch (callType)
        {
            // private call types
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 13:
            case 14:
                updatePrivateCallAccTime(callType, newState);
                break;
            // group call types
            case 5:
            case 9:
            case 12:
            case 18:
            	updateGroupCallAccTime(callType, newState);
                break;
            default:
                MyLog.i(TAG, "updateAccumulateTimeByCallState,unknown callType="
                        + callType);
                break;
        }
    }
    
    /**
     * A missing state counts as 1, so a first update to 1 is ignored as no change. Entering 2
     * stamps a start; leaving 2 for 0 or 1 closes the span; moving between 0 and 1 only records
     * the state.
     */
    private void updateGroupCallAccTime(int callType, int newState)
    {
        if (!mIsAccumulateTimeOnMap.get(callType))
        {
            return;
        }
        
        int oldState = 1;
        
        if (mCurCallStatMap.indexOfKey(callType) >= 0)
        {
            oldState = mCurCallStatMap.get(callType);
        }
        
        if (newState == oldState)
        {
            return;
        }
        
        switch (newState)
        {
            // talking starts
            case 2:
                long curStartTime = SystemClock.elapsedRealtime();
                mCurCallStartTimeMap.put(callType, curStartTime);
                mCurCallStatMap.put(callType, newState);
                break;
            case 0:
            case 1:
                if (oldState == 2)
                {
                    long curEndTime = SystemClock.elapsedRealtime();
                    // An end stored after the start makes the start no longer later than the end,
                    // so getOnGoingGroupCallTime stops counting this span as live.
                    mCurCallEndTimeMap.put(callType, curEndTime);
                    
                    long accTime = 0;
                    if (mAccumulateTimeMap.indexOfKey(callType) >= 0)
                    {
                        accTime = mAccumulateTimeMap.get(callType);
                    }
                    // Whole seconds only: a start of 10,000 ms and an end of 13,500 ms add 3, and
                    // the 500 ms remainder is lost.
                    accTime += (curEndTime - mCurCallStartTimeMap.get(callType))
                            / 1000;
                    
                    mAccumulateTimeMap.put(callType, accTime);
                    
                }
                mCurCallStatMap.put(callType, newState);
                break;
            default:
                // Unknown states are only logged and not stored, so the previous state remains.
                MyLog.i(TAG, "updateGroupCallAccTime,unknown State="
                        + newState);
                break;
        }
    }
    
    /**
     * A missing state counts as 0. State 3 stamps the span start; state 7 closes it and also
     * stamps a new start at the release moment; any other state is only logged and not stored.
     */
    private void updatePrivateCallAccTime(int callType, int newState)
    {
        if (!mIsAccumulateTimeOnMap.get(callType))
        {
            return;
        }
        
        MyLog.i(TAG, "updatePrivateCallAccTime, new State=" + newState);
        
        int oldState = 0;
        
        if (mCurCallStatMap.indexOfKey(callType) >= 0)
        {
            oldState = mCurCallStatMap.get(callType);
        }
        
        if (newState == oldState)
        {
            return;
        }
        
        switch (newState)
        {
            // conversation starts
            case 3:
                long curStartTime = SystemClock.elapsedRealtime();
                mCurCallStartTimeMap.put(callType, curStartTime);
                mCurCallStatMap.put(callType, newState);
                break;
            
            // call released
            case 7:
                long curReleastStartTime = SystemClock.elapsedRealtime();
                // The end is one millisecond before the new start stamp, so the start stays later
                // than the end and getOnGoingGroupCallTime counts time from the release onward as
                // live while the type is armed.
                long curEndTime = curReleastStartTime - 1;
                mCurCallEndTimeMap.put(callType, curEndTime);
                
                long accTime = 0;
                if (mAccumulateTimeMap.indexOfKey(callType) >= 0)
                {
                    accTime = mAccumulateTimeMap.get(callType);
                }
                
                // E.g. a start at 5,000 ms and a release at 65,001 ms give an end of 65,000 and
                // add (65,000 - 5,000) / 1000 = 60 seconds.
                accTime += (curEndTime - mCurCallStartTimeMap.get(callType))
                        / 1000;
                mAccumulateTimeMap.put(callType, accTime);
                
                mCurCallStartTimeMap.put(callType, curReleastStartTime);
                mCurCallStatMap.put(callType, newState);
                break;
            
            default:
                MyLog.i(TAG, "updateGroupCallAccTime,unknown State="
                        + newState);
                break;
        }
    }
    
    /**
     * Equal zero stamps make getOnGoingGroupCallTime report nothing until a start state stamps a
     * real time; calling this again mid-span discards that span.
     */
    public void startAccumulatedTime(int callType)
    {   
        mIsAccumulateTimeOnMap.put(callType, true);
        mAccumulateTimeMap.put(callType,(long) 0);
        mCurCallStartTimeMap.put(callType,(long) 0);
        mCurCallEndTimeMap.put(callType, (long)0);
        MyLog.i(TAG, "startAccumulatedTime(callType=" + callType + "), at: "
        + SystemClock.elapsedRealtime());
    }
    
    /**
     * Only turns the flag off for an already known type, so it never creates a key; seconds and
     * stamps are kept for the caller to read and clear.
     */
    public void stopAccumulatedTime(int callType)
    {
        MyLog.i(TAG, "stopAccumulatedTime(callType=" + callType + "), at: "
                + SystemClock.elapsedRealtime());
        if (mIsAccumulateTimeOnMap.indexOfKey(callType) >= 0)
        {
            mIsAccumulateTimeOnMap.put(callType, false);
        }
    }
    
    /**
     * Resets only closed-span seconds, and only for known types; flags, stamps and states are
     * unchanged, so a span in progress is not affected.
     */
    public void clearAccumulatedTime(int callType)
    {
        MyLog.i(TAG, "clearAccumulatedTime(callType=" + callType + ")");
        if (mAccumulateTimeMap.indexOfKey(callType) >= 0)
        {
            mAccumulateTimeMap.put(callType, (long) 0);
        }
    }
    
    /**
     * Closed seconds plus the live span while the type is armed; a type never started yields 0.
     */
    public long getAccumulatedTime(int callType)
    {
        long accTime = 0;
        
        if (mAccumulateTimeMap.indexOfKey(callType) >= 0)
        {
            accTime = mAccumulateTimeMap.get(callType);
        }
        accTime += getOnGoingGroupCallTime(callType);
        
        MyLog.i(TAG, "getAccumulatedTime(callType=" + callType + ")=" +
        accTime);
        return accTime;
    }
    
    /**
     * A span counts as live only when the type is armed and its start stamp is later than its end
     * stamp; e.g. a start of 10,000 ms, an end of 0 and now at 14,200 ms give 4 seconds, and once
     * an end at or after the start is stored the result is 0.
     */
    private long getOnGoingGroupCallTime(int callType)
    {
        long tempTime = 0;
        if ((mIsAccumulateTimeOnMap.indexOfKey(callType) >= 0)
                && mIsAccumulateTimeOnMap.get(callType))
        {
            long startTime = -1;
            long endTime = 0;
            if (mCurCallStartTimeMap.indexOfKey(callType) >= 0)
            {
                startTime = mCurCallStartTimeMap.get(callType);
            }
            
            if (mCurCallStartTimeMap.indexOfKey(callType) >= 0)
            {
                endTime = mCurCallEndTimeMap.get(callType);
            }
            
            // a session started after the last end is still running
            if (startTime > endTime)
            {
                tempTime += (SystemClock.elapsedRealtime() - startTime) / 1000;
            }
        }
        
        MyLog.i(TAG, "getOnGoingSessionTime:" + tempTime);
        return tempTime;
    }
    
    /**
     * The same four types the group listener arms; for a type never started, clearAccumulatedTime
     * does nothing.
     */
    public void clearGroupCallAccumulatedTime()
    {      
        clearAccumulatedTime(5);
        clearAccumulatedTime(9);
        clearAccumulatedTime(18);
        clearAccumulatedTime(12);
    }
    
    public void clearPrivateVideoCallAccumulatedTime()
    {
        clearAccumulatedTime(1);
        clearAccumulatedTime(2);
        clearAccumulatedTime(14);
        clearAccumulatedTime(3);
        clearAccumulatedTime(13);
        clearAccumulatedTime(11);
    }
    /**
     * Closed plus live seconds over the four group types; each getAccumulatedTime call reads the
     * clock separately, so live parts are sampled at slightly different moments.
     */
    public long getGroupCallAccumulatedTime()
    {
        long accTime = 0;

        accTime += getAccumulatedTime(5);
        accTime += getAccumulatedTime(9);
        accTime += getAccumulatedTime(18);
        accTime += getAccumulatedTime(12);
        return accTime;
    }
    /**
     * Single-type wrapper for call type 10, read by the half-duplex listener.
     */
    public long getHalfDuplexCallAccumulatedTime()
    {   long accTime = 0;
        accTime += getAccumulatedTime(10);
        return accTime;
    }
    /**
     * Single-type wrapper for call type 4, read by the private voice listener.
     */
    public long getPrivateVoiceCallAccumulatedTime()
    {   long accTime = 0;
        accTime += getAccumulatedTime(4);
        return accTime;
    }
    /**
     * Sums the six types armed by the video listener, each with its own clock read.
     */
    public long getPrivateVideoCallAccumulatedTime()
    {
        long accTime = 0;

        accTime += getAccumulatedTime(1);
        accTime += getAccumulatedTime(2);
        accTime += getAccumulatedTime(14);
        accTime += getAccumulatedTime(3);
        accTime += getAccumulatedTime(13);
        accTime += getAccumulatedTime(11);
        return accTime;
    }
    
}
