/*
 * Checks the layout SoapAttachmentPart.pack builds: each header line ends with CRLF, a blank CRLF
 * line follows, then the file body and a trailing CRLF. A second pack of the same part returns
 * null.
 */
package org.ksoap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SoapAttachmentPartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void packsHeadersBlankLineAndBody() throws Exception {
        File f = tmp.newFile("a.txt");
        // Five ASCII bytes, so the body in the expected string is exactly hello.
        Files.write(f.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        SoapAttachmentPart part = new SoapAttachmentPart();
        part.setContent_type(SoapAttachmentPart.txt);
        part.setContent_id("<a1>");
        part.setFile_stream(new FileInputStream(f));

        assertEquals("Content-Type: text/plain\r\nContent-ID: <a1>\r\n\r\nhello\r\n",
                new String(part.pack(), StandardCharsets.UTF_8));
        // The stream was read to its end and closed: a second pack fails.
        assertNull(part.pack());
    }
}
