/*
 * Log tags for the group manager and its proxy, and the service name the proxy gives its base
 * class.
 */
package lte.trunk.ecomm.api.contacts.group;

public interface Constants {

	public static final String LOG_TAG_GROUP_MANAGER = "eComm.API.GroupManager";
	public static final String LOG_TAG_GROUP_MANAGER_PROXY = "eComm.API.GroupManagerProxy";

	public static final String NAME_CONTACT_SERVICE = "contactsvc";

}
