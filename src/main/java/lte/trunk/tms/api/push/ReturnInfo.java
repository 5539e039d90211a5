package lte.trunk.tms.api.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回码保存的类，实现了Parcel协议。
 */
public final class ReturnInfo implements Parcelable {
    
    /**
     * Required by Parcelable. The private constructor reads the app ID and then the result, the
     * same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ReturnInfo> CREATOR
            = new Parcelable.Creator<ReturnInfo>() {
        @Override
        public ReturnInfo createFromParcel(Parcel in) {
            return new ReturnInfo(in);
        }

        @Override
        public ReturnInfo[] newArray(int size) {
            return new ReturnInfo[size];
        }
    };    
    
    /**
     * Both fields start null and may be parcelled as null; they read back as null.
     */
    private String mAppID;//app_id
    private String mResult;//result
    
    /**
     * 默认构造函数
     */
    public ReturnInfo() {
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mAppID);
        out.writeString(this.mResult);
    }
    
    private ReturnInfo(Parcel in) {
        this.mAppID = in.readString();
        this.mResult = in.readString();
    }
    
    /**
     * Method: getAppId
     * Description:Get the value of appId first
     * getAppId(Get value of appId)
     */
    public String getAppId() {
        return mAppID;
    }
    /**
     * Method: setAppId
     * Description: Set the value for appID
     * @param appId(Value to assign to appId)
     */
    public void setAppId(String appId) {
        this.mAppID = appId;
    }
    /**
     * Method: getResult
     * Description: Get the value of result
     * getResult(Get value of result)
     */
    public String getResult() {
        return mResult;
    }
    /**
     * Method: setResult
     * Description: Set the value for result
     * @param des(Value to assign to result)
     */
    public void setResult(String des) {
        this.mResult = des;
    }
    /**
     * Method: toString
     * Description: Returns a string representation of the object
     */
    @Override
    public String toString() {
        // Example: app ID "2001" with result "000" gives [appid=2001:result=000].
        return "[appid=" + this.mAppID 
                + ":result=" + this.mResult + "]";
    }
}
