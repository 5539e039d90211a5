/*
 * Parses incoming floor-control messages carried after an RTCP header, and builds outgoing request
 * and release packets. parseTBCPResponse picks a branch from the low four bits of getSubType().
 * Most branches only log. Two branches decode fields into inherited state: the stop-talking timer
 * and participant count, or the local SSRC plus the speaker's number and name. getSubType() and
 * getRtcpLen() must already describe the current packet when it runs. The create methods first
 * call writeRtcpHeader, then append their own bytes, then overwrite the 16-bit length at byte
 * offset 2 with the packet's 32-bit word count minus one.
 */
package lte.trunk.ecomm.framework.common.tbcp;

import java.io.UnsupportedEncodingException;

public class WitenRTCPHeader extends RTCPHeader
{
    private static final String TAG = "WitenRTCPHeader";
    private static final String KPI_TAG = "SP_KPI";

    @Override
    protected void parseTBCPResponse(byte[] buffer, int offset)
    {
        int parseOffset = offset;
        // Only the low nibble selects the branch, so 0x21 is handled as 1. Because of the mask,
        // only 10, 12, 13 and 14 can reach the default case, which logs the unmasked subtype.
        int type = getSubType() & 0x0F;
        switch (type)
        {
            case 15:
                Utils.log(TAG, "recive TB_CONNECT");
                break;
            case 11:
                Utils.log(TAG, "recive TB_DISCONNECT");
                break;

            case 1:
            {
                // The layout after offset is 2 skipped bytes, a 2-byte timer, 2 more skipped
                // bytes, then a 2-byte participant count, so parseOffset ends 8 bytes past offset.
                Utils.log(KPI_TAG, "[WitenRTCPHeader]recive TB_GRANTED");
                // skip 2 bytes
                parseOffset += 2;
                // parse stopTalkingTimer
                parseOffset += parseStopTalkingTimer(buffer, parseOffset);

                // skip 2 bytes
                parseOffset += 2;

                // parse participants
                parseOffset += parseParticipants(buffer, parseOffset);

                Utils.log(TAG, "name:" + String.valueOf(getName()) + " stopTalkingTimer:"
                        + getStopTalkingTimer() + " participants:" + getParticipants()
                        + " offset:" + parseOffset);
            }
            break;

            case 2:
            {
                Utils.log(KPI_TAG, "[WitenRTCPHeader]recive TB_TAKEN");
                // index walks a list of tagged items, each with a one-byte tag: 1 carries the
                // number, 2 carries the name and 100 is skipped.
                int index = parseOffset;

                index += parseLocalSsrc(buffer, index);

                // Both values are reset so that digits from an earlier packet are not appended to,
                // and so they stay empty when the item is absent.
                setSpeechManNumber("");
                setSpeechManName("");
                // getRtcpLen() is compared with the absolute buffer index. The walk also stops at
                // the end of the buffer or at the first unknown tag.
                while (getRtcpLen() > index && index < buffer.length)
                {
                    int len = 0;
                    // CNAME
                    if (1 == buffer[index])
                    {
                        int speechManLen = 0;
                        index++;
                        if (index >= buffer.length)
                        {
                            break;
                        }
                        // The length byte is masked to 0..255 so that values above 127 are not
                        // read as negative.
                        speechManLen = (buffer[index] & 0x0ff);
                        // This pads the item so that tag, length byte and text together fill whole
                        // 32-bit words. For example, speechManLen 9 gives (1 + 1) * 4 + 2 = 10,
                        // and 1 + 1 + 10 = 12 bytes.
                        len = ((speechManLen - 2) / 4 + (((speechManLen - 2) % 4 == 0) ? 0 : 1)) * 4 + 2;
                        // Each byte is cast directly to a char rather than decoded. Only the part
                        // before the first '@' is kept as the number, and the loop also stops at
                        // the buffer end.
                        for (int i = 1; i <= speechManLen && index + i < buffer.length; i++)
                        {
                            if ((char) buffer[index + i] == '@')
                            {
                                break;
                            }
                            setSpeechManNumber(getSpeechManNumber() + (char) buffer[index + i]);
                        }
                        // The +1 steps over the length byte, so index lands on the next item's
                        // tag.
                        index += len + 1;
                    }
                    else if (2 == buffer[index])
                    {
                        index++;
                        if (index >= buffer.length)
                        {
                            break;
                        }
                        int speechManLen = (buffer[index] & 0x0ff);
                        // Unlike the number item, the name item requires its whole text to be
                        // inside the buffer. Otherwise parsing stops.
                        if (index + 1 + speechManLen > buffer.length)
                        {
                            break;
                        }
                        len = ((speechManLen - 2) / 4 + (((speechManLen - 2) % 4 == 0) ? 0 : 1)) * 4 + 2;
                        byte[] name = new byte[speechManLen];
                        System.arraycopy(buffer, index + 1, name, 0, speechManLen);
                        try
                        {
                            String message = new String(name, "UTF-8");
                            // The decoded name is cut at the first NUL character, which drops any
                            // zero padding.
                            int endIndex = message.indexOf(String.valueOf('\0'));
                            if (endIndex < 0)
                            {
                                endIndex = message.length();
                            }
                            index += len + 1;
                            setSpeechManName(message.substring(0, endIndex));
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            Utils.log(TAG, e.toString());
                        }
                    }
                    else if (100 == buffer[index])
                    {
                        // Items with tag 100 are treated as a fixed 4 bytes, including the tag.
                        index += 4;
                    }
                    else
                    {
                        // Any other tag ends the walk, leaving whatever number and name were
                        // already read.
                        break;
                    }
                }

                parseOffset = index;

                Utils.log(TAG, "name:" + String.valueOf(getName()) + " localSsrc:" + getLocalSsrc()
                        + " speechManNumber:" + Utils.toSafeText(getSpeechManNumber())
                        + " speechManName:" + Utils.toSafeText(getSpeechManName())
                        + " offset:" + parseOffset);
            }
            break;

            case 7:
                Utils.log(TAG, "recive TB_ACK");
                break;
            case 3:
                Utils.log(TAG, "recive TB_DENY");
                break;
            case 5:
                Utils.log(TAG, "recive TB_IDLE");
                break;
            case 8:
                Utils.log(TAG, "recive TB_POSITION");
                break;
            case 9:
                Utils.log(TAG, "recive TB_QUEUED");
                break;

            case 4:
                Utils.log(TAG, "recive TB_RELEASE");
                break;
            case 0:
                Utils.log(TAG, "recive TB_REQUEST");
                break;
            case 6:
                Utils.log(TAG, "recive TB_REVOKE");
                break;
            default:
                Utils.log(TAG, "processReciveTbcp unknow message type:" + getSubType());
                break;
        }
    }

