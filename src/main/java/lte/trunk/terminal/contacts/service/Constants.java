/*
 * Holds the service name, the permission string and the log tags shared by the contact service
 * classes; ContactService and ContactServiceBinder repeat the name and permission as literals, so
 * a change here must be made there too.
 */
package lte.trunk.terminal.contacts.service;

public interface Constants {
    String NAME_CONTACT_SERVICE = "contactsvc";
    static final String PERMISSION_CONTACT_SERVICE = "lte.trunk.permission.ECONTACTS_SERVICE";

    static final String LOG_TAG_CONTACT_SERVICE = "ContactService";// 系统服务tag
    static final String LOG_TAG_CONTACT_SERVICE_BINDER = "ContactService,Binder";// 服务Binder tag
    static final String LOG_TAG_CONTACT_SERVICE_MANAGER = "ContactService,Manager";// 服务管理者tag
    static final String LOG_TAG_CONTACT_SERVICE_PROXY = "ContactService,Proxy";// 服务代理tag
    static final String LOG_TAG_CONTACT_SERVICE_MANAGER_PROCESSOR = "ContactService,Manager,Processor";// 服务处理者tag
}
