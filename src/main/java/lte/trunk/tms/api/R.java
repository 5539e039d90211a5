package lte.trunk.tms.api;

/**
 * Dummy R class, R class is generated in android project by true R.java.
 * <br>
 */

public final class R{

    /**
     * Dummy R String class.
     * <br>
     */
    public static final class string{

        /**
         *  application name string.
         * <br>
         */
        public static final int app_name = 2131624033;

        /**
         * Constructor.
         * <br>
         */
        private string() {
        }
      
    }

    /**
     * Constructor.
     * <br>
     */
    private R() {
    }

}
