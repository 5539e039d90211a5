/*
 * Holds one GPS fix, along with sensor direction, speed, device and cell data, in public and
 * mostly string fields. It moves that data between three forms: an Android Parcel, several
 * semicolon-separated report strings, and a semicolon-separated status line that convertGpsInfo
 * parses back into an object. The parcel path writes and reads fields in one fixed order, so
 * writeToParcel and readFromParcel must change together. Each to...String method picks its own
 * subset and order of fields and its own placeholder for empty values, so the builder must match
 * the message being produced.
 */
package lte.trunk.tapp.sdk.lbs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.CellIdUtils;

/**
 * 保存GPS信息的类，提供从字符串转换为对象以及将对象转换为各类汇报字符串<BR>
 */
public class GpsInfo implements Parcelable, Cloneable
{
    /**
     * Log tag for the MyLog calls in convertGpsInfo and toGPSExtendInfoString.
     */
    private static final String TAG = "GpsInfo";

    /**
     * Required by Parcelable: Android uses this to rebuild objects from a Parcel, and
     * createFromParcel passes the Parcel to the constructor below, which reads fields in
     * writeToParcel order.
     */
    public static final Parcelable.Creator<GpsInfo> CREATOR = new Parcelable.Creator<GpsInfo>()
    {
        public GpsInfo createFromParcel(Parcel source)
        {
            return new GpsInfo(source);
        }

        public GpsInfo[] newArray(int size)
        {
            return new GpsInfo[size];
        }
    };

    /**
     * Fills every parcelled field through readFromParcel; that method is final, so a subclass
     * cannot override a method that the constructor calls before the subclass is initialised.
     */
    public GpsInfo(Parcel in)
    {
        readFromParcel(in);
    }

    public int statue_id = -1; // the status of get GPS 0: success 1 : time out
    // other value:error
    public String gps_x = null; // the x position value of GPS
    public String gps_y = null; // the y position value of GPS
    public String gps_height = null; // the height position value of GPS
    public int result_id = 0; // the value of get gps success or f 1: invalid
    // 0 : valid >1 failed error code
    public String gps_time = ""; // the time value of GPS
    public String mSenderNumber = null; // the senderNumber of GPS
    public String direction_x = null; // the direction x of senser
    public String direction_y = null; // the direction y of senser
    public String direction_z = null; // the direction z of senser
    public String direction_l = null; // the direction l of senser
    public String speed = null; // 经向方向速率
    public String device_type = null; // 设备型号
    public int star_num = 0; // GPS可视的卫星数
    /**
     * cell_id and plmn are set only through setters and feed the Btrunc cell id, the extended info
     * string and the emergency print string; they do not survive a trip through a Parcel.
     */
    public String cell_id = null;
    public String plmn = null;
    /**
     * toBtruncGPSReportString sends an empty or null searchMode as the literal "null".
     */
    public String searchMode = null;
    public String groupNumber = null;

    public GpsInfo()
    {
        super();
    }

    public String getSearchMode()
    {
        return searchMode;
    }

    public void setSearchMode(String searchMode)
    {
        this.searchMode = searchMode;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    // direction_l, cell_id and plmn are not parcelled
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The write order is the format: readFromParcel reads the same fields in the same order,
        // so adding, removing or reordering a field here must be mirrored there, or every later
        // field is misread.
        parcel.writeInt(statue_id);
        parcel.writeString(gps_x);
        parcel.writeString(gps_y);
        parcel.writeString(gps_height);
        parcel.writeInt(result_id);
        parcel.writeString(gps_time);
        parcel.writeString(mSenderNumber);
        parcel.writeString(direction_x);
        parcel.writeString(direction_y);
        parcel.writeString(direction_z);
        parcel.writeString(speed);
        parcel.writeString(device_type);
        parcel.writeInt(star_num);
        parcel.writeString(searchMode);
        parcel.writeString(groupNumber);

    }

    public final void readFromParcel(Parcel in)
    {
        // Reads in exactly writeToParcel order; when the object is built through the Parcel
        // constructor, direction_l, cell_id and plmn stay null.
        statue_id = in.readInt();
        gps_x = in.readString();
        gps_y = in.readString();
        gps_height = in.readString();
        result_id = in.readInt();
        gps_time = in.readString();
        mSenderNumber = in.readString();
        direction_x = in.readString();
        direction_y = in.readString();
        direction_z = in.readString();
        speed = in.readString();
        device_type = in.readString();
        star_num = in.readInt();
        searchMode = in.readString();
        groupNumber = in.readString();

    }

    public int getStatue_id()
    {
        return statue_id;
    }

    public void setStatue_id(int statue_id)
    {
        this.statue_id = statue_id;
    }

    public String getGps_x()
    {
        return gps_x;
    }

