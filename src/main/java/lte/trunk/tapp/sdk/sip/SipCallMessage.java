package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.server.EMessage;

/**
 * Message class associated with the call
 *
 */
public class SipCallMessage extends EMessage {
    // constructor
    public SipCallMessage(int msgid, String description, Parcelable obj) {
        // This constructor leaves callId null, so a parcel made from this message carries a null
        // callId.
        super(msgid, description, obj);
    }

    /**
     * Reads the EMessage fields before callId, matching writeToParcel, where super writes first.
     * Reversing either side misreads the whole parcel.
     */
    protected SipCallMessage(Parcel in) {
        super(in);
        // readString returns null when null was written, so a message built without a callId still
        // comes back with callId null.
        this.callId = in.readString();
    }

    /**
     * A parcel unmarshalled through this creator yields a SipCallMessage with its callId restored,
     * not a bare EMessage.
     */
    public static final Parcelable.Creator<SipCallMessage> CREATOR = new Parcelable.Creator<SipCallMessage>() {
        @Override
        public SipCallMessage createFromParcel(Parcel source) {
            return new SipCallMessage(source);
        }

        @Override
        public SipCallMessage[] newArray(int size) {
            return new SipCallMessage[size];
        }
    };

    /**
     * Same as the three-argument form, but also records the call this message belongs to.
     */
    public SipCallMessage(String callId, int msgid, String description, Parcelable obj) {
        super(msgid, description, obj);
        // Only this constructor and the Parcel constructor ever assign callId. The class has no
        // setter.
        this.callId = callId;
    }

    /**
     * <p> watchdog message </p>
     */
    public static final int MSG_TIMER_OUT = 22;

    /**
     * for process exit
     */
    public static final int MSG_QUIT_HANDLETHD = 21;

    /**
     * Message ids here are not listed in numeric order. For example, 25 to 29 appear after 56, and
     * 3 and 15 to 20 are unused. Check the whole list before choosing a new value so that no two
     * ids coincide.
     */
    public static final int MSG_RECORD_CALL = 24;

    /**
     * <p> confirm mesasge, received by system, Inform the SDK that the application has been called,
     * that is, 183 with sdp 183 without sdp, when the confirmation message can not be played early media, otherwise, you can play the early media</p>
     */
    public static final int MSG_ONCALL_CONFIRM = 9;

    /**
     * The message is call start
     * <p> The message is call start,this message is received with sdpMessage and confirmMessage
     * One or the other, if the confirmation message is received first and then the second confirmation message is received,
     * It indicates that the message is the message to be established, and the call is in the on-call state.
     * </p>
     */
    public static final int MSG_START_CALL = 0;
    /**
     * The message is call rejected
     * <p> The message is call rejected</p>
     */
    public static final int MSG_REFUSE = 2;
    /**
     * The message is call accept
     * <p> The message is call accept, received a confirmation message before receiving the invitation
     * Means that this is an actively initiated call.
     * </p>
     */
    public static final int MSG_ACCEPT = 1;

    /**
     * <p>
     * The message is call Ringing The message is call ringing
     * </p>
     */
    public static final int MSG_RINGING = 4;

    /**
     * <p> The message is incoming call. The message is incoming call, indicating that there is an incoming call.
     * The current system has not yet confirmed the timing of the call.
     * </p>
     */
    public static final int MSG_ONCALL_INCOMING = 5;

    /**
     * <p> Voice broadcast, the user chooses to accept the incoming call</p>
     */
    public static final int MSG_ONCALL_ACCEPT = 6;

    /**
     * <p> Voice broadcast user rejects this incoming call</p>
     */
    public static final int MSG_ONCALL_REFUSE = 7;

    /**
     * system ring
     */
    public static final int MSG_ONCALL_RINGING = 8;

    /**
     * Call end, idle state
     */
    public static final int MSG_ONCALL_CLOSING = 10;

    /**
     * Call between the status of CLOSED and CLOSING, this state can not process AT call,
     */
    public static final int MSG_ONCALL_CLOSED = 11;

    /**
     * Call timeout end
     */
    public static final int MSG_ONCALL_TIMEOUT = 12;

    /**
     * When audio bursts, other terminals preempt the sound card.The message is sent to the UI layer,
     * the UI layer should stop recording when the message is received,If talking, send Released
     */
    public static final int MSG_AUDIO_HIJACKED = 13;

    /**
     * Msg audio granted.When the talking, the audio resources have been got.
     * At this time, the UI layer should not only start recording, But also send Taken
     */
    public static final int MSG_AUDIO_GRANTED = 14;

