package lte.trunk.tapp.sdk.video;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.server.EMessage;

/**
 * 视频回调消息
 *
 */
public final class VideoCallMessage extends EMessage {
    /**
     * Message subtype for onCallRinging function.
     */
    public static final int MSG_CALL_RINGING = 1;
    /**
     * Message subtype for onCallAccepted function.
     */
    public static final int MSG_CALL_ACCEPTED = 2;
    /**
     * Message subtype for onCallRefused function.
     */
    public static final int MSG_CALL_REFUSED = 3;
    /**
     * Message subtype for onCallClose function.
     */
    public static final int MSG_CALL_CLOSE = 4;
    /**
     * Message subtype for onCallConfirmed function.
     */
    public static final int MSG_CALL_CONFIRMED = 7;
    /**
     * Message subtype for onAudioHijacked function.
     */
    public static final int MSG_AUDIO_HIJACKED = 11;
    /**
     * Message subtype for onAudioGranted function.
     */
    public static final int MSG_AUDIO_GRANTED = 12;
    /**
     * Message subtype for onCallRemoteNumChanged function.
     */
    public static final int MSG_REMOTE_NUM_CHANGED = 13;
    /**
     * Message subtype for incoming call ring playing.
     */
    public static final int MSG_CALL_INCOMING_PLAYRING = 14;
    /**
     * Message subtype for onVideoUploadProgressing function.
     */
    public static final int MSG_VIDEO_UPLOAD_PROGRESSING = 15;
    /**
     * Message subtype for onVideoUploadResult function.
     */
    public static final int MSG_VIDEO_UPLOAD_RESULT = 16;
    /**
     * Message subtype for video offline function.
     */
    public static final int MSG_CALL_OFFLINE = 17;
    /**
     * Message subtype for onCameralistUpdateSuccess function.
     */
    public static final int MSG_CAMERA_LIST_UPDATE_SUCCESS = 18;
    /**
     * Message subtype for onCameralistUpdateFailure function.
     */
    public static final int MSG_CAMERA_LIST_UPDATE_FAILURE = 19;

    /**
     * Message subtype for onSpeakerStateChanged function.
     */
    public static final int MSG_SPEAKER_STATE_CHANGED = 20;
    /**
     * Message subtype for onCallTokenRejected function.
     */
    public static final int MSG_TOKNE_REJECTED = 21;
    /**
     * Message subtype for onCameraListNoModification function.
     */
    public static final int MSG_CAMERA_LIST_NO_MIDIFICATION = 22;

    /**
     * These are compile-time constants, so callers inline them. Renumbering a subtype requires
     * every user to be rebuilt. Numbers must stay unique across the whole class, including the
     * 100, 200 and 300 ranges.
     */
    public static final int MSG_AUDIO_GREY_ICON = 23;


    /**
     * Message subtype for onCameraListRequestSuccess function.
     */
    public static final int MSG_CAMERA_LIST_REQUEST_SUCCESS = 24;
    /**
     * Message subtype for onCameraListRequestFailure function.
     */
    public static final int MSG_CAMERA_LIST_REQUEST_FAILURE = 25;
    /**
     * Message subtype for onCameraListRequestNoModification function.
     */
    public static final int MSG_CAMERA_LIST_REQUEST_NO_MOD = 26;
    /**
     * Message subtype for onCameraListRequestUpdate function.
     */
    public static final int MSG_CAMERA_LIST_REQUEST_UPDATE = 27;
    /**
     * Message subtype for onCameraListRegisterSuccess function.
     */
    public static final int MSG_CAMERA_LIST_REGISTER_SUCCESS = 28;
    /**
     * Message subtype for onCameraListRegisterFailure function.
     */
    public static final int MSG_CAMERA_LIST_REGISTER_FAILURE = 29;

    /**
     * Message subtype for onCameralistAbilityChange function.
     */
    public static final int MSG_CAMERA_LIST_ABILITY_CHANGE = 30;

    /**
     * Camera query results use 31 and 32. Details use 35 and 36, and collected cameras use 37.
     */
    public static final int MSG_QUERY_CAMERAS_FAILURE = 31;

    public static final int MSG_QUERY_CAMERAS_SUCCESS = 32;

    public static final int MAG_QUERY_CLOUD_NAME = 33;

