package lte.trunk.tms.userauth;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import lte.trunk.tms.common.db.UserInfo;

public interface IUserInfoDbHandle {
    /**
     * 判断用户是否记录在数据库中
     *
     * @param userName
     * @return 用户是否存在
     */
    public boolean isUserExistedInRecord(String userName);

    /**
     * 判断用户是否自动登录
     *
     * @param userName
     */
    boolean isAutoLogin(String userName);

    /**
     * 查询用户信息在Db
     *
     * @param s1 where
     */
    public Cursor queryUserInfo(String columns[], String s1, String[] s2, String orderBy);

    /**
     * 插入用户信息在db
     *
     * @param contentValues
     * @return 插入是否成功
     */
    public boolean insertUserInfo(ContentValues contentValues);

    /**
     * 更新用户信息
     *
     * @param tun : 更新的用户号
     * @param contentValues : 需要更新的值
     * @return 更新是否成功
     */
    public boolean updateUserInfo(String tun, ContentValues contentValues);

    /**
     * 删除用户信息
     *
     * @param tun : 需要删除的用户号
     * @return 删除是否成功
     */
    public boolean deleteUser(String tun);

    /**
     * 更新数据库中的自动登录状态
     *
     * @param tun
     */
    public void updateAutoLoginInDb(String tun, boolean isLogin);

    /**
     * 默认账号切换
     *
     * @param tun
     */
    public void fakeDefaultUserInDb(String tun);

    /**
     * 获取数据库中最近登录的用户名
     */
    public String getLatestLoginUserNameInDb();

    /**
     * 获取USN，服务器地址，记录类型等信息
     *
     * @param userName
     */
    public UserInfo getUserInfoByIsdnEqualsId(String userName);

    /**
     * 获取USN，服务器地址，记录类型等信息
     *
     * @param ISDN
     */
    public UserInfo getUserInfoByIsdn(String ISDN);

    public UserInfo getUserInfo(String ISDN);

    /**
     * 获取用户记录在数据库的用户名列表
     */
    public List<String> getUserListInDb();

}
