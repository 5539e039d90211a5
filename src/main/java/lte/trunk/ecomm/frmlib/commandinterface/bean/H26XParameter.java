/*
 * Records which video frame rates and which resolutions are flagged, as nineteen booleans that all
 * start false. Only their own setters change the six frame-rate flags. setValue copies the
 * thirteen resolution flags in one step from a BtruncPriorityResolution, and the per-field setters
 * can then adjust any flag. toString prints all nineteen flags in declaration order.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field.BtruncPriorityResolution;

/**
 * 有优先级分辨率描述
 */
public class H26XParameter {

    /**
     * 15帧分辨率
     */
    private boolean rate15 = false;
    /**
     * Reads the 15-frame flag; it starts false, and setValue never changes it.
     */
    public boolean isRate15() {
        return rate15;
    }

    /**
     * Plain setter with no link to the other rate flags, so several rates may be true at once.
     */
    public void setRate15(boolean rate15) {
        this.rate15 = rate15;
    }

    /**
     * 20帧分辨率
     */
    private boolean rate20 = false;
    public boolean isRate20() {
        return rate20;
    }

    public void setRate20(boolean rate20) {
        this.rate20 = rate20;
    }

    /**
     * 25帧分辨率
     */
    private boolean rate25 = false;
    public boolean isRate25() {
        return rate25;
    }

    public void setRate25(boolean rate25) {
        this.rate25 = rate25;
    }

    /**
     * 30帧分辨率
     */
    private boolean rate30 = false;
    public boolean isRate30() {
        return rate30;
    }

    public void setRate30(boolean rate30) {
        this.rate30 = rate30;
    }

    /**
     * 60帧分辨率
     */
    private boolean rate60 = false;
    public boolean isRate60() {
        return rate60;
    }

    public void setRate60(boolean rate60) {
        this.rate60 = rate60;
    }

    /**
     * 120帧分辨率
     */
    private boolean rate120 = false;
    public boolean isRate120() {
        return rate120;
    }

    public void setRate120(boolean rate120) {
        this.rate120 = rate120;
    }

    /** QVGA分辨率 */
    private boolean rQVGA_320_240 = false;

    /** VGA分辨率 */
    private boolean rVGA_640_480 = false;

    /** CIF分辨率 */
    private boolean rCIF_352_288 = false;

    /** QCIF分辨率 */
    private boolean rQCIF_176_144 = false;

    /** SVGA分辨率 */
    private boolean rSVGA_800_600 = false;

    /** XGA分辨率 */
    private boolean rXGA_1024_768 = false;

    /** 720P分辨率 */
    private boolean r720p_1280_720 = false;

    /** 1080P分辨率 */
    private boolean r1080p_1920_1088 = false;

    /** D1分辨率 */
    private boolean rD1_720_576 = false;

    /** 4CIF分辨率 */
    private boolean r4CIF_704_576 = false;

    /** 2K分辨率 */
    private boolean r2K_2048_1152 = false;

    /** 4K分辨率 */
    private boolean r4K_4096_2160 = false;

    /** 8K分辨率 */
    private boolean r8K_7680_4320  = false;



    /**
     * Overwrites every resolution flag with the matching isPriority field of the argument, so a
     * resolution set earlier through its setter is lost if the argument has it false. The six rate
     * flags are left as they were. A null argument throws NullPointerException at the first field
     * read.
     */
    public void setValue(BtruncPriorityResolution value) {
        // Each assignment pairs a field with its counterpart by resolution; for example,
        // isPriority720PHD feeds r720p_1280_720 and isPriority1080HD feeds r1080p_1920_1088. The
        // order of these lines has no effect, because no line reads another field of this object.
        this.rQVGA_320_240 = value.isPriorityQVGA;
        this.rVGA_640_480 = value.isPriorityVGA;
        this.rCIF_352_288 = value.isPriorityCIF;
        this.rQCIF_176_144 = value.isPriorityQCIF;
        this.rSVGA_800_600 = value.isPrioritySVGA;
        this.rXGA_1024_768 = value.isPriorityXGA;
        this.r720p_1280_720 = value.isPriority720PHD;
        this.r1080p_1920_1088 = value.isPriority1080HD;
        this.rD1_720_576 = value.isPriorityD1;
        this.r4CIF_704_576 = value.isPriority4CIF;
        this.r2K_2048_1152 = value.isPriority2K;
        this.r4K_4096_2160 = value.isPriority4K;
        this.r8K_7680_4320 = value.isPriority8K;

    }

