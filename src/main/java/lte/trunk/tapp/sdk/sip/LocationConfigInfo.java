package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * LocationConfigInfo info
 *
 */
public class LocationConfigInfo implements Parcelable {
    /**
     * the marker of serving cell ecgi report
     */
    private int mServingEcgiReport = 0;


    /**
     * the marker of neighbouring cell ecgi report
     */
    private int mNeighbouringEcgiReport = 0;


    /**
     * the marker of mbms-activated service id report
     */
    private int mMbmsSaIdReport = 0;


    /**
     * the marker of mbsfn area id report
     */
    private int mMbsfnAreaReport = 0;


    /**
     * the marker of geographical coordinate report
     */
    private int mGeographicalCoordinateReport = 0;


    /**
     * the marker of location periodic report
     */
    private int mLocationPeriodic = -1;

    /**
     * default constructor
     */
    public LocationConfigInfo() {
    }

    /**
     * constructor
     *
     * @param servingEcgiReport          the marker of serving cell ecgi report
     * @param neighbouringEcgiReport     the marker of neighbouring cell ecgi report
     * @param mbmsSaIdReport             the marker of mbms-activated service id report
     * @param mbsfnAreaReport            the marker of mbsfn area id report
     * @param geographicalCoordinate the marker of geographical coordinate report
     * @param locationPeriodic           the marker of location periodic report
     */
    public LocationConfigInfo(int servingEcgiReport, int neighbouringEcgiReport,
                              int mbmsSaIdReport, int mbsfnAreaReport,
                              int geographicalCoordinate, int locationPeriodic) {
        // Values are stored as given, with no range check. Any int, including negatives, passes
        // through unchanged.
        this.mServingEcgiReport = servingEcgiReport;
        this.mNeighbouringEcgiReport = neighbouringEcgiReport;
        this.mMbmsSaIdReport = mbmsSaIdReport;
        this.mMbsfnAreaReport = mbsfnAreaReport;
        this.mGeographicalCoordinateReport = geographicalCoordinate;
        this.mLocationPeriodic = locationPeriodic;
    }

    /**
     * Reads the six ints in exactly the order writeToParcel writes them. Reordering either side
     * silently swaps field values, because a parcel has no field names.
     */
    protected LocationConfigInfo(Parcel in) {
        this.mServingEcgiReport = in.readInt();
        this.mNeighbouringEcgiReport = in.readInt();
        this.mMbmsSaIdReport = in.readInt();
        this.mMbsfnAreaReport = in.readInt();
        this.mGeographicalCoordinateReport = in.readInt();
        // Always overwritten from the parcel, so the -1 field default never survives
        // unmarshalling. Only the no-argument constructor keeps it.
        this.mLocationPeriodic = in.readInt();
    }

    /**
     * Android finds this through reflection, so the field must stay public, static and named
     * CREATOR. Without it the class cannot be read back from a parcel.
     */
    public static final Creator<LocationConfigInfo> CREATOR = new Creator<LocationConfigInfo>() {
        @Override
        public LocationConfigInfo createFromParcel(Parcel in) {
            return new LocationConfigInfo(in);
        }

        @Override
        public LocationConfigInfo[] newArray(int size) {
            // Fills the array with nulls. Elements are created separately through
            // createFromParcel.
            return new LocationConfigInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. Adding a field means appending it at the
        // same position on both sides.
        dest.writeInt(this.mServingEcgiReport);
        dest.writeInt(this.mNeighbouringEcgiReport);
        dest.writeInt(this.mMbmsSaIdReport);
        dest.writeInt(this.mMbsfnAreaReport);
        dest.writeInt(this.mGeographicalCoordinateReport);
        dest.writeInt(this.mLocationPeriodic);
    }

    /**
     * get the marker of serving cell ecgi report
     *
     * @return the marker of serving cell ecgi report
     */
    public int getServingEcgiReport() {
        return mServingEcgiReport;
    }

    /**
     * set the marker of serving cell ecgi report
     *
     * @param servingEcgiReport the marker of serving cell ecgi report
     */
    public void setServingEcgiReport(int servingEcgiReport) {
        this.mServingEcgiReport = servingEcgiReport;
    }

    /**
     * get the marker of neighbouring cell ecgi report
     *
     * @return the marker of neighbouring cell ecgi report
     */
    public int getNeighbouringEcgiReport() {
        return mNeighbouringEcgiReport;
    }

    /**
     * set the marker of neighbouring cell ecgi report
     *
     * @param neighbouringEcgiReport the marker of neighbouring cell ecgi report
     */
    public void setNeighbouringEcgiReport(int neighbouringEcgiReport) {
        this.mNeighbouringEcgiReport = neighbouringEcgiReport;
    }

    /**
     * get the marker of mbms-activated service id report
     *
     * @return the marker of mbms-activated service id report
     */
    public int getMbmsSaIdReport() {
        return mMbmsSaIdReport;
    }

    /**
     * set the marker of mbms-activated service id report
     *
     * @param mbmsSaIdReport the marker of mbms-activated service id report
     */
    public void setMbmsSaIdReport(int mbmsSaIdReport) {
        this.mMbmsSaIdReport = mbmsSaIdReport;
    }

    /**
     * get the marker of mbsfn area id report
     *
     * @return the marker of mbsfn area id report
     */
    public int getMbsfnAreaReport() {
        return mMbsfnAreaReport;
    }

    /**
     * set the marker of mbsfn area id report
     *
     * @param mbsfnAreaReport the marker of mbsfn area id report
     */
    public void setMbsfnAreaReport(int mbsfnAreaReport) {
        this.mMbsfnAreaReport = mbsfnAreaReport;
    }

    /**
     * get the marker of geographical coordinate report
     *
     * @return the marker of geographical coordinate report
     */
    public int getGeographicalCoordinateReport() {
        return mGeographicalCoordinateReport;
    }

    /**
     * set the marker of geographical coordinate report
     *
     * @param geographicalCoordinateReport the marker of geographical coordinate report
     */
    public void setGeographicalCoordinateReport(int geographicalCoordinateReport) {
        this.mGeographicalCoordinateReport = geographicalCoordinateReport;
    }

    /**
     * get the marker of location periodic report
     *
     * @return the marker of location periodic report
     */
    public int getLocationPeriodic() {
        return mLocationPeriodic;
    }

    /**
     * set the marker of location periodic report
     *
     * @param locationPeriodic the marker of location periodic report
     */
    public void setLocationPeriodic(int locationPeriodic) {
        this.mLocationPeriodic = locationPeriodic;
    }

    @Override
    public String toString() {
        // Prints all six fields, including the -1 periodic default. This is for logging only;
        // nothing parses this text back.
        return "LocationConfigInfo{" +
                "mServingEcgiReport=" + mServingEcgiReport +
                ", mNeighbouringEcgiReport=" + mNeighbouringEcgiReport +
                ", mMbmsSaIdReport=" + mMbmsSaIdReport +
                ", mMbsfnAreaReport=" + mMbsfnAreaReport +
                ", mGeographicalCoordinateReport=" + mGeographicalCoordinateReport +
                ", mLocationPeriodic=" + mLocationPeriodic +
                '}';
    }

}
