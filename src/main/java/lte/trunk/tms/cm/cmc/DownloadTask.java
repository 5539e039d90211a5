/*
 * Mutable state for one profile download, shared by FullCmcUpdate, DownloadProfileThread and the
 * retry handler. The same instance is resubmitted on each retry, so retryCount accumulates. tag,
 * diff and the downloaded flag are overwritten by every run that finds a change. toString leaves
 * out documentInfo.
 */
package lte.trunk.tms.cm.cmc;

import lte.trunk.tms.cm.cmc.bean.DocumentInfo;
import lte.trunk.tms.cm.xcap.XcapDiff;

public class DownloadTask
{
    /**
     * The diff that is persisted under the tag when the download succeeds.
     */
    private XcapDiff xcapDiff;
    /**
     * True when a diff was already stored for this tag before this run.
     */
    private boolean downloaded;
    private String tag;
    /**
     * Incremented only by FullCmcUpdate.retryDownload, starting from 0.
     */
    private int retryCount;
    private DocumentInfo documentInfo;

    public XcapDiff getXcapDiff()
    {
        return xcapDiff;
    }

    public void setXcapDiff(XcapDiff xcapDiff)
    {
        this.xcapDiff = xcapDiff;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public DocumentInfo getDocumentInfo()
    {
        return documentInfo;
    }

    public void setDocumentInfo(DocumentInfo documentInfo)
    {
        this.documentInfo = documentInfo;
    }

    @Override
    public String toString()
    {
        return "DownloadTask{" +
                "xcapDiff=" + xcapDiff +
                ", downloaded=" + downloaded +
                ", tag='" + tag + '\'' +
                ", retryCount=" + retryCount +
                '}';
    }
}
