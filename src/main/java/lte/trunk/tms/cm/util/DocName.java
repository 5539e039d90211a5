/*
 * Holds the names used for xcap-diff documents: the root element with its new-etag, previous-etag
 * and xcap-root attributes, the diff:document element with its diff:add, diff:replace and
 * diff:remove children, the sel attribute, and the names xmlns, cap and xdiff. Being public static
 * final Strings, they are compile-time constants copied into the classes that use them.
 */
package lte.trunk.tms.cm.util;

/********************************************************
 * 概要 diffgram节点和属性值
 ********************************************************/

public class DocName
{
    // 根节点
    public static final String NAME_DOC_ROOT = "xcap-diff";

    // 根节点下属性值
    public static final String NAME_ATTR_NEWETAG = "new-etag";

    // 根节点下属性值
    public static final String NAME_ATTR_PREETAG = "previous-etag";

    // 根节点下属性值
    public static final String NAME_ATTR_ROOT = "xcap-root";

    // xcap-diff结点下属性文档
    public static final String NAME_NODE_DOCUMENT = "diff:document";

    // diff:document子结点diff:remove
    public static final String NAME_NODE_REMOVE = "diff:remove";

    // diff:document子结点diff:replace
    public static final String NAME_NODE_REPLACE = "diff:replace";

    // diff:document子结点diff:add
    public static final String NAME_NODE_ADD = "diff:add";

    // 属性值
    public static final String NAME_ATTR_SEL = "sel";

    public static final String NAME_ATTR_XMLNS = "xmlns";

    public static final String NAME_CAP = "cap";

    public static final String NAME_CAP_XDIFF = "xdiff";
}
