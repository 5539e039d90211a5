/*
 * Base class an app extends to receive push callbacks on the main thread. getCallbackStub hands
 * out a binder stub to register with the push service. When the service calls the stub, it wraps
 * the argument in a Message and posts it to a handler on the main looper, which then calls the
 * matching abstract method. Arguments arrive unchanged, so a null token, info or message reaches
 * the subclass as null.
 */
package lte.trunk.tms.api.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class PushCallback {
	/**
	 * The three codes only need to be distinct within this handler, where handleMessage matches
	 * them.
	 */
	private static final int MSG_ON_TOKEN_OBTAIN = 0x1E32;
	
	private static final int MSG_ON_TOKEN_RELEASE = 0x1E33;
	
	private static final int MSG_PROCESS_MESSAGE = 0x1E34;
	
	/**
	 * Bound to the main looper explicitly, so callbacks run on the main thread whatever thread
	 * built this object.
	 */
	private Handler mHandler =new Handler(Looper.getMainLooper()) {
		 @Override
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		          case MSG_ON_TOKEN_OBTAIN:
		        	  onTokenObtained((Token) msg.obj);
		        	  break;
		         case MSG_ON_TOKEN_RELEASE:
		        	  onTokenReleased((ReturnInfo) msg.obj);
		        	  break;
		         case  MSG_PROCESS_MESSAGE:
		        	  processMessage((PushMsg) msg.obj);
		        	 break;		        	
		        }
		        
		        super.handleMessage(msg);
	  }
	};
	
	
	/**
	 * 添加申请到的Token
	 */
	public abstract void onTokenObtained(Token token); 
	/**
	 * 对已解绑的Token进行通知
	 */
	
	 public abstract void onTokenReleased(ReturnInfo returnInfo);
	 /**
	  * 返回具体的推送消息
	  */
	  public abstract void processMessage(PushMsg message); 

	/**
	 * Runs on a Binder thread; it only posts and returns, so the service's call does not wait for
	 * the app's handling.
	 */
	private class PushCallbackStub extends IPushCallback.Stub {

		@Override
		public void processMessage(PushMsg message) {
			Log.i("Push","receive callback of processMessage");    
			if(mHandler != null){
				if(mCallback != null){		
          
					mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_MESSAGE, message));
				}else{
					throw new RuntimeException("exception in PushCallback.processMessage,callback is null");
				}
			}else{
				throw new RuntimeException("exception in PushCallback.processMessage,handler is null");
			}
		}
		@Override
		public void onTokenReleased(ReturnInfo returnInfo) {
			Log.i("Push","receive callback of onTokenReleased");   
			if(mHandler != null){
				if(mCallback != null){	
                   
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_TOKEN_RELEASE, returnInfo));
				}else{
					throw new RuntimeException("exception in PushCallback.onTokenReleased,callback is null");
				}
			}else{
				throw new RuntimeException("exception in PushCallback.onTokenReleased,handler is null");
			}
		}
		@Override
		public void onTokenObtained(Token token) {
			Log.i("Push","receive callback of onTokenObtained");
			
			if(mHandler != null){
				if(mCallback != null){	
          
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_TOKEN_OBTAIN, token));
				}else{
					throw new RuntimeException("exception in PushCallback.onTokenObtained,callback is null");
				}
			}else{
				throw new RuntimeException("exception in PushCallback.onTokenObtained,handler is null");
			}
			
		}	
	}
	
	/**
	 * Created once per instance and declared after mHandler, so the handler exists before any stub
	 * call can arrive.
	 */
	private IPushCallback mCallback = new PushCallbackStub();
	
  /**
   * 获取内部回调接口
   */
	public IPushCallback getCallbackStub(){
		return mCallback;
	}
	
	
}
