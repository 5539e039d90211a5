/*
 * Maps a fixed set of exact width-height pairs to resolution class labels (1080P, 720P, D1, CIF,
 * QCIF) by a linear search of a table. A size missing from the table, or null, yields null, so
 * callers must handle an unlabelled size.
 */
package lte.trunk.tapp.media.camera;

import lte.trunk.tapp.sdk.media.Size;

/**
 * 
 * 功能描述 : 当前仅实现终端中常用分辨率关系映射，非所有分辨率对应关系
 *
 */

public class SizePixAdaptor{
    /**
     * Several sizes share each label; for example, 1024x768 and 960x540 both map to 720P. The
     * table is scanned in order, so if a size appeared twice the first label would win.
     */
    public static final AdaptorRelation[] adaptorRelations = {
            new AdaptorRelation(new Size(1920, 1080), "1080P"),
            new AdaptorRelation(new Size(1680, 1050), "1080P"),
            new AdaptorRelation(new Size(1600, 1200), "1080P"),
            new AdaptorRelation(new Size(1440, 1080), "1080P"),
            new AdaptorRelation(new Size(1400, 1050), "1080P"),
            new AdaptorRelation(new Size(1280, 720), "720P"),
            new AdaptorRelation(new Size(1024, 768), "720P"),
            new AdaptorRelation(new Size(960, 576), "720P"),
            new AdaptorRelation(new Size(960, 540), "720P"),
            new AdaptorRelation(new Size(720, 576), "D1"), 
            new AdaptorRelation(new Size(720, 544), "D1"), 
            new AdaptorRelation(new Size(720, 480), "D1"), 
            new AdaptorRelation(new Size(704, 576), "D1"),
            new AdaptorRelation(new Size(704, 480), "D1"), 
            new AdaptorRelation(new Size(640, 480), "D1"),
            new AdaptorRelation(new Size(640, 360), "D1"),
            new AdaptorRelation(new Size(640, 350), "D1"), 
            new AdaptorRelation(new Size(352, 288), "CIF"), 
            new AdaptorRelation(new Size(352, 240), "CIF"), 
            new AdaptorRelation(new Size(320, 240), "CIF"),
            new AdaptorRelation(new Size(176, 144), "QCIF"), 
            new AdaptorRelation(new Size(176, 120), "QCIF")
    };
    
    /**
     * Returns the label of the first matching entry, or null when nothing matches.
     */
    public static String matchPix(Size size){
        String res = null;
        if (size == null) {
            return res;
        }
        for(AdaptorRelation relation : adaptorRelations){
            // Matching uses Size.equals. A size equal to 1280x720 stops the loop at the sixth
            // entry and returns 720P.
            if(size.equals(relation.size)){
                res = relation.pix;
                break;
            }
        }
        return res;
    }
    
    /**
     * Pairs one Size with its label; within this class its fields are only read, by matchPix.
     */
    private static class AdaptorRelation{
        public Size size = null;
        public String pix = null;
        
        public AdaptorRelation(Size s, String p){
            size = s;
            pix = p;
        }        
    }
}