    /**
     * Remote number change.When establish a call,the system modify the remote
     * number for information security. Thsi event is sent to the UI layer after the number being modified.
     */
    public static final int MSG_REMOTE_NUM_CHANGED = 23;
    /**
     * Close the call, the media plane exception occurs or the other side is offline
     */
    public static final int MSG_ONCALL_EXCEPTION = 30;
    /**
     * The reason to close the call, may need to ensure that the message to inform the other party to close the reason
     */
    public static final int MSG_ONCALL_CLOSING_WITH_REASON = 31;
    /**
     * Distribution of P-Access-Network-Info, Service-And-App-Information and Cell-Information headers
     * in the SIP option message
     */
    public static final int MSG_ONOPTIONS_WITH_CALLINFO = 32;
    /**
     * SIP option sends a timeout for the transmission, when the callid
     */
    public static final int MSG_ONOPTIONS_TIMEOUT_WITH_CALLID = 33;
    /**
     * SIP option sending failure, with the callid
     */
    public static final int MSG_ONOPTIONS_FAILURE_WITH_CALLID = 34;
    /**
     * Called to receive the Refer request
     */
    public static final int MSG_ONDLG_REFER_SUCCESS = 35;
    /**
     * After receiving the Refer request, the called party rejects the result of the Refer
     */
    public static final int MSG_ONDLG_REFER_REFUSE = 36;
    /**
     * Refering after receiving the Refer request, because the call failed
     */
    public static final int MSG_ONDLG_REFER_TIMEOUT = 38;

    /**
     * Session Annoucement requirements
     */
    public static final int MSG_ONDLG_MESSAGE_ANNOUNCEMENT_INFO = 37;
    /**
     * <p>
     * SAI list response
     * </p>
     */
    public static final int MSG_ONCALL_INFO_RESPONSE = 39;

    /**
     * option timeout,server active report sailist response error.
     */
    public static final int MSG_OPTIONS_SAILIST_REPORT_TIMEOUT = 40;
    /**
     * Monitor server list response timeout
     */
    public static final int MSG_MESSAGE_LISTENING_STATUS_TIMEOUT = 41;
    /**
     * Monitor the server list response success
     */
    public static final int MSG_MESSAGE_LISTENING_STATUS_SUCCESS = 42;
    /**
     * Monitoring the status of the server list response shows failed
     */
    public static final int MSG_MESSAGE_LISTENING_STATUS_FAILURE = 43;
    /**
     * Monitor server list response status is under control
     */
    public static final int MSG_MESSAGE_LISTENING_STATUS_ONGOING = 44;

    /**
     * After switching the group status, inviting surveillance
     */
    public static final int MSG_MESSAGE_MCPTT_GROUP_SELECT_SUCCESS = 45;
    /**
     * Updating the message
     */
    public static final int MSG_MESSAGE_CALL_UPDATE_ACK = 46;
    /**
     * RRA message
     */
    public static final int MSG_MESSAGE_RRA_CHANGE_INDICATION = 47;
    /**
     * Re-INVITE, the media plane to start web messages
     */
    public static final int MSG_MESSAGE_REINVITE_SUCCESS = 48;
    /**
     * When receiving an MCPTT please call for a change
     */
    public static final int MSG_MESSAGE_CALL_MODIFYING = 49;
    /**
     * The reported cell location information is sent to the sip server
     */
    public static final int MSG_MESSAGE_LOCATION_CONFIG = 50;
    /**
     * Group affiliation
     */
    public static final int MSG_MESSAGE_NOTIFY_AFFILIATED_GROUP = 51;
    /**
     * Configuration FILE MANAGEMENT
     */
    public static final int MSG_MESSAGE_NOTIFY_CONFIG_FILE = 52;
    /**
     * Identity management
     */
    public static final int MSG_MESSAGE_NOTIFY_GROUP_FILE = 53;
    /**
     * When we get an error subscribe response,we need to get the group member list
     */
    public static final int MSG_ONDLG_GMS_SUBSCRIBE_RESPONSE = 54;
    /**
     * Call CMS SUBSCRIBE
     */
    public static final int MSG_ONDLG_CMS_SUBSCRIBE_RESPONSE = 55;
    /**
     * Affiliated group SUBSCRIBE response
     */
    public static final int MSG_ONDLG_AFFILIATED_SUBSCRIBE_RESPONSE = 56;


    /**
     * Subscribe dialog subscription is successful
     */
    public static final int MSG_ONDLG_SUBSCRIPTION_SUCCESS = 25;
    /**
     * Subscribe dialog subscription failed
     */
    public static final int MSG_ONDLG_SUBSCRIPTION_FAILURE = 26;
    /**
     * Subscribe dialog subscription timeout
     */
    public static final int MSG_ONDLG_SUBSCRIBE_TIMEOUT = 27;
    /**
     * Subscribe dialog subscription terminate
     */
    public static final int MSG_ONDLG_SUBSCRIPTION_TERMINATED = 28;
    /**
     * Subscribe notify
     */
    public static final int MSG_ONDLG_NOTIFY = 29;
    /**
     * MCPTT Publish Affiliated group
     */
    public static final int MSG_MESSAGE_PUBLISH_AFFILIATED_GROUP_RESPONSE = 57;
    /**
     * MCPTT Publish control message
     */
    public static final int MSG_MESSAGE_LISTENING_STATUS_MESSAGE_CONTROL = 58;
    /**
     * Send an Options when there is no call session status returns that the options are all right
     */
    public static final int MSG_ONOPTIONS_SUCCESS = 59;

    /**
     * Null unless the four-argument constructor or a parcel supplied it. writeString and
     * readString carry the null through intact.
     */
    private String callId = null;

    @Override
    public int describeContents() {
        // Neither this class's own field nor the parcel layout holds file descriptors, so 0 is
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first, because the Parcel constructor reads the EMessage part before
        // callId.
        super.writeToParcel(dest, flags);
        // Appended last. Any new field must also be read after callId in the Parcel constructor.
        dest.writeString(this.callId);
    }
}
