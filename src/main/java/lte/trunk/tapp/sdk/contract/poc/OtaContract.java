/*
 * Holds the OTA key string under which the Volume Boost switch arrives.
 */
package lte.trunk.tapp.sdk.contract.poc;

public interface OtaContract
{

    public interface Key
    {

        /**
         * OTA接收"Volume Boost"开关
         */
        public static final String VOLUME_BOOST_SWITCH = "T1702";
    }
}
