/*
 * Wraps the mall web service's operations as static calls that each return a Response. Each public
 * method puts its arguments into a JSONObject under the server's field names and wraps it with the
 * operation name in a Request. It then posts it through http to BASE_URL followed by that name,
 * and the parsed d payload of the reply is handed to Response. The only shared state is the
 * Context kept by init, which getStrIMEI reads for the device identifier that Request and
 * JSDXSafetyCertification send, so init belongs before the first call. Any exception on the way
 * becomes a Response built from the operation name and the exception text instead of propagating.
 */
package com.gardatix.tksdk;

import android.content.Context;
import android.util.Log;

import com.gardatix.tksdk.model.JsdxSdkProduct;
import com.gardatix.tksdk.util.PhoneSecurityInfoOper;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部API类
 */
public class API {

    /**
     * Service root ending in a slash; http posts to this string followed by the operation name, so
     * the cancel call goes to BASE_URL followed by JSDXCancelOrder.
     */
    private static String BASE_URL = "http://203.0.113.10:8001/MallMobileService.asmx/";
    /**
     * Read only by getStrIMEI, which hands it to PhoneSecurityInfoOper; it stays null until init
     * runs and is shared by every request.
     */
    private static Context context;

    /**
     * Calling it again replaces the stored Context for all later requests.
     */
    public static void init(Context mContext) {
        context = mContext;
    }

    /**
     * Gives the device identifier sent with requests: PhoneSecurityInfoOper's value trimmed, or a
     * fixed fallback string when that value is null, empty or only whitespace. It is protected so
     * Request in the same package can call it, and it is looked up again on every call rather than
     * cached.
     */
    protected static String getStrIMEI() {
        String strTmp = PhoneSecurityInfoOper.getPhoneSecurityInfo(context);
        String strImei = "";
        // trim() both tests for blankness and strips surrounding spaces, so " 123 " becomes "123"
        // while "   " falls through to the fallback.
        if (strTmp != null && strTmp.trim().length() > 0) {
            strImei = strTmp.trim();
        } else {
            strImei = "S23458FLJJ2347SDFJ274";//设备号为空时使用默认值
        }
        return strImei;
    }


    /**
     * 注册收货地址
     *
     * @param UserCode     用户账户
     * @param ToName       收货人名字
     * @param Sex          收货人性别(0男，1女)
     * @param AreaCode     收货地址-区域
     * @param Address      收货人详细地址
     * @param ZipCode      收货人地址邮编
     * @param TelePhone    收货人联系电话
     * @param Mobile       收货人手机
     * @param IsDefault    是否作为默认地址(true为默认)
     * @param PhoneAreaCode 区号
     * @param SubPhoneCode 分机号
     * @param SafeEmail    保权邮箱
     */

    public static Response JSDXAddDeliveryAddress(String UserCode, String ToName, int Sex, String AreaCode, String Address, String ZipCode,
                                                  String TelePhone, String Mobile, boolean IsDefault, String PhoneAreaCode,
                                                  String SubPhoneCode, String SafeEmail) {

        // The operation name is used twice: as the URL suffix and as the method field inside the
        // Request envelope.
        String method = "JSDXAddDeliveryAddress";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);//用户账户
            content.put("ToName", ToName);//收货人名字
            // Sex and IsDefault go in as a JSON number and boolean, the rest as strings; a null
            // string argument leaves its key out, because JSONObject.put with a null value removes
            // the mapping.
            content.put("Sex", Sex);//收货人性别(0男，1女)
            content.put("AreaCode", AreaCode);//收货地址-区域
            content.put("Address", Address);//收货人详细地址
            content.put("ZipCode", ZipCode);//收货人地址邮编
            content.put("PhoneAreaCode", PhoneAreaCode);//收货人区号
            content.put("TelePhone", TelePhone);//收货人联系电话
            content.put("SubPhoneCode", SubPhoneCode);//收货人分机号
            content.put("Mobile", Mobile);//收货人手机
            content.put("IsDefault", IsDefault);//是否作为默认地址(true为默认)
            content.put("SafeEmail", SafeEmail);//保权邮箱

