/*
 * Hands out NAS transaction ids that cycle from 0 to 15 from one lazily created instance. Its
 * counter starts at the last sent message's id, read through TmoSmsmmsProcessor.
 */
package lte.trunk.eccom.service.message.util;

import android.content.Context;

import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;

public class NasTidGenerator{
	
	private static volatile NasTidGenerator mInstance;
	
	private Context mContext;
	
	// 0-15 
	private int tid = -1;
	
	private NasTidGenerator(Context context){
		mContext = context;
		int lastTidInDb = TmoSmsmmsProcessor.getLastedSentMessageTid(mContext);
		tid = lastTidInDb;
	}
	
	public static NasTidGenerator getInstance(Context context){
		if(mInstance == null){
			synchronized(NasTidGenerator.class){
				if(mInstance == null){
					mInstance = new NasTidGenerator(context);
				}
			}
		}
		return mInstance;
	}
	
	public int getAndIncrement(){
		int returnTid = 0 ;
		synchronized (NasTidGenerator.class) {
			// Any value of 15 or more wraps to 0, so an out-of-range seed also restarts at 0. A
			// seed of -1 first yields 0.
			if(tid >= 15){
				tid = 0;
			}else{
				tid ++;
			}
			
			returnTid = tid;
		}
		return returnTid;
	}
	
}