    /**
     * Uses the raw field names as labels, so renaming a field without updating this string makes
     * the output disagree with the code.
     */
    @Override
    public String toString() {
        return "H26XParameter{" +
                "rate15=" + rate15 +
                ", rate20=" + rate20 +
                ", rate25=" + rate25 +
                ", rate30=" + rate30 +
                ", rate60=" + rate60 +
                ", rate120=" + rate120 +
                ", rQVGA_320_240=" + rQVGA_320_240 +
                ", rVGA_640_480=" + rVGA_640_480 +
                ", rCIF_352_288=" + rCIF_352_288 +
                ", rQCIF_176_144=" + rQCIF_176_144 +
                ", rSVGA_800_600=" + rSVGA_800_600 +
                ", rXGA_1024_768=" + rXGA_1024_768 +
                ", r720p_1280_720=" + r720p_1280_720 +
                ", r1080p_1920_1088=" + r1080p_1920_1088 +
                ", rD1_720_576=" + rD1_720_576 +
                ", r4CIF_704_576=" + r4CIF_704_576 +
                ", r2K_2048_1152=" + r2K_2048_1152 +
                ", r4K_4096_2160=" + r4K_4096_2160 +
                ", r8K_7680_4320=" + r8K_7680_4320 +
                '}';
    }

    /**
     * The resolution accessors are built directly from the field names, which gives mixed case
     * after the prefix, e.g. isrQVGA_320_240 versus isR720p_1280_720. Callers must use these exact
     * names.
     */
    public boolean isrQVGA_320_240() {
        return rQVGA_320_240;
    }

    /**
     * Changes a single flag without touching the others, so it can be called after setValue to
     * adjust one resolution.
     */
    public void setrQVGA_320_240(boolean rQVGA_320_240) {
        this.rQVGA_320_240 = rQVGA_320_240;
    }

    public boolean isrVGA_640_480() {
        return rVGA_640_480;
    }

    public void setrVGA_640_480(boolean rVGA_640_480) {
        this.rVGA_640_480 = rVGA_640_480;
    }

    public boolean isrCIF_352_288() {
        return rCIF_352_288;
    }

    public void setrCIF_352_288(boolean rCIF_352_288) {
        this.rCIF_352_288 = rCIF_352_288;
    }

    public boolean isrQCIF_176_144() {
        return rQCIF_176_144;
    }

    public void setrQCIF_176_144(boolean rQCIF_176_144) {
        this.rQCIF_176_144 = rQCIF_176_144;
    }

    public boolean isrSVGA_800_600() {
        return rSVGA_800_600;
    }

    public void setrSVGA_800_600(boolean rSVGA_800_600) {
        this.rSVGA_800_600 = rSVGA_800_600;
    }

    public boolean isrXGA_1024_768() {
        return rXGA_1024_768;
    }

    public void setrXGA_1024_768(boolean rXGA_1024_768) {
        this.rXGA_1024_768 = rXGA_1024_768;
    }

    public boolean isR720p_1280_720() {
        return r720p_1280_720;
    }

    public void setR720p_1280_720(boolean r720p_1280_720) {
        this.r720p_1280_720 = r720p_1280_720;
    }

    /**
     * Reports the 1080p flag, which setValue sets from isPriority1080HD.
     */
    public boolean isR1080p_1920_1088() {
        return r1080p_1920_1088;
    }

    public void setR1080p_1920_1088(boolean r1080p_1920_1088) {
        this.r1080p_1920_1088 = r1080p_1920_1088;
    }

    public boolean isrD1_720_576() {
        return rD1_720_576;
    }

    public void setrD1_720_576(boolean rD1_720_576) {
        this.rD1_720_576 = rD1_720_576;
    }

    public boolean isR4CIF_704_576() {
        return r4CIF_704_576;
    }

    public void setR4CIF_704_576(boolean r4CIF_704_576) {
        this.r4CIF_704_576 = r4CIF_704_576;
    }

    public boolean isR2K_2048_1152() {
        return r2K_2048_1152;
    }

    public void setR2K_2048_1152(boolean r2K_2048_1152) {
        this.r2K_2048_1152 = r2K_2048_1152;
    }

    public boolean isR4K_4096_2160() {
        return r4K_4096_2160;
    }

    public void setR4K_4096_2160(boolean r4K_4096_2160) {
        this.r4K_4096_2160 = r4K_4096_2160;
    }

    /**
     * The last flag that setValue copies; calling setR8K_7680_4320 after setValue overrides the
     * copied value.
     */
    public boolean isR8K_7680_4320() {
        return r8K_7680_4320;
    }

    public void setR8K_7680_4320(boolean r8K_7680_4320) {
        this.r8K_7680_4320 = r8K_7680_4320;
    }
}
