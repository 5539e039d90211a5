package lte.trunk.ecomm.callservice.logic;

/**
 * R.
 */

public final class R {

     /**
     * R.string.
     */
    public static final class string {

        /**
         * R.string.emergency_call_permission_label.
         */
        public static final int emergency_call_permission_label = 0x7f0e0092;

        /**
         * R.string.emergency_call_permission_description.
         */
        public static final int emergency_call_permission_description = 0x7f0e0091;

        /**
         * R.string.group_call_permission_label.
         */
        public static final int group_call_permission_label = 0x7f0e00a7;

        /**
         * R.string.group_call_permission_description.
         */
        public static final int group_call_permission_description = 0x7f0e00a6;

        private string(){
        }
    }

    private R(){
    }
}
