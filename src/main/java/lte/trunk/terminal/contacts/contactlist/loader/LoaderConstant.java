/*
 * Holds the integer ids that tell loaders apart. Each id is LOADER_BASE plus an offset from 0 to
 * 23, and every offset is used once, so the ids span 4444 to 4467 with no repeats.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

public class LoaderConstant {

    /**
     * Changing the base shifts every id together. The ids stay distinct only because no offset is
     * reused.
     */
    public final static int LOADER_BASE = 4444;
    public final static int EGROUP = LOADER_BASE + 6;
    public final static int EGROUP_MEMBER = LOADER_BASE + 7;
    public final static int FUZZY_SEARCH = LOADER_BASE + 8;

    public final static int PHONE_CONTACT = LOADER_BASE;
    public final static int PHONE_CONTACT_COUNT = LOADER_BASE + 1;
    public final static int PHONE_RAW_CONTACT = LOADER_BASE + 2;
    public final static int LOCAL_CONTACT = LOADER_BASE + 3;
    public final static int PHONE_CONTACT_DATA = LOADER_BASE + 4;
    public final static int LOCAL_CONTACT_DATA = LOADER_BASE + 5;
    public final static int PHONE_CONTACT_FAVOURITE = LOADER_BASE + 9;
    public final static int LOCAL_CONTACT_FAVOURITE = LOADER_BASE + 10;
    public final static int LOCAL_CONTACT_FILTER = LOADER_BASE + 11;
    public final static int PHONE_CONTACT_SEARCH = LOADER_BASE + 12;
    public final static int LOCAL_CONTACT_SEARCH = LOADER_BASE + 13;

    public final static int ECLUSTER      = LOADER_BASE + 14;
    public final static int ECLUSTER_MEMBER = LOADER_BASE + 15;
    /**
     * The Btrunc ids take offsets 21 to 23, after GROUP_PROPERTY's 20, not right after
     * ECLUSTER_MEMBER. A new id needs the next free offset, 24, to avoid a clash.
     */
    public final static int BTRUNC_ECLUSTER = LOADER_BASE + 21;
    public final static int BTRUNC_ECLUSTER_MEMBER = LOADER_BASE + 22;
    public final static int BTRUNC_EGROUP = LOADER_BASE + 23;
    public final static int ECLUSTER_ONLY = LOADER_BASE + 16;
    public final static int ECLUSTER_MEMBER_ONLY = LOADER_BASE + 17;
    public final static int SEARCH_GROUP = LOADER_BASE + 18;
    public final static int CUSTOM_GROUP_COUNT = LOADER_BASE + 19;
    public final static int GROUP_PROPERTY = LOADER_BASE + 20;

}
