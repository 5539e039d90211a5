/*
 * Parcelable pair of app ID and result string, passed from the push service with a token release
 * event and copied field by field into the API ReturnInfo.
 */
package lte.trunk.tapp.sdk.push;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReturnInfo implements Parcelable {

    private String mAppID;
    private String mResult;

    public ReturnInfo() {

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them back; changing either side
        // alone would swap the two fields.
        dest.writeString(mAppID);
        dest.writeString(mResult);

    }

    public static final Parcelable.Creator<ReturnInfo> CREATOR =
            new Parcelable.Creator<ReturnInfo>() {

                @Override
                public ReturnInfo createFromParcel(Parcel source) {
                    return new ReturnInfo(source);
                }

                @Override
                public ReturnInfo[] newArray(int size) {
                    return new ReturnInfo[size];
                }

            };

    private ReturnInfo(Parcel source) {
        mAppID = source.readString();
        mResult = source.readString();

    }
    public String getAppId() {
        return mAppID;
    }

    public void setAppId(String appID) {
        mAppID = appID;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }
    
    @Override
    public String toString()
    {
        // With app ID "a" and result "ok" this yields "[appid=a:result=ok]"; a null field appears
        // as "null".
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        buf.append("appid=");
        buf.append(mAppID);
        buf.append(":");
        buf.append("result=");
        buf.append(mResult);
        buf.append("]");
        return buf.toString();
    }
}
