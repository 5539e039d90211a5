/*
 * Callback that receives a list of DocumentInfo entries through onFullUpdate.
 */
package lte.trunk.tms.cm.cmc.listener;

import java.util.List;

import lte.trunk.tms.cm.cmc.bean.DocumentInfo;

public interface IncrmentUpdateCallback {
    void onFullUpdate(List<DocumentInfo> docInfoList);
}
