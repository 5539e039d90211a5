/*
 * String constants for the group SDK: broadcast actions, the permissions paired with them, and the
 * extra keys used to request and report expected and current clusters and groups, the group file
 * path and group changes, plus the Gson class name.
 */
package lte.trunk.terminal.contacts.sdk.groups;

/**
 * 常量类
 */
public class Constants
{
    /**
     * The Gson class is named by a string, not referenced as a class, so this constant does not
     * link Gson at compile time.
     */
    public static final String CLASS_NAME_GSON = "com.google.gson.Gson";

    public static final String ACTION_GROUP_CHANGED = "lte.trunk.action.GROUP_CHANGED";

    public static final String ACTION_EXPECT_CURRENT = "lte.trunk.action.EXPECT_CURRENT";

    public static final String PERMISSION_RECEIVE_EXPECT_CURRENT =
            "lte.trunk.permission.RECEIVE_EXPECT_CURRENT";

    public static final String ACTION_EXPECT_CURRENT_RESULT = "lte.trunk.action.EXPECT_CURRENT_RESULT";

    public static final String PARAMETER_EXPECT_CLUSTERS = "expectClusters";

    public static final String PARAMETER_EXPECT_GROUPS = "expectGroups";

    public static final String PARAMETER_EXPECT_CURRENT_GROUP = "expectCurrentGroup";

    public static final String PARAMETER_EXPECT_CLUSTER_MEMBERS = "expectClusterMembers";

    public static final String ACTION_EXPECT_GROUP_FILE = "lte.trunk.action.EXPECT_GROUP_FILE";

    public static final String PERMISSION_RECEIVE_EXPECT_GROUP_FILE =
            "lte.trunk.permission.RECEIVE_EXPECT_GROUP_FILE";

    public static final String ACTION_EXPECT_GROUP_FILE_RESULT =
            "lte.trunk.action.EXPECT_GROUP_FILE_RESULT";

    public static final String PARAMETER_RESULT_GROUP_FILE = "filePath";

    /**
     * Same text as PARAMETER_CHANGED_CURRENT_GROUP ("currentGroup"), and the cluster pair also
     * match, so result and change intents carry these extras under one key; changing only one of a
     * pair would split them.
     */
    public static final String PARAMETER_RESULT_CURRENT_GROUP = "currentGroup";

    public static final String PARAMETER_RESULT_CURRENT_CLUSTER = "currentCluster";

    public static final String ACTION_MACHINE_CURRENT_INFO_UPDATE = "lte.trunk.action.machine.CURRENT_INFO_UPDATE";

    public static final String ACTION_MACHINE_GROUP_LIST_UPDATE = "lte.trunk.action.machine.GROUP_LIST_UPDATE";

    public static final String PARAMETER_GROUP_ID = "groupID";

    public static final String PARAMETER_CHANGED_CURRENT_GROUP = "currentGroup";

    public static final String PARAMETER_CHANGED_CURRENT_CLUSTER = "currentCluster";

    public static final String PARAMETER_CHANGED_GROUP_FILE_URI = "contacts_uri";

    public static final String PERMISSION_GROUP_CALL = "lte.trunk.permission.GROUP_CALL";
}
