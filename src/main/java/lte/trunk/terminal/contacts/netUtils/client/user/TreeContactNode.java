/*
 * Stores a node's DN, name and type through setters only; the sole read path is logText, which
 * builds one log line with the type printed as is.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

/**
 * One node of the department tree: a department or a user.
 */
public class TreeContactNode {

    private String nodeDN;

    private String nodeName;

    private String nodeType;

    public void setNodeDN(String nodeDN) {
        this.nodeDN = nodeDN;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * Name and DN pass through IoUtils.getConfusedText before joining, so raw values stay out of
     * this text.
     */
    public String logText() {
        return "NodeType:" + nodeType + ", NodeName:" + IoUtils.getConfusedText(nodeName) + ", NodeDN:"
                + IoUtils.getConfusedText(nodeDN);
    }
}
