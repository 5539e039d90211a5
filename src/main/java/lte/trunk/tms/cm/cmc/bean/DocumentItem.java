/*
 * Pairs a selector string and a node type name with a DOM Element, as one entry of DocumentInfo's
 * update list; it has only plain getters and setters.
 */
package lte.trunk.tms.cm.cmc.bean;

import org.w3c.dom.Element;

public class DocumentItem {
    private String sel;

    public String getSel() {
        return sel;
    }

    public void setSel(String sel) {
        this.sel = sel;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    private Element element;

    private String nodeTypeName;

    public String getNodeTypeName() {
        return nodeTypeName;
    }

    public void setNodeTypeName(String nodeTypeName) {
        this.nodeTypeName = nodeTypeName;
    }
}
