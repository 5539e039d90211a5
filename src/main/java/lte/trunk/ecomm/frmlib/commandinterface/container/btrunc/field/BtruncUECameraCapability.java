/*
 * Records which video resolutions the UE's front camera, back camera and video output support, as
 * 39 flags in one bit-field container value. Three groups of 16 positions share one layout: front
 * uses 33 to 48, back uses 17 to 32 and output uses 1 to 16. Within a group, offsets 16 down to 9
 * hold QVGA through 1080PHD and offsets 5 down to 1 hold 8K through D1. setFieldBitValues fills
 * every flag from the bits and getFieldBitValue writes every flag back. The three setSupport
 * methods only turn flags on, from a slash-separated list of names.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseBitField;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.ContainerFieldInject;

/**
 * 摄像头能力(UE Camera Capability)
 *
 */
public class BtruncUECameraCapability extends BaseBitField
{
    
    /**
     * Front positions are the output positions plus 32, so FrontQVGA at 48 = 16 + 32 matches
     * OutQVGA at 16. Back positions add 16, so BackQVGA sits at 32.
     */
    @ContainerFieldInject(bitPos = 48, name = "FrontQVGA")
    public boolean isSupportFrontQVGA = false;
    
    @ContainerFieldInject(bitPos = 47, name = "FrontVGA")
    public boolean isSupportFrontVGA = false;
    
    @ContainerFieldInject(bitPos = 46, name = "FrontCIF")
    public boolean isSupportFrontCIF = false;
    
    @ContainerFieldInject(bitPos = 45, name = "FrontQCIF")
    public boolean isSupportFrontQCIF = false;
    
    @ContainerFieldInject(bitPos = 44, name = "FrontSVGA")
    public boolean isSupportFrontSVGA = false;
    
    @ContainerFieldInject(bitPos = 43, name = "FrontXGA")
    public boolean isSupportFrontXGA = false;
    
    @ContainerFieldInject(bitPos = 42, name = "Front720PHD")
    public boolean isSupportFront720PHD = false;
    
    @ContainerFieldInject(bitPos = 41, name = "Front1080PHD")
    public boolean isSupportFront1080PHD = false;

    /**
     * Offsets 6 to 8 of each group are skipped, so no front flag uses positions 38, 39 or 40.
     * Likewise, no back flag uses 22 to 24 and no output flag uses 6 to 8.
     */
    @ContainerFieldInject(bitPos = 37, name = "Front8K")
    public boolean isSupportFront8K = false;

    @ContainerFieldInject(bitPos = 36, name = "Front4K")
    public boolean isSupportFront4K = false;

    @ContainerFieldInject(bitPos = 35, name = "Front2K")
    public boolean isSupportFront2K = false;

    @ContainerFieldInject(bitPos = 34, name = "Front4CIF")
    public boolean isSupportFront4CIF = false;

    @ContainerFieldInject(bitPos = 33, name = "FrontD1")
    public boolean isSupportFrontD1 = false;
    
    @ContainerFieldInject(bitPos = 32, name = "BackQVGA")
    public boolean isSupportBackQVGA = false;
    
    @ContainerFieldInject(bitPos = 31, name = "BackVGA")
    public boolean isSupportBackVGA = false;
    
    @ContainerFieldInject(bitPos = 30, name = "BackCIF")
    public boolean isSupportBackCIF = false;
    
    @ContainerFieldInject(bitPos = 29, name = "BackQCIF")
    public boolean isSupportBackQCIF = false;
    
    @ContainerFieldInject(bitPos = 28, name = "BackSVGA")
    public boolean isSupportBackSVGA = false;
    
    @ContainerFieldInject(bitPos = 27, name = "BackXGA")
    public boolean isSupportBackXGA = false;
    
    @ContainerFieldInject(bitPos = 26, name = "Back720PHD")
    public boolean isSupportBack720PHD = false;
    
    @ContainerFieldInject(bitPos = 25, name = "Back1080PHD")
    public boolean isSupportBack1080PHD = false;

    @ContainerFieldInject(bitPos = 21, name = "Back8K")
    public boolean isSupportBack8K = false;

    @ContainerFieldInject(bitPos = 20, name = "Back4K")
    public boolean isSupportBack4K = false;

    @ContainerFieldInject(bitPos = 19, name = "Back2K")
    public boolean isSupportBack2K = false;

    @ContainerFieldInject(bitPos = 18, name = "Back4CIF")
    public boolean isSupportBack4CIF = false;

    @ContainerFieldInject(bitPos = 17, name = "BackD1")
    public boolean isSupportBackD1 = false;
    
