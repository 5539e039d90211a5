package lte.trunk.tapp.versionlib;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
    public static final class raw {
        private raw() {
        }
        
        public static final int adapter = 0x7f0d0001;
        
        public static final int version_desc = 0x7f0d000f;
    }
}
