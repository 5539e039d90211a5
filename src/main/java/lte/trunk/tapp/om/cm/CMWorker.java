package lte.trunk.tapp.om.cm;

import android.content.Context;
import android.content.Intent;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * <功能详细描述> CMWorker
 * 
 */
public abstract class CMWorker
{
    /**
     * 模块名
     */
    private static final String TAG = "CM";
    
    /**
     * 上下文
     */
    protected Context context = null;

    /**
     * 默认构造函数
     */
    public CMWorker()
    {

    }

    /**
     * 构造函数
     * 
     * @param context
     *            Context对象
     */
    public CMWorker(Context context)
    {   
        // The no-argument constructor leaves this field null, so subclasses using super() must
        // keep their own context.
        this.context = context;
    }   

    /**
     * 真正工作的方法，处理广播中拿到的数据
     * 
     * @param msg
     *            Intent对象
     */
    public void work(Intent msg)
    {
        // 空函数

    }      

    /**
     * 判断是否需要去处理这条Intent
     * 
     * @param msg
     *            Intent对象
     * @return boolean true-需要处理，false-不需要处理
     */
    public boolean isMyDuty(Intent msg)
    {        
        // By default a worker accepts no action, so it receives nothing unless this method is
        // overridden.
        return false;
    }

    /**
     * 退出时释放资源
     */
    public void onDestroy()
    {   
        MyLog.d(TAG, "on Destroy");
    }
    
    /**
     * 服务创建时调用，准备开始工作
     */
    public void readyforWork()
    {
    	 MyLog.d(TAG, "ready for working");
    }

}
