package lte.trunk.tms.devauth;

/**
 * 设备认证的回调接口<BR>
 * 
 */
public interface IDevAuthHandle
{
	/**
	 * 请求查询UDC版本
	 * 
	 * @param productId 产品的标示
	 */
	void requestQueryUdcVersion(String productId); 
	
	/**
	 * 响应查询UDC版本
	 * 
	 * @param pushstr 消息中心地址
	 */
	void responseQueryUdcVersion(String pushstr);
	
	/**
	 * 请求设备登录
	 * @param pushtoken 消息标识
	 */
	void requestDeviceLogin(String pushtoken);
	
	/**
	 * @param pushstr 回应
	 */
	void responseDeviceLogin(String pushstr);
	
	/**
	 * 请求注册
	 * @param pushtoken ：消息中心id
	 * @param userName ： 用户名称
	 */
	void requestSmPushRegister(String pushtoken, String userName);
	
	/**
	 * 请求注册返回处理
	 * @param pushtoken :消息中心id
	 */
	void responseSmPushRegister(String pushtoken);
	
	/**
	 * 请求刷新token
	 */
	void requestTokenUpdate();
	
	/**
	 * 请求刷新token返回处理
	 * @param devToken ：设备token
	 */
	void responseTokenUpdate(String devToken);
	
	/**
	 * 请求注销
	 */
	void requestLogout();
	
	/**
	 * 登录成功调用
	 */
	void onLoginSuccess();
	
	/**
	 * 登录失败调用
	 */
	void onLoginFail();
	
	/**
	 *超时调用
	 */
	void onLoginTimeout();

}
