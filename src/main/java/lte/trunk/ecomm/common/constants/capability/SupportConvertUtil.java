/*
 * Translates resolution names into integer resolution codes. It also keeps a fixed ranking of
 * those codes, so that for a given code it can list that code together with every code ranked
 * after it.
 */
package lte.trunk.ecomm.common.constants.capability;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.constants.IVideoParamConstants;

public class SupportConvertUtil implements IVideoParamConstants, IAudioParamConstants {

    /**
     * Holds the five codes ranked in the order 1080P, 720P, D1, CIF, QCIF, following the mapping
     * in getResolution.
     */
    private static ArrayList<Integer> resolutionSort = new ArrayList<Integer>();

    static {
        resolutionSort.add(3008);
        resolutionSort.add(3007);
        resolutionSort.add(3009);
        resolutionSort.add(3003);
        resolutionSort.add(3004);

    }

    /**
     * Matches ignoring case. A null or unknown name returns 0.
     */
    public static int getResolution(String resolution) {
        if ("CIF".equalsIgnoreCase(resolution)) {
            return 3003;
        }

        if ("QCIF".equalsIgnoreCase(resolution)) {
            return 3004;
        }

        if ("720P".equalsIgnoreCase(resolution)) {
            return 3007;
        }

        if ("1080P".equalsIgnoreCase(resolution)) {
            return 3008;
        }

        if ("D1".equalsIgnoreCase(resolution)) {
            return 3009;
        }

        return 0;
    }

    /**
     * Drops names that map to 0 and keeps input order and duplicates. For example, {"cif", "X",
     * "720p"} gives [3003, 3007]. A null array throws NullPointerException.
     */
    public static List<Integer> getResolutions(String[] resolutionStr) {
        List<Integer> resolutions = new ArrayList<Integer>();
        for (String resolution : resolutionStr) {
            int result = getResolution(resolution);
            if (result != 0) {
                resolutions.add(result);
            }
        }
        return resolutions;
    }

    /**
     * For example, 3009 gives [3009, 3003, 3004]. A code not in the ranking gives an empty list.
     */
    public static ArrayList<Integer> getResolutionSortLess(int resolution) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        boolean find = false;
        for (int i = 0; i < resolutionSort.size(); i++) {
            if (find) {
                list.add(new Integer(resolutionSort.get(i)));
            } else {
                // The Integer is unboxed here, so this compares values rather than object
                // identity.
                if (resolutionSort.get(i) == resolution) {
                    find = true;
                    list.add(new Integer(resolutionSort.get(i)));
                }
            }
        }
        return list;
    }

}
