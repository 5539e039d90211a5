/*
 * Holds a product version in three forms: the long version string, a short "major.minor" form, and
 * an integer code of major*100 + minor*10 (+ patch). Versions are compared by subtracting these
 * codes. The code stays -1 until one of the parsing paths sets it, and compareVersion refuses to
 * compare in that state.
 */
package lte.trunk.tapp.sdk.common;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * TApp产品版本号管理<br>
 */
public class ProductVersion {
    private static final String TAG = ProductVersion.class.getSimpleName();


    /**
     * 版本与版本号对应表
     */

    public static final int VERSION_CODE_2_0 = 200;

    public static final int VERSION_CODE_2_1 = 210;

    public static final int VERSION_CODE_3_0 = 300;

    public static final int VERSION_CODE_4_0 = 400;

    public static final int VERSION_CODE_4_0_1 = 401;

    public static final int VERSION_CODE_5_0 = 500;

    public static final int VERSION_CODE_5_1_0 = 510;

    /**
     * 产品版本号
     */
    public String productVersion = null;

    /**
     * tapp 短版本号
     */
    public String shortVersion = null;

    /**
     * 版本号
     */
    public int versionCode = -1;


    /**
     * 功能：构造函数
     */
    public ProductVersion() {

    }


    /**
     * 功能：构造函数
     */
    public ProductVersion(String productVersion) {
        this.productVersion = productVersion;
        // Reads fixed character positions: characters 12–14 give the major number and 16–17 the
        // minor number. A shorter string or non-digits at those positions throw. For example,
        // "005" and "01" give shortVersion "5.1" and versionCode 510.
        int major = Integer.parseInt(productVersion.substring(12, 15));
        int minor = Integer.parseInt(productVersion.substring(16, 18));

        shortVersion = major + "." + minor;
        versionCode = major * 100 + minor * 10;
    }


    /**
     * 功能：设置短版本名称
     *
     * @param shortVersion 短版本号，如 2.0
     */
    public void setShortVersion(String shortVersion) {
        if (shortVersion == null) {
            this.shortVersion = null;
            versionCode = -1;
            MyLog.w(TAG, "setShortVersion with null!");
            return;
        }

        this.shortVersion = shortVersion;
        // The code starts at 0 and each part is added in turn, so "4.0.1" gives 400 + 0 + 1 = 401.
        // If a later part fails to parse, the sum of the earlier parts stays, so "5.x" leaves 500.
        this.versionCode = 0;
        try {
            String[] vers = shortVersion.split("\\.");
            if (vers.length > 0) {
                this.versionCode = Integer.parseInt(vers[0]) * 100;
            }

            if (vers.length > 1) {
                this.versionCode += Integer.parseInt(vers[1]) * 10;
            }

            if (vers.length > 2) {
                this.versionCode += Integer.parseInt(vers[2]) * 1;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "setShortVersion exception,shortVersion = " + shortVersion, e);
        }
    }


    /**
     * 功能： 版本比较
     * 返回值：当前版本比比较版本新，返回正数(>0)；比比较版本旧，返回负数(<0)；相同则返回0
     *
     * @param versioncode 版本号，如 9.0 为 900
     * @return int 当前版本号与比较版本号之差
     */
    public int compareVersion(int versioncode) throws RuntimeException {
        // Only negative codes throw; a code of 0 left by a failed parse is compared normally.
        // Comparing 510 against 500 returns 10.
        if (this.versionCode < 0) {
            throw new RuntimeException("compareVersion exception,versionCode is empty");
        }

        return versionCode - versioncode;

    }

    /**
     * 转成字符串
     *
     * @return String 版本号信息
     */
    @Override
    public String toString() {
        return "[productVersion=" + productVersion + ", shortVersion=" + shortVersion + ", versionCode=" + versionCode
                + "]";
    }
}