    public void setGps_x(String gps_x)
    {
        this.gps_x = gps_x;
    }

    public String getGps_y()
    {
        return gps_y;
    }

    public void setGps_y(String gps_y)
    {
        this.gps_y = gps_y;
    }

    public String getGps_height()
    {
        return gps_height;
    }

    public void setGps_height(String gps_height)
    {
        this.gps_height = gps_height;
    }

    public int getResult_id()
    {
        return result_id;
    }

    public void setResult_id(int result_id)
    {
        this.result_id = result_id;
    }

    public String getGps_time()
    {
        return gps_time;
    }

    public void setGps_time(String gps_time)
    {
        this.gps_time = gps_time;
    }

    public void setSenderNumber(String senderNumber)
    {
        this.mSenderNumber = senderNumber;
    }

    public String getSenderNumber()
    {

        return this.mSenderNumber;

    }

    public String getDirection_x()
    {
        return direction_x;
    }

    public void setDirection_x(String direction_x)
    {
        this.direction_x = direction_x;
    }

    public String getDirection_y()
    {
        return direction_y;
    }

    public void setDirection_y(String direction_y)
    {
        this.direction_y = direction_y;
    }

    public String getDirection_z()
    {
        return direction_z;
    }

    public void setDirection_z(String direction_z)
    {
        this.direction_z = direction_z;
    }

    public String getDirection_l()
    {
        return direction_l;
    }

    public void setDirection_l(String direction_l)
    {
        this.direction_l = direction_l;
    }

    public String getSpeed()
    {
        return speed;
    }

    public void setSpeed(String speed)
    {
        this.speed = speed;
    }

    public String getDevice_type()
    {
        return device_type;
    }

    public void setDevice_type(String device_type)
    {
        this.device_type = device_type;
    }

    public int getStar_num()
    {
        return star_num;
    }

    public void setStar_num(int star_num)
    {
        this.star_num = star_num;
    }

    public String getCell_id()
    {
        return cell_id;
    }

    public void setCell_id(String cell_id)
    {
        this.cell_id = cell_id;
    }

    public String getGroupNumber()
    {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber)
    {
        this.groupNumber = groupNumber;
    }

    public String tosaveString()
    {

        StringBuffer sbuffer = new StringBuffer();
        String gps_state;
        // Only statue_id 0 counts as success; -1 (unset), 1 and any other value all print "falt".
        if (statue_id == 0)
            gps_state = "succ";
        else
            gps_state = "falt";
        // Layout is status;state;result;time;sender; with a trailing separator, e.g. status 0,
        // result 0, time "t" begins "0;succ;0;t;".
        sbuffer.append(statue_id);
        sbuffer.append(";");
        sbuffer.append(gps_state);
        sbuffer.append(";");
        sbuffer.append(result_id);
        sbuffer.append(";");
        sbuffer.append(gps_time);
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(mSenderNumber));
        sbuffer.append(";");

