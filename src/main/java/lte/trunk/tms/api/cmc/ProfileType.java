/*
 * An enum of profile kinds that crosses Binder as its constant name: writeToParcel writes name(),
 * and CREATOR reads it back with valueOf.
 */
package lte.trunk.tms.api.cmc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Profile 类型
 */
public enum ProfileType implements Parcelable
{
    /**
     * 平台测试启动配置申唐请求路径
     */
    PLUGTESTINIT,
    /**
     * 平台测试UE参数配置申唐请求路径
     */
    PLUGTESTUE,
    /**
     * 平台测试用户策略配置申唐请求路径
     */
    PLUGTESTUSER,
    /**
     * 平台测试业务配置申唐请求路径
     */
    PLUGTESTSERVICE,
    /**
     * MCPTT启动配置申唐请求路径
     */
    MCPTTUEINIT,
    /**
     * MCPTT UE参数配置申唐请求路径
     */
    MCPTTUE,
    /**
     * MCPTT用户策略配置申唐请求路径
     */
    MCPTTUSER,
    /**
     * MCPTT业务配置申唐请求路径
     */
    MCPTTSERVICE;

    public static final Parcelable.Creator<ProfileType> CREATOR = new Parcelable.Creator<ProfileType>() {
        @Override
        public ProfileType createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that no constant has, and
            // NullPointerException for null, so both ends must share the same constants.
            return ProfileType.valueOf(source.readString());
        }

        @Override
        public ProfileType[] newArray(int size) {
            return new ProfileType[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
