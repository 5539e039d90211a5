/*
 * Runs one client request over a SipProvider. request() registers this object as the provider's
 * listener under a key made of the Via branch and the method, sends the request, and arms a
 * retransmission chain (UDP only) and one timeout on the shared SipProvider.TIMER. Responses come
 * in through onReceivedMessage, which marks the transaction proceeding on a 1xx or ends it on a
 * final code, then hands the response to the TransactionClientListener. mTerminated, guarded by
 * this object's lock, is the one switch that stops retransmission, timeout and delivery.
 * terminate() also cancels both timers and removes the key.
 */
package lte.trunk.tapp.sip.sip.transaction;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipProviderListener;
import lte.trunk.tapp.sip.sip.provider.SipStack;

/**
 * A client transaction: sends one request, retransmits it over UDP (from SipStack
 * RETRANSMISSION_TIMEOUT, doubled up to MAX_RETRANSMISSION_TIMEOUT; an INVITE stops on its first
 * provisional response), and reports the responses, or a timeout when no final response came in
 * time. A failed INVITE is acknowledged here.
 */
public class TransactionClient implements SipProviderListener
{
    private static final String TAG = "TransactionClient";

    private SipProvider mProvider;

    private Message mRequest;

    private TransactionClientListener mListener;

    private long mTimeout;

    /**
     * Provider listener key, set by request(); it stays null until then, so terminate() skips
     * removeListener.
     */
    private String mKey;

    /**
     * Set by terminate() and never cleared; every timer run and response is checked against it
     * under this object's lock.
     */
    private boolean mTerminated = false;

    /**
     * Set by the first 1xx. It stops INVITE retransmission and fixes the interval of other methods
     * at MAX_RETRANSMISSION_TIMEOUT.
     */
    private boolean mProceeding = false;

    /**
     * Delay before the next resend; it starts at RETRANSMISSION_TIMEOUT on each request().
     */
    private long mRetransmissionInterval;

    private ScheduledFuture<?> mRetransmissionTimer;

    private ScheduledFuture<?> mTimeoutTimer;

    public TransactionClient(SipProvider provider, Message req, TransactionClientListener listener, int timeout)
    {
        mProvider = provider;
        mRequest = new Message(req);
        mListener = listener;
        // A timeout of 0 or less gives SipStack.TRANSACTION_TIMEOUT, 32000 ms by default.
        mTimeout = (timeout > 0) ? timeout : SipStack.TRANSACTION_TIMEOUT;
    }

    public Message getRequestMsg()
    {
        return mRequest;
    }

    public String getTransactionSipMethod()
    {
        return mRequest.getTransactionSipMethod();
    }