    @ContainerFieldInject(bitPos = 16, name = "OutQVGA")
    public boolean isSupportOutQVGA = false;
    
    @ContainerFieldInject(bitPos = 15, name = "OutVGA")
    public boolean isSupportOutVGA = false;
    
    @ContainerFieldInject(bitPos = 14, name = "OutCIF")
    public boolean isSupportOutCIF = false;
    
    @ContainerFieldInject(bitPos = 13, name = "OutQCIF")
    public boolean isSupportOutQCIF = false;
    
    @ContainerFieldInject(bitPos = 12, name = "OutSVGA")
    public boolean isSupportOutSVGA = false;
    
    @ContainerFieldInject(bitPos = 11, name = "OutXGA")
    public boolean isSupportOutXGA = false;
    
    @ContainerFieldInject(bitPos = 10, name = "Out720PHD")
    public boolean isSupportOut720PHD = false;
    
    @ContainerFieldInject(bitPos = 9, name = "Out1080PHD")
    public boolean isSupportOut1080PHD = false;

    @ContainerFieldInject(bitPos = 5, name = "Out8K")
    public boolean isSupportOut8K = false;

    @ContainerFieldInject(bitPos = 4, name = "Out4K")
    public boolean isSupportOut4K = false;

    @ContainerFieldInject(bitPos = 3, name = "Out2K")
    public boolean isSupportOut2K = false;

    @ContainerFieldInject(bitPos = 2, name = "Out4CIF")
    public boolean isSupportOut4CIF = false;

    @ContainerFieldInject(bitPos = 1, name = "OutD1")
    public boolean isSupportOutD1 = false;
    
    public BtruncUECameraCapability()
    {
        super(9, 6);
    }
    
    @Override
    protected void setFieldBitValues()
    {
        // Every one of the 39 flags is assigned here. A decode therefore replaces all earlier
        // values, including flags set through setSupportFront, setSupportBack or setSupportOut.
        isSupportFrontQVGA = getValue(48);
        isSupportFrontVGA = getValue(47);
        isSupportFrontCIF = getValue(46);
        isSupportFrontQCIF = getValue(45);
        isSupportFrontSVGA = getValue(44);
        isSupportFrontXGA = getValue(43);
        isSupportFront720PHD = getValue(42);
        isSupportFront1080PHD = getValue(41);
        
        isSupportFront8K = getValue(37);
        isSupportFront4K = getValue(36);
        isSupportFront2K = getValue(35);
        isSupportFront4CIF = getValue(34);
        isSupportFrontD1 = getValue(33);
        
        isSupportBackQVGA = getValue(32);
        isSupportBackVGA = getValue(31);
        isSupportBackCIF = getValue(30);
        isSupportBackQCIF = getValue(29);
        isSupportBackSVGA = getValue(28);
        isSupportBackXGA = getValue(27);
        isSupportBack720PHD = getValue(26);
        isSupportBack1080PHD = getValue(25);

        isSupportBack8K = getValue(21);
        isSupportBack4K = getValue(20);
        isSupportBack2K = getValue(19);
        isSupportBack4CIF = getValue(18);
        isSupportBackD1 = getValue(17);
        
        // The output group uses the base offsets unchanged, the same positions
        // BtruncPriorityResolution uses for its flags.
        isSupportOutQVGA = getValue(16);
        isSupportOutVGA = getValue(15);
        isSupportOutCIF = getValue(14);
        isSupportOutQCIF = getValue(13);
        isSupportOutSVGA = getValue(12);
        isSupportOutXGA = getValue(11);
        isSupportOut720PHD = getValue(10);
        isSupportOut1080PHD = getValue(9);

        isSupportOut8K = getValue(5);
        isSupportOut4K = getValue(4);
        isSupportOut2K = getValue(3);
        isSupportOut4CIF = getValue(2);
        isSupportOutD1 = getValue(1);
    }
    
