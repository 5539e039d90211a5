/*
 * Parses a whole CSV stream into a list of records using a caller-chosen delimiter, trimming
 * values, ignoring empty lines and matching header names case-insensitively.
 */
package lte.trunk.terminal.contacts.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class CommonCsvReader {

    public static List<CSVRecord> read(InputStreamReader bufferedReader,
                                       String[] fileHeader, boolean skipFirstLine,
                                       char delimiterOfCsvRecord) throws IOException {
        List<CSVRecord> list = new ArrayList<>();
        // A null reader yields an empty list rather than an exception.
        if (bufferedReader != null) {
            CSVFormat csvFormat;
            if (skipFirstLine) {
                // With skipFirstLine, the first record becomes the header, so it is not returned
                // as data and its names take the place of fileHeader.
                csvFormat = CSVFormat.DEFAULT.withHeader(fileHeader).withFirstRecordAsHeader()
                        .withIgnoreHeaderCase().withIgnoreEmptyLines()
                        .withDelimiter(delimiterOfCsvRecord).withTrim();
            } else {
                csvFormat = CSVFormat.DEFAULT.withHeader(fileHeader)
                        .withIgnoreHeaderCase().withIgnoreEmptyLines().withDelimiter(delimiterOfCsvRecord)
                        .withTrim();
            }
            CSVParser csvParser = new CSVParser(bufferedReader, csvFormat);
            list = csvParser.getRecords();
        }
        return list;
    }

    public static List<CSVRecord> read(InputStreamReader bufferedReader,
                                       char delimiterOfCsvRecord) throws IOException {
        // Convenience form with no preset column names; the first line is treated as the header.
        return read(bufferedReader, new String[0], true, delimiterOfCsvRecord);
    }
}
