/*
 * XStream maps the root element cm to this class and its single config child to configBean, which
 * stays null until set or filled.
 */
package lte.trunk.tms.api.cm.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;

/**
 * Root of a configuration document: <cm><config ...>...</config></cm>.
 */
@XStreamAlias("cm")
public class CmConfigBean implements Serializable {
    @XStreamAlias("config")
    private ConfigBean configBean;

    public ConfigBean getConfigBean() {
        return configBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
    }
}
