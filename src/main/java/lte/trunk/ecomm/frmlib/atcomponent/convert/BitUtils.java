package lte.trunk.ecomm.frmlib.atcomponent.convert;

/**
 * bitParam is always a mask, not a bit index, so passing 3 tests or sets bits 0 and 1 together.
 */
public class BitUtils {
    
    /**
     * <pre>
     * 判断param中bitParam掩码对应的比特是否全为1.
     * </pre>
     * 
     * @param param
     *            输入的数值
     * @param bitParam
     *            判断的比特位掩码
     * @return 如果bitParam中的比特在param中全为1返回true,否则false
     */
    public static boolean isBitSet(int param, int bitParam) {
        // A zero mask always returns true.
        return (bitParam == (bitParam & param));
    }
    
    /**
     * <pre>
     * 设置参数的某些比特为1,只能将原来为0的比特置1,原来为1的比特不会置成0
     * </pre>
     * 
     * @param param
     *            要设置的参数
     * @param bitParam
     *            要设置的比特位掩码
     * @return 设置好比特位的数据
     */
    public static int setBit(int param, int bitParam) {
        return param | bitParam;
    }
    
    
    /**
     * <pre>
     * 判断param中bitParam掩码对应的比特是否全为1.
     * </pre>
     * 
     * @param param
     *            输入的数值
     * @param bitParam
     *            判断的比特位掩码
     * @return 如果bitParam中的比特在param中全为1返回true,否则false
     */
    public static boolean isBitSet(byte param, int bitParam) {
        // The byte is sign-extended before the AND. For a negative byte, masks above bit 7 also
        // test as set: (byte) 0x80 & 256 gives 256.
        return (bitParam == (bitParam & param));
    }
    
    
    /**
     * <pre>
     * 设置参数的某些比特为1,只能将原来为0的比特置1,原来为1的比特不会置成0
     * </pre>
     * 
     * @param param
     *            要设置的参数
     * @param bitParam
     *            要设置的比特位掩码
     * @return 设置好比特位的数据
     */
    public static int setBit(byte param, int bitParam) {
        // Returns a new int and leaves param unchanged. A negative byte gives a result with bits 8
        // to 31 set.
        return param | bitParam;
    }
    
}
