package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.ContentResolver;

import java.util.ArrayList;

/**
 * Storage contract for enterprise contacts and the user's own profile. Every method takes the
 * ContentResolver from the caller, so an implementation reaches the data through it and need not
 * keep one. Contacts can be looked up by econtact_id, pub_phone, user_Dn or group member id. The
 * profile has a dirty flag that is read, then saved, then cleared. Members declared without public
 * are still public, as in any Java interface.
 */
public interface UserInfoDbInterface {
    /**
     * 保存一条企业联系人数据
     * @param cr
     * @param econtactInfo .
     * @return .
     */
    public boolean saveEcontact(ContentResolver cr, EcontactInfo econtactInfo);

    /**
     * 获取对应 econtact_id 的联系人详细信息
     *
     * @param cr        .
     * @param contactId .
     * @return .
     */
    public EcontactInfo getEcontactInfoByEcontactId(ContentResolver cr, int contactId);

    /**
     * 通过pub_phone获取contact_id
     * @param cr .
     * @param publicPhone .
     * @return .
     */
    public int getEcontactIdByPubPhone(ContentResolver cr, String publicPhone);

    /**
     * 获取对应 pub_phone 的联系人详细信息
     * @param cr .
     * @param publicPhone .
     * @return .
     */
    public EcontactInfo getEcontactInfoByPubPhone(ContentResolver cr, String publicPhone);

    /**
     * 通过user_Dn获取contact_id
     * @param cr .
     * @param udcId .
     * @return .
     */
    public int getEcontactIdByUserDn(ContentResolver cr, String udcId);

    /**
     * 获取对应 user_Dn 的联系人详细信息
     *
     * @param cr       .
     * @param userDn   .
     * @return .
     */
    public EcontactInfo getEcontactInfoByUserDn(ContentResolver cr, String userDn);

    /**
     * 删除指定企业通讯录联系人相关数据
     * @param cr .
     * @param udcId .
     */
    public void deleteEcontact(ContentResolver cr, String udcId);

    /**
     * 获取指定udcId的联系人的收藏状态
     * @param cr .
     * @param udcId .
     * @return .
     */
    public boolean getEcontactStarredStatus(ContentResolver cr, String udcId);

    /**
     * 保存默认企业联系人信息到数据库
     *
     * @param cr                    .
     * @param contactsEcontactInfos .
     * @return .
     */
    public boolean saveDefaultContacts(ContentResolver cr,
                                       ArrayList<EcontactInfo> contactsEcontactInfos);

    /**
     * 保存动态组联系人列表到数据库
     * @param cr
     * @param econtactDcInfoList
     * @return
     */
    public boolean saveDCContacts(ContentResolver cr, ArrayList<EContactsDCInfo> econtactDcInfoList);

    /**
     * 更新联系人的收藏状态
     * @param cr .
     * @param udcId .
     * @param isStarred .
     * @return .
     */
    public boolean updateEcontactStarred(ContentResolver cr, String udcId, boolean isStarred);

    /**
     * 根据econtactId获取联系人的收藏状态
     * @param cr .
     * @param contactId .
     * @return .
     */
    public boolean getEcontactStarredStatusByContactId(ContentResolver cr, int contactId);

    /**
     * 从数据库中获取个人设置信息
     *
     * @param cr 用于访问数据库
     * @return .
     */
    public EcontactInfo getUserProfileFromDb(ContentResolver cr);

    /**
     * 检查个人设置信息是否有更新
     * @param cr 用于访问数据库
     * @return .
     */
    public boolean getUserProfileDirtyFlagFromDb(ContentResolver cr);

    /**
     * 将个人信息存储到数据库中
     *
     * @param cr        .
     * @param ownerInfo .
     */
    void saveUserProfileToDb(ContentResolver cr, EcontactInfo ownerInfo);

    /**
     * 清除数据库中用户自身信息更新标志
     *
     * @param cr .
     */
    void clearProfileDirtyFlagInDb(ContentResolver cr);

    /**
     * 获取指定组成员id的联系人信息
     * @param cr .
     * @param egmId .
     * @return .
     */
    public EcontactInfo getEcontactInfoByGroupMemberId(ContentResolver cr, int egmId);

    /**
     * 将联系人数据搬移至用户表中
     * @param cr .
     * @return .
     */
    public boolean moveEcontactsToUserDb(ContentResolver cr);

    /**
     * 删除已有的企业联系人数据
     * @param cr .
     */
    public void deleteExistEnterpriseContacts(ContentResolver cr);

}
