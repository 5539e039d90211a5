package lte.trunk.tms.corelib;

public final class R {
    private R(){};
    
    public static final class string {
        private string() {};

        public final static int app_name = 0x7f0e0061;
        public final static int login_permission_description = 0x7f0e00bd;
        public final static int login_permission_label = 0x7f0e00be;
        public final static int permission_pushmgr_des = 0x7f0e00e4;
        public final static int permission_pushmgr_lab = 0x7f0e00e5;
        public final static int permission_pushuser_des = 0x7f0e00e6;
        public final static int permission_pushuser_lab = 0x7f0e00e7;
        public final static int token_namespace = 0x7f0e0122;

    }
    
    public static final class raw {
        private raw() {};
        
        public final static int version_desc = 0x7f0d000f;
    }
    
    public static final class array {
        private array() {};
        
        public final static int CountryCodes = 0x7f020001;
    }
}
