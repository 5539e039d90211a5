/*
 * Parcelable value holder for one MMS attachment, carrying its content type, storage Uri, source
 * string, text and page number. Instances cross process boundaries through CREATOR, which rebuilds
 * them by reading fields in exactly the order writeToParcel writes them. toString prints a
 * shortened form of the text.
 */
package lte.trunk.tapp.sdk.sms;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

public class MmsAttachInfo implements Parcelable {
	    
	    public String mContentType; // e.g. image/jpeg
	    
	    public Uri mUri; // storage uri
	    
	    public String mSrc; // string uri

	    public String mText; // text content

	    public int mPageNum; // page number
	    
	    /**
	     * Parcel readers, such as typed list and array reads, use this to rebuild instances on the
	     * receiving side.
	     */
	    public static final Parcelable.Creator<MmsAttachInfo> CREATOR = new Creator<MmsAttachInfo>() {
	        
	        @Override
	        public MmsAttachInfo createFromParcel(Parcel source) {
	            return new MmsAttachInfo(source);
	        }
	        
	        @Override
	        public MmsAttachInfo[] newArray(int size) {
	            return new MmsAttachInfo[size];
	        }
	    };
	    
	    public MmsAttachInfo(Parcel source) {
	        readFromParcel(source);
	    }
	    
	    public MmsAttachInfo(String contentType, Uri uri, String text,
	            String src) {
	        // Without a page number the attachment is placed on page 1.
	        this( contentType, uri, text, src, 1);
	    }

	    public MmsAttachInfo(String contentType, Uri uri, String text,
	            String src, int pageNum ) {
	        this.mContentType = contentType;
	        this.mUri = uri;
	        this.mText = text;
	        this.mPageNum = pageNum;
	        this.mSrc = src;
	    }
	    
	    public String getContentType() {
	        return mContentType;
	    }
	    
	    public Uri getUri() {
	        return mUri;
	    }
	    
	    public String getText() {
	        return mText;
	    }

	    public String getSrc() {
	        return mSrc;
	    }

	    public int getPageNum() {
	        return mPageNum;
	    }
	    
	    
	    @Override
	    public String toString() {
	        String text ="";
	        // Text appears only when it is longer than 10 characters, and then only its first 10;
	        // e.g. "hello" prints as empty, "abcdefghijkl" as "abcdefghij", and null as empty.
	        if ( null != mText && mText.length() > 10 ) {
	            text = mText.substring(0,10);
	        }
	        // A null Uri is printed as the literal "null" rather than passed to toString.
	        return "Uri :" + (null != mUri ? Utils.toSafeText(mUri.toString()):"null") +", contentType: " + mContentType +", text: " +Utils.toSafeText(text) + ", page: "+ mPageNum;
	    }
	    
	    
	    @Override
	    public int describeContents() {
	        // 0 declares no file descriptors in the parcelled data.
	        return 0;
	    }
	    
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {

	        // Order is type, Uri, text, src, page; readFromParcel reads in the same order, so the
	        // two methods must change together.
	        dest.writeString(mContentType);
	        // The static Uri.writeToParcel also accepts a null Uri, and
	        // Uri.CREATOR.createFromParcel then reads it back as null.
	        Uri.writeToParcel(dest, mUri);
	        dest.writeString(mText);
	        dest.writeString(mSrc);
	        dest.writeInt(mPageNum);
	    }

	    private void readFromParcel(Parcel source) {
	        this.mContentType = source.readString();
	        this.mUri = Uri.CREATOR.createFromParcel(source);
	        this.mText = source.readString();
	        this.mSrc = source.readString();
	        this.mPageNum = source.readInt();
	    }
	}
