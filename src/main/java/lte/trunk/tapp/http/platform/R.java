package lte.trunk.tapp.http.platform;

public final class R {
    private R(){};

    public static final class raw{
        public final static int ep820trust = 0x7f0d0007;
        private raw(){};
    }
}
