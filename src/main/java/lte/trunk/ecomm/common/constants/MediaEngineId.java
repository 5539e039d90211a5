/*
 * Engine type IDs, with MediaEngineIds listing all eight of them; VIDEO_UPLOAD is 0 and no engine
 * uses ID 7.
 */
package lte.trunk.ecomm.common.constants;

public interface MediaEngineId
{
    public static final int ENGINE_TYPE_POC = 0x00000001;

    public static final int ENGINE_TYPE_HALF_DUPLEX = 0x00000002;

    public static final int ENGINE_TYPE_AUDIO = 0x00000003;

    public static final int ENGINE_TYPE_VIDEO_PUSH_TO_GROUP = 0x00000004;

    public static final int ENGINE_TYPE_VOIP_VIDEO = 0x00000005;

    public static final int ENGINE_TYPE_POC_VIDEO = 0x00000006;
    
    public static final int ENGINE_TYPE_VIDEO_UPLOAD = 0x00000000;
    
    public static final int ENGINE_TYPE_VIDEO_MONITOR = 0x00000008;
    
    
    /**
     * Entries are in ascending value order starting with VIDEO_UPLOAD (0), so each ID equals its
     * index for 0 to 6, while VIDEO_MONITOR (8) sits at index 7.
     */
    static final int MediaEngineIds[] =
    { ENGINE_TYPE_VIDEO_UPLOAD, ENGINE_TYPE_POC, ENGINE_TYPE_HALF_DUPLEX, ENGINE_TYPE_AUDIO,
    		ENGINE_TYPE_VIDEO_PUSH_TO_GROUP, ENGINE_TYPE_VOIP_VIDEO, ENGINE_TYPE_POC_VIDEO, ENGINE_TYPE_VIDEO_MONITOR};
}
