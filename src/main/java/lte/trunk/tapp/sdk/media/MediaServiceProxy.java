/*
 * Binds to the service registered under "mediasvc" through BaseServiceProxy and hands out camera
 * and media-engine proxies that each keep a reference back to this object. getEngineByType builds
 * a new ProxyMediaEngine on every call, so callers get a fresh wrapper rather than a cached one.
 * The call and PoC getters just pick type 0 or 1. isServiceAvailable checks that a bound IBinder
 * exists and can be wrapped as IMediaService.
 */
package lte.trunk.tapp.sdk.media;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.server.IMessageManager;

/**
 * MediaService服务代理类
 */
public class MediaServiceProxy extends BaseServiceProxy
{
    private static final String TAG = "MediaServiceProxy";
    
    /**
     * 构造函数
     * @param ctx proxy关联的ctx
     * @param messageListener 服务消息监听
     */
    public MediaServiceProxy(Context ctx, IMessageListener messageListener)
    {
        super(ctx, "mediasvc", messageListener);
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException
    {
        // no message manager for this service
        return null;
    }
    
    /**
     * 获得当前绑定的服务对象
     * @return 当前绑定的服务对象
     */
    public IBinder getService()
    {
        return super.getService();
    }

    @Override
    public boolean bindService()
    {
       return super.bindService();
    }
    
    /**
     * 获得Camera操作对象
     * @return Camera操作对象
     */
    public IProxyCamera getProxyCamera()
    {
        // Returns a new ProxyCamera on every call; nothing is cached.
        return new ProxyCamera(this);
    }
    
    /**
     * 获得CallEngine对象
     * @return CallEngine对象
     */
    public IProxyMediaEngine getCallEngine()
    {
        return getEngineByType(0);
    }
    
    /**
     * 获得PocEngine对象
     * @return PocEngine对象
     */
    public IProxyMediaEngine getPocEngine()
    {
        return getEngineByType(1);
    }
    
    /**
     * 获得Engine对象
     * @param type Engine类型,0为Call,1为Poc,负数无效
     * @return  Engine对象
     */
    public IProxyMediaEngine getEngineByType(int type)
    {
        // Only negative types are refused; any non-negative value, including ones above 1, goes to
        // ProxyMediaEngine unchecked.
        if (type < 0) {
            MyLog.e( TAG,"getEngineByType, ERR, wrong type:" + type);
            return null;
        }
        return new ProxyMediaEngine(this , type);
    }
    
    /**
     * 服务是否可用
     * @return 可用返回true
     */
    public boolean isServiceAvailable()
    {
        // No remote call is made here: available only means a binder is bound and asInterface
        // wraps it as IMediaService.
        IBinder service = getService();
        if (null == service) {
            return false;
        }
        //判断服务是否可操作
        IMediaService mediaService = IMediaService.Stub.asInterface(service);
        return (mediaService != null);
        
    }
}
