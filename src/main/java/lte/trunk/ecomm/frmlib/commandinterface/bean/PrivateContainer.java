/*
 * Groups optional sections, each an inner class with its own fields, behind one getter and setter
 * per section. Every section reference starts null and stays null until its setter runs, so a
 * reader must test each getter before use. The sections are non-static inner classes, so creating
 * one needs an enclosing instance, as in container.new CameraType(), and each keeps a hidden
 * reference to that instance. A created section does not become the container's field until it is
 * passed to the matching setter.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateContainer {

    /**
     * Like every section field below, this has no initializer and holds null until set.
     */
    private MDCInfo mMDCInfo;
    public MDCInfo getMDCInfo() {
        return mMDCInfo;
    }
    public void setMDCInfo(MDCInfo MDCInfo) {
        mMDCInfo = MDCInfo;
    }
    private UEInfo mUEInfo;
    public UEInfo getUEInfo() {
        return mUEInfo;
    }
    public void setUEInfo(UEInfo UEInfo) {
        mUEInfo = UEInfo;
    }
    private FixedCamera mFixedCamera;
    public FixedCamera getFixedCamera() {
        return mFixedCamera;
    }

    public void setFixedCamera(FixedCamera fixedCamera) {
        mFixedCamera = fixedCamera;
    }
    private PTZControlCmd mPTZControlCmd;
    public PTZControlCmd getPTZControlCmd() {
        return mPTZControlCmd;
    }
    public void setPTZControlCmd(PTZControlCmd PTZControlCmd) {
        mPTZControlCmd = PTZControlCmd;
    }
    private CameraStateQuery mCameraStateQuery;
    public CameraStateQuery getCameraStateQuery() {
        return mCameraStateQuery;
    }
    public void setCameraStateQuery(CameraStateQuery cameraStateQuery) {
        mCameraStateQuery = cameraStateQuery;
    }
    private CameraStateInfo mCameraStateInfo;
    public CameraStateInfo getCameraStateInfo() {
        return mCameraStateInfo;
    }

    public void setCameraStateInfo(CameraStateInfo cameraStateInfo) {
        mCameraStateInfo = cameraStateInfo;
    }
    private CameraType mCameraType;
    public CameraType getCameraType() {
        return mCameraType;
    }

    public void setCameraType(CameraType cameraType) {
        mCameraType = cameraType;
    }
    private LostRetransInfo mLostRetransInfo;
    public LostRetransInfo getLostRetransInfo() {
        return mLostRetransInfo;
    }

    public void setLostRetransInfo(LostRetransInfo lostRetransInfo) {
        mLostRetransInfo = lostRetransInfo;
    }
    private CameraCapability mCameraCapability;
    public CameraCapability getCameraCapability() {
        return mCameraCapability;
    }

    public void setCameraCapability(CameraCapability cameraCapability) {
        mCameraCapability = cameraCapability;
    }

    private CellId mCellId;
    public CellId getCellId() {
        return mCellId;
    }

    public void setCellId(CellId cellId) {
        mCellId = cellId;
    }

    private VideoGroupId mVideoGroupId;
    public VideoGroupId getVideoGroupId() {
        return mVideoGroupId;
    }

    public void setVideoGroupId(VideoGroupId videoGroupId) {
        mVideoGroupId = videoGroupId;
    }

    private PreferredResolution mPreferredResolution;
    public PreferredResolution getPreferredResolution() {
        return mPreferredResolution;
    }

    public void setPreferredResolution(PreferredResolution preferredResolution) {
        mPreferredResolution = preferredResolution;
    }

    /**
     * Holds one int resolution value, 0 until setPreferredResolution runs.
     */
    public class PreferredResolution {
        private int mPreferredResolution;

        public int getPreferredResolution() {
            return mPreferredResolution;
        }

        public void setPreferredResolution(int preferredResolution) {
            mPreferredResolution = preferredResolution;
        }
    }


    /**
     * id is null until set, and no format is checked.
     */
    public class VideoGroupId {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Like VideoGroupId, a single string id that is null until set.
     */
    public class CellId {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }


    /**
     * Starts as a zero-filled six-byte array. getCapability returns that array itself, so writing
     * into it changes the stored bytes, and setCapability swaps in the caller's array by reference
     * with no length check, so after a set the length can be anything, and null is accepted.
     */
    public class CameraCapability {

        private byte[] capability = new byte[6];

        public byte[] getCapability() {
            return capability;
        }

        public void setCapability(byte[] capability) {
            this.capability = capability;
        }
    }


    /**
     * Four independent int values, each 0 until set, with a getter and setter apiece; nothing ties
     * them to one another.
     */
    public class LostRetransInfo {
        private int PT_RES;
        private int PT_DES;
        private int SSRC_RES;
        private int SSRC_DES;

        public int getPT_RES() {
            return PT_RES;
        }

        public void setPT_RES(int PT_RES) {
            this.PT_RES = PT_RES;
        }

        public int getPT_DES() {
            return PT_DES;
        }

        public void setPT_DES(int PT_DES) {
            this.PT_DES = PT_DES;
        }

        public int getSSRC_RES() {
            return SSRC_RES;
        }

        public void setSSRC_RES(int SSRC_RES) {
            this.SSRC_RES = SSRC_RES;
        }

        public int getSSRC_DES() {
            return SSRC_DES;
        }

        public void setSSRC_DES(int SSRC_DES) {
            this.SSRC_DES = SSRC_DES;
        }
    }


    /**
     * A single int type, 0 until set.
     */
    public class CameraType {
        private  int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }


    /**
     * The field shares the class's name, so inside this class CameraStateInfo used as an
     * expression means the String field; it is null until set.
     */
    public class CameraStateInfo {
        private String CameraStateInfo;

        public String getCameraStateInfo() {
            return CameraStateInfo;
        }

        public void setCameraStateInfo(String cameraStateInfo) {
            CameraStateInfo = cameraStateInfo;
        }
    }


    /**
     * Holds the camera list as one string, null until set; any format inside it is left to the
     * caller.
     */
    public class CameraStateQuery {
        private String CameraList;

        public String getCameraList() {
            return CameraList;
        }

        public void setCameraList(String cameraList) {
            CameraList = cameraList;
        }
    }


    /**
     * Two ints, both initialised to 0, read and written independently.
     */
    public class PTZControlCmd {
        private int PTZCc = 0;
        private int PTZCv = 0;


        public int getPTZCc() {
            return PTZCc;
        }

        public void setPTZCc(int PTZCc) {
            this.PTZCc = PTZCc;
        }

        public int getPTZCv() {
            return PTZCv;
        }

        public void setPTZCv(int PTZCv) {
            this.PTZCv = PTZCv;
        }
    }


    /**
     * Both flags default to true, so a freshly created section reports a fixed camera that
     * supports PTZ control until the setters say otherwise; the trailing comments map true to 1
     * and false to 0.
     */
    public class FixedCamera {
        private boolean isFixedCamera = true;   // 是否是固定摄像机（1.固定摄像机 0.非固定摄像机）
        private boolean isSupportPTZControl = true;     // 是否支持摄像头云台控制（1.支持 0.不支持）

        public boolean isFixedCamera() {
            return isFixedCamera;
        }

        public void setFixedCamera(boolean fixedCamera) {
            isFixedCamera = fixedCamera;
        }

        public boolean isSupportPTZControl() {
            return isSupportPTZControl;
        }

        public void setSupportPTZControl(boolean supportPTZControl) {
            isSupportPTZControl = supportPTZControl;
        }
    }
    /**
     * isMobile defaults to true until setMobile changes it.
     */
    public class UEInfo {
        private boolean isMobile = true;

        public boolean isMobile() {
            return isMobile;
        }

        public void setMobile(boolean mobile) {
            isMobile = mobile;
        }
    }


    /**
     * isTdUdc defaults to false until setTdUdc changes it.
     */
    public class MDCInfo {
        /**
         * 超a终端
         */
        private boolean isTdUdc = false;

        public boolean isTdUdc() {
            return isTdUdc;
        }

        public void setTdUdc(boolean tdUdc) {
            isTdUdc = tdUdc;
        }
    }

}
