package lte.trunk.tapp.poc.base.utils;

import lte.trunk.tapp.sdk.common.DeviceInfo;

/**
 * 提供终端和平台相关的信息，包括通讯能力等相关信息。<br/>
 * 在高可用要求的场景，建议使用DalDevice从平台动态查询相应Feature。<br/>
 * <br/>
 * 本类提供三种类型的判断，作用如下：<br/>
 * <ul>
 * <li>1. TD终端相关：TD终端和非TD终端的差异较大，提供TD终端整体的判断
 * </li>
 * <li>2. 特定终端：提供对具体型号的终端判断，把终端代码的差异封装到本类。
 * <b>建议：最好能明确具体原因</b></li>
 * <li>3. 终端版本：不同版本终端之间差异较大，用于解析适应各个版本的处理，包括非TD终端也一样存在版本的概念
 * </li>
 * </ul>
 * <p/>
 * <b>新适配的产品，版本属性是采用MODEL的就走V3判断方式，否则就走V4的判断方式</b>
 */
public class PlatformInfo {

    /*******************************************************************************
     * TD终端类型判断方法
     * TD终端和非TD终端的差异较大，提供TD终端整体的判断方法
     ******************************************************************************/

    /**
     * 判断是否为TD终端
     * 
     * @return true - 为TD终端， false - 非TD终端
     */
    public static boolean isTDTerminal() {
        return DeviceInfo.isTDTerminal();
    }

    /*******************************************************************************
     * 终端版本相关
     * 不同版本终端之间差异较大，用于解析适应各个版本的处理，包括非TD终端也一样存在版本的概念
     ******************************************************************************/

    /**
     * 判断是否为3.0版本终端
     * 
     * @return true - 3.0版本，false - 非3.0版本
     */
    public static boolean isTDTerminalV3() {
        // This is an exact list of models. A new V3 model must be added here, or it counts as
        // neither V3 nor V4.
        return isTerminalEP820() || isTerminalEP681() || isTerminalEP630();
    }

    /**
     * 判断是否为4.0版本终端
     * 
     * @return true - 4.0版本，false - 非4.0版本
     */
    public static boolean isTDTerminalV4() {
        // This is an exact list of models. EV751 is in neither list, so it is neither V3 nor V4.
        return isTerminalEP720() || isTdTerminalEP720D() || isTerminalSIRIUS() || isTerminalEP631S() || isTerminalALKAID();
    }

    /*******************************************************************************
     * 特定终端
     * 提供对具体型号的终端判断，把终端代码的差异封装到本类
     ******************************************************************************/

    /**
     * 判断是否EP820终端
     * 
     * @return true EP820 false 非EP820
     */
    public static boolean isTerminalEP820() {
        // This is an exact, case-sensitive match. MODEL is dereferenced, so a null MODEL would
        // throw here and in the other MODEL checks.
        return DeviceInfo.MODEL.equals("EP820");
    }

    /**
     * 判断是否EP630终端
     * 
     * @return true EP630 false 非EP630
     */
    public static boolean isTerminalEP630() {
        return DeviceInfo.MODEL.equals("EP630");
    }

    /**
     * 判断是否EP681终端
     * 
     * @return true EP681 false 非EP681
     */
    public static boolean isTerminalEP681() {
        return DeviceInfo.MODEL.equals("EP681");
    }

    /**
     * 判断是否EP720D TD终端
     * 
     * @return true EP720D false 非EP720D
     */
    public static boolean isTdTerminalEP720D() {
        // This is the only model check that also requires a TD terminal. The same model string on
        // a non-TD device returns false.
        return isTDTerminal() && DeviceInfo.MODEL.equals("EP720D");
    }

    /**
     * 判断是否EP720终端
     * 
     * @return true EP720 false 非EP720
     */
    public static boolean isTerminalEP720() {
        return DeviceInfo.MODEL.equals("EP720");
    }

    /**
     * 判断是否SIRIUS终端
     * 
     * @return true SIRIUS false 非SIRIUS
     */
    public static boolean isTerminalSIRIUS() {
        // This uses a DeviceInfo helper rather than comparing MODEL.
        return DeviceInfo.isSIRIUS_MODLE();
    }

    /**
     * 判断是否 EV751终端
     * 
     * @return true EV751 false 非EV751
     */
    public static boolean isTerminalEV751() {
        return DeviceInfo.MODEL.equals("EV751");
    }

    /**
     * 判断是否 EP631S终端
     * 
     * @return true EP631S false 非EP631S
     */
    public static boolean isTerminalEP631S() {
        return DeviceInfo.MODEL.equals("EP631S");
    }

    /**
     * 判断是否ALKAID终端
     * 
     * @return true ALKAID false 非ALKAID
     */
    public static boolean isTerminalALKAID() {
        return DeviceInfo.MODEL.equals("ALKAID");
    }

}