            // Request adds the timestamp, device identifier and verify fields, and the content is
            // encrypted only later, when http serializes the Request.
            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            // Reached only when http returned normally, meaning status 200 and a parseable d
            // payload; whatever the service put inside d is passed on to Response unchanged.
            return new Response(jsonResp);
        } catch (Exception e) {
            // One handler covers JSON building errors, network errors, a non-200 status and
            // unparseable replies alike; the caller gets only the operation name and e.toString(),
            // with no stack trace.
            return new Response(method, e.toString());
        }
    }


    /**
     * 取消订单
     *
     * @param OrderNum 订单号
     */

    public static Response JSDXCancelOrder(String OrderNum) {

        String method = "JSDXCancelOrder";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // With a null order number the key is dropped, so the encrypted content is just {}.
            content.put("OrderNum", OrderNum);//订单号

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 提交订单
     *
     * @param UserCode:   用户账户
     * @param Areacode    地区号码
     * @param loginType   用户类别
     * @param GoodsID:    商品ID
     * @param BSSID:      地方Code
     * @param GoodsCount: 数量
     * @param DeliverId:  地址ID
     * @param Remark:     备注
     * @param Cent        要兑换的商品积分
     * @param Cash        要兑换的商品金额
     */
    public static Response JSDXCommitOrder(String UserCode, String Areacode, String loginType, String GoodsID, String BSSID, String GoodsCount, String DeliverId, String Remark,
                                           String Cent, String Cash) {

        String method = "JSDXCommitOrder";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);//用户帐号
            // The Areacode parameter is sent under the key UserArea and DeliverId under
            // DeliveryId; the server sees only the key strings, so renaming a parameter changes
            // nothing on the wire while editing a key does.
            content.put("UserArea", Areacode);   //用户地区
            content.put("LoginType", loginType);//用户类型
            content.put("GoodsID", GoodsID);//商品ID
            content.put("BSSID", BSSID);//BSSID 地方Code
            // GoodsCount, Cent and Cash are Strings, so they travel as JSON strings such as "2"
            // rather than numbers, and callers must format them.
            content.put("GoodsCount", GoodsCount);//商品数量
            content.put("DeliveryId", DeliverId);//地址ID
            content.put("Remark", Remark);//备注
            content.put("Cent", Cent);//要兑换的商品积分
            content.put("Cash", Cash);//要兑换的商品金额
            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 删除收货地址
     *
     * @param DeliveryID: 地址ID
     */
    public static Response JSDXDeleteDeliveryAddress(String DeliveryID) {

        String method = "JSDXDeleteDeliveryAddress";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // The key here ends in a capital D (DeliveryID), while JSDXCommitOrder sends
            // DeliveryId; JSON keys are case-sensitive, so these are two distinct fields.
            content.put("DeliveryID", DeliveryID);  //地址ID

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }


    /**
     * 根据活动ID获取商品列表
     *
     * @param ActId     :     活动ID
     * @param PageIndex: 第几页
     * @param PageSize: 每页数量
     */
    public static Response JSDXGetActivityGoods(String ActId, int PageIndex, int PageSize) {

        String method = "JSDXGetActivityGoods";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("ActId", ActId);//活动ID
            // Paging values go in as numbers, e.g. PageIndex 2 and PageSize 10 produce
            // "PageIndex":2,"PageSize":10.
            content.put("PageIndex", PageIndex);//第几页
            content.put("PageSize", PageSize);//每页多少条

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取活动列表
     *
     * @param PageIndex: 第几页
     * @param PageSize: 每页数量
     */
    public static Response JSDXGetActivityList(int PageIndex, int PageSize) {

        String method = "JSDXGetActivityList";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("PageIndex", PageIndex);//第几页
            content.put("PageSize", PageSize);//每页多少条

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取地区信息列表
     */
    public static Response JSDXGetAreaInfoList() {

        String method = "JSDXGetAreaInfoList";
        try {
            // 无请求参数
            Request req = new Request(method, null);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取收货地址列表
     *
     * @param userCode: 用户账户
     */
    public static Response JSDXGetDeliveryAddress(String userCode) {

        String method = "JSDXGetDeliveryAddress";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // The lowercase parameter name has no effect on the payload; the key sent is UserCode.
            content.put("UserCode", userCode);//用户账户

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }


    /**
     * 获取分类商品
     *
     * @param CateId     :        商品类别ID
     * @param PageIndex   :      第几页
     * @param PageSize    :     每页多少条
     * @param Type        :      是否需要商品推荐
     * @param StartPrice  :    价格下限
     * @param EndPrice    :   价格上限
     */
    public static Response JSDXGetGoodsByCategory(int CateId, int PageIndex, int PageSize, String Type, String StartPrice, String EndPrice) {

        String method = "JSDXGetGoodsByCategory";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // CateId and the paging values are ints, while Type, StartPrice and EndPrice are
            // strings, so a price range of 100 to 500 is sent as
            // "StartPrice":"100","EndPrice":"500".
            content.put("CateId", CateId);//商品类别ID
            content.put("PageIndex", PageIndex);//第几页
            content.put("PageSize", PageSize);//每页多少条
            content.put("Type", Type);//是否需要商品推荐
            content.put("StartPrice", StartPrice);//价格下限
            content.put("EndPrice", EndPrice);//价格上限

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取商品详情
     *
     * @param GoodsID 商品ID
     */
    public static Response JSDXGetGoodsDetail(int GoodsID) {

        String method = "JSDXGetGoodsDetail";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // GoodsID is an int here but a String in JSDXGetGoodsAlbum, JSDXAddUserFavorite and
            // the commit calls, so the same key is sent as a number or as a string depending on
            // the call.
            content.put("GoodsID", GoodsID);  //商品ID

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取商品分类
     */
    public static Response JSDXGetGoodsOfCategory() {

        String method = "JSDXGetGoodsOfCategory";
        try {
            // 无请求参数
            Request req = new Request(method, null);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取热度商品
     *
     * @param CateyID    商品类别ID
     * @param PageIndex  第几页
     * @param PageSize   每页多少条
     */
    public static Response JSDXGetHotGoodsList(int CateyID, int PageIndex, int PageSize) {

        String method = "JSDXGetHotGoodsList";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // The parameter CateyID is sent under the key CategoryID, while
            // JSDXGetHotGoodsListByPoint sends CateyID and JSDXTopByWeek sends CateyId; each key
            // is kept exactly as its operation's payload spells it.
            content.put("CategoryID", CateyID);
            content.put("PageIndex", PageIndex);
            content.put("PageSize", PageSize);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取订单列表
     *
     * @param UserCode   用户帐号
     * @param PageIndex  第几页
     * @param PageSize  每页多少条
     */
    public static Response JSDXGetUserOrders(String UserCode, int PageIndex, int PageSize) {

        String method = "JSDXGetUserOrders";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);//   用户帐号
            content.put("PageIndex", PageIndex);  //第几页
            content.put("PageSize", PageSize);  //每页多少条

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取用户积分
     *
     * @param UserCode  :用户帐号
     * @param UserArea  :用户地区
     * @param LoginType :用户类别
     */
    public static Response JSDXGetUserPoint(String UserCode, String UserArea, String LoginType) {

        String method = "JSDXGetUserPoint";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // UserCode, UserArea and LoginType are the same trio sent by the order, favorite and
            // redeem calls; LoginType is a String here but an int in JSDXRedeemCalls and
            // JSDXBusinessExchange.
            content.put("UserCode", UserCode);//   用户帐号
            content.put("UserArea", UserArea);  //用户地区
            content.put("LoginType", LoginType);  //用户类别

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 修改收货地址
     *
     * @param UserCode      用户账户
     * @param DeliveryID    地址ID
     * @param ToName        收货人名字
     * @param Sex           收货人性别 0男1女
     * @param AreaCode      收货地址-区域
     * @param Address       收货人详细地址
     * @param ZipCode       收货人地址邮编
     * @param PhoneAreaCode 收货人电话区号
     * @param TelePhone     收货人联系电话
     * @param SubPhoneCode  收货人分机号
     * @param Mobile        收货人手机
     * @param IsDefault     是否作为默认地址,true为默认
     * @param SafeEmail     保权邮箱
     */
    public static Response JSDXModifyDeliveryAddress(String UserCode, String DeliveryID, String ToName, int Sex, String AreaCode, String Address, String ZipCode,
                                                     String PhoneAreaCode, String TelePhone, String SubPhoneCode, String Mobile, boolean IsDefault, String SafeEmail) {

        String method = "JSDXModifyDeliveryAddress";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // Same fields as JSDXAddDeliveryAddress plus DeliveryID, which names the address being
            // changed; the order of put calls has no effect on the JSON's meaning.
            content.put("UserCode", UserCode);//用户账户
            content.put("DeliveryID", DeliveryID);  //地址ID
            content.put("ToName", ToName);  //收货人名字
            content.put("Sex", Sex);  //收货人性别 0男1女
            content.put("AreaCode", AreaCode);  //收货地址-区域
            content.put("Address", Address);  //收货人详细地址
            content.put("ZipCode", ZipCode);  //收货人地址邮编
            content.put("TelePhone", TelePhone);  //收货人联系电话
            content.put("Mobile", Mobile);  //收货人手机
            content.put("IsDefault", IsDefault);  //是否作为默认地址,true为默认
            content.put("PhoneAreaCode", PhoneAreaCode);  //收货人电话区号
            content.put("SubPhoneCode", SubPhoneCode);  //收货人分机号
            content.put("SafeEmail", SafeEmail);  //保权邮箱

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 重新获取一次验证码
     *
     * @param TransID         请求订单号
     * @param UserCode        用户账户
     * @param LoginType    用户类别
     * @param UserArea        用户地区
     */
    public static Response JSDXReGetDetermine(String TransID,String UserCode,String LoginType,String UserArea) {

        String method = "JSDXReGetDetermine ";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // This call and JSDXSecondDetermine both send TransID, UserCode, LoginType and
            // UserArea; the second step adds OrderNum and the code being confirmed.
            content.put("TransID", TransID);  //请求订单号
            content.put("UserCode", UserCode);  //用户账户
            content.put("LoginType", LoginType);  //用户类别
            content.put("UserArea", UserArea);  //用户地区

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 搜索商品
     *
     * @param KeyWord    关键字
     * @param PageIndex  第几页
     * @param PageSize  每页多少条
     * @param StartCent   最小积分
     * @param EndCent    最大积分
     */
    public static Response JSDXSearchGoods(String KeyWord, int PageIndex, int PageSize,int StartCent, int EndCent) {

        String method = "JSDXSearchGoods";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // StartCent and EndCent bound the points range as ints, e.g. 0 and 5000 give
            // "StartCent":0,"EndCent":5000; a null KeyWord omits that key.
            content.put("KeyWord", KeyWord);
            content.put("PageIndex", PageIndex);
            content.put("PageSize", PageSize);
            content.put("StartCent", StartCent);
            content.put("EndCent", EndCent);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     *第二次确认请求
     *
     * @param TransID           请求订单号
     * @param UserCode          用户账户
     * @param LoginType         用户类别
     * @param UserArea          用户地区
     * @param OrderNum          订单号
     * @param DetermineCode     当前验证码
     */
    public static Response JSDXSecondDetermine(String TransID,String UserCode,String LoginType,String UserArea,String OrderNum,String DetermineCode) {

        String method = "JSDXSecondDetermine";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("OrderNum", OrderNum);
            // DetermineCode carries the current code, and OrderNum ties this confirmation to an
            // order.
            content.put("DetermineCode", DetermineCode);
            content.put("TransID", TransID);
            content.put("UserCode", UserCode);
            content.put("LoginType", LoginType);
            content.put("UserArea", UserArea);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 用户第一次确认，同时上送设备序列号(MobileSn)
     *
     * @param account   用户登录账号
     * @param cityCode  用户登录活动操作的地市代码
     * @param typeCode  用户登录号码的类型编码
     * @param token     验证码种子
     */
    public static Response JSDXSafetyCertification(String account, String cityCode, String typeCode, String token) {

        String method = "JSDXSafetyCertification";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // These keys are lower camel case (account, cityCode, typeCode, token), unlike the
            // capitalized keys of the other operations.
            content.put("account", account);
            content.put("cityCode", cityCode);
            content.put("typeCode", typeCode);
            content.put("token", token);
            // MobileSn is the one content field filled from the device rather than the arguments;
            // it is the same getStrIMEI value that Request puts in the envelope's phone field, so
            // both carry the fallback string when no identifier is available.
            content.put("MobileSn", getStrIMEI());

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取最近1周的商品浏览排行
     *
     *
     * @param CateyId		商品类别ID
     * @param PageIndex    第几页
     * @param PageSize  每页多少条
     */
    public static Response JSDXTopByWeek(int CateyId, int PageIndex, int PageSize) {

        String method = "JSDXTopByWeek";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // Sent as CateyId, with a lowercase d.
            content.put("CateyId", CateyId);
            content.put("PageIndex", PageIndex);
            content.put("PageSize", PageSize);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 兑换话费
     * @param OrderNum 	        请求订单号
     * @param UserCode		等待兑换的用户信息
     * @param UserArea		用户所在地区编码
     * @param LoginType 	登录账号类型标识
     * @param ChargeType	充值类型
     */
    public static Response JSDXRedeemCalls(String OrderNum,String UserCode,String UserArea,int LoginType,int ChargeType) {

        String method = "JSDXRedeemCalls";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // LoginType and ChargeType are ints, so they appear as JSON numbers such as
            // "LoginType":1, whereas JSDXRedeemExCard sends LoginType as a string.
            content.put("OrderNum", OrderNum);
            content.put("UserCode", UserCode);
            content.put("UserArea", UserArea);
            content.put("LoginType", LoginType);
            content.put("ChargeType", ChargeType);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 商务通积分兑换
     * @param OrderNum  请求订单号
     * @param UserCode       用户账户
     * @param UserArea     用户地区
     * @param LoginType        用户类别
     */
    public static Response JSDXBusinessExchange(String OrderNum,String UserCode,String UserArea,int LoginType) {

        String method = "JSDXBusinessExchange";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // Same fields as JSDXRedeemCalls without ChargeType.
            content.put("OrderNum", OrderNum);
            content.put("UserCode", UserCode);
            content.put("UserArea", UserArea);
            content.put("LoginType", LoginType);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取热度商品按积分兑换
     * @param CateyID  商品类别ID
     * @param PageIndex    第几页
     * @param PageSize        每页多少条
     * @param Point    要兑换的积分
     */
    public static Response JSDXGetHotGoodsListByPoint(int CateyID, int PageIndex, int PageSize, int Point) {

        String method = "JSDXGetHotGoodsListByPoint";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("CateyID", CateyID);
            content.put("PageIndex", PageIndex);
            content.put("PageSize", PageSize);
            // Point is an int filter sent alongside the paging values.
            content.put("Point", Point);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 兑换实体卡
     * @param OrderNum   请求订单号
     * @param UserCode        等待兑换的用户信息
     * @param UserArea        用户所在地区编码
     * @param LoginType        登录账号类型标识
     * @param ChargeNumber        等待充值的号码
     */
    public static Response JSDXRedeemExCard(String OrderNum,String UserCode,String UserArea,String LoginType,String ChargeNumber) {

        String method = "JSDXRedeemExCard";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("OrderNum", OrderNum);
            content.put("UserCode", UserCode);
            content.put("UserArea", UserArea);
            content.put("LoginType", LoginType);
            // ChargeNumber is sent as a field separate from UserCode.
            content.put("ChargeNumber", ChargeNumber);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 获取商品相册图片等信息
     * @param GoodsID   商品ID
     */
    public static Response JSDXGetGoodsAlbum(String GoodsID) {

        String method = "JSDXGetGoodsAlbum";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // GoodsID is a String here, so it is sent as a JSON string.
            content.put("GoodsID", GoodsID);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 同一个地址，且同一次提交订单，兼容多个商品
     * @param UserCode		:	用户帐号
     * @param UserArea		:	用户地区
     * @param LoginType		:	用户类别
     * @param DeliveryId		:	订单地址
     * @param Remark		:	订单备注
     * @param Cent		:	要兑换的商品积分
     * @param Cash		:	要兑换的商品金额
     * @param list  存放商品数据
     */
    public static Response JSDXCommitOrderForMultigoods(String UserCode, String UserArea, String LoginType, String DeliveryId, String Remark,
                                           String Cent, String Cash, List<JsdxSdkProduct> list) {

        String method = "JSDXCommitOrderForMultigoods";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);
            content.put("UserArea", UserArea);
            content.put("LoginType", LoginType);
            content.put("DeliveryId", DeliveryId);
            content.put("Remark", Remark);
            content.put("Cent", Cent);
            content.put("Cash", Cash);

            // Each product becomes one object with GoodsID, BSSID and GoodsCount, in list order;
            // two products give "array":[{...},{...}] and an empty list sends []. A null list
            // throws at list.size() and ends in the catch before any request is made.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
				JsdxSdkProduct jsdxSdkProduct = list.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("GoodsID", jsdxSdkProduct.getGoodsID());
                jsonObject.put("BSSID", jsdxSdkProduct.getBSSID());
                jsonObject.put("GoodsCount", jsdxSdkProduct.getGoodsCount());
                jsonArray.put(jsonObject);
            }
            // A single Cent and a single Cash value accompany the whole array rather than one per
            // item.
            content.put("array", jsonArray);
            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 收藏商品
     * @param UserCode		:	用户帐号
     * @param UserArea		:	用户地区
     * @param LoginType		:	用户类别
     * @param GoodsID		:	商品ID
     * @param BSSID		:	签约地区CODE
     */
    public static Response JSDXAddUserFavorite(String UserCode, String UserArea, String LoginType, String GoodsID, String BSSID) {

        String method = "JSDXAddUserFavorite";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);
            content.put("LoginType", LoginType);
            content.put("UserArea", UserArea);
            content.put("GoodsID", GoodsID);
            content.put("BSSID", BSSID);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 取消收藏商品
     * @param FavoreitesID		:	收藏ID号
     */
    public static Response JSDXDeleteUserFavorite(String FavoreitesID) {

        String method = "JSDXDeleteUserFavorite";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            // The key keeps this exact spelling, FavoreitesID; changing the string changes the
            // field sent.
            content.put("FavoreitesID", FavoreitesID);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    /**
     * 用户收藏列表
     * @param UserCode		:	用户帐号
     * @param AreaCode		:	地区代码
     * @param LoginType		:	用户类别
     * @param CategoryID		:	商品类别ID
     * @param PageIndex		:	第几页
     * @param PageSize		:	每页多少条
     */
    public static Response JSDXGetUserFavorite(String UserCode, String AreaCode, String LoginType, String CategoryID,String PageIndex,String PageSize) {

        String method = "JSDXGetUserFavorite";
        try {
            // 请求参数列表
            JSONObject content = new JSONObject();
            content.put("UserCode", UserCode);
            // JSDXAddUserFavorite sends the area as UserArea, but this call sends it as AreaCode;
            // PageIndex and PageSize are Strings here, so they go out as "1" rather than 1.
            content.put("AreaCode", AreaCode);
            content.put("LoginType", LoginType);
            content.put("CategoryID", CategoryID);
            content.put("PageIndex", PageIndex);
            content.put("PageSize", PageSize);

            Request req = new Request(method, content);
            JSONObject jsonResp = http(BASE_URL + method, req);

            return new Response(jsonResp);
        } catch (Exception e) {
            return new Response(method, e.toString());
        }
    }

    //--------------------------------- 以下为内部方法 --------------------------------------

    /**
     * 通用http请求方法，返回响应中"d"字段解析出的JSON对象
     */
    private static JSONObject http(String url, Request req) throws Exception {

        // A new client is built per call, so no connection state is shared between requests.
        HttpClient httpclient = new DefaultHttpClient();

        // trim() removes whitespace at either end of the assembled URL.
        HttpPost httppost = new HttpPost(url.trim());

        //设置支持的传送数据类型
        httppost.addHeader("Content-Type", "application/json; charset=utf-8");
        // Content-Type declares a JSON body, and dataType is sent as an extra custom header.
        httppost.addHeader("dataType", "json");

        // Serializing is where the content gets encrypted, so an encryption failure throws from
        // here and reaches the calling method's catch.
        String strRequest = req.toJSONString();

        httppost.setEntity(new StringEntity(strRequest));//添加请求Body字符串
        Log.e("request=", strRequest);
        // 得到返回值
        HttpResponse response = httpclient.execute(httppost); // 执行

        // Any status other than 200, including other 2xx codes, becomes an exception whose message
        // carries the code, e.g. "wrong http code:500".
        int code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_OK) {
            throw new Exception("wrong http code:" + code);
        }
        String rev = EntityUtils.toString(response.getEntity());
        // The reply is parsed twice: the outer object is read, getString("d") extracts the inner
        // JSON text, and that text is parsed into the returned object. A missing d, or d text that
        // is not a JSON object, throws JSONException.
        String xxx = new JSONObject(rev).getString("d");
        JSONObject ret = new JSONObject(xxx);

        return ret;
    }
}
