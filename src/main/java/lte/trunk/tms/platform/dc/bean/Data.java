package lte.trunk.tms.platform.dc.bean;

import java.util.List;

/**
 * One row of an insert or update: its items.
 */
public class Data {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
