package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.Serializable;

/**
 * The allowed range of a numeric value: <valuerange min="" max=""/>.
 */
@XStreamAlias("valuerange")
public class ConfigValueRange implements Serializable {
    @XStreamAlias("min")
    @XStreamAsAttribute
    private String min;

    @XStreamAlias("max")
    @XStreamAsAttribute
    private String max;
}
