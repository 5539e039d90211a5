package lte.trunk.tms.api.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tms name for the push token, lte.trunk.tapp.sdk.push.Token. Its own CREATOR rebuilds this
 * class, so a token read from a parcel or an intent is one of these.
 */
public class Token extends lte.trunk.tapp.sdk.push.Token {

    public Token() {

    }

    private Token(Parcel source) {
        super(source);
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
}
