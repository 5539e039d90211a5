package lte.trunk.ecomm.callservice.logic.callmanager;

/**
 * The audio modes of the own group call, as GroupCallManager derives them from the group and
 * floor states.
 */
public class GroupCallState {

    public static final int OTHER = 0;

    public static final int CLOSED = 1;

    public static final int TALKING = 2;

    public static final int LISTENING = 3;

    public static final int REQ_WAITING = 4;

    public static String getAudioModeName(int mode) {
        switch (mode) {
            case OTHER: return "OTHER";
            case CLOSED: return "CLOSED";
            case TALKING: return "TALKING";
            case LISTENING: return "LISTENING";
            case REQ_WAITING: return "REQ_WAITING";
        }
        return "";
    }
}
