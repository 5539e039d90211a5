/*
 * Describes one local file copy as a TransferInfo of type LOCAL_TRANSFER tagged MapLocalInstall:
 * source URI, file name, expected size and destination path. The constructor keeps the name and
 * size in this class and puts the URI and path in the inherited fields. serialize and deserialize
 * convert the four values to and from a byte array through object streams, in a fixed order that
 * both sides must share.
 */
package lte.trunk.tapp.lbs.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.log.MyLog;

public class LocalFileTransferInfo extends TransferInfo {

    public static final int LOCAL_TRANSFER = 2;
    public static final String LOCAL_TAG = "MapLocalInstall";
    private String mFileName = "";
    private long mTotalSize = 0;

    public LocalFileTransferInfo(String mSourceLocalUrlString, String mFileName, long mTotalSize,
                                 String mSavedLocalFilePath) {
        super.setType(LOCAL_TRANSFER);
        this.mFileName = mFileName;
        this.mTotalSize = mTotalSize;
        setUesr(false);
        setBreakResume(false);
        setTagName(LOCAL_TAG);
        setServerUrl(mSourceLocalUrlString);
        setLocalPath(mSavedLocalFilePath);

    }

    public String getmFileName() {
        return mFileName;
    }

    public long getmTotalSize() {
        return mTotalSize;
    }

    @Override
    public byte[] serialize() {
        ByteArrayOutputStream mem_out = null;
        ObjectOutputStream out = null;
        byte[] buffer = null;
        try {
            mem_out = new ByteArrayOutputStream();
            out = new ObjectOutputStream(mem_out);

            // The field order (server URL, name, size, local path) must match deserialize exactly;
            // a null string makes writeUTF throw NullPointerException, which is not caught here.
            out.writeUTF(this.getServerUrl());
            out.writeUTF(this.mFileName);
            out.writeLong(this.mTotalSize);
            out.writeUTF(this.getLocalPath());

            out.flush();

            // Reached only when every write succeeds; on an IOException buffer stays null and null
            // is returned.
            buffer = mem_out.toByteArray();
        } catch (IOException e) {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                MyLog.e("HTTP", "occur exception:", e);
            }
            try {
                mem_out.close();
            } catch (IOException e) {
                MyLog.e("HTTP", "occur exception:", e);
            }
        }

        return buffer;
    }

    @Override
    public void deserialize(byte[] buffer) {
        // A null buffer leaves every field unchanged.
        if (buffer == null) {
            return;
        }
        ByteArrayInputStream mem_in = null;
        ObjectInputStream in = null;
        try {
            mem_in = new ByteArrayInputStream(buffer);
            in = new ObjectInputStream(mem_in);

            // A failure part way through leaves the fields read so far updated and the rest
            // unchanged.
            this.setServerUrl(in.readUTF());
            this.mFileName = in.readUTF();
            this.mTotalSize = in.readLong();
            this.setLocalPath(in.readUTF());
        } catch (StreamCorruptedException e) {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        } catch (IOException e) {
            MyLog.e("HTTP", "HttpDownloadTransInfo", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                MyLog.e("HTTP", "HttpUploadTransInfo", e);
            }
            try {
                mem_in.close();
            } catch (IOException e) {
                MyLog.e("HTTP", "HttpUploadTransInfo", e);
            }
        }

    }
}
