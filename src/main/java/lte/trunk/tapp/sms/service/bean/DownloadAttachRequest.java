/*
 * Holds the inputs of one attachment download: the record id in the sms table, the PendingIntent
 * to fire when done, a file name and a thumbnail string. It is a plain mutable holder whose fields
 * are set in the constructor and may be replaced through setters. equals compares all four fields,
 * while toString prints only the first three.
 */
package lte.trunk.tapp.sms.service.bean;

import android.app.PendingIntent;

public class DownloadAttachRequest {

    /**
     * Starts at 0 until the constructor or setter assigns a real record id.
     */
    private int smsmmsTableRecId = 0; // sms表记录的索引ID
    private PendingIntent donePendingIntent = null;
    private String fileLongName = null;
    private String attachThumb = null;


    public DownloadAttachRequest(int smsmmsTableRecId, PendingIntent donePendingIntent,
            String fileLongName, String thumb) {
        super();
        this.smsmmsTableRecId = smsmmsTableRecId;
        this.donePendingIntent = donePendingIntent;
        this.fileLongName = fileLongName;
        this.attachThumb = thumb;
    }

    public int getSmsmmsTableRecId() {
        return smsmmsTableRecId;
    }

    public void setSmsmmsTableRecId(int smsmmsTableRecId) {
        this.smsmmsTableRecId = smsmmsTableRecId;
    }


    public PendingIntent getDonePendingIntent() {
        return donePendingIntent;
    }

    public void setDonePendingIntent(PendingIntent donePendingIntent) {
        this.donePendingIntent = donePendingIntent;
    }


    public String getFileLongName() {
        return fileLongName;
    }

    public void setFileLongName(String longFileName) {
        this.fileLongName = longFileName;
    }

    public String getAttachThumb() {
        return attachThumb;
    }

    public void setAttachThumb(String thumb) {
        this.attachThumb = thumb;
    }

    /**
     * The thumbnail is not printed, so two requests differing only in attachThumb log identically.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("smsmmsId=" + smsmmsTableRecId);
        buffer.append(",PendingIntent=" + donePendingIntent);
        buffer.append(",longFileName=" + fileLongName);
        return buffer.toString();
    }

    /**
     * Two requests are equal only when the record ids match as ints and the PendingIntent, file
     * name and thumbnail each match by equals; any object of another type gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean bEqual = false;

        if (o instanceof DownloadAttachRequest) {
            DownloadAttachRequest req = (DownloadAttachRequest) o;
            // The fields are read from the argument first, so its equals methods decide each
            // comparison.
            if (req.smsmmsTableRecId == smsmmsTableRecId
                    && req.donePendingIntent.equals(donePendingIntent)
                    && req.fileLongName.equals(fileLongName)
                    && req.attachThumb.equals(attachThumb)) {
                bEqual = true;
            }
        }

        return bEqual;
    }

    /**
     * Delegates to Object.hashCode, so the value follows instance identity rather than the four
     * fields equals compares.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
