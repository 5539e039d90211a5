package lte.trunk.terminal.contacts.netUtils.client.user;

/**
 * 操作用户信息的处理接口方法集合
 */
public interface UserInfoClientInterface {
    /**
     * @param reason
     * @return 根据服务端错误编码，获取错误信息字符串
     */
    String getErrStrByErrCode(int reason);

    /**
     * 获取企业用户通讯录
     *
     * @param result：企业用户通讯录列表请求结果信息
     * @param offset：偏移
     * @param loadcnt：offset之后的最大用户数量
     * @param modifyId：用户通讯录数据库对应修改ID
     */
    int getContactsList(EcontactInfoReport result, String condition, int offset, int loadcnt, int modifyId);

    /**
     * Same as the overload above, with a user category filter added; null behaves like the shorter
     * overload.
     */
    int getContactsList(EcontactInfoReport result, String condition, int offset, int loadcnt,
                        int modifyId, String userCategory);

    /**
     * 获取用户信息
     */
    int getUserProfileByUserDN(String userdn, EcontactInfo eContactInfo);

    /**
     * 上传个人基本信息
     *
     * @param eContactInfo 需要上传的内容
     * @return 服务端返回码
     */
    int uploadUserProfileToUdc(EcontactInfo eContactInfo);

    /**
     * Fills treeContactResponse and returns 0 on success; any other value is an error code.
     */
    int getTreeContactsList(TreeContactResponse treeContactResponse, int offset, int limit, String offsetid, String userDN, String nodeDN);
}
