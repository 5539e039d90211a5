package lte.trunk.terminal.contacts.utils;

/**
 * Sort keys for Android 4.1/4.2, which have no phonebook buckets.
 */
public class ContactLocaleUtils422 {

    private static final ContactLocaleUtils422 sInstance = new ContactLocaleUtils422();

    public static ContactLocaleUtils422 getIntance() {
        return sInstance;
    }

    public String getSortKey(String name, int nameStyle) {
        return ContactLocaleUtils.getInstance().getSortKey(name, nameStyle);
    }
}