        return sbuffer.toString();
    }

    @Override
    public String toString()
    {

        // Labelled debug form: position, sender, direction_l, speed, cell id and PLMN go through
        // Utils.toSafeText, while deviceType, searchMode and groupNumber are appended as they are,
        // so a null one prints "null"; direction_y and direction_z are not included.
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(statue_id);
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_x));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_y));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_height));
        sbuffer.append(";");
        sbuffer.append(result_id);
        sbuffer.append(";");
        sbuffer.append("time:");
        sbuffer.append(gps_time);
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(mSenderNumber));
        sbuffer.append(";");
        sbuffer.append("direction_x:");
        sbuffer.append(Utils.toSafeText(direction_x));
        sbuffer.append(";");
        sbuffer.append("direction_l:");
        sbuffer.append(Utils.toSafeText(direction_l));
        sbuffer.append(";");
        sbuffer.append("speed:");
        sbuffer.append(Utils.toSafeText(speed));
        sbuffer.append(";");
        sbuffer.append("deviceType:");
        sbuffer.append(device_type);
        sbuffer.append(";");
        sbuffer.append("star num:");
        sbuffer.append(star_num);
        sbuffer.append(";");
        sbuffer.append("cell id:");
        sbuffer.append(Utils.toSafeText(cell_id));
        sbuffer.append(";");
        sbuffer.append("PLMN:");
        sbuffer.append(Utils.toSafeText(plmn));
        sbuffer.append(";");
        sbuffer.append("searchMode:");
        sbuffer.append(searchMode);
        sbuffer.append(";");
        sbuffer.append("groupNumber:");
        sbuffer.append(groupNumber);
        sbuffer.append(";");

        return sbuffer.toString();
    }

    /**
     * 将class的内容转化为业务消息的GPS汇报字段（省略isAuto，groupNumber，senderNumber）
     */
    public String toGPSReportString()
    {
        // Field order status;x;y;height;result;time; matches what convertGpsInfo parses, and a
        // null field is appended as "null", which convertGpsInfo maps back to an unset field.
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(statue_id);
        sbuffer.append(";");
        sbuffer.append(gps_x);
        sbuffer.append(";");
        sbuffer.append(gps_y);
        sbuffer.append(";");
        sbuffer.append(gps_height);
        sbuffer.append(";");
        sbuffer.append(result_id);
        sbuffer.append(";");
        sbuffer.append(gps_time);
        sbuffer.append(";");

        return sbuffer.toString();
    }

    public String toBtruncGPSReportString()
    {
        // Layout is result;status;searchMode;x;y;height;time;cellId; so result comes before
        // status, the reverse of toGPSReportString.
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(result_id);
        sbuffer.append(";");
        sbuffer.append(statue_id);
        sbuffer.append(";");
        // A null searchMode and an empty one are both sent as "null".
        if (TextUtils.isEmpty(searchMode))
        {
            sbuffer.append("null");
            sbuffer.append(";");
        }
        else
        {
            sbuffer.append(searchMode);
            sbuffer.append(";");
        }
        sbuffer.append(gps_x);
        sbuffer.append(";");
        sbuffer.append(gps_y);
        sbuffer.append(";");
        sbuffer.append(gps_height);
        sbuffer.append(";");
        sbuffer.append(gps_time);
        sbuffer.append(";");
        // The cell field is whatever CellIdUtils builds from plmn and cell_id, both of which are
        // null after unparcelling unless set again.
        String btruncCellIdString = CellIdUtils.getBtruncCellIdString(plmn, cell_id);
        sbuffer.append(btruncCellIdString);
        sbuffer.append(";");
        return sbuffer.toString();
    }

    /**
     * 将class的内容转化为子业务消息的GPS汇报字段 延伸信息扩展字段（方向角、速率、设备型号、star num、PLMN、CID）
     */
    public String toGPSExtendInfoString()
    {
        // Six fields, direction_l;speed;deviceType;starNum;plmn;cellId, with no trailing
        // separator; each empty string field gets a placeholder, so with nothing set the result is
        // "-1;0.0;NULL;0;NULL;NULL".
        StringBuffer sbuffer = new StringBuffer();

        if (TextUtils.isEmpty(direction_l))
        {
            sbuffer.append("-1");
        }
        else
        {
            sbuffer.append(direction_l);
        }
        sbuffer.append(";");

        if (TextUtils.isEmpty(speed))
        {
            sbuffer.append("0.0");
        }
        else
        {
            sbuffer.append(speed);
        }
        sbuffer.append(";");

        if (TextUtils.isEmpty(device_type))
        {
            sbuffer.append("NULL");
        }
        else
        {
            sbuffer.append(device_type);
        }
        sbuffer.append(";");

        sbuffer.append(star_num);
        sbuffer.append(";");

        if (TextUtils.isEmpty(plmn))
        {
            MyLog.i(TAG, "plmn is null,put NULL");
            sbuffer.append("NULL");
        }
        else
        {
            sbuffer.append(plmn);
        }
        sbuffer.append(";");

        if (TextUtils.isEmpty(cell_id))
        {
            MyLog.i(TAG, "cell_id is null,put NULL");
            sbuffer.append("NULL");
        }
        else
        {
            sbuffer.append(cell_id);
        }


        return sbuffer.toString();
    }

    public String toBtruncGPSExtendInfoString()
    {
        // Only the first two extended fields, direction_l;speed, with the same defaults and no
        // trailing separator; with nothing set the result is "-1;0.0".
        StringBuffer sbuffer = new StringBuffer();
        if (TextUtils.isEmpty(direction_l))
        {
            sbuffer.append("-1");
        }
        else
        {
            sbuffer.append(direction_l);
        }
        sbuffer.append(";");
        if (TextUtils.isEmpty(speed))
        {
            sbuffer.append("0.0");
        }
        else
        {
            sbuffer.append(speed);
        }
        return sbuffer.toString();
    }

    public String toBtruncGPSPrivateInfoString()
    {
        // Gives deviceType;starNum with no trailing separator, so the default is "NULL;0".
        StringBuffer sbuffer = new StringBuffer();
        if (TextUtils.isEmpty(device_type))
        {
            sbuffer.append("NULL");
        }
        else
        {
            sbuffer.append(device_type);
        }
        sbuffer.append(";");
        sbuffer.append(star_num);
        return sbuffer.toString();
    }

    public String toEmergencyGisPrintString()
    {
        // Same four fields as toEmergencyGisString plus plmn and cell_id, each passed through
        // Utils.toSafeText and each followed by ";".
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(Utils.toSafeText(gps_x));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_y));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_height));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(gps_time));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(plmn));
        sbuffer.append(";");
        sbuffer.append(Utils.toSafeText(cell_id));
        sbuffer.append(";");
        return sbuffer.toString();
    }

    /**
     * 将class的内容转化为业务消息的GPS汇报字段（省略isAuto，groupNumber，senderNumber）
     */
    public String toEmergencyGisString()
    {
        // Only x;y;height;time; appended raw, so a null coordinate prints as "null"; status and
        // result are left out.
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append(gps_x);
        sbuffer.append(";");
        sbuffer.append(gps_y);
        sbuffer.append(";");
        sbuffer.append(gps_height);
        sbuffer.append(";");
        sbuffer.append(gps_time);
        sbuffer.append(";");
        return sbuffer.toString();
    }

    /**
     * Treats the literal placeholders "null" and "NULL" as absent; the check is case sensitive,
     * and an empty string or null counts as valid.
     */
    private static boolean isValidString(String s)
    {
        return !"null".equals(s) && !"NULL".equals(s);
    }

    /**
     * 将返回的字符转化为GpsInfo<BR>
     * text为null，或状态不为3且item.length小于6时返回null
     * 
     * @param text gps信息（状态；x；y；高度；结果；时间）
     * @param orientation 方向信息（x；y；z）
     * @return GpsInfo Object
     */
    public static GpsInfo convertGpsInfo(String text, String orientation)
    {
        if (text == null)
        {
            MyLog.i(TAG, "ConvertGpsInfo, text is null.");
            return null;
        }

        MyLog.i(TAG, "ConvertGpsInfo, text=" + Utils.toSafeText(text));

        // split drops trailing empty strings, so "0;1;2;3;0;" yields five items and is rejected
        // below, and text made only of separators, such as ";;", yields zero items.
        String[] item = text.split(";");
        if (null == item || 0 >= item.length)
        {
            MyLog.i(TAG, "ConvertGpsInfo, item.length=" + item.length);
            return null;
        }
        // An unparsable status is logged and left at -1, and parsing then goes on as for a normal
        // record.
        int statue_id = -1;
        try
        {
            statue_id = Integer.parseInt(item[0]);
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "NumberFormatException =" + item[0]);
        }
        // Status 3 returns a bare object with only statue_id set, even when fewer than six items
        // follow.
        if (statue_id == 3)
        {
            GpsInfo gpsInfo = new GpsInfo();
            gpsInfo.setStatue_id(statue_id);
            return gpsInfo;
        }

        // Any other status needs at least six items; items after the sixth are ignored.
        if (null == item || 6 > item.length)
        {
            MyLog.e(TAG, "ConvertGpsInfo, length =" + item.length);
            return null;
        }

        GpsInfo gpsInfo = new GpsInfo();
        // Orientation is optional: up to three semicolon-separated values fill direction_x, y and
        // z in order, and a missing or "null" value leaves that field null.
        if (!TextUtils.isEmpty(orientation))
        {
            String[] OrientationItem = orientation.split(";");
            if(OrientationItem.length > 0 && isValidString(OrientationItem[0])){
                gpsInfo.setDirection_x(OrientationItem[0]);
            }
            if(OrientationItem.length > 1 && isValidString(OrientationItem[1])){
                gpsInfo.setDirection_y(OrientationItem[1]);
            }
            if(OrientationItem.length > 2 && isValidString(OrientationItem[2])){
                gpsInfo.setDirection_z(OrientationItem[2]);
            }
        }

        gpsInfo.setStatue_id(statue_id);

        // Worked example: "0;116.3;39.9;50;0;1234" sets status 0, x "116.3", y "39.9", height
        // "50", result 0 and time "1234"; a "null" item keeps that field's default.
        if (isValidString(item[1]))
        gpsInfo.setGps_x(item[1]);

        if (isValidString(item[2]))
        gpsInfo.setGps_y(item[2]);
        
        if (isValidString(item[3]))
        gpsInfo.setGps_height(item[3]);

        // An unparsable result code is logged and stored as 0.
        int result_id = 0;
        try
        {
            result_id = Integer.parseInt(item[4]);
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "NumberFormatException =" + item[4]);
        }
        gpsInfo.setResult_id(result_id);
        if (isValidString(item[5]))
        gpsInfo.setGps_time(item[5]);

        return gpsInfo;
    }
    
    public void setPlmn(String plmn)
    {
    	this.plmn = plmn;
    }
    
    public String getPlmn()
    {
    	return plmn;
    }
    
    /**
     * Object.clone copies every field; the String fields are shared but immutable, so reassigning
     * a field on the copy leaves the original unchanged.
     */
    @ Override
    public Object clone() throws CloneNotSupportedException{
    	// 没有声明引用类型的成员变量、以及递归层次耗费资源，采用默认的浅层复制
    	return super.clone();
    }


}