    @Override
    protected int createTBRequest(byte[] buffer, long localSsrc, String name, int flag)
    {
        int index = 0;
        int temp = 0;

        // writeRtcpHeader returns the offset just past the header. The 0 passed here is the same
        // value parseTBCPResponse logs as a request.
        index = writeRtcpHeader(buffer, localSsrc, name, temp);

        // This is a 4-byte item: tag 0x66, length 2, then the 16-bit value 1. index is advanced by
        // 2 by hand rather than by writeShort's return value.
        buffer[index] = (byte) 0x66;
        index++;
        buffer[index] = (byte) 0x02;
        index++;
        writeShort(buffer, index, 1);
        index += 2;

        buffer[index] = 0x67;
        index++;
        buffer[index] = 0x08;
        index++;

        index += writeShort(buffer, index, 0);
        index += writeLong(buffer, index, 0L);

        // length field in 32-bit words minus one
        writeShort(buffer, 2, index / 4 - 1);

        // The return value is the total byte length. For example, a 24-byte packet gets 5 written
        // at offset 2, and a size that is not a multiple of 4 is rounded down by the division.
        return index;
    }

    @Override
    protected int createTBRelease(byte[] buffer, long localSsrc, String name)
    {
        int index = 0;
        int temp = 4;

        // The 4 passed here is the value parseTBCPResponse logs as a release.
        index = writeRtcpHeader(buffer, localSsrc, name, temp);

        index += writeShort(buffer, index, 0);

        // Together with the zero short before them, these two bytes make a 4-byte trailer after
        // the header.
        buffer[index] = (byte) 0x080;
        index++;
        buffer[index] = (byte) 0x0;
        index++;

        // length field in 32-bit words minus one
        writeShort(buffer, 2, index / 4 - 1);

        return index;
    }

    private int parseParticipants(byte[] buffer, int offset)
    {
        // The value is stored in an inherited field, and the method reports 2 bytes consumed
        // whatever was read.
        mParticipants = readShort(buffer, offset);

        return 2;
    }

    private int parseStopTalkingTimer(byte[] buffer, int offset)
    {
        // The stop-talking timer is read as a 2-byte value into an inherited field, and 2 is
        // returned as the consumed length.
        mStopTalkingTimer = readShort(buffer, offset);

        return 2;
    }
}
