/*
 * Serializes a PrivateContainer bean into hexadecimal text: a header followed by one
 * tag-length-value record for each part. toBits asks each helper for its record in a fixed order,
 * concatenates them, and then prefixes a header built from the length of that text. Each helper
 * builds a byte array whose first byte is a tag and whose second is a length, and turns it into
 * hex with HexConvert.HexToAsciiString. A helper given a null part returns null instead of a
 * record.
 */
package lte.trunk.ecomm.frmlib.atcomponent.convert;

import lte.trunk.ecomm.frmlib.commandinterface.bean.PrivateContainer;

public class PrivateContainerConvert {
    public static String toBits(PrivateContainer info) {
        // The records appear in this order whatever their tag values are, so reordering the terms
        // changes the output layout.
        String container = MDCInfoToBits(info.getMDCInfo())
                        + UEInfoToBits(info.getUEInfo())
                        + FixedCameraToBits(info.getFixedCamera())
                        + PTZControlCmdToBits(info.getPTZControlCmd())
                        + CameraStateQueryToBits(info.getCameraStateQuery())
                        + CameraStateInfoToBits(info.getCameraStateInfo())
                        + CameraTypeToBits(info.getCameraType())
                        + LostRetransInfoToBits(info.getLostRetransInfo())
                        + CameraCapabilityToBits(info.getCameraCapability())
                        + CellIdToBits(info.getCellId())
                        + VideoGroupIdToBits(info.getVideoGroupId())
                        + PreferredResolutionToBits(info.getPreferredResolution());
        // The header is computed after the body because its length field counts the hex characters
        // of the body text.
        String result = getHeader(container.length()) + container;
        return result;
    }
    
    public static PrivateContainer fromBits(String info) {
        return new PrivateContainer();
    }
    
    // Header: two fixed bytes followed by the 16-bit length, big-endian
    private static String getHeader(int lenth) {
        // Only the low 16 bits of the length are kept. A body of 300 characters gives the bytes 1,
        // 1, 0x01, 0x2C and the header text "0101012c".
        byte[] rslt = {0x1, 0x1, (byte) ((0xff00 & lenth) >> 8), (byte) (0xff & lenth)};
        
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String MDCInfoToBits(PrivateContainer.MDCInfo info) {
        if (info == null) {
            return null;
        }
        // A fixed-size record: tag 1, length 2, then one byte that is 1 when the flag is true and
        // 0 otherwise, then a zero pad byte. A true flag yields "01020100".
        byte[] rslt = {0x1, 0x2, (byte) (info.isTdUdc() ? 1 : 0), 0};
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String UEInfoToBits(PrivateContainer.UEInfo info) {
        if (info == null) {
            return null;
        }
        // Same layout as the MDC record, with tag 2 and the mobile flag.
        byte[] rslt = {0x2, 0x2, (byte) (info.isMobile() ? 1 : 0), 0};
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String FixedCameraToBits(PrivateContainer.FixedCamera info) {
        if (info == null) {
            return null;
        }
        
        byte[] rslt = new byte[4];
        rslt[0] = 3;
        rslt[1] = 0x2;
        if (info.isFixedCamera()) {
            BitUtils.setBit(rslt[2], 1);
        }
        
        if (info.isSupportPTZControl()) {
            BitUtils.setBit(rslt[2], 0);
        }
        
        rslt[0x3] = 0;
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String PTZControlCmdToBits(PrivateContainer.PTZControlCmd info) {
        if (info == null) {
            return null;
        }
        
        // The byte cast narrows each of the two values to its low 8 bits, so anything above 255
        // wraps.
        byte[] rslt = {0x4, 0x2, (byte) info.getPTZCc(), (byte) info.getPTZCv()};
        return HexConvert.HexToAsciiString(rslt);
    }
    
    // Tag, length, then one byte per character
    private static String CameraStateQueryToBits(PrivateContainer.CameraStateQuery info) {
        if (info == null) {
            return null;
        }
        
        // The array holds the two header bytes plus one byte per character, and each char keeps
        // only its low 8 bits. "ab" becomes 5, 2, 0x61, 0x62, written as "05026162".
        int len = info.getCameraList().length() + 0x2;
        byte[] rslt = new byte[len];
        rslt[0] = 0x5;
        rslt[1] = (byte) info.getCameraList().length();
        for (int i = 0; i < rslt[1]; i++) {
            rslt[i + 0x2] = (byte) info.getCameraList().charAt(i);
        }
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String CameraStateInfoToBits(PrivateContainer.CameraStateInfo info) {
        
        if (info == null) {
            return null;
        }
        
        // Same string layout as the camera-list record, under tag 6.
        int len = info.getCameraStateInfo().length() + 0x2;
        byte[] rslt = new byte[len];
        rslt[0] = 0x6;
        rslt[1] = (byte) info.getCameraStateInfo().length();
        for (int i = 0; i < rslt[1]; i++) {
            rslt[i + 0x2] = (byte) info.getCameraStateInfo().charAt(i);
        }
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String CameraTypeToBits(PrivateContainer.CameraType info) {
        if (info == null) {
            return null;
        }
        // Byte 2 stays zero from when the array was created; the type value goes into byte 3
        // alone, truncated to 8 bits.
        byte[] rslt = new byte[4];
        rslt[0] = 0x7;
        rslt[1] = 0x2;
        rslt[3] = (byte) info.getType();
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String LostRetransInfoToBits(PrivateContainer.LostRetransInfo info) {
        return null;
    }
    
    private static String CameraCapabilityToBits(PrivateContainer.CameraCapability info) {
        if (info == null) {
            return null;
        }
        // getCapability() must return at least six bytes, or the copy throws
        // ArrayIndexOutOfBoundsException. Bytes past the sixth are not written.
        byte[] rslt = new byte[8];
        rslt[0] = 0x9;
        rslt[1] = 0x6;
        for (int i = 0; i < 6; i++) {
            rslt[i + 0x2] = info.getCapability()[i];
        }
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String CellIdToBits(PrivateContainer.CellId info) {
        
        if (info == null) {
            return null;
        }
        // Same string layout as the camera-list record, with tag 0xa; the video-group record below
        // uses tag 0xb.
        int len = info.getId().length() + 0x2;
        byte[] rslt = new byte[len];
        rslt[0] = 0xa;
        rslt[1] = (byte) info.getId().length();
        for (int i = 0; i < rslt[1]; i++) {
            rslt[i + 0x2] = (byte) info.getId().charAt(i);
        }
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String VideoGroupIdToBits(PrivateContainer.VideoGroupId info) {
        
        if (info == null) {
            return null;
        }
        int len = info.getId().length() + 0x2;
        byte[] rslt = new byte[len];
        rslt[0] = 0xb;
        rslt[1] = (byte) info.getId().length();
        for (int i = 0; i < rslt[1]; i++) {
            rslt[i + 0x2] = (byte) info.getId().charAt(i);
        }
        return HexConvert.HexToAsciiString(rslt);
    }
    
    private static String PreferredResolutionToBits(PrivateContainer.PreferredResolution info) {
        
        if (info == null) {
            return null;
        }
        byte[] rslt = new byte[4];
        rslt[0] = 0x7;
        rslt[1] = 0x2;
        // The int is written big-endian into the last two bytes, keeping only its low 16 bits; 300
        // gives 0x01 and 0x2C.
        int prefer = info.getPreferredResolution();
        rslt[2] = (byte) ((0xff00 & prefer) >> 8);
        rslt[3] = (byte) (0xff & prefer);
        return HexConvert.HexToAsciiString(rslt);
    }
    
}
