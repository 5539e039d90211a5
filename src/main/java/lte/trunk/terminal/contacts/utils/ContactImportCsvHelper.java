/*
 * Turns a UTF-16, tab-separated contacts file into Contact objects. loadContactFromFile reads
 * every record through CommonCsvReader with the first line as header, keeps records with at least
 * six columns and fills each field by column position. Phone fields are normalised and checked
 * against character patterns; a value that fails is emptied and counted in wrongFlag, but the
 * contact is still kept. Every field is cut to 255 characters.
 */
package lte.trunk.terminal.contacts.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

import org.apache.commons.csv.CSVRecord;

public class ContactImportCsvHelper {
    private static final String TAG = "ContactImportCsvHelper";
    /**
     * Column positions fixed by the file layout: name, TMO, mobile, landline, email, notes.
     */
    private static final int NAME_INDEX = 0;
    private static final int TMO_INDEX = 1;
    private static final int MOBILE_INDEX = 2;
    private static final int LAND_INDEX = 3;
    private static final int EMAIL_INDEX = 4;
    private static final int NOTES_INDEX = 5;
    /**
     * Counts phone values cleared for bad characters; it accumulates across every file loaded by
     * this instance and is never reset.
     */
    private int wrongFlag = 0;
    private static final int MAX_LENGTH_OF_VALUE = 255;

    private List<CSVRecord> readCsvFile(InputStream inputStream, String fileEncoding) {
        List<CSVRecord> list = new ArrayList<>();
        try {
            // Any failure, including an unsupported encoding, is logged and leaves the list empty.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, fileEncoding);
            list = CommonCsvReader.read(inputStreamReader, '\t');
        } catch (Exception e) {
            ECLog.e(TAG, "readCsvFile, exception : " + Arrays.toString(e.getStackTrace()));
        }
        ECLog.i(TAG, "readCsvFile, list size : " + list.size());
        return list;
    }

    public ArrayList<Contact> loadContactFromFile(InputStream is) {
        if (is == null) {
            ECLog.e(TAG, "loadContactFromFile, InputStream is null!");
            // A null stream returns null, while an unreadable or empty file returns an empty list.
            return null;
        }
        ArrayList<Contact> contactList = new ArrayList<>();
        try {
            // Files are expected as UTF-16 with tab delimiters; the header line is consumed and
            // not turned into a contact.
            List<CSVRecord> list = readCsvFile(is, "utf-16");
            if ((list == null) || (list.size() == 0)) {
                ECLog.i(TAG, "loadContactFromFile, list is null or list size is 0.");
            } else {
                for (int i = 0; i < list.size(); i++) {
                    CSVRecord csvRecord = list.get(i);
                    Contact contact = obtainContactInfoFromCsvRecord(csvRecord);
                    if (contact != null) {
                        contactList.add(contact);
                    }
                }
            }
        } catch (Exception e) {
            ECLog.i(TAG,
                    "loadContactFromFile, exception is : " + Arrays.toString(e.getStackTrace()));
        } finally {
            // The stream is closed here in every case, so callers must not reuse it.
            IoUtils.closeStream(is);
        }
        ECLog.i(TAG, "loadContactFromFile, contactList size: " + contactList.size());
        return contactList;
    }

    private Contact obtainContactInfoFromCsvRecord(CSVRecord csvRecord) {

        long recordNo = -1;
        Contact contact = null;
        if (csvRecord == null) {
            ECLog.i(TAG, "obtainContactInfoFromCsvRecord, csvRecord is null.");
        } else if (csvRecord.size() < 6) {
            recordNo = csvRecord.getRecordNumber();
            ECLog.i(TAG, "obtainContactInfoFromCsvRecord, recordNo: " + recordNo
                    + " , csvRecord size is " + csvRecord.size() + ",its size is less than 6.");
        } else {
            recordNo = csvRecord.getRecordNumber();
            contact = new Contact();

            String nameValue = getNameValueFromCsvRecord(csvRecord);
            contact.setName(nameValue);

            String tmoValue = getTMOValueFromCsvRecord(csvRecord);
            contact.setPhoneTMO(tmoValue);

            String mobileValue = getMobileValueFromCsvRecord(csvRecord);
            contact.setPhoneMobile(mobileValue);

            String landValue = getLandValueFromCsvRecord(csvRecord);
            contact.setPhoneLand(landValue);

            String emailValue = getEmailValueFromCsvRecord(csvRecord);
            contact.setEmailPrivate(emailValue);

            String notesValue = getNotesValueFromCsvRecord(csvRecord);
            contact.setNotes(notesValue);
        }
        if (contact != null) {
            ECLog.i(TAG, "obtainContactInfoFromCsvRecord, recordNo: " + recordNo
                    + " , contact:" + contact.toString());
        } else {
            ECLog.i(TAG, "obtainContactInfoFromCsvRecord, recordNo: " + recordNo
                    + " , contact is null.");
        }
        return contact;
    }

