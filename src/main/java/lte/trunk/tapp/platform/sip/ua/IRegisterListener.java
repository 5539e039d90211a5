/*
 * Callback contract for the outcomes of SIP registration, unregistration and OPTIONS exchanges,
 * with separate methods for success, failure and timeout where each applies.
 */
package lte.trunk.tapp.platform.sip.ua;

/**
 * 注册监听器
 * 
 */
public interface IRegisterListener
{
    /**
     * 注册成功
     */
    void onRegistrationSuccess(SipTransInfo info);

    /**
     * 注册失败
     */
    void onRegistrationFailure(Long cSeq, int statusCode, int retryAfter);

    /**
     * 注册超时
     */
    void onRegistrationTimeout();

    /**
     * 注销失败
     */
    void onUnRegistrationFailure();

    /**
     * 注销超时
     */
    void onUnRegistrationTimeout();

    void onOptionSuccess();

    void onOptionFailure(int errorCode);

    void onOptionTimeout();

}