    @Override
    protected void getFieldBitValue()
    {
        // Writes use the same positions as the reads and the annotations, so changing one position
        // means changing it in all three places.
        setValue(48, isSupportFrontQVGA);
        setValue(47, isSupportFrontVGA);
        setValue(46, isSupportFrontCIF);
        setValue(45, isSupportFrontQCIF);
        setValue(44, isSupportFrontSVGA);
        setValue(43, isSupportFrontXGA);
        setValue(42, isSupportFront720PHD);
        setValue(41, isSupportFront1080PHD);
        
        setValue(37, isSupportFront8K);
        setValue(36, isSupportFront4K);
        setValue(35, isSupportFront2K);
        setValue(34, isSupportFront4CIF);
        setValue(33, isSupportFrontD1);

        setValue(32, isSupportBackQVGA);
        setValue(31, isSupportBackVGA);
        setValue(30, isSupportBackCIF);
        setValue(29, isSupportBackQCIF);
        setValue(28, isSupportBackSVGA);
        setValue(27, isSupportBackXGA);
        setValue(26, isSupportBack720PHD);
        setValue(25, isSupportBack1080PHD);
        setValue(21, isSupportBack8K);
        setValue(20, isSupportBack4K);
        setValue(19, isSupportBack2K);
        setValue(18, isSupportBack4CIF);
        setValue(17, isSupportBackD1);

        setValue(16, isSupportOutQVGA);
        setValue(15, isSupportOutVGA);
        setValue(14, isSupportOutCIF);
        setValue(13, isSupportOutQCIF);
        setValue(12, isSupportOutSVGA);
        setValue(11, isSupportOutXGA);
        setValue(10, isSupportOut720PHD);
        setValue(9, isSupportOut1080PHD);
        setValue(5, isSupportOut8K);
        setValue(4, isSupportOut4K);
        setValue(3, isSupportOut2K);
        setValue(2, isSupportOut4CIF);
        setValue(1, isSupportOutD1);
    }

    /**
     * 设置前置摄像头支持格式
     * 
     * @param support 以‘/’符号为分割线的分辨率集合，比如“1080PHD/720PHD/D1/CIF”
     */
    public void setSupportFront(String support)
    {
        // A null or empty string leaves every flag unchanged.
        if (TextUtils.isEmpty(support))
        {
            return;
        }
        // String.split drops trailing empty pieces, so "1080PHD/CIF/" yields just two items.
        List<String> list = Arrays.asList(support.split("/"));
        for (String item : list)
        {
            // An item matches when it is a case-insensitive prefix of a name, and the first
            // matching branch wins. For example, "1080p" and "1080PHD" both set the 1080PHD flag,
            // and "cif" sets CIF.
            if ("1080PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportFront1080PHD = true;
            }
            else if ("720PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportFront720PHD = true;
            }
            else if ("D1".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportFrontD1 = true;
            }
            else if ("CIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                // "qcif" is not a prefix of "cif", so a QCIF item falls through to the next
                // branch, while an item such as "C" stops here at CIF.
                isSupportFrontCIF = true;
            }
            else if ("QCIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                // Only these five names are recognized; items such as "VGA", "4K" or "SVGA" match
                // no branch and are ignored. Flags are only set to true, never cleared, so
                // repeated calls accumulate.
                isSupportFrontQCIF = true;
            }
        }
    }
    
    /**
     * 设置后置摄像头支持格式
     * 
     * @param support 以‘/’符号为分割线的分辨率集合，比如“1080PHD/720PHD/D1/CIF”
     */
    public void setSupportBack(String support)
    {
        // Parses the list the same way as setSupportFront but writes the back-camera flags; for
        // example, "720PHD/D1" sets isSupportBack720PHD and isSupportBackD1.
        if (TextUtils.isEmpty(support))
        {
            return;
        }
        List<String> list = Arrays.asList(support.split("/"));
        for (String item : list)
        {
            if ("1080PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportBack1080PHD = true;
            }
            else if ("720PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportBack720PHD = true;
            }
            else if ("D1".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportBackD1 = true;
            }
            else if ("CIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportBackCIF = true;
            }
            else if ("QCIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportBackQCIF = true;
            }
        }
    }
    
    /**
     * 设置视频输出支持格式
     * 
     * @param support 以‘/’符号为分割线的分辨率集合，比如“1080PHD/720PHD/D1/CIF”
     */
    public void setSupportOut(String support)
    {
        // Applies the same rules to the output flags; for example, "1080/QCIF" sets
        // isSupportOut1080PHD and isSupportOutQCIF.
        if (TextUtils.isEmpty(support))
        {
            return;
        }
        List<String> list = Arrays.asList(support.split("/"));
        for (String item : list)
        {
            // Because only the item has to be a prefix, a one-character item such as "7" already
            // matches 720PHD.
            if ("1080PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportOut1080PHD = true;
            }
            else if ("720PHD".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportOut720PHD = true;
            }
            else if ("D1".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportOutD1 = true;
            }
            else if ("CIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportOutCIF = true;
            }
            else if ("QCIF".toLowerCase().startsWith(item.toLowerCase()))
            {
                isSupportOutQCIF = true;
            }
        }
    }
    
}