    private String getNameValueFromCsvRecord(CSVRecord csvRecord) {
        return getStringValueFromCsvRecord(csvRecord, NAME_INDEX, MAX_LENGTH_OF_VALUE);
    }

    private String getEmailValueFromCsvRecord(CSVRecord csvRecord) {
        return getStringValueFromCsvRecord(csvRecord, EMAIL_INDEX, MAX_LENGTH_OF_VALUE);
    }

    private String getNotesValueFromCsvRecord(CSVRecord csvRecord) {
        return getStringValueFromCsvRecord(csvRecord, NOTES_INDEX, MAX_LENGTH_OF_VALUE);
    }

    private String getStringValueFromCsvRecord(CSVRecord csvRecord, int indexOfValue, int maxLengthOfValue) {
        String valueStr = "";
        // A missing column gives an empty string, which truncation keeps as empty.
        if (csvRecord != null && csvRecord.size() > indexOfValue) {
            valueStr = csvRecord.get(indexOfValue);
        }
        valueStr = valueTextTruncation(valueStr, maxLengthOfValue);
        return valueStr;
    }

    private String getTMOValueFromCsvRecord(CSVRecord csvRecord) {
        String value = "";
        if (csvRecord != null && csvRecord.size() > TMO_INDEX) {
            value = csvRecord.get(TMO_INDEX);
        }
        // Numeric text is rewritten with scale 0; for example, "1.38E+10" becomes "13800000000"
        // and "0123" becomes "123". Non-numeric text is returned unchanged.
        value = toStandardEngineeringString(value, 0);
        value = valueTextTruncation(value, MAX_LENGTH_OF_VALUE);
        // The pattern allows an empty value, so a blank TMO field is not counted as wrong.
        if (!Pattern.matches("^[0-9]*$", value)) { // 判断TMO号码是否有非法数值
            wrongFlag++;
            value = "";
        }
        return value;
    }

    private String getMobileValueFromCsvRecord(CSVRecord csvRecord) {
        String value = "";
        if (csvRecord != null && csvRecord.size() > MOBILE_INDEX) {
            value = csvRecord.get(MOBILE_INDEX);
        }
        // A leading '+' is parsed as a sign, so "+8613800000000" comes back as "8613800000000";
        // dashed numbers fail parsing and stay as written.
        value = toStandardEngineeringString(value, 0);
        value = valueTextTruncation(value, MAX_LENGTH_OF_VALUE);
        // 判断移动号码是否有非法数值
        if (!Pattern.matches("^[0-9-\\+]*$", value)) {
            wrongFlag++;
            value = "";
        }
        return value;
    }

    private String getLandValueFromCsvRecord(CSVRecord csvRecord) {
        String value = "";
        if (csvRecord != null && csvRecord.size() > LAND_INDEX) {
            value = csvRecord.get(LAND_INDEX);
        }
        // Unlike TMO and mobile, the landline skips numeric conversion, so leading zeros and
        // dashes survive.
        value = valueTextTruncation(value, MAX_LENGTH_OF_VALUE);
        if (!Pattern.matches("^[0-9-]*$", value)) { // 判断固话是否有非法数值
            wrongFlag++;
            value = "";
        }
        return value;
    }

    private String valueTextTruncation(String value, int maxLength) {
        String source = "";
        // Null and empty input both give an empty string, so the later pattern checks never see
        // null.
        if (value != null && !TextUtils.isEmpty(value)) {
            int length = value.length();
            if (length <= maxLength) {
                source = value;
            } else {
                // Cuts by char count; for example, 300 characters become the first 255.
                source = value.substring(0, maxLength);
            }
        }
        return source;
    }

    /**
     * Read after loading to learn how many phone values were rejected.
     */
    public int getWrongFlag() {
        return wrongFlag;
    }

    public String toStandardEngineeringString(String value, int scale) {
        try {
            BigDecimal num = new BigDecimal(value);
            // Half-up rounding drops the fraction; for example, "12.5" becomes "13". An empty or
            // non-numeric value throws, is logged and is returned as given.
            num = num.setScale(scale, BigDecimal.ROUND_HALF_UP);
            return num.toEngineeringString();
        } catch (Exception e) {
            ECLog.e(TAG, "toStandardEngineeringString, exception", e);
        }
        return value;
    }

}
