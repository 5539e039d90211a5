package lte.trunk.tapp.sdk.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push token: the appID it was requested for and the token ID the push server gave it.
 */
public class Token implements Parcelable {

    private String mAppID;
    private String mTokenID;

    public Token() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected Token(Parcel source) {
        mAppID = source.readString();
        mTokenID = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor above: appID first, then token ID.
        dest.writeString(mAppID);
        dest.writeString(mTokenID);
    }

    public static final Parcelable.Creator<Token> CREATOR =
            new Parcelable.Creator<Token>() {

                @Override
                public Token createFromParcel(Parcel source) {
                    return new Token(source);
                }

                @Override
                public Token[] newArray(int size) {
                    return new Token[size];
                }

            };

    public String getAppId() {
        return mAppID;
    }

    public void setAppID(String appID) {
        mAppID = appID;
    }

    public String getTokenID() {
        return mTokenID;
    }

    public void setTokenID(String tokenID) {
        mTokenID = tokenID;
    }
}
