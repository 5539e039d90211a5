/*
 * Drives encryption and decryption of SMS/MMS and location (GIS) messages through the shared
 * EncryptServiceManager, and records each outcome in the message database through
 * TmoSmsmmsProcessor. Static checks read the card state and card type to decide whether send
 * encryption, receive decryption or local encryption for storage is available.
 * processEncryptOrDecrypt is the synchronized dispatcher. By decryptType it checks and advances
 * the stored encryptstatus, then runs one of four jobs: decrypting received ciphertext, locally
 * decrypting for display, locally encrypting for storage, or encrypting for sending. The field
 * helpers wait for the service, call DecryptFacade or GisEncryptFacade, and on most failures write
 * the failure status and fire the caller's PendingIntent themselves, so callers simply stop when a
 * helper returns null. Locally decrypted messages are cached in memory rather than written back,
 * and cleanChatSmsMsgsBuffer empties that cache and deletes its temporary attachment files.
 */
package lte.trunk.tapp.sms.encrypt;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import lte.trunk.os.MemoryFileEx;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.utils.SmsEncryptProfiler;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.utils.StringUtils;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;
import lte.trunk.terminal.encryptservice.ShareMemoryFiles;
import lte.trunk.tms.api.sm.SMManager;

public class EncryptHelper
{
    /**
     * Result codes sent through the caller's PendingIntent. 3 and 2 report that local encryption
     * succeeded or failed; 1 and 0 report that a decryption, network or local, succeeded or
     * failed.
     */
    public static final int LOCALENCRYPT_RESULTCODE_SUCC = 3;

    public static final int LOCALENCRYPT_RESULTCODE_FAIL = 2;

    public static final int DECRYPT_RESULTCODE_SUCC = 1;

    public static final int DECRYPT_RESULTCODE_FAIL = 0;

    /**
     * Single lazily created instance; getInstance builds it under mLock.
     */
    private static EncryptHelper encryptHelper;

    /**
     * Together with WAIT_TIME this bounds the service-state polling: 180 polls of 5000 ms each
     * wait at most 900 s, i.e. 15 minutes, after which the caller proceeds whatever the state.
     */
    private static final int STATUS_QUERY_COUNT = 180;

    private static final int WAIT_TIME = 5000;// 等待时间设置为5S

    /**
     * Shared by every instance method. The constructor and each static card check reassign it from
     * EncryptServiceManager.getDefault(), so calling a check also refreshes the manager the later
     * service calls use.
     */
    private static EncryptServiceManager mEm;

    public static final boolean DEBUG_SWITCH = false;

    private static final Object mLock = new Object();

    private static final String TAG = "EncryptHelper";

    private Handler myHandler = null;

    /**
     * Cache of locally decrypted messages keyed by message id. dealLocalDecryptResult fills it
     * instead of writing the plaintext back to the database.
     */
    private HashMap<Integer, SmsmmsInfo> encSmsmmsInfoMap = new HashMap<Integer, SmsmmsInfo>();

    /**
     * Context from the first getInstance call. The local decrypt and local encrypt branches of
     * processEncryptOrDecrypt use it in place of the context they were given.
     */
    private Context mContext;

    /**
     * Set false through setLocalDecryptThreadFlag so that later local-decrypt calls stop early and
     * restore the stored status instead of decrypting.
     */
    private boolean isRun = true;

    private EncryptHelper(Context context)
    {
        mEm = EncryptServiceManager.getDefault();
        mContext = context;
        MyLog.i(TAG, "init OK");
    }

    /**
     * Double-checked creation under mLock. Only the context passed by the very first caller is
     * kept; contexts passed by later calls are ignored.
     */
    public static EncryptHelper getInstance(Context context)
    {
        if (encryptHelper == null)
        {
            synchronized (mLock)
            {
                if (encryptHelper == null)
                {
                    encryptHelper = new EncryptHelper(context);
                }
            }
        }
        return encryptHelper;
    }

