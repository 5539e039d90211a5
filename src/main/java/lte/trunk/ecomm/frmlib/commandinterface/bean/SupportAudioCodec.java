/*
 * Audio codec support flags with one getter and setter each and a toString listing them.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

/**
 * The defaults enable amrNb only, so a new instance prints SupportAudioCodec{amrNb=true,
 * amrWb=false, nvoc=false} until setters change it.
 */
public class SupportAudioCodec {
    /**
     * amrNb
     */
    private boolean amrNb = true;
    /**
     * amrWb
     */
    private boolean amrWb = false;
    /**
     * nvoc
     */
    private boolean nvoc = false;

    @Override
    public String toString() {
        return "SupportAudioCodec{" +
                "amrNb=" + amrNb +
                ", amrWb=" + amrWb +
                ", nvoc=" + nvoc +
                '}';
    }

    public boolean isAmrNb() {
        return amrNb;
    }

    public void setAmrNb(boolean amrNb) {
        this.amrNb = amrNb;
    }

    public boolean isAmrWb() {
        return amrWb;
    }

    public void setAmrWb(boolean amrWb) {
        this.amrWb = amrWb;
    }

    public boolean isNvoc() {
        return nvoc;
    }

    public void setNvoc(boolean nvoc) {
        this.nvoc = nvoc;
    }
}
