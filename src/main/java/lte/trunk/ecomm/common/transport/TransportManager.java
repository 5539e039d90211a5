/*
 * Client-side proxy to the transport service, built on BaseServiceProxy with "transsvc" and kept
 * as a lazily created, process-wide singleton. Each public call first resolves the service to an
 * ITransportInterface and returns -1, or does nothing, when that is null. It then forwards the
 * call and turns any exception into a failure result. It also registers TransportStateListener
 * binder stubs with the service and builds ack messages for received NAS messages.
 */
package lte.trunk.ecomm.common.transport;

import android.os.RemoteException;

import java.util.HashMap;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * TransportManager
 *
 */
public class TransportManager extends BaseServiceProxy
{
	private static final String TAG = "TransportManager";
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so that another thread
	 * never sees a reference to a partly constructed instance.
	 */
	private static volatile TransportManager transportManager = null;
		
	private TransportManager ()
	{
   		super(RuntimeEnv.appContext, "transsvc", null);
	}
	
	/**
	 * Resolves getService() afresh on every call instead of caching the interface;
	 * Stub.asInterface yields null when there is no binder.
	 */
	private ITransportInterface getITransportInterface()
	{
     	return ITransportInterface.Stub.asInterface(getService());
	}
	
	public static TransportManager getInstance()
	{
		// The first check avoids locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each creating an instance.
		if (null == transportManager)
		{
			synchronized (TransportManager.class)
			{
				if (null == transportManager)
				{
					transportManager = new TransportManager ();
				}
			}
		}
		return transportManager;
	}
	
	/**
	 * 消息发送
	 * @param msg
	 *            待发送的String数据
	 * @return result
	 */
	public int send(String msg)
	{
    	// Returns 1 on success and -1 when no service is bound or the remote call throws.
    	if (getITransportInterface() == null)
    	{
    		MyLog.e(TAG, "send  fail, service is null!");
    		return -1;
    	}
        
    	try
        {
    		getITransportInterface().send(msg);
    		return 1;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return -1;
        }
	}
	
	/**
	 * 视频监控云台远程控制
	 * @param pTZCommand 云台控制命令
	 * @param targetUDN 目的标识
     * @return result
	 */
	public int sendVideoSurveillancePTZ(int pTZCommand, String targetUDN)
	{
    	if (getITransportInterface() == null)
    	{
    		MyLog.e(TAG, "send  fail, service is null!");
    		return -1;
    	}
		try
		{
			getITransportInterface().sendVideoSurveillancePTZ(pTZCommand, targetUDN);
			// Success here is 0, unlike the 1 from send and sendCellid, so callers should test for
			// -1 rather than for a particular success value.
			return 0;
		}
		catch (Exception e)
		{
        	e.printStackTrace();
        	return -1;
		}
	}

	/**
	 * 注册监听
	 * @param listener
	 *            监听对象
	 */
	public void registerListener(TransportStateListener listener)
	{
		if (getITransportInterface() == null)
		{
			MyLog.e (TAG, "call  fail, service is null!");
			return;
		}
		
		if (listener == null)
		{
			MyLog.e (TAG, "call  fail, listener is null!");
			return;
		}
		
		try
		{
			// The service receives the binder stub from getStateListener, not the wrapper, so
			// unregistering works only with the same TransportStateListener instance.
			MyLog.e(TAG, "call register " + listener.getStateListener());
			getITransportInterface().registerListener(listener.getStateListener());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 注销监听
	 * @param listener
	 *            监听对象
	 */
	public void unregisterListener(TransportStateListener listener)
	{
		if (getITransportInterface() == null)
		{
			return;
		}
		
		// Unlike registerListener, a missing service or a null listener is ignored here without
		// any log.
		if (listener != null)
		{
			try
			{
				getITransportInterface().unRegisterListener(listener.getStateListener());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	@Override
	protected IMessageManager getMsgMgr() throws RemoteException
	{
		// Always null; this proxy supplies no IMessageManager.
		return null;
	}
	
    /**
     * Builds the reply to a received message. The parties are swapped so the ack goes back to the
     * sender, the transaction id is kept, and the cause goes into a fresh contents map. For
     * example, a SHORT_MSG (type 2) from A to B yields a SHORT_MSG_ACK (3) from B to A, and a
     * STATUS (0) yields a STATUS_ACK (1). Any other type, such as SHORT_MSG_RECEIPT (6), returns
     * null. receiveNasMsg must be non-null, or getPduType throws.
     */
    public static NasMessage constructAckForReceiveMessaga(NasMessage receiveNasMsg, int cause)
    {
    	NasMessage ackResult = null;
    	MyLog.i(TAG, "constructAckForReceiveMessaga:input receiveNas is " + receiveNasMsg);
    	
    	int pduType = receiveNasMsg.getPduType();
    	String callingParty = receiveNasMsg.getCalledParty();
    	String calledParty = receiveNasMsg.getCallingParty();
    	int transactionId = receiveNasMsg.getTransactionIdentifier();
    	HashMap<String, Object> contents = new HashMap<String, Object>();
    	contents.put(NasMessage.NAS_CAUSE_KEY, cause);
    	
    	if (pduType == NasConstants.PDU_TYPE_SHORT_MSG)
    	{
    		ackResult = new NasMessage(transactionId, NasConstants.PDU_TYPE_SHORT_MSG_ACK, callingParty,calledParty, contents);
    	}
    	else if (pduType == NasConstants.PDU_TYPE_STATUS)
    	{
    		ackResult = new NasMessage(transactionId, NasConstants.PDU_TYPE_STATUS_ACK, callingParty,calledParty, contents);
    	}
    	
    	MyLog.i(TAG, "constructAckForReceiveMessaga:result ackNasMessage is " + (ackResult == null ? "" : ackResult.toString()));

		return ackResult;
    }
    
    public boolean isServiceAvailable()
	{
    	boolean flag = false;
    	// Only checks that the binder resolves to an interface; it makes no call to the service.
    	ITransportInterface transportInterface = ITransportInterface.Stub.asInterface(getService());
    	
    	if (transportInterface != null)
    	{
    		flag = true;
    	}
    	
    	return flag;
	}
    
    /**
     * Same result codes as send: 1 on success, and -1 when the service is missing or the call
     * throws.
     */
    public int sendCellid(String msg)
    {
    	if (getITransportInterface() == null)
    	{
    		MyLog.e(TAG, "send  fail, service is null!");
    		return -1;
    	}
    	
    	try
        {
    		getITransportInterface().sendCellid(msg);
    		return 1;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	return -1;
        }
	}
}
