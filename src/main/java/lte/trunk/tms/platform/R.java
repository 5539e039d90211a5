package lte.trunk.tms.platform;

public final class R {
    private R() {}

    public static final class string {
        public static final int moc_namespace=0x7f0e00c5;
        private string() {}
    }
}
