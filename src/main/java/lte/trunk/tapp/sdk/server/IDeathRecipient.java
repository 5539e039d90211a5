package lte.trunk.tapp.sdk.server;

/**
 * 死亡通知接口
 *
 */
public interface IDeathRecipient
{
    
    /**
     * 对端进程死亡时通知
     */
    public void onDeath();
    
}
