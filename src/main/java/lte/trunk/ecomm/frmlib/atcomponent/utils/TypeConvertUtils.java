/*
 * Translates call type codes between two numbering schemes with a pair of lookup functions. Codes
 * 1, 2, 3, 4, 10, 11, 12 and 18 round-trip; 13 and 14 map onto the same values as 15 and 16, and
 * those come back as 15 and 16.
 */
package lte.trunk.ecomm.frmlib.atcomponent.utils;

public class TypeConvertUtils {

    /**
     * Convert Btrunc Call Type to Unity Call Type.
     *
     * @param btruncCallType the type of Btrunc.
     * @return the type of Unity.
     */
    public static int covertBtruncTypeToUnityCallType(int btruncCallType) {
        // Unlisted codes fall through to the final else and also become 4, the same as code 1.
        int unityCallType = 4;
        if (btruncCallType == 1) {
            unityCallType = 4;
        } else if (btruncCallType == 2) {
            unityCallType = 10;
        } else if (btruncCallType == 10) {
            unityCallType = 1;
        } else if (btruncCallType == 4) {
            unityCallType = 11;
        } else if (btruncCallType == 3) {
            unityCallType = 5;
        } else if (btruncCallType == 11) {
            unityCallType = 9;
        } else if (btruncCallType == 18) {
            unityCallType = 18;
        } else if (btruncCallType == 12) {
            unityCallType = 12;
        } else if (btruncCallType == 15) {
            unityCallType = 2;
        } else if (btruncCallType == 16) {
            unityCallType = 3;
        } else if (btruncCallType == 14) {
            unityCallType = 3;
        } else if (btruncCallType == 13) {
            unityCallType = 2;
        } else {
            unityCallType = 4;
        }
        return unityCallType;
    }

    /**
     * Convert Unity Call Type to  Btrunc Call Type.
     *
     * @param unityType the type of Unity
     * @return the type of Btrunc.
     */
    public static int covertUnityCallTypeToBtruncType(int unityType) {
        // Any unlisted value returns 1, which the forward function maps back to 4.
        switch (unityType) {
            case 1:
                return 10;
            case 2:
                return 15;
            case 3:
                return 16;
            case 4:
                return 1;
            case 5:
                return 3;
            case 9:
                return 11;
            case 10:
                return 2;
            case 11:
                return 4;
            case 12:
                return 12;
            case 18:
                return 18;
            default:
                return 1;
        }
    }
}
