/*
 * Binder callback answering getPlmnId and getECI with values read from the CellIDCollector
 * singleton on each call.
 */
package lte.trunk.tapp.lbs.service;

import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCollector;
import lte.trunk.tapp.sdk.IECGICallback;

public class TomECGICollector extends IECGICallback.Stub {
	
	public String getPlmnId() {
		return CellIDCollector.getInstance().getPlmn();
	}
	
	public String getECI() {
		return CellIDCollector.getInstance().getCellIdForEMG();
	}
}