    public static final int MSG_RINGTOKEN_ALLOWED = 34;
    /**
     * Declared out of numeric order, with 37 placed before 35 and 36. Look subtypes up by value,
     * not by position.
     */
    public static final int MSG_QUERY_COLLECTED_CAMERAS_SUCESS = 37;
    public static final int MSG_QUERY_CAMERAS_DETAILS_FAILURE = 35;
    public static final int MSG_QUERY_CAMERAS_DETAILS_SUCCESS = 36;

    public static final int MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE = 41;
    public static final int MSG_NOTIFY_UI_RECORDER_FORMAT_CHANGE_FINISH = 42;
    public static final int MSG_RECORDER_FORMAT_CHANGE_ACCEPTED = 43;

    /**
     * 40, 39 and 38 are declared in descending order. 41 to 43 above, and 44 onward below,
     * continue the sequence.
     */
    public static final int MSG_START_RRAABILITY_REQUEST = 40;
    public static final int MSG_ON_CALL_RRAABILITY_REQUEST_FAIL = 39;
    public static final int MSG_ON_CALL_PLAYER_FORMAT_CHANGE = 38;
    public static final int MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS = 44;
    public static final int MSG_REQUEST_UPGRADE_TO_EMERGENCY_FAILURE = 45;
    public static final int MSG_UPGRADE_TO_EMERGENCY = 46;
    public static final int MSG_ENCRYPT_BACKTO_NORMALCALL = 47;
    public static final int MSG_ENCRYPT_END_DUPLEX_CALL = 48;
    public static final int MSG_UPDATE_TO_HALF_DUPLEX_CALL_UI = 49;
    /**
     * 视频呼叫接听过程，连接状态超时
     */
    public static final int MSG_LINK_TIMEOUT = 200;
    /**
     * 视频呼叫方，接听过程，连接状态变化
     */
    public static final int MSG_CALL_STATE_CHANGE = 201;

    /**
     * 视频处理进程通信管制暂停恢复视频
     */
    public static final int MSG_LINK_PAUSE = 210;
    /**
     * Pairs with MSG_LINK_PAUSE at 210.
     */
    public static final int MSG_LINK_RESUME = 211;

    /**
     * 视频对其他进程的回调消息
     */
    public static final int MSG_CALL_BACK_PARAM = 100;

    /**
     * 模拟车载释放
     */
    public static final int MSG_TOKEN_RELEASE = 101;

    /**
     * 模拟车载拒绝
     */
    public static final int MSG_TOKEN_DENY = 102;

    /**
     * Message subtype for incoming call.
     */
    public static final int MSG_CALL_INCOMING = 0;

    /**
     * Its value, 10, falls among the low call subtypes even though it is declared here.
     */
    public static final int MSG_CALL_OUTGOING = 10;

    /**
     * The only subtype in the 300 range.
     */
    public static final int MSG_AMBA = 300;
    /**
     * Message subtype for onCallEncryptModeChanged function.
     */
    public static final int MSG_ENCRYPT_MODE_CHANGED = 50;


    /**
     * Stays null when the message is built with the three-argument constructor, and null is
     * written and read back as null.
     */
    private String callId = null;

    public VideoCallMessage(int arg1, String desc, Parcelable objs) {
        super(arg1, desc, objs);
    }

    /**
     * Same as the three-argument form but also tags the message with a call id.
     */
    public VideoCallMessage(String id, int arg1, String desc, Parcelable objs) {
        super(arg1, desc, objs);
        callId = id;
    }

    /**
     * Must read in writeToParcel's order: the EMessage fields first, then callId.
     */
    protected VideoCallMessage(Parcel in) {
        super(in);
        this.callId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, because the Parcel constructor hands the parcel to
        // EMessage before it reads callId.
        super.writeToParcel(dest, flags);
        dest.writeString(callId);
    }

    /**
     * Parcel looks CREATOR up by reflection on the concrete class, so this field must stay public,
     * static and named CREATOR.
     */
    public static final Creator<VideoCallMessage> CREATOR = new Creator<VideoCallMessage>() {
        @Override
        public VideoCallMessage createFromParcel(Parcel source) {
            return new VideoCallMessage(source);
        }

        @Override
        public VideoCallMessage[] newArray(int size) {
            return new VideoCallMessage[size];
        }
    };
}
