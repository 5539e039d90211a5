/*
 * Builds one MIME-style attachment part as a byte array. pack writes the Content-Type and
 * Content-ID header lines, then a blank line, then every byte of the attached file stream, then a
 * closing CRLF. Header values are added by appending to fixed prefixes, and the encoding applies
 * to the header text only. A stream must be set before pack is called, otherwise pack returns
 * null.
 */
package org.ksoap2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class SoapAttachmentPart {

	
	
	public static final String gif = "image/gif";
	public static final String jpeg = "image/jpeg";
	public static final String rtf = "application/rtf";
	public static final String html = "text/html";
	public static final String txt = "text/plain";
	

	public static final String  doublehyphen = "--";
	
	/**
	 * Holds the header prefix, and each setContent_type call appends to it, so
	 * setContent_type("text/html") gives "Content-Type: text/html".
	 */
	private String content_type = "" + "Content-Type: ";
	private String content_id = "" + "Content-ID: ";
	private FileInputStream file_stream =null;
	private String encoding = "UTF-8";
	private byte[] finalpack = null;
	
	
	
	/**
	 * Returns null when no stream is set or when any read or write throws. The stream is closed
	 * after a full read, so the part's body is consumed by one pack.
	 */
	public   byte[] pack() {
		byte[] ret = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int size;
		byte[] buffer;
		try {
			if (this.file_stream!= null){
			
				bos.write(content_type.getBytes(this.encoding));
				// 13 and 10 are CR and LF. Each header line ends with CRLF, and the extra CRLF
				// after Content-ID forms the empty line that separates the headers from the body.
				bos.write(13);
				bos.write(10);
				bos.write(content_id.getBytes(this.encoding));
				bos.write(13);
				bos.write(10);
				bos.write(13);
				bos.write(10);
		
				buffer = new byte[1024];

		        // Copies the file in 1024-byte chunks until read returns -1 at end of file.
		        while ((size = this.file_stream.read(buffer)) != -1) {
		                bos.write(buffer, 0, size);
		        }
		        bos.write(13);
		        bos.write(10);
		        this.file_stream.close();
		        bos.flush();
		        ret = bos.toByteArray();
		     }
		} catch (Exception e) {
			ret = null;
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = this.content_type + content_type ;
	}

	
	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = this.content_id + content_id;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public byte[] getFinalpack() {
		return finalpack;
	}

	public FileInputStream getFile_stream() {
		return file_stream;
	}

	public void setFile_stream(FileInputStream file_stream) {
		this.file_stream = file_stream;
	}
	

}
