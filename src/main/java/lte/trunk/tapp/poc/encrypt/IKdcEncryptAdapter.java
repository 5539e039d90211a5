package lte.trunk.tapp.poc.encrypt;

/**
 * KDC加密接口类
 * 
 * 
 */
public interface IKdcEncryptAdapter {


    /**
     * PoC client
     * GrpCallEncrypt支持POC SDK能力，
     * GrpCallEncrypt定义为固定值（字符串），取值为： KDC SDK接口GetEncryptCapability返回的字符串中能够拆分出来的子字符串列表。
     * POC客户端根据GetEncryptCapability接口的返回，判断如果包含GrpCallEncrypt表示具备此能力，否则不具备
     */
    public static final String POC_GRP_CALL_ENCRYPT = "GrpCallEncrypt";

    /**
     * Both POC_PLT_SUCCESS and POC_UNAVAILABLE are 0, but they belong to different domains. One is
     * a platform call result, the other a returned status. Compare each only within its own
     * domain.
     */
    public static final int POC_PLT_SUCCESS = 0;
    public static final int POC_AVAILABLE = 1;
    public static final int POC_UNAVAILABLE = 0;
    /**
     * The card authentication state must equal 2 for the encryption status to be available.
     * Readiness uses 0 instead.
     */
    public static final int POC_CARD_AUTH_SUCCESS = 2;


    /**
     * 获取终端加密功能状态<br>
     * 
     * 该状态不是某次操作的返回值，需要不断更新
     *     
     *  @return int类型<br>
     *              0：不可用<br>
     *              1：可用<br>
     *              
     */
    public abstract int getKdcEncryptStatus();


    /**
     * 是否可用，将getKdcEncryptStatus的返回值转换为boolean<br>
     *
     *   @return boolean类型<br>
     *                true：可用<br>
     *                false：不可用<br>
     *                
     */
    public abstract boolean isAvailable();


    /**
     * 添加KDC加密状态监听器<br>
     *
     * @param listener
     *            监听器实体<br>
     *            
     */
    public abstract void addKdcStatusListener(KdcEncryptStateListener listener);

    
    /**
     *判断KDC加密开关是否开启<br>     
     *                
     *  @return boolean类型<br>
     *            true ：开启  <br>
     *            false ：关闭  <br>            
     */
    boolean isKdcEncryptEnable();

    /**
     * 获取加密能力
     *  @return String类型<br>
     *              加载到的能力            
     */
    public abstract String getEncryptCapability();

    /**
     * 判断是否具有组加密能力<br>
     *       
     *  @return boolean类型<br>
     *                true：有组加密能力<br>
     *                false：没有组加密能力<br> 
     *                
     */
    public abstract boolean hasGrpEncryptCapability();

    
    /**
     * 判断是否是加密的组<br>
     * 
     * @param groupId
     *            组号<br>
     *              
     *  @return boolean类型<br>
     *                true：是加密组<br>
     *                false：不是加密组<br> 
     */
    public abstract boolean isEncryptGroup(String groupId);

    
    /**
     * 获取全加密组的组号<br>
     *             
     *   @return String[]类型<br>
     *               数值为组号集合<br>
     *               null:有问题 <br>
     *               
     */
    public abstract String[] getEncryptGrpInfo();



}
