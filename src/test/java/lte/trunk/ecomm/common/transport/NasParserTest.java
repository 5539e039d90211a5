/*
 * Round-trips NAS messages through NasParser: each message is encoded to its string PDU and
 * decoded back, and its fields must survive. A short message (PDU type 2) keeps its parties,
 * protocol id, time stamp and non-ASCII text. A receipt (PDU type 6) keeps its receipt time stamp.
 * Strings that are not a whole PDU decode to null.
 */
package lte.trunk.ecomm.common.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lte.trunk.ecomm.common.transport.nasparser.NasParser;

@RunWith(RobolectricTestRunner.class)
public class NasParserTest
{
    /**
     * Fixes transaction id 5 and both parties, so only the PDU type and the contents vary between
     * tests.
     */
    private static NasMessage message(int pduType, HashMap<String, Object> contents)
    {
        return new NasMessage(5, pduType, "8613800000001", "8613800000002", contents);
    }

    @Test
    public void shortMessageKeepsPartiesTextAndTimeStampThroughTheCodec()
    {
        HashMap<String, Object> contents = new HashMap<String, Object>();
        contents.put(NasMessage.NAS_MODE_KEY, 1);
        contents.put(NasMessage.NAS_PROTOCAL_ID_KEY, 0x14);
        contents.put(NasMessage.NAS_USERDATA_TIMESTAMP_USED_KEY, true);
        // The time stamp ends in 123 milliseconds, so a codec that drops milliseconds would fail
        // the check below.
        contents.put(NasMessage.NAS_USERDATA_TIMESTAMP_KEY, 1700000000123L);
        contents.put(NasMessage.NAS_USERDATA_TEXT_CODE_SCHEME_KEY, 2);
        // The text mixes ASCII and non-ASCII characters, and with code scheme 2 it must come back
        // unchanged.
        contents.put(NasMessage.NAS_USERDATA_TEXT_KEY, "hello \u4f60\u597d");

        String pdu = NasParser.parseMessageToString(message(2, contents));
        NasMessage decoded = NasParser.parseStringToMsg(pdu);

        assertEquals(5, decoded.getTransactionIdentifier());
        assertEquals(2, decoded.getPduType());
        assertEquals("8613800000001", decoded.getCallingParty());
        assertEquals("8613800000002", decoded.getCalledParty());
        assertEquals(0x14, decoded.getProtocalId());
        assertTrue(decoded.isTimeStampUsed());
        assertEquals(1700000000123L, decoded.getTimeStamp());
        assertEquals("hello \u4f60\u597d", decoded.getText());
    }

    @Test
    public void receiptKeepsItsTimeStampAndBrokenInputGivesNull()
    {
        HashMap<String, Object> contents = new HashMap<String, Object>();
        // 0xABCDEF012345 has 12 hex digits, or 48 bits, so it only survives if the codec carries
        // the receipt time stamp wider than 32 bits.
        contents.put(NasMessage.NAS_RECEIPT_TIMESTAMP_KEY, 0xABCDEF012345L);

        NasMessage decoded = NasParser.parseStringToMsg(NasParser.parseMessageToString(message(6, contents)));

        assertEquals(0xABCDEF012345L, decoded.getReceiptTimeStamp());
        // Short or broken input must give null rather than throw.
        assertNull(NasParser.parseStringToMsg("52"));
        assertNull(NasParser.parseStringToMsg("52ff"));
    }
}
