package lte.trunk.terminal.contacts.netUtils.client.group;

import java.io.InputStream;
import java.util.List;

/**
 * 获取指定UT下的组列表信息
 * 
 */
public interface GroupInfoParser {
	/**
	 * 将组信息列表序列化为xml格式
	 * 
	 * @param groupInfoList
	 * @return
	 * @throws Exception
	 */
	public String serialize(List<GroupBasicInfo> groupInfoList) throws Exception;

	/**
	 * 将接收的xml信息并解析，通过输入流获取
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public List<GroupBasicInfo> parse(InputStream is) throws Exception;
}
