/*
 * Key for CallLogEngine's cloud-name cache: a call type plus a call number. Value-based equals and
 * hashCode let two separately built keys with the same pair find the same HashMap entry.
 */
package lte.trunk.ecomm.callservice.logic.calllog;

import lte.trunk.tapp.sdk.common.Utils;

public class CloudNameKeyInfo {
    private int callType = -1;
    private String callNumber = null;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CloudNameKeyInfo that = (CloudNameKeyInfo) o;
        if (getCallType() != that.getCallType()) {
            return false;
        }
        // Two null numbers count as equal, so keys with null numbers match when their call types
        // match.
        return getCallNumber() != null ? getCallNumber().equals(that.getCallNumber()) :
                that.getCallNumber() == null;

    }

    @Override
    public int hashCode() {
        // For example, a null number with call type 2 hashes to 31 * 0 + 2 = 2.
        int result = getCallNumber() != null ? getCallNumber().hashCode() : 0;
        result = 31 * result + getCallType();
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("CloudNameKeyInfo[");
        sb.append("callType:").append(callType);
        // The number passes through Utils.toSafeText before it goes into the string.
        sb.append(", callNumber:").append(Utils.toSafeText(callNumber));
        sb.append("]");
        return sb.toString();
    }
}
