package lte.trunk.ecomm.frmlib.commandinterface;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.BtruncFloorRequestInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

/**
 * 提供给UI层的可执行命令的接口。
 * <p>
 */
public interface ICommandInterface {
    /**
     * 注册呼叫播发接通消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallProceeding(Handler handler, int event, Object object);

    /**
     * 注册摄像源描述变更消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registerForVideoSourceInfo(Handler handler, int event, Object object);

    /**
     * 注册呼叫响铃 消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallAlerting(Handler handler, int event, Object object);

    /**
     * 注册呼叫连接消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallConnected(Handler handler, int event, Object object);

    /**
     * 注册呼叫到达消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallInComming(Handler handler, int event, Object object);

    /**
     * 注册呼叫结果消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallConnectResult(Handler handler, int event, Object object);

    /**
     * 注册呼叫结束消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForCallReleased(Handler handler, int event, Object object);

    /**
     * 注册呼叫话权得到消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registerForPrivateFloorGranted(Handler handler, int event, Object object);

    /**
     * 注册呼叫话权丢失消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registerForPrivateFloorReleased(Handler handler, int event, Object object);

    /**
     * 注册呼叫话权占用信息消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registerForPrivateVoiceFloorInfo(Handler handler, int event, Object object);

    /**
     * 注册呼叫连接媒体发生变化消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForMediaChangedMsg(Handler handler, int event, Object object);

    /**
     * 注册呼叫模块断开指示消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForBreakCallIndMsg(Handler handler, int event, Object object);

    /**
     * 注册组呼话权得到消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForFloorGranted(Handler handler, int event, Object object);

    /**
     * 注册组呼话权丢失消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForFloorReleased(Handler handler, int event, Object object);

    /**
     * 注册组呼属性变更消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForGroupCallSetup(Handler handler, int event, Object object);

    /**
     * 注册组呼语音占用者变更消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForVoiceFloorInfo(Handler handler, int event, Object object);

    /**
     * 注册视频发言人变更消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForVideoFloorInfo(Handler handler, int event, Object object);

    /**
     * 注册登陆组呼关闭消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForGroupCallClosed(Handler handler, int event, Object object);

    /**
     * 注册callId以及发言超时消息
     *
     * @param handler 事件处理器
     * @param event 消息标识
     * @param object 消息内容
     */
    public void registForTalkerTimeOutIndMsg(Handler handler, int event, Object object);

    /**
     * 加入组呼组（会议）
     * <p>
     *
     * @param groupNumberorID 组ID/组Number
     * @param type 呼叫类型
     * @param userMsg 发消息到接收端
     */
    public int joinGroup(String groupNumberorID, int type, Message userMsg);

    /**
     * 退出组（会议）
     *
     * @param groupNumberorID 组ID/组Number
     * @param type 呼叫类型
     * @param userMsg 发消息到接收端
     */
    public int closeGroup(String groupNumberorID, int type, Message userMsg);

    /**
     * 发起呼叫
     *
     * @param number 终端
     * @param preemptionLevel 优先级
     * @param type 呼叫类型
     * @param mediaChannelType 媒体通道类型（audio，video等）
     * @param callAttribute 组呼属性
     * @param audioDescription 音频描述信息
     * @param videoDescription 视频描述信息
     * @param e2eKey 端到端加密密钥
     * @param container 中控信息
     * @param userMsg 发消息到接收端
     */
    public int dial(String number, int preemptionLevel, int type, int mediaChannelType,
            CallAttribute callAttribute, AudioDescription audioDescription,
            VideoDescription videoDescription, String e2eKey, Container container, Message userMsg);

    /**
     * 呼叫振铃
     *
     * @param callID 呼叫ID
     * @param audioDescription 音频描述信息
     * @param videoDescription 视频描述信息
     * @param userMsg 发消息到接收端
     */
    public int alerting(int callID, AudioDescription audioDescription,
            VideoDescription videoDescription, Message userMsg);

    /**
     * 呼叫接受
     *
     * @param callID 呼叫ID
     * @param number 节点号
     * @param callType 呼叫类型
     * @param mediaChannelType 媒体通道类型（audio，video等）
     * @param callAttribute 呼叫属性
     * @param audioDescription 音频描述信息
     * @param videoDescription 视频描述信息
     * @param container 中控信息
     * @param userMsg 发消息到接收端
     */
    public int accept(int callID, String number, int callType, int mediaChannelType,
            CallAttribute callAttribute, AudioDescription audioDescription,
            VideoDescription videoDescription, Container container, Message userMsg);

    /**
     * 呼叫拒绝
     *
     * @param callID 呼叫ID
     * @param releaseCause 去电方拒绝呼叫的原因，详见 相关常量定义
     * @param userMsg 发消息到接收端
     */
    public int refuse(int callID, int releaseCause, Message userMsg);

    /**
     * 呼叫挂断
     *
     * @param callID 呼叫ID
     * @param releaseCause 主动挂断的原因
     * @param userMsg 发消息到接收端
     */
    public int hangup(int callID, int releaseCause, Message userMsg);

    /**
     * 话权请求
     *
     * @param callID 呼叫ID
     * @param callAttribute 呼叫属性
     * @param groupNumberorID 组ID/组Number
     * @param audioDescription 音频描述信息
     * @param videoDescription 视频描述信息
     * @param e2eKey 端到端加密密钥
     * @param callType 呼叫类型
     * @param userMsg 发消息到接收端
     */
    public int floorRequest(int callID, CallAttribute callAttribute, String groupNumberorID,
            AudioDescription audioDescription, VideoDescription videoDescription, String e2eKey,
            int callType, Message userMsg);

    /**
     * 话权请求
     *
     * @param info 话权请求消息
     */
    public int floorRequest(BtruncFloorRequestInfo info);

    /**
     * 话权释放
     *
     * @param groupNumberOrID 组ID/组Number
     * @param type 呼叫类型
     * @param callID 呼叫ID
     * @param mediaChannelType 媒体通道类型（audio，video等）
     * @param userMsg 发消息到接收端
     */
    public int floorRelease(String groupNumberOrID, int type, int callID, int mediaChannelType,
            Message userMsg);

    /**
     * 配置扫描组列表
     *
     * @param groupList 组列表
     * @param userMsg 发消息到接收端
     */
    public int configScanGroupList(ArrayList<String> groupList, Message userMsg);

    /**
     * 查询组列表
     *
     * @param msg 查询消息
     */
    public void queryScanGroupList(Message msg);
}
