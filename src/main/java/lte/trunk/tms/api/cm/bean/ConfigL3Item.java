/*
 * XStream bean for one item element: each of the four String fields is read from and written to an
 * attribute of the same name, and the getters and setters pass values through unchanged.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * One choice of a value list: <item id="" cn="" en="" value=""/>.
 */
@XStreamAlias("item")
public class ConfigL3Item implements Serializable {
    /**
     * Being attributes, none of these fields can hold child elements; each keeps its value as text
     * with no parsing.
     */
    @XStreamAlias("id")
    @XStreamAsAttribute
    private String id;

    @XStreamAlias("cn")
    @XStreamAsAttribute
    private String cn;

    @XStreamAlias("en")
    @XStreamAsAttribute
    private String en;

    @XStreamAlias("value")
    @XStreamAsAttribute
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