    /**
     * Encryption for sending needs card state 2 and an encryptIsEnable value of 1. Any other
     * combination returns false, with a log line only when the card state is not 2.
     */
    public static boolean checkIsEncrypt()
    {
        mEm = EncryptServiceManager.getDefault();
        if (2 == mEm.getCardStat())
        {
            if (1 == mEm.encryptIsEnable())
            {
                MyLog.i(TAG, "checkIsEncrypt Enable.");
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            MyLog.i(TAG, "checkIsEncrypt disable.");
            return false;
        }
    }

    /**
     * Unlike checkIsEncrypt, this check accepts an encryptIsEnable value of either 0 or 1 when the
     * card state is 2. Any other enable value, or any card state other than 2, gives false.
     */
    public boolean checkIsDecrypt()
    {
        mEm = EncryptServiceManager.getDefault();
        if (2 == mEm.getCardStat())
        {
            if (1 != mEm.encryptIsEnable() && mEm.encryptIsEnable() != 0)
            {
                return false;
            }
            else
            {
                MyLog.i(TAG, "checkIsDecrypt Enable");
                return true;
            }
        }
        else
        {
            MyLog.i(TAG, "checkIsDecrypt disable");
            return false;
        }
    }

    /**
     * Local encryption and decryption need only card state 4 or 2, a wider set than the send and
     * receive checks, which require 2.
     */
    public static boolean checkIsLocalEnDecrypt()
    {
        mEm = EncryptServiceManager.getDefault();
        if (4 == mEm.getCardStat() || 2 == mEm.getCardStat())
        {
            MyLog.i(TAG, "checkIsLocalDecrypt Enable");
            return true;
        }
        else
        {
            MyLog.i(TAG, "checkIsLocalDecrypt disable");
            return false;
        }
    }

    /**
     * These are pass-throughs to SmsEncryptProfiler. In this class, isGisEncEnable gates GIS
     * encryption of type 0206 and all GIS decryption, and isLocalEncEnable decides whether
     * decrypted messages are encrypted again for storage.
     */
    public static boolean isSmsEncEnable()
    {
        return SmsEncryptProfiler.isSmsEncEnable();
    }

    public static boolean isMmsEncEnable()
    {
        return SmsEncryptProfiler.isMmsEncEnable();
    }
    
    /**
     * Gis 业务的加解密
     */
    public static boolean isGisEncEnable(){
    	return SmsEncryptProfiler.isGisEncEnable();
    }

    public static boolean isGroupSmsEncEnable()
    {
        return SmsEncryptProfiler.isGroupSmsEncEnable();
    }

    public static boolean isGroupMmsEncEnable()
    {
        return SmsEncryptProfiler.isGroupMmsEncEnable();
    }

    public static boolean isLocalEncEnable()
    {
        return SmsEncryptProfiler.isLocalEncEnable();
    }

    /**
     * Requires a TD terminal and a present card, then compares the card type with 1, the army-card
     * value named in the log line below.
     */
    public static boolean isArmyCard()
    {
        // 只有TD终端才支持加解密，其它终端直接返回false
        if (!DeviceInfo.isTDTerminal())
        {
            return false;
        }

        // 查询加密卡存在的情况，未插入加密卡而设置为加密的情况，不能装载模块。
        if (!isExistCard())
        {
            return false;
        }

        mEm = EncryptServiceManager.getDefault();

        MyLog.i(TAG, " Cardtype  0--no_card, 1--army_card, 4--narrowband:" + mEm.getEncryptCardType());
        return 1 == mEm.getEncryptCardType();
    }

    /**
     * 判断是否是窄带卡
     */
    public static boolean isNarrowBandCard()
    {
        // 查询加密卡存在的情况，未插入加密卡而设置为加密的情况，不能装载模块。
        if (!isExistCard())
        {
            return false;
        }
        // Card type 4 is the narrowband value labelled in isArmyCard's log. The TD-terminal
        // condition is enforced only through isExistCard, which returns false on other terminals.
        mEm = EncryptServiceManager.getDefault();

        // 窄带卡
        if (4 == mEm.getEncryptCardType())
        {
            MyLog.i(TAG, "isNarrowBandCard true.");
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 查询加密卡是否存在<br>
     */
    public static boolean isExistCard()
    {
        // 只有TD终端才支持加解密，其它终端直接返回false
        if (!DeviceInfo.isTDTerminal())
        {
            return false;
        }
        mEm = EncryptServiceManager.getDefault();
        int status = mEm.getCardStat();
        // Any non-zero card state counts as present, including states such as 4 that
        // checkIsEncrypt rejects.
        if (0 != status)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Encrypts an outgoing message in place and copies the key from the service response onto it.
     * Success requires encryptResult 1. If the card check fails or the response is null, the
     * message key is left unchanged and false is returned.
     */
    public boolean processEncryptData(ESmsMsg smsMsg) throws IOException, InterruptedException
    {

        EncryptResponse er;
        MyLog.i(TAG, "processEncryptData");
        if (checkIsEncrypt())
        {
            er = processEncryptBytes(smsMsg);
            if (er != null)
            {
                smsMsg.setMsgKey(er.decryptKey);
                MyLog.i(TAG, "recieve encrypted MsgKey.");
                if (er.encryptResult == 1)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            MyLog.w(TAG, "T Card isnot ready");
            return false;
        }
    }

    /**
     * 加密处理<br>
     * 
     * @param mESmsMsg
     *            待加密的消息
     */
    private synchronized EncryptResponse processEncryptBytes(ESmsMsg mESmsMsg) throws IOException, InterruptedException
    {

    	// Returned unchanged for message types that match neither branch below; the caller then
    	// reads the key and result from this new object.
    	EncryptResponse er = new EncryptResponse();  	
    	if(mESmsMsg ==null){
    		MyLog.w(TAG, "processEncryptBytes ESmsMsg is null.");
    		return null;
    	}

    	// Types 0101, 0103 and 0104 take the multimedia path. It waits for media type 3 to become
    	// ready and lets EncryptFacade encrypt the message.
    	if (mESmsMsg.getMsgType().equals("0101")
              || mESmsMsg.getMsgType().equals("0103")
              || mESmsMsg.getMsgType().equals("0104"))
    	{
    		MyLog.i(TAG, "EncryptBytes is mms.");
    		checkEncryptServiceState(3, 0);
    		er = EncryptFacade.encryptMms(mESmsMsg, mEm);
    	}
    	else if(mESmsMsg.getMsgType().equals("0106")
    			|| (mESmsMsg.getMsgType().equals("0206") && isGisEncEnable()))
    	{
    		// Type 0106 is always handled as GIS, and 0206 only when GIS encryption is enabled.
    		// The text and the orientation are encrypted in two separate service calls.
    		MyLog.i(TAG, "EncryptBytes is gis.");
    		checkGisEncryptServiceState();
    		// The encrypted text is stored twice: raw in encBytes, and in msgText as a String
    		// decoded with the platform default charset.
    		if(!TextUtils.isEmpty(mESmsMsg.getMsgText())){//定位文本
    			String mText = mESmsMsg.getMsgText();
    			byte[] inputByte = mText.getBytes();
    			er = GisEncryptFacade.encryptGis(inputByte, mEm);
    			if (er != null && er.retBytes !=null) {
					//get outbuffer byte[] to gis message.
					mESmsMsg.setEncBytes(er.retBytes);
					//set encrypted data into gis message for sending.
					mESmsMsg.setMsgText(new String(er.retBytes));
					MyLog.i(TAG, "encryptGis ,MsgText =" + Utils.toSafeText(mESmsMsg.getMsgText()) + ", enpEncBytes toString = "
							+ Utils.toSafeText(new String(mESmsMsg.getEncBytes())));
				}
			}
    		// When both fields are set, er ends up holding the orientation result, so the key and
    		// the result code seen by processEncryptData come from this second call. The
    		// orientation is stored hex-encoded rather than as a decoded String.
    		if (!TextUtils.isEmpty(mESmsMsg.getOrientation())) {// 标注取向
				String mOrientation = mESmsMsg.getOrientation();
				byte[] inputByte = mOrientation.getBytes();
				er = GisEncryptFacade.encryptGis(inputByte, mEm);
				if (er != null && er.retBytes != null) {
					// byte[] to hexString
					mESmsMsg.setOrientation(StringUtils.bytesToHexString(er.retBytes));
					MyLog.i(TAG, "encryptGis ,getOrientation =" + Utils.toSafeText(mESmsMsg.getOrientation()));
				}
			}
    	}

    	return er;
    }
    
  
    /**
     * Gis业务解密接口
     * @param GisMsg 定位消息
     * @return 解密结果
     */
    public synchronized EncryptResponse processGisDecryptData(ELbsMsg GisMsg) throws IOException,
        InterruptedException
    {
        // Returns null for a null message or when GIS encryption is disabled. It returns a
        // response with encryptResult 3 when decryption is unavailable, and a new, untouched
        // response when the message carries no text.
        MyLog.i(TAG, "processGisDecryptData");
        EncryptResponse er;
        if(GisMsg == null){
        	MyLog.w(TAG, "processGisDecryptData msg is null.");
        	return null;
        }
        // 不能加解密GIS数据, 直接返回
        if (!isGisEncEnable())
        {
            return null;
        }

        er = new EncryptResponse();

        if (checkIsDecrypt())
        {
            if (GisMsg.getMsgText() != null)
            {
                checkGisEncryptServiceState();
                // On success the message text is replaced by the plaintext decoded with the
                // platform charset. On failure the text stays as received, and the facade's
                // response is returned as is.
                er = GisEncryptFacade.decryptGis(GisMsg, mEm);//decrypt method.
                if (er != null && er.retBytes != null) {
                	//set decrypted data into gis message.
                	GisMsg.setMsgText(new String(er.retBytes)); 
    				MyLog.i(TAG, "decrypt GIS OK.");
    			}
            }
            
            return er;
        }
        else
        {
            MyLog.w(TAG, "processGisDecryptData checkIsDecrypt fail");
            er.encryptResult = 3;
            return er;
        }

    }

    /**
     * 解密处理<br>
     */
    public void processDecryptSmsmmsInfo(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, int decryptType,
        Context context) throws IOException, InterruptedException
    {
        // Decrypts body, subject and attachment in that order, using the message key decoded from
        // hex. Each helper records its own failure, so a null result simply ends this method
        // without further status changes.
        MyLog.i(TAG, "processDecryptSmsmmsInfo.");
        if (smsmmsInfo == null)
        {
            MyLog.i(TAG, "repeatDecryptSmsmmsInfo info is null.");
            return;
        }
        // A type 0104 message with an attachment is decrypted only once its download status is 1.
        // Otherwise it is left untouched so that it can be decrypted after the download.
        if (smsmmsInfo.getType().equals("0104")
            && !TextUtils.isEmpty(smsmmsInfo.getAttach()))
        {
            // 提示下载，重新解密
            if (TmoSmsmmsProcessor.getDownloadStatus(smsmmsInfo.getId(), context) != 1)
            {
                MyLog.i(TAG, "restartDecryptSmsmmsInfo attach need download.");
                return;
            }
        }
        // In this file callers pass decryptType 3, which sends helper failures to dealDecryptFail
        // rather than dealLocalDecryptFail.
        if (checkIsDecrypt())
        {
            byte[] key = StringUtils.hexStringToByte(smsmmsInfo.getMsgKey());

            if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
            {
                String bodyEnc = decryptBody(smsmmsInfo, key, pendingIntent, decryptType,
                    context);
                if (bodyEnc == null)
                {
                    return;
                }
                smsmmsInfo.setBody(bodyEnc);
            }

            if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
            {
                String subjectEnc = deryptSubject(smsmmsInfo, key, pendingIntent,
                    decryptType, context);
                if (subjectEnc == null)
                {
                    return;
                }
                smsmmsInfo.setSubject(subjectEnc);
            }

            if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
            {
                String attachEnc = decryptAttach(smsmmsInfo, key, pendingIntent, decryptType,
                    context);
                if (attachEnc == null)
                {
                    return;
                }
                smsmmsInfo.setAttach(attachEnc);
            }

            // 第三方接收的消息不做本地加密
            if (!smsmmsInfo.isThirdPartyReceiver() && isLocalEncEnable())
            {
                // Status 10 is written before encrypting again. If encryption fails,
                // dealLocalEecryptFail replaces it with 7 and overwrites the stored fields.
                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(10, smsmmsInfo.getId(), context);
                // The plaintext just obtained is encrypted again for storage. Only the outcome of
                // this local encryption is reported through pendingIntent; the decrypt success
                // itself is not reported.
                boolean result = processLocalEncryptSmsmmsInfo(smsmmsInfo, pendingIntent, context);
                if (!result)
                {
                    dealLocalEecryptFail(smsmmsInfo, pendingIntent, context);
                }
            }
            else
            {
                // Reached for third-party receivers, or when local encryption is off; in both
                // cases the plaintext is stored directly.
                dealDecryptResult(smsmmsInfo, pendingIntent, context);
            }
        }
        else
        {
            MyLog.i(TAG, "restartDecryptSmsmmsInfo checkIsDecrypt is fail.");
            dealDecryptFail(smsmmsInfo, 0, pendingIntent, context, true);
        }

    }

    /**
     * 本地解密处理<br>
     */
    public void processLocalDecryptSmsmmsInfo(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent,
        int decryptType, Context context) throws IOException, InterruptedException
    {
        // Decrypts a locally stored ciphertext for display. Unlike processDecryptSmsmmsInfo, the
        // plaintext is cached in memory and not written back to the database.
        MyLog.i(TAG, "processLocalDecryptSmsmmsInfo.");

        // When the flag is off, the stored record is read again and a status of 11 or 101 is set
        // back to 6, which processEncryptOrDecrypt accepts for decryptType 1 again. Nothing is
        // decrypted.
        if (!isRun)
        {
            MyLog.i(TAG, "processLocalDecryptSmsmmsInfo isRun false.");
            SmsmmsInfo smsmmsInfos = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsInfo.getId(), context);
            if (smsmmsInfos == null)
            {
                MyLog.e(TAG, "processLocalDecryptSmsmmsInfo:smsmmsInfo is null");
                return;
            }
            if (smsmmsInfos.getEncryptstatus() == 11 || smsmmsInfos.getEncryptstatus() == 101)
            {
                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(6, smsmmsInfo.getId(), context);
            }
            return;
        }

        if (smsmmsInfo == null)
        {
            MyLog.i(TAG, "processLocalDecryptSmsmmsInfo info is null.");
            return;
        }
        // Callers pass decryptType 80 here, so helper failures go to dealLocalDecryptFail and
        // store status 9.
        if (checkIsLocalEnDecrypt())
        {
            byte[] key = StringUtils.hexStringToByte(smsmmsInfo.getMsgKey());

            if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
            {
                String bodyEnc = decryptBody(smsmmsInfo, key, pendingIntent, decryptType,
                    context);
                if (bodyEnc == null)
                {
                    return;
                }
                smsmmsInfo.setBody(bodyEnc);
            }

            if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
            {
                String subjectEnc = deryptSubject(smsmmsInfo, key, pendingIntent,
                    decryptType, context);
                if (subjectEnc == null)
                {
                    return;
                }
                smsmmsInfo.setSubject(subjectEnc);
            }

            if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
            {
                String attachEnc = decryptAttach(smsmmsInfo, key, pendingIntent, decryptType,
                    context);
                if (attachEnc == null)
                {
                    return;
                }
                smsmmsInfo.setAttach(attachEnc);
            }

            dealLocalDecryptResult(smsmmsInfo, pendingIntent, context);
        }
        else
        {
            MyLog.i(TAG, "processLocalDecryptSmsmmsInfo checkIsDecrypt is fail.");
            dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
        }

    }

    /**
     * Encrypts the attachment file through the shared memory streams. Returns the new file path,
     * or null after recording a local-encryption failure with no PendingIntent.
     */
    private String encryptAttach(SmsmmsInfo smsmmsInfo, MemoryFileEx memoryFileInputStream,
        MemoryFileEx memoryFileOutputStream, Context context) throws IOException,
        InterruptedException
    {
        String fileLongName = null;
        String downloadFile = smsmmsInfo.getAttach();
        File inFile = new File(downloadFile);

        File outFile = DecryptFacade.localEncryptFile(inFile, memoryFileInputStream,
            memoryFileOutputStream, mEm);

        if (outFile != null)
        {
            fileLongName = outFile.getPath();
            MyLog.i(TAG, "encryptAttach attach is:" + Utils.toSafeText(fileLongName));
            return fileLongName;
        }
        else
        {
            dealLocalEecryptFail(smsmmsInfo, null, context);
            MyLog.i(TAG, "encryptAttach attach is fail.");
            return fileLongName;
        }
    }

    /**
     * Returns the decrypted file path when the service yields a non-empty attach path together
     * with encryptResult 0. A null attachment path, or a path that is not an existing file,
     * returns null without recording a failure.
     */
    private String decryptAttach(SmsmmsInfo smsmmsInfo, byte[] key, PendingIntent pendingIntent,
        int decryptType, Context context) throws IOException, InterruptedException
    {
        String fileLongName = null;
        checkEncryptServiceState(decryptType, 0);
        String downloadFile = smsmmsInfo.getAttach();
        if (downloadFile == null)
        {
            MyLog.i(TAG, "decryptAttach downFile null.");
            return null;
        }
        File inFile = new File(downloadFile);
        if (inFile.exists() && inFile.isFile())
        {
            EncryptResponse er = DecryptFacade.decryptFile(inFile, key, mEm, decryptType);

            // A null response is always recorded through dealDecryptFail with result 0, whatever
            // decryptType is, which stores status 5.
            if (er == null)
            {
                dealDecryptFail(smsmmsInfo, 0, pendingIntent, context, false);
                return fileLongName;
            }

            if (!TextUtils.isEmpty(er.attach))
            {
                if (er.encryptResult == 0)
                {
                    fileLongName = er.attach;
                    // After network decryption (type 3) the downloaded ciphertext file is deleted.
                    // After local decryption the stored encrypted file is kept.
                    if (decryptType == 3)
                    {
                        FileUtility.delFiles(downloadFile);
                    }
                    return fileLongName;
                }
            }

            if (decryptType == 3)
            {
                dealDecryptFail(smsmmsInfo, er.encryptResult, pendingIntent, context, false);
            }
            else
            {
                dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
            }
            MyLog.i(TAG, "decryptAttach decrypt attach is fail.");
            return fileLongName;
        }
        else
        {
            return null;
        }
    }

    /**
     * Results 0, 2 and 3 count as failure. Success returns the ciphertext as a hex string. A null
     * retBytes also yields null, which processLocalEncryptSmsmmsInfo treats as failure even though
     * no failure status was written here.
     */
    private String enryptSubject(SmsmmsInfo smsmmsInfo, MemoryFileEx memoryFileInputStream,
        MemoryFileEx memoryFileOutputStream, Context context) throws IOException,
        InterruptedException
    {
        String subjectEnc = null;
        EncryptResponse er = new EncryptResponse();

        byte[] srcSubject = smsmmsInfo.getSubject().getBytes();
        er = DecryptFacade.localEncryptText(srcSubject, memoryFileInputStream,
            memoryFileOutputStream, mEm);

        if (er == null
            || er.encryptResult == 3
            || er.encryptResult == 0
            || er.encryptResult == 2)
        {
            dealLocalEecryptFail(smsmmsInfo, null, context);
            MyLog.i(TAG, "encrypt subject is fail.");
            return subjectEnc;
        }

        if (er.retBytes != null)
        {
            subjectEnc = StringUtils.bytesToHexString(er.retBytes);
        }
        return subjectEnc;
    }

    /**
     * The subject is stored as hex, so it is decoded to bytes before decryption, and the plaintext
     * is turned into a String with the platform charset. Results 0, 3 and 23 are failures, and for
     * decryptType 3 the result value chooses the stored status in dealDecryptFail.
     */
    private String deryptSubject(SmsmmsInfo smsmmsInfo, byte[] key, PendingIntent pendingIntent,
        int decryptType, Context context) throws IOException, InterruptedException
    {
        String subjectEnc = null;
        EncryptResponse er = new EncryptResponse();
        checkEncryptServiceState(decryptType, 0);
        byte[] srcSubject = StringUtils.hexStringToByte(smsmmsInfo.getSubject());
        er = DecryptFacade.decryptText(srcSubject, smsmmsInfo.getType(), key,
            smsmmsInfo.isThirdPartyReceiver(), mEm, decryptType);

        if (er == null)
        {
            if (decryptType == 3)
            {
                dealDecryptFail(smsmmsInfo, 0, pendingIntent, context, false);
            }
            else
            {
                dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
            }
            MyLog.i(TAG, "decryptBody is fail.");
            return subjectEnc;
        }

        if (er != null)
        {
            if (er.encryptResult == 3
                || er.encryptResult == 0
                || er.encryptResult == 23)
            {
                if (decryptType == 3)
                {
                    dealDecryptFail(smsmmsInfo, er.encryptResult, pendingIntent, context, false);
                }
                else
                {
                    dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
                }
                MyLog.i(TAG, "deryptSubject is fail.");
                return subjectEnc;
            }
        }

        if (er.retBytes != null)
        {
            subjectEnc = new String(er.retBytes);
        }
        return subjectEnc;
    }

    /**
     * Applies the same checks and hex encoding as enryptSubject to the body text.
     */
    private String encryptBody(SmsmmsInfo smsmmsInfo, MemoryFileEx memoryFileInputStream,
        MemoryFileEx memoryFileOutputStream, Context context) throws IOException,
        InterruptedException
    {
        String bodyEnc = null;
        EncryptResponse er = new EncryptResponse();
        byte[] srcBytes = smsmmsInfo.getBody().getBytes();

        er = DecryptFacade.localEncryptText(srcBytes, memoryFileInputStream,
            memoryFileOutputStream, mEm);

        if (er == null
            || er.encryptResult == 3
            || er.encryptResult == 0
            || er.encryptResult == 2)
        {
            dealLocalEecryptFail(smsmmsInfo, null, context);
            MyLog.i(TAG, "processLocalEncrypt encrypt body is fail.");
            return bodyEnc;
        }

        if (er.retBytes != null)
        {
            bodyEnc = StringUtils.bytesToHexString(er.retBytes);
        }
        return bodyEnc;
    }

    /**
     * Works the same way as deryptSubject, on the body. Example: with decryptType 3 and
     * encryptResult 23, dealDecryptFail stores status 12 and sends DECRYPT_RESULTCODE_FAIL. With
     * decryptType 80 the same result stores status 9 through dealLocalDecryptFail.
     */
    private String decryptBody(SmsmmsInfo smsmmsInfo, byte[] key, PendingIntent pendingIntent,
        int decryptType, Context context) throws IOException, InterruptedException
    {
        String bodyEnc = null;
        EncryptResponse er = new EncryptResponse();

        checkEncryptServiceState(decryptType, 0);

        byte[] srcBytes = StringUtils.hexStringToByte(smsmmsInfo.getBody());
        er = DecryptFacade.decryptText(srcBytes, smsmmsInfo.getType(), key,
            smsmmsInfo.isThirdPartyReceiver(), mEm, decryptType);

        if (er == null)
        {
            if (decryptType == 3)
            {
                dealDecryptFail(smsmmsInfo, 0, pendingIntent, context, false);
            }
            else
            {
                dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
            }
            MyLog.i(TAG, "decryptBody is fail.");
            return bodyEnc;
        }

        if (er.encryptResult == 3
            || er.encryptResult == 0
            || er.encryptResult == 23)
        {
            if (decryptType == 3)
            {
                dealDecryptFail(smsmmsInfo, er.encryptResult, pendingIntent, context, false);
            }
            else
            {
                dealLocalDecryptFail(smsmmsInfo, pendingIntent, context);
            }
            MyLog.i(TAG, "decryptBody is fail.");
            return bodyEnc;
        }

        if (er.retBytes != null)
        {
            bodyEnc = new String(er.retBytes);
        }
        return bodyEnc;
    }

    /**
     * Runs processEncryptOrDecrypt on a new thread named repeatDecrypt and returns at once. For
     * decryptType 1 it first marks the record 101, one of the two statuses the dispatcher accepts
     * for that type. No ESmsMsg is passed, so decryptType 3 ends in false.
     */
    public void EncryptOrDecrypt(final SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent,
        final int decryptType, final Context context) throws IOException, InterruptedException
    {
        MyLog.i(TAG, "EncryptOrDecrypt.");
        if (smsmmsInfo == null)
        {
            MyLog.i(TAG, "EncryptOrDecrypt info is null.");
            return;
        }

        final PendingIntent PendingIntentTmp = pendingIntent;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (decryptType == 1)
                    {
                        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(101, smsmmsInfo.getId(),
                            context);
                    }
                    processEncryptOrDecrypt(smsmmsInfo, null, PendingIntentTmp, decryptType, context);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }, "repeatDecrypt").start();
    }

    /**
     * Synchronized on the singleton, so only one dispatch runs at a time even when tasks come from
     * several threads. The return value is set only for decryptType 2 (local encryption succeeded)
     * and 3 (send encryption succeeded); the other types return false even after a successful run.
     */
    public synchronized boolean processEncryptOrDecrypt(SmsmmsInfo smsmmsInfo, ESmsMsg message,
        PendingIntent pendingIntent, int decryptType, Context context) throws IOException,
        InterruptedException
    {
        boolean result = false;// local encrypt result

        // Received ciphertext is accepted only from status 1, 2, 3 or 5, and is marked 3 while
        // decryption runs.
        if (decryptType == 0)
        {// decrypt cipher text
            MyLog.i(TAG, "processDecryptSmsmmsInfo. decryptType = " + decryptType);
            int encryptstatus = TmoSmsmmsProcessor.getDecryptStatus(smsmmsInfo.getId(), context);
            if (encryptstatus != 2
                && encryptstatus != 5
                && encryptstatus != 1
                && encryptstatus != 3)
            {
                MyLog.i(TAG, "processDecryptSmsmmsInfo encryptstatus error : " + encryptstatus);
                return false;
            }
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                3, smsmmsInfo.getId(), context);
            processDecryptSmsmmsInfo(smsmmsInfo, pendingIntent,
                3, context);
        }
        else if (decryptType == 1)
        {// decrypt to plaintext
            // Local decryption for display is accepted only from status 6 or 101 and marked 11. It
            // uses media type 80 and the singleton's own context rather than the context passed
            // in.
            MyLog.i(TAG, "processLocalDecryptSmsmmsInfo. decryptType = " + decryptType);
            int encryptstatus = TmoSmsmmsProcessor.getDecryptStatus(smsmmsInfo.getId(), context);
            if (encryptstatus != 6
                && encryptstatus != 101)
            {
                MyLog.i(TAG, "processLocalDecryptSmsmmsInfo encryptstatus error : " + encryptstatus);
                return false;
            }

            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                11, smsmmsInfo.getId(), context);

            processLocalDecryptSmsmmsInfo(smsmmsInfo, pendingIntent,
                80, mContext);

        }
        else if (decryptType == 2)
        {// local encrypt current message
            // Local encryption sets status 10 first. The null PendingIntent means success is not
            // signalled, while a failure is reported again through the caller's intent.
            MyLog.i(TAG, "processLocalEncryptSmsmmsInfo. decryptType = " + decryptType);
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                10, smsmmsInfo.getId(), context);

            result = processLocalEncryptSmsmmsInfo(smsmmsInfo,
                null, mContext);

            if (result == false)
            {
                MyLog.e(TAG, "processLocalEncryptSmsmmsInfo failed");
                dealLocalEecryptFail(smsmmsInfo, pendingIntent, context);
            }
        }
        else if (decryptType == 3)
        {// encrypt data to send, no local encrypt and decrypt
            return processEncryptData(message);
        }
        else if (decryptType == 4)
        {
            // Retry path: decrypts the same way as decryptType 0, but without checking or updating
            // the stored status first.
            MyLog.i(TAG, "processDecryptSmsmmsInfo. decryptType = " + decryptType);
            processDecryptSmsmmsInfo(smsmmsInfo, pendingIntent,
                3, context);//失败之后的修复，只能走最初解密格式
        }
        return result;

    }

    public boolean processLocalEncryptSmsmmsInfo(SmsmmsInfo smsmmsInfo,
        PendingIntent pendingIntent, Context context) throws IOException, InterruptedException
    {
        // Encrypts body, subject and attachment for storage through a shared-memory channel.
        // Returns true only after every non-empty field has been encrypted and
        // dealLocalEncryptResult has stored them.
        int encryMaxTexts = 0;
        int encryMaxOutput = 0;
        MyLog.i(TAG, "processLocalEncrypt smsmmsInfo.");
        if (smsmmsInfo == null)
        {
            MyLog.i(TAG, "processLocalEncryptSmsmmsInfo info is null.");
            return false;
        }
        MemoryFileEx memoryFileInputStream = null;

        MemoryFileEx memoryFileOutputStream = null;

        ShareMemoryFiles smf = null;

        DecryptFacade decodeCallBack = new DecryptFacade();
        try
        {
            if (checkIsLocalEnDecrypt())
            {
                // Media type 80 is also the type the finally block closes and unregisters, so the
                // two values have to stay equal.
                final int type = 80;
                checkEncryptServiceState(type, 0);
                // The memory file and both stream wrappers are sized to the service's
                // getEncryptMaxMsgInput value.
                encryMaxTexts = mEm.getEncryptMaxMsgInput();
                encryMaxOutput = encryMaxTexts;
                smf = mEm.createMemFile(encryMaxOutput, type, 0);
                if (smf == null)
                {
                    MyLog.e(TAG, "createMMSFile failed, smf == null");
                    return false;
                }

                MyLog.i(TAG, "processLocalEncrypt setDecodeCallBacks !");
                // Registered before any field is encrypted, and removed in finally on every exit.
                mEm.setDecodeCallBacks(decodeCallBack, type);

                FileDescriptor fsIn = smf.getFileDescriptor(1);
                FileDescriptor fsOut = smf.getFileDescriptor(2);

                if (!fsIn.valid() || !fsOut.valid())
                {
                    MyLog.e(TAG, "fsIn or fsOut invalid");
                    return false;
                }

                // Descriptor 1 is wrapped as the output stream and descriptor 2 as the input
                // stream. The helpers receive them as input first, then output.
                memoryFileOutputStream = new MemoryFileEx(fsIn, encryMaxOutput, 3);

                memoryFileInputStream = new MemoryFileEx(fsOut, encryMaxOutput, 3);
                if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
                {
                    String bodyEnc = encryptBody(smsmmsInfo, memoryFileInputStream,
                        memoryFileOutputStream, context);
                    if (bodyEnc == null)
                    {
                        return false;
                    }
                    smsmmsInfo.setBody(bodyEnc);

                }

                if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
                {
                    String subjectEnc = enryptSubject(smsmmsInfo, memoryFileInputStream,
                        memoryFileOutputStream, context);
                    if (subjectEnc == null)
                    {
                        return false;
                    }
                    smsmmsInfo.setSubject(subjectEnc);
                }

                if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
                {
                    String attachEnc = encryptAttach(smsmmsInfo, memoryFileInputStream,
                        memoryFileOutputStream, context);
                    if (attachEnc == null)
                    {
                        return false;
                    }
                    smsmmsInfo.setAttach(attachEnc);
                }

                // Called only after every non-empty field has succeeded, so this path never stores
                // a partly encrypted message as status 6.
                dealLocalEncryptResult(smsmmsInfo, pendingIntent, context);

            }
            else
            {
                MyLog.i(TAG, "processLocalEncrypt checkIsDecrypt is fail.");
                dealLocalEecryptFail(smsmmsInfo, pendingIntent, context);
                return false;
            }
        }
        catch (Exception e)
        {
            // Any exception, including one thrown inside a helper, ends in false. The callers in
            // this file then record a local-encryption failure.
            MyLog.e(TAG, "localEncrypt Exception:" + e);
            return false;
        }
        finally
        {
            // Runs on every exit, including the early returns above. It releases the type 80
            // memory file and the callback even when smf was never created.
            MyLog.i(TAG, "localEncrypt sms closeMemFile");
            mEm.closeMemFile(80, 0);
            mEm.unregisterDeCallBacks(decodeCallBack, 80);
            if (memoryFileOutputStream != null)
            {
                memoryFileOutputStream.close();
            }

            if (memoryFileInputStream != null)
            {
                memoryFileInputStream.close();
            }
        }

        return true;
    }

    /**
     * Stores the decrypted fields and then a status. The status is 1 when local encryption is
     * enabled, a case that reaches here only for third-party receivers, and 8 otherwise. Then
     * reports DECRYPT_RESULTCODE_SUCC.
     */
    private void dealDecryptResult(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {
        if (isLocalEncEnable())
        {// 表示还是需要再进行本地加密
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                1, smsmmsInfo.getId(), context);
        }
        else
        {
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                8, smsmmsInfo.getId(), context);
        }

        int id = smsmmsInfo.getId();

        if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
        {
            TmoSmsmmsProcessor.updateSmsmmsBody(smsmmsInfo.getBody(), id, context);
        }

        if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
        {
            TmoSmsmmsProcessor.updateSmsmmsSubject(smsmmsInfo.getSubject(), id, context);
        }

        if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
        {
            TmoSmsmmsProcessor.updateSmsmmsAttach(smsmmsInfo.getAttach(), id, context);
        }

        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealDecryptResult send pendingintent");
                pendingIntent.send(DECRYPT_RESULTCODE_SUCC);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealDecryptResult pendingintent=" + pendingIntent);
        }

    }

    /**
     * Marks status 8 in both the database and the object, but keeps the plaintext out of the
     * database by caching the object in encSmsmmsInfoMap, which callers read through
     * getEncSmsmmsInfoMap.
     */
    private void dealLocalDecryptResult(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {
        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
            8, smsmmsInfo.getId(), context);
        smsmmsInfo.setEncryptstatus(8);

        addChatSmsMsgsBuffer(smsmmsInfo);

        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealLocalDecryptResult send pendingintent");
                pendingIntent.send(DECRYPT_RESULTCODE_SUCC);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealLocalDecryptResult pendingintent=" + pendingIntent);
        }
    }

    /**
     * Stores the hex ciphertext fields with status 6, the status processEncryptOrDecrypt later
     * accepts for local decryption with decryptType 1.
     */
    private void dealLocalEncryptResult(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {
        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
            6, smsmmsInfo.getId(), context);
        int id = smsmmsInfo.getId();

        if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
        {
            TmoSmsmmsProcessor.updateSmsmmsBody(smsmmsInfo.getBody(), id, context);
        }

        if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
        {
            TmoSmsmmsProcessor.updateSmsmmsSubject(smsmmsInfo.getSubject(), id, context);
        }

        if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
        {
            TmoSmsmmsProcessor.updateSmsmmsAttach(smsmmsInfo.getAttach(), id, context);
        }

        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealLocalEncryptResult send pendingintent");
                pendingIntent.send(LOCALENCRYPT_RESULTCODE_SUCC);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealLocalEncryptResult pendingintent=" + pendingIntent);
        }
    }

    /**
     * Maps the service result to a stored status: 23 becomes 12, 3 becomes 2, and anything else,
     * including 0 for a null response, becomes 5. Statuses 2 and 5 are among those decryptType 0
     * accepts, so such messages can be decrypted again, while 12 is not accepted.
     */
    private void dealDecryptFail(SmsmmsInfo smsmmsInfo, int result, PendingIntent pendingIntent, Context context, boolean isAttach)
    {
        if (smsmmsInfo == null)
        {
            MyLog.e(TAG, "dealDecryptFail smsmmsInfo null.");
            return;
        }

        if (result == 23)
        {
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                12, smsmmsInfo.getId(), context);

        }
        else if (result == 3)
        {
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                2, smsmmsInfo.getId(), context);
        }
        else
        {
            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
                5, smsmmsInfo.getId(), context);
        }

        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealDecryptFail send pendingintent");
                pendingIntent.send(DECRYPT_RESULTCODE_FAIL);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealDecryptFail pendingintent=" + pendingIntent);
        }
    }

    /**
     * Stores status 7. It overwrites any non-empty body and subject with the literal text encrypt
     * fail and clears the attachment path, replacing whatever those columns held before.
     */
    private void dealLocalEecryptFail(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {

        if (smsmmsInfo == null)
        {
            MyLog.e(TAG, "dealLocalEecryptFail smsmmsInfo null.");
            return;
        }

        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
            7, smsmmsInfo.getId(), context);
        if (!TextUtils.isEmpty(smsmmsInfo.getBody()))
        {
            TmoSmsmmsProcessor.updateSmsmmsBody("encrypt fail", smsmmsInfo.getId(), context);
        }
        if (!TextUtils.isEmpty(smsmmsInfo.getSubject()))
        {
            TmoSmsmmsProcessor.updateSmsmmsSubject("encrypt fail", smsmmsInfo.getId(), context);
        }

        if (!TextUtils.isEmpty(smsmmsInfo.getAttach()))
        {
            TmoSmsmmsProcessor.updateSmsmmsAttach(null, smsmmsInfo.getId(), context);
        }

        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealLocalEecryptFail send pendingintent");
                pendingIntent.send(LOCALENCRYPT_RESULTCODE_FAIL);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealLocalEecryptFail pendingintent=" + pendingIntent);
        }
    }

    /**
     * Stores status 9, which neither decryptType 0 nor decryptType 1 accepts, and reports
     * DECRYPT_RESULTCODE_FAIL.
     */
    private void dealLocalDecryptFail(SmsmmsInfo smsmmsInfo, PendingIntent pendingIntent, Context context)
    {
        if (smsmmsInfo == null)
        {
            MyLog.e(TAG, "dealLocalDecryptFail smsmmsInfo null.");
            return;
        }
        TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(
            9, smsmmsInfo.getId(), context);
        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealLocalDecryptFail send pendingintent");
                pendingIntent.send(DECRYPT_RESULTCODE_FAIL);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "dealLocalDecryptFail pendingintent=" + pendingIntent);
        }
    }

    /**
     * 查询加密服务状态
     */
    public void checkEncryptServiceState(int mediaType, int encryptype)
    {

        // Polls until the service reports state 0 for this media type and encryption type, or
        // until 180 polls have passed. The caller continues either way and cannot tell which of
        // the two ended the wait.
        int encryServiceCount = 0;
        MyLog.i(TAG, "processEnDeData checkEncryptServiceState = "
            + mEm.getServiceState(mediaType, encryptype));
        while (encryServiceCount < STATUS_QUERY_COUNT
            && mEm.getServiceState(mediaType, encryptype) != 0)
        {
            EncryptUtil.waitTime(WAIT_TIME);// 等待时间设置为5S，最长等待15分钟.
            encryServiceCount++;
        }

    }

    public void checkGisEncryptServiceState()
    {

        // Applies the same bounded 5 s polling to the GIS service state.
        int encryServiceCount = 0;
        MyLog.i(TAG, "processEnDeData checkGisEncryptServiceState = "
            + mEm.getGISServiceState());
        while (encryServiceCount < STATUS_QUERY_COUNT
            && mEm.getGISServiceState() != 0)
        {
            EncryptUtil.waitTime(WAIT_TIME);// 等待时间设置为5S，最长等待15分钟.
            encryServiceCount++;
        }

    }

    public void setLocalDecryptThreadFlag(boolean isRun)
    {
        // processLocalDecryptSmsmmsInfo checks the flag once at its start, so setting it false
        // does not stop a call that has already passed that check.
        MyLog.i(TAG, "setLocalDecryptThreadFlag isRun = "+isRun);
        this.isRun = isRun;
    }

    public void setEncryptInterruptFlag(int mediaType)
    {
    }

    public HashMap getEncSmsmmsInfoMap()
    {
        // Returns the live map itself, so callers see later additions and the clearing done by
        // cleanChatSmsMsgsBuffer.
        return encSmsmmsInfoMap;
    }

    public void cleanChatSmsMsgsBuffer()
    {
        if (encSmsmmsInfoMap == null)
        {
            return;
        }
        // Deletes the attachment files of cached messages whose status is not 2, then empties the
        // cache.
        Iterator<SmsmmsInfo> iterator = encSmsmmsInfoMap.values().iterator();
        while (iterator.hasNext())
        {
            SmsmmsInfo buf = iterator.next();
            // delete the temporary
            if (TextUtils.isEmpty(buf.getAttach()) == false
                && buf.getStatus() != 2)
            {
                FileUtility.delFiles(buf.getAttach());
            }
        }
        encSmsmmsInfoMap.clear();
    }

    public void addChatSmsMsgsBuffer(SmsmmsInfo smsmmsInfo)
    {
        // Replaces any earlier entry with the same message id.
        encSmsmmsInfoMap.put(smsmmsInfo.getId(), smsmmsInfo);
    }

    /**
     * 按优先级排序的加解密任务
     */
    public class EncryptOrDecryptTask implements Runnable, Comparable<EncryptOrDecryptTask>
    {
        /**
         * The constructor's arguments are kept here and forwarded unchanged to
         * processEncryptOrDecrypt by run.
         */
        SmsmmsInfo mInfo;

        PendingIntent mPendingIntent;

        int mDecryptType;

        Context mContext;

        private final int priority;

        public EncryptOrDecryptTask(SmsmmsInfo info, PendingIntent pendingIntent, int decryptType,
            Context context, int priority)
        {
            mInfo = info;
            mPendingIntent = pendingIntent;
            mDecryptType = decryptType;
            mContext = context;
            this.priority = priority;
        }

        /**
         * Orders tasks by ascending priority value, so a java.util priority queue hands out the
         * task with the smallest value first. Tasks with equal values compare as 0 and have no
         * defined order among themselves.
         */
        @Override
        public int compareTo(EncryptOrDecryptTask t)
        {
            if (priority < t.priority)
            {
                return -1;
            }
            if (priority > t.priority)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void run()
        {
            try
            {
                // Passes no ESmsMsg, so a task with decryptType 3 returns false without
                // encrypting. IOException and InterruptedException are logged and dropped.
                processEncryptOrDecrypt(mInfo, null, mPendingIntent, mDecryptType, mContext);
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "processLocalDecryptSmsmmsInfo IOException", e);
            }
            catch (InterruptedException e)
            {
                MyLog.e(TAG, "processLocalDecryptSmsmmsInfo InterruptedException", e);
            }
        }
    }

    /**
     * 加密卡状态为关闭(0)时: 支持宽带的终端要求非窄带卡, 否则要求军卡, 满足则返回true
     */
    public static boolean smsEncEnabled()
    {
        // Example: on a wideband-capable terminal with no card present, isNarrowBandCard returns
        // false, so a queried status of 0 gives true. On other terminals the same case gives
        // false, because isArmyCard also needs a card.
        boolean isOpenEnc = true;

        int cardstatus = SMManager.getDefaultManager().queryEncyptStatus();
        MyLog.i(TAG, "query encypt card status = " + cardstatus);

        if (SmsManager.isSuportWideBand())
        {
            if (!isNarrowBandCard() && cardstatus == 0)
            {
                isOpenEnc = true;
            }
            else
            {
                isOpenEnc = false;
            }

        }
        else
        {
            if (isArmyCard() && cardstatus == 0)
            {
                isOpenEnc = true;
            }
            else
            {
                isOpenEnc = false;
            }

        }
        return isOpenEnc;
    }
}