    public void request()
    {
        // Example: branch "abc" on an INVITE gives KEY_TRANSACTION + "abc INVITE". The listener is
        // added before the first send so that it is in place when the request goes out.
        mKey = SipProvider.KEY_TRANSACTION + mRequest.getViaHeader().getBranch() + " " + getTransactionSipMethod();
        mProvider.addListener(mKey, this);
        mProvider.sendMessage(mRequest);
        // Only UDP retransmits; over other transports only the timeout timer runs.
        if ("udp".equals(mProvider.getTransportProtocol()))
        {
            mRetransmissionInterval = SipStack.RETRANSMISSION_TIMEOUT;
            scheduleRetransmission();
        }
        // The timeout counts from the first send and is not reset by a provisional response.
        mTimeoutTimer = SipProvider.TIMER.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                onTimeout();
            }
        }, mTimeout, TimeUnit.MILLISECONDS);
    }

    /**
     * A REGISTER is sent like any other request.
     */
    public void requestForRegister()
    {
        request();
    }

    private synchronized void scheduleRetransmission()
    {
        // Each run schedules the next one, so the chain goes on until a run finds the transaction
        // terminated or an INVITE proceeding.
        mRetransmissionTimer = SipProvider.TIMER.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (TransactionClient.this)
                {
                    // Checked under the lock because cancel(false) in terminate() does not stop a
                    // run that has already started.
                    if (mTerminated || (mProceeding && "INVITE".equals(getTransactionSipMethod())))
                    {
                        return;
                    }
                    mProvider.sendMessage(mRequest);
                    // Without a 1xx the delays are 500, 1000, 2000, 4000, 4000 ms with the default
                    // settings; after a 1xx a non-INVITE request resends every 4000 ms.
                    mRetransmissionInterval = mProceeding ? SipStack.MAX_RETRANSMISSION_TIMEOUT
                            : Math.min(2 * mRetransmissionInterval, SipStack.MAX_RETRANSMISSION_TIMEOUT);
                    scheduleRetransmission();
                }
            }
        }, mRetransmissionInterval, TimeUnit.MILLISECONDS);
    }

    private void onTimeout()
    {
        synchronized (this)
        {
            // When a final response or terminate() came first, the timeout reports nothing.
            if (mTerminated)
            {
                return;
            }
            // Terminated inside the lock; the log and the listener call happen after it is
            // released.
            terminate();
        }
        MyLog.i(TAG, "transaction timeout: " + getTransactionSipMethod());
        if (mListener != null)
        {
            mListener.onTransTimeout(this);
        }
    }

    @Override
    public void onReceivedMessage(SipProvider provider, Message resp)
    {
        int code = resp.getStatusLines().getCode();
        synchronized (this)
        {
            if (mTerminated)
            {
                return;
            }
            // A 1xx only marks the transaction proceeding; the timeout keeps running.
            if (code < 200)
            {
                mProceeding = true;
            }
            else
            {
                // Any code of 200 or more ends the transaction, so a second final response is
                // dropped by the check above.
                terminate();
            }
        }
        // Example: a 486 to an INVITE gets its ACK sent here before the listener hears of it; a
        // 2xx gets no ACK from this class.
        if (code >= 300 && "INVITE".equals(getTransactionSipMethod()))
        {
            sendAck(resp);
        }
        if (mListener == null)
        {
            return;
        }
        // Listener callbacks run outside the lock, after the state change above.
        if (code < 200)
        {
            mListener.onTransProvisionalResponse(this, resp);
        }
        else if (code < 300)
        {
            mListener.onTransSuccessResponse(this, resp);
        }
        else
        {
            mListener.onTransFailureResponse(this, resp);
        }
    }

    /**
     * The ACK of a failed INVITE: same branch, the To of the response.
     */
    private void sendAck(Message resp)
    {
        // Built from the original request's Request-URI, Via, From and Call-ID; Max-Forwards is
        // fixed at 70.
        Message ack = new Message();
        RequestLine line = mRequest.getRequestLines();
        ack.setRequestLine(new RequestLine("ACK", line.getAddress()));
        ack.addHeader(new Header(mRequest.getHeader("Via")), false);
        ack.addHeader(new Header("Max-Forwards", "70"), false);
        ack.addHeader(new Header(resp.getHeader("To")), false);
        ack.addHeader(new Header(mRequest.getHeader("From")), false);
        ack.setCallIdHeader(mRequest.getCallIdHeader());
        // Keeps the request's sequence number with method ACK, e.g. "314 INVITE" becomes "314
        // ACK".
        ack.addHeader(new Header("CSeq", mRequest.getCSeqHeader().getSequenceNumber() + " ACK"), false);
        mProvider.sendMessage(ack);
    }

    /**
     * Stops the timers; later responses are ignored.
     */
    public synchronized void terminate()
    {
        // Set first, so a timer run that reaches its locked check after this returns without
        // sending.
        mTerminated = true;
        if (mRetransmissionTimer != null)
        {
            mRetransmissionTimer.cancel(false);
        }
        if (mTimeoutTimer != null)
        {
            mTimeoutTimer.cancel(false);
        }
        // mKey is null when request() never ran, and nothing is removed.
        if (mKey != null)
        {
            mProvider.removeListener(mKey);
        }
    }
}
