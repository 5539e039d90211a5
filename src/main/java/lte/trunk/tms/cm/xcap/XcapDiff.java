/*
 * Holds one document entry from an xcap-diff notification: its URL, selector, new etag and
 * previous etag. Setters fill it one field at a time, and equals decides whether two entries
 * describe the same version change.
 */
package lte.trunk.tms.cm.xcap;

public class XcapDiff {
    private String url;
    private String sel;
    private String new_tag;
    private String previous_etag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSel() {
        return sel;
    }

    public void setSel(String sel) {
        this.sel = sel;
    }

    public String getNewTag() {
        return new_tag;
    }

    public void setNewTag(String new_tag) {
        this.new_tag = new_tag;
    }

    public String getPreviousEtag() {
        return previous_etag;
    }

    public void setPreviousEtag(String previous_etag) {
        this.previous_etag = previous_etag;
    }

    /**
     * Ignores url and sel and compares only the etags. When this object has no previous etag, only
     * the new tags are compared. When both etags are set, both must match. When a previous etag is
     * set but no new tag, the result is false. For example, new "e2" and previous null equals new
     * "e2" and previous "e1", but not the other way round.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        if ((o instanceof XcapDiff)) {
            XcapDiff xcapDiff = (XcapDiff) o;
            if (this.previous_etag == null) {
                return this.new_tag.equals(xcapDiff.new_tag);
            } else if (this.new_tag != null) {
                return this.new_tag.equals(xcapDiff.new_tag)
                        && this.previous_etag.equals(xcapDiff.previous_etag);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "XcapDiff{" + "url='" + url + '\'' + ", sel='" + sel + '\'' + ", new_tag='"
                + new_tag + '\'' + ", previous_etag='" + previous_etag + '\'' + '}';
    }
}
