/*
 * Converts lists between the camera and media SDK types and the ecomm API types for areas, sizes,
 * formats and dimensions. Each method logs and returns null for a null list, returns an empty list
 * for an empty one, and otherwise builds a new list of equal length in the same order. Each new
 * element is built from the fields of its source element. Values on the ecomm side are read
 * through getters, and those on the other side through public fields.
 */
package lte.trunk.ecomm.media.client;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Area;
import lte.trunk.tapp.sdk.media.Dimension;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.Size;

public class ProxyUtils {
	private static final String TAG = "ProxyUtils";

	public static List<Camera.Area> convertMediaAreas(List<Area> areas) {
		if (null == areas) {
			MyLog.e(TAG, "convertMediaAreas, mediaAreas null");
			return null;
		}

		// Presized to the input count; element order follows the source list.
		List<Camera.Area> cameraAreas = new ArrayList<Camera.Area>(areas.size());
		for (Area area : areas) {
			// rect and weight are handed to the constructor unchanged, with no rescaling.
			Camera.Area cameraArea = new Camera.Area(area.rect, area.weight);
			cameraAreas.add(cameraArea);
		}
		return cameraAreas;
	}

	public static List<Area> convertCameraAreas(List<Camera.Area> areas) {
		if (null == areas) {
			MyLog.e(TAG, "convertCameraAreas, cameraAreas null");
			return null;
		}

		List<Area> mediaAreas = new ArrayList<Area>(areas.size());
		for (Camera.Area area : areas) {
			// The reverse mapping uses the same two fields, so a round trip keeps rect and weight.
			Area mediaArea = new Area(area.rect, area.weight);
			mediaAreas.add(mediaArea);
		}
		return mediaAreas;
	}

	/**
	 * Empty input gives an empty list, not null; only null input gives null.
	 */
	public static List<Size> convertECOMSize2MediaSize(List<lte.trunk.ecomm.media.api.Size> ecomSizes) {
		if (null == ecomSizes) {
			MyLog.e(TAG, "convertECOMSize2MediaSize, ecomSizes null");
			return null;
		}

		List<Size> mediasizes = new ArrayList<Size>(ecomSizes.size());
		for (lte.trunk.ecomm.media.api.Size ecomsize : ecomSizes) {
			Size mediasize = new Size(ecomsize.getWidth(), ecomsize.getHeight());
			mediasizes.add(mediasize);
		}
		return mediasizes;
	}

	public static List<lte.trunk.ecomm.media.api.Size> convertMediaSize2ECOMSize(List<Size> mediaSizes) {
		if (null == mediaSizes) {
			MyLog.e(TAG, "convertMediaSize2ECOMSize, mediaSizes null");
			return null;
		}

		List<lte.trunk.ecomm.media.api.Size> ecomSizes = new ArrayList<>(mediaSizes.size());
		for (Size mediaSize : mediaSizes) {
			// Width and height come from public fields here, the reverse of
			// convertECOMSize2MediaSize.
			lte.trunk.ecomm.media.api.Size ecomSize = new lte.trunk.ecomm.media.api.Size(mediaSize.width, mediaSize.height);
			ecomSizes.add(ecomSize);
		}
		return ecomSizes;
	}

	public static List<lte.trunk.ecomm.media.api.Format> convertMediaFormat2ECOMFormat (List<Format> mediaFormats) {
		if (null == mediaFormats) {
			MyLog.e(TAG, "convertMediaFormat2ECOMFormat, mediaFormats null");
			return null;
		}

		List<lte.trunk.ecomm.media.api.Format> ecomFormats = new ArrayList<lte.trunk.ecomm.media.api.Format>(mediaFormats.size());
		for (Format mediaFormat : mediaFormats) {
			// id, width and height are all copied, so both Format types carry the same three
			// values.
			lte.trunk.ecomm.media.api.Format ecomFormat = new lte.trunk.ecomm.media.api.Format(mediaFormat.id, mediaFormat.width, mediaFormat.height);
			ecomFormats.add(ecomFormat);
		}
		return ecomFormats;
	}

	public static List<Format> convertECOMFormat2MediaFormat(List<lte.trunk.ecomm.media.api.Format> ecomFormats) {
		if (null == ecomFormats) {
			MyLog.e(TAG, "convertECOMSize2MediaSize, ecomSizes null");
			return null;
		}

		List<Format> mediaFormats = new ArrayList<Format>(ecomFormats.size());
		for (lte.trunk.ecomm.media.api.Format ecomformat : ecomFormats) {
			// Same three values, in the opposite direction.
			Format mediaformat = new Format(ecomformat.getId(), ecomformat.getWidth(), ecomformat.getHeight());
			mediaFormats.add(mediaformat);
		}
		return mediaFormats;
	}

	public static List<lte.trunk.ecomm.media.api.Dimension> convertMedia2ECOMDimension(List<Dimension> mediaDimensions) {
		if (null == mediaDimensions) {
			MyLog.e(TAG, "convertMedia2ECOMDimension, mediaSizes null");
			return null;
		}
		List<lte.trunk.ecomm.media.api.Dimension> ecomDimensions = new ArrayList<lte.trunk.ecomm.media.api.Dimension>(mediaDimensions.size());
		for (Dimension mediaDimension : mediaDimensions) {
			// Only width and height are passed; any direction on the source is not carried across,
			// unlike convertECOM2MediaDimension.
			lte.trunk.ecomm.media.api.Dimension ecomDimension = new lte.trunk.ecomm.media.api.Dimension(mediaDimension.width, mediaDimension.height);
			ecomDimensions.add(ecomDimension);
		}
		return ecomDimensions;
	}

	public static List<Dimension> convertECOM2MediaDimension(List<lte.trunk.ecomm.media.api.Dimension> ecomDimensions) {
		if (null == ecomDimensions) {
			MyLog.e(TAG, "convertECOM2MediaDimension, ecomSizes null");
			return null;
		}
		List<Dimension> mediaDimensions = new ArrayList<Dimension>(ecomDimensions.size());
		for (lte.trunk.ecomm.media.api.Dimension ecomDimension : ecomDimensions) {
			// Direction is passed as the third argument here, alongside width and height.
			Dimension mediaDimension = new Dimension(ecomDimension.getWidth(), ecomDimension.getHeight(), ecomDimension.getDirection());
			mediaDimensions.add(mediaDimension);
		}
		return mediaDimensions;
	}
}
