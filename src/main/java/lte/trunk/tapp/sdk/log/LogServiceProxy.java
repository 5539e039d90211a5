/*
 * Client-side proxy for the log service registered under LogManager.SVC_NAME, built on
 * BaseServiceProxy, which supplies getService, bindService and the listener. getMsgMgr and
 * upload2Server each convert the raw binder with ILogService.Stub.asInterface before calling into
 * it.
 */
package lte.trunk.tapp.sdk.log;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/** The log service proxy. */
public class LogServiceProxy extends BaseServiceProxy {

    /**
     * The log service proxy constructor
     * 
     * @param context The context
     * @param listener The listener
     */
    public LogServiceProxy(Context context, IMessageListener listener) {
        super(context, LogManager.SVC_NAME, listener);
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        ILogService logSvc = ILogService.Stub.asInterface(getService());
        if (logSvc == null) {
            return null;
        }
        IMessageManager msgMgr = logSvc.getMessageMgr();
        return msgMgr;
    }

    @Override
    protected String getTag() {
        return LogManager.TAG;
    }

    /**
     * Returns OPR_FAILED (-1) unless the remote uploadSelection call completes, in which case the
     * service's own result is returned. A DeadObjectException or NullPointerException also calls
     * bindService before returning -1; other RemoteExceptions and exceptions are only logged.
     */
    public int upload2Server(boolean isAllow) {
        int ret = LogManager.OPR_FAILED;
        // With no binder there is nothing to call, so -1 is returned without attempting a rebind.
        if (getService() == null) {
            MyLog.w(LogManager.TAG, "getService is null");
            return ret;
        }
        try {
            ILogService lService = ILogService.Stub.asInterface(getService());
            if (lService == null) {
                return ret;
            }
            ret = lService.uploadSelection(isAllow);
        } catch (DeadObjectException ex) {
            MyLog.e(LogManager.TAG, "accept", ex);
            bindService();
        } catch (RemoteException ex) {
            MyLog.e(LogManager.TAG, "accept", ex);
        } catch (NullPointerException e) {
            MyLog.e(LogManager.TAG, "refused", e);
            bindService();
        } catch (Exception e) {
            MyLog.e(LogManager.TAG, "accept", e);
        }
        return ret;
    }
}
