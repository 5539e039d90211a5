/*
 * Reads and writes the message rows of the smsmms provider and keeps the thread rows consistent
 * with them. Every cursor read of messages goes through query(), which maps each row to a
 * SmsmmsInfo and closes the cursor; queryOne takes the match with the highest _id. Inserts run
 * structSmsmmsInfo, then toValues inside insertSmsmmsBySmsmmsInfo, which finds or creates the
 * thread first and calls updateThread after. deleteDraft, setReadSms and updateSmsmmsStatus also
 * end in updateThread; the other updaters change message rows only. Sent rows are found by package
 * id, direction and, optionally, a callee number stored without its country code.
 */
package lte.trunk.tapp.sms.database;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.api.message.ChatInfo;
import lte.trunk.ecomm.api.message.MessageInfo;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;
import lte.trunk.tapp.sms.encrypt.EncryptHelper;

/**
 * The trunking message store (smsmms.db through SmsmmsDBProvider). A message row is found by its
 * _id or by its package id, the attach_time the sender stamped on it, with its direction (0
 * received, 1 sent). Every insert or delete of a message keeps its thread row (threads) in step:
 * the thread of a group message is the group (thread_type 1), else the peer (thread_type 0).
 * Status 0 marks a draft, status 3 a failed send; read 0 an unread message.
 */
public class TmoSmsmmsProcessor
{
    private static final String TAG = "TmoSmsmmsProcessor";

    private static final Uri SMSMMS_URI = SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI;

    /**
     * Thread rows are inserted, updated and deleted through this uri; getMessageThreadInfoList
     * reads threads through ThreadTableMetaData.CONTENT_URI instead.
     */
    private static final Uri THREAD_URI = SmsmmsMetaData.ThreadTableMetaData.INSERT_CONTENT_URI;

    private static final Uri SUBSMSMMS_URI = SmsmmsMetaData.SubsmsmmsTableMetaData.CONTENT_URI;

    private static final Uri DOWNLOG_URI = SmsmmsMetaData.DownlogTableMetaData.CONTENT_URI;

    /**
     * Kept as text because it is only used as a selection argument.
     */
    private static final String DRAFT_STATUS = "0";

    /** Send state of a message that is stored and not yet acknowledged. */
    private static final int STATUS_SENDING = -1;

    /** Send state after the ack timer ran out. */
    private static final int STATUS_FAIL = 3;

    // ------------------------------------------------------------------ rows

    private static ArrayList<SmsmmsInfo> query(String where, String[] args, String order,
            Context context)
    {
        // Never returns null: a null context or a null cursor both give an empty list.
        ArrayList<SmsmmsInfo> list = new ArrayList<SmsmmsInfo>();
        if (null == context)
        {
            MyLog.e(TAG, "query, context is null");
            return list;
        }
        Cursor cursor = null;
        try
        {
            // A null projection reads all columns, which toSmsmmsInfo needs.
            cursor = context.getContentResolver().query(SMSMMS_URI, null, where, args, order);
            while (null != cursor && cursor.moveToNext())
            {
                list.add(toSmsmmsInfo(cursor));
            }
        }
        finally
        {
            // The cursor is closed even when toSmsmmsInfo throws part way through.
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return list;
    }

    private static SmsmmsInfo queryOne(String where, String[] args, Context context)
    {
        // "_id desc" makes the most recently inserted row win when several share the selection;
        // null when none match.
        ArrayList<SmsmmsInfo> list = query(where, args, "_id desc", context);
        return list.isEmpty() ? null : list.get(0);
    }

    private static SmsmmsInfo toSmsmmsInfo(Cursor c)
    {
        SmsmmsInfo info = new SmsmmsInfo();
        // Each column named here must exist in the smsmms table, since getColumnIndex gives -1 for
        // a missing one.
        info.setId(c.getInt(c.getColumnIndex("_id")));
        info.setThreadid(c.getInt(c.getColumnIndex("thread_id")));
        // The stored address carries no country code; it is joined again with cc_code, and
        // toValues splits it the same way on the next write.
        info.setAddress(UserNumberUtil.contactCCodeAndNumber(
                c.getString(c.getColumnIndex("cc_code")), c.getString(c.getColumnIndex("address"))));
        info.setDirection(c.getInt(c.getColumnIndex("direction")));
        info.setTime(c.getLong(c.getColumnIndex("time")));
        info.setRead(c.getInt(c.getColumnIndex("read")));
        info.setStatus(c.getInt(c.getColumnIndex("status")));
        info.setType(c.getString(c.getColumnIndex("type")));
        info.setSubject(c.getString(c.getColumnIndex("subject")));
        info.setBody(c.getString(c.getColumnIndex("body")));
        info.setGroup(c.getString(c.getColumnIndex("groupid")));
        info.setAttach(c.getString(c.getColumnIndex("attach")));
        info.setAttachThumb(c.getString(c.getColumnIndex("attachthumb")));
        info.setAttachEnc(c.getString(c.getColumnIndex("attachenc")));
        info.setMsgKey(c.getString(c.getColumnIndex("msgkey")));
        info.setAttatch_time(c.getLong(c.getColumnIndex("attach_time")));
        info.setMsgsize(c.getLong(c.getColumnIndex("msgsize")));
        info.setOnlyThumb(c.getInt(c.getColumnIndex("onlythumb")));
        info.setEncryptstatus(c.getInt(c.getColumnIndex("encryptstatus")));
        info.setAudioinfo(c.getLong(c.getColumnIndex("audioinfo")));
        info.setSeen(c.getInt(c.getColumnIndex("seen")));
        info.setNasTid(c.getInt(c.getColumnIndex("nas_tid")));
        info.setLocationShareGpsX(c.getString(c.getColumnIndex("longitude")));
        info.setLocationShareGpsY(c.getString(c.getColumnIndex("latitude")));
        info.setLocationShareAltitude(c.getString(c.getColumnIndex("altitude")));
        info.setLocationShareAddressNote(c.getString(c.getColumnIndex("addr_note")));
        return info;
    }

    /**
     * Returns the number of rows changed; 0 also when context is null.
     */
    private static int update(ContentValues values, String where, String[] args, Context context)
    {
        if (null == context)
        {
            MyLog.e(TAG, "update, context is null");
            return 0;
        }
        return context.getContentResolver().update(SMSMMS_URI, values, where, args);
    }

    private static int updateById(String column, Object value, int id, Context context)
    {
        ContentValues values = new ContentValues();
        // Callers pass Integer or String; a null value goes to the String branch and is stored as
        // NULL.
        if (value instanceof Integer)
        {
            values.put(column, (Integer) value);
        }
        else
        {
            values.put(column, (String) value);
        }
        return update(values, "_id=?", new String[] {String.valueOf(id)}, context);
    }

    /**
     * Selection of the sent rows of one package, optionally of one callee only.
     */
    private static String[] packageArgs(long packageId, int direction, String callee)
    {
        // The callee is stripped of its country code because address is stored that way. Must be
        // paired with packageWhere for the same callee so that three placeholders get three
        // arguments.
        if (TextUtils.isEmpty(callee))
        {
            return new String[] {String.valueOf(packageId), String.valueOf(direction)};
        }
        return new String[] {String.valueOf(packageId), String.valueOf(direction),
            UserNumberUtil.getNumberWithoutCountryCode(callee)};
    }

    /**
     * A null or empty callee drops the address clause and matches every callee of the package.
     */
    private static String packageWhere(String callee)
    {
        return TextUtils.isEmpty(callee) ? "attach_time=? and direction=?"
                : "attach_time=? and direction=? and address=?";
    }

    // ------------------------------------------------------------------ threads

    private static String recipientOf(SmsmmsInfo info)
    {
        // A non-empty group wins over the address, so a group message is filed under the group
        // whoever sent it.
        return TextUtils.isEmpty(info.getGroup()) ? info.getAddress() : info.getGroup();
    }

    private static int threadTypeOf(SmsmmsInfo info)
    {
        return TextUtils.isEmpty(info.getGroup()) ? 0 : 1;
    }

    /**
     * The thread of the recipient, created when it has none yet; -1 when none can be had.
     */
    private static int getOrCreateThreadId(String recipient, int threadType, Context context)
    {
        // 0 from the lookup means no thread yet; any other value is returned as it is.
        int tid = SmsManager.getThreadidInThreadTable(recipient, threadType, context);
        if (tid != 0)
        {
            return tid;
        }
        ContentValues values = new ContentValues();
        // Stored like message addresses: the number without country code, and cc_code only when
        // one is found.
        values.put("recipient", UserNumberUtil.getNumberWithoutCountryCode(recipient));
        String ccCode = UserNumberUtil.getCCCodeFromAddress(recipient);
        if (!TextUtils.isEmpty(ccCode))
        {
            values.put("cc_code", ccCode);
        }
        values.put("thread_type", threadType);
        values.put("date", System.currentTimeMillis());
        Uri uri = context.getContentResolver().insert(THREAD_URI, values);
        // A failed insert gives -1, which insertSmsmmsBySmsmmsInfo treats as having no thread.
        return (uri == null) ? -1 : (int) ContentUris.parseId(uri);
    }

    /**
     * Recomputes a thread row from its messages (newest first), or deletes it when none are left.
     */
    public static void updateThread(int threadId, Context context)
    {
        // Ids of 0 or less, such as the -1 of a failed lookup, are ignored.
        if (threadId <= 0 || null == context)
        {
            return;
        }
        String[] tid = {String.valueOf(threadId)};
        // Newest first by the local time column, so list.get(0) supplies date, snippet, status,
        // type and the attachment flag.
        ArrayList<SmsmmsInfo> list = query("thread_id=?", tid, "time desc", context);
        ContentResolver resolver = context.getContentResolver();
        if (list.isEmpty())
        {
            // A thread whose last message is gone is deleted, so a later insert for the same
            // recipient creates a new thread.
            resolver.delete(THREAD_URI, "_id=?", tid);
            return;
        }
        SmsmmsInfo newest = list.get(0);
        int count = 0;
        int unread = 0;
        int error = 0;
        for (SmsmmsInfo info : list)
        {
            // Drafts (status 0) are left out of message_count only; they still count as unread and
            // can be the newest row.
            if (info.getStatus() != 0)
            {
                count++;
            }
            if (info.getRead() == 0)
            {
                unread++;
            }
            if (info.getStatus() == STATUS_FAIL)
            {
                error++;
            }
        }
        ContentValues values = new ContentValues();
        // The thread date comes from attach_time, the sender's stamp, while the ordering above
        // uses the local time column.
        values.put("date", newest.getAttatch_time());
        values.put("message_count", count);
        // A non-empty subject is shown in preference to the body.
        values.put("snippet", TextUtils.isEmpty(newest.getSubject()) ? newest.getBody()
                : newest.getSubject());
        // One unread message makes the whole thread unread (0).
        values.put("read", unread > 0 ? 0 : 1);
        values.put("status", newest.getStatus());
        values.put("type", newest.getType());
        values.put("error", error);
        // An empty or null attach on the newest row gives 0, whatever the older rows hold.
        values.put("has_attachment", TextUtils.isEmpty(newest.getAttach()) ? 0 : 1);
        resolver.update(THREAD_URI, values, "_id=?", tid);
    }

    // ------------------------------------------------------------------ inserts

    /**
     * Builds the row of a message: a received one (direction 0) is stored under its sender, any
     * other under its callee as sent (direction 1). Null for a null message.
     */
    public static SmsmmsInfo structSmsmmsInfo(ESmsMsg eSmsMsg)
    {
        if (null == eSmsMsg)
        {
            return null;
        }
        // Any non-zero direction counts as sent; direction 2, for example, is stored as 1.
        boolean sent = 0 != eSmsMsg.getDirection();
        SmsmmsInfo info = new SmsmmsInfo();
        info.setDirection(sent ? 1 : 0);
        info.setAddress(sent ? eSmsMsg.getTo() : eSmsMsg.getFrom());
        info.setGroup(eSmsMsg.getMsgGroup());
        info.setType(eSmsMsg.getMsgType());
        info.setBody(eSmsMsg.getMsgText());
        info.setSubject(eSmsMsg.getSubject());
        info.setAttach(eSmsMsg.getAttach());
        info.setAttachThumb(eSmsMsg.getAttachThumb());
        info.setOnlyThumb(eSmsMsg.getOnlyThumb());
        info.setMsgsize(eSmsMsg.getMsgsize());
        info.setEncryptstatus(eSmsMsg.getEncryptstatus());
        info.setAudioinfo(eSmsMsg.getAudioinfo());
        info.setAttatch_time(eSmsMsg.getTimestamp());
        // time is the local storage time, kept apart from the sender's timestamp in attach_time.
        info.setTime(System.currentTimeMillis());
        // A received message is unread; a sent one is read and waits for its ack.
        info.setRead(sent ? 1 : 0);
        // seen is -1 on a sent row and 0 on a received one; setSeenForReceiptBySmsmmsID later sets
        // it to 1.
        info.setSeen(sent ? -1 : 0);
        // A sent row starts at STATUS_SENDING (-1), which repairDbAfterBoot and
        // getSendNasMessagesByTidForAck select on; a received row gets 1.
        info.setStatus(sent ? STATUS_SENDING : 1);
        info.setLocationShareGpsX(eSmsMsg.getLocationShareGpsX());
        info.setLocationShareGpsY(eSmsMsg.getLocationShareGpsY());
        info.setLocationShareAltitude(eSmsMsg.getLocationShareAltitude());
        info.setLocationShareAddressNote(eSmsMsg.getLocationShareAddressNote());
        return info;
    }

    private static ContentValues toValues(SmsmmsInfo info, int threadId)
    {
        ContentValues values = new ContentValues();
        // thread_id comes from the caller, not from the info, so the row is filed under the thread
        // passed in.
        values.put("thread_id", threadId);
        // The number without country code goes to address, and the code goes to cc_code only when
        // found; this is the inverse of toSmsmmsInfo.
        values.put("address", UserNumberUtil.getNumberWithoutCountryCode(info.getAddress()));
        String ccCode = UserNumberUtil.getCCCodeFromAddress(info.getAddress());
        if (!TextUtils.isEmpty(ccCode))
        {
            values.put("cc_code", ccCode);
        }
        values.put("direction", info.getDirection());
        // A time of 0 or less is replaced by the current time.
        values.put("time", info.getTime() > 0 ? info.getTime() : System.currentTimeMillis());
        values.put("read", info.getRead());
        values.put("seen", info.getSeen());
        values.put("status", info.getStatus());
        // Null type and null text fields are left out of the values, so those columns take their
        // table defaults.
        if (null != info.getType())
        {
            values.put("type", info.getType());
        }
        putText(values, "subject", info.getSubject());
        putText(values, "body", info.getBody());
        // Written only when non-empty, matching threadTypeOf, so an empty group string is stored
        // as no group.
        if (!TextUtils.isEmpty(info.getGroup()))
        {
            values.put("groupid", info.getGroup());
        }
        putText(values, "attach", info.getAttach());
        putText(values, "attachthumb", info.getAttachThumb());
        putText(values, "attachenc", info.getAttachEnc());
        putText(values, "msgkey", info.getMsgKey());
        values.put("attach_time", info.getAttatch_time());
        values.put("msgsize", info.getMsgsize());
        values.put("onlythumb", info.getOnlyThumb());
        values.put("encryptstatus", info.getEncryptstatus());
        values.put("audioinfo", info.getAudioinfo());
        putText(values, "longitude", info.getLocationShareGpsX());
        putText(values, "latitude", info.getLocationShareGpsY());
        putText(values, "altitude", info.getLocationShareAltitude());
        putText(values, "addr_note", info.getLocationShareAddressNote());
        return values;
    }

    private static void putText(ContentValues values, String key, String value)
    {
        if (null != value)
        {
            values.put(key, value);
        }
    }

    /**
     * Inserts a message row into its thread (created when missing) and refreshes the thread.
     * Returns the row uri, null when it could not be stored.
     */
    public static Uri insertSmsmmsBySmsmmsInfo(SmsmmsInfo info, Context context)
    {
        // The recipient check uses the group when set and the address otherwise, so a group
        // message needs no address.
        if (null == info || null == context || TextUtils.isEmpty(recipientOf(info)))
        {
            MyLog.e(TAG, "insertSmsmmsBySmsmmsInfo, args err");
            return null;
        }
        // The thread must exist first because its id goes into the row's thread_id.
        int threadId = getOrCreateThreadId(recipientOf(info), threadTypeOf(info), context);
        if (threadId <= 0)
        {
            MyLog.e(TAG, "insertSmsmmsBySmsmmsInfo, no thread");
            return null;
        }
        Uri uri;
        try
        {
            // Only IllegalArgumentException from the provider is turned into a null result.
            uri = context.getContentResolver().insert(SMSMMS_URI, toValues(info, threadId));
        }
        catch (IllegalArgumentException e)
        {
            MyLog.e(TAG, "insertSmsmmsBySmsmmsInfo", e);
            return null;
        }
        // Refreshed after the insert so that the new row is counted and can become the snippet.
        updateThread(threadId, context);
        return uri;
    }

    public static int insertSmsmms(SmsmmsInfo info, Context context)
    {
        Uri uri = insertSmsmmsBySmsmmsInfo(info, context);
        // parseId takes the trailing number of the row uri; a uri ending in /15 gives 15.
        return (uri == null) ? -1 : (int) ContentUris.parseId(uri);
    }

    /**
     * Stores a sent or received message; returns its row id, -1 on failure.
     */
    public static int saveESmsMsg(ESmsMsg eSmsMsg, Context context)
    {
        // A null message gives a null info, which the argument check of insertSmsmmsBySmsmmsInfo
        // turns into -1.
        return insertSmsmms(structSmsmmsInfo(eSmsMsg), context);
    }

    /**
     * The id of the row already stored for this message (same package id, direction and peer),
     * -1 when there is none.
     */
    public static int hasSavedInDb(ESmsMsg eSmsMsg, Context context)
    {
        // Built only to get the stored direction and the peer, in the same form a saved row would
        // have.
        SmsmmsInfo info = structSmsmmsInfo(eSmsMsg);
        if (null == info)
        {
            return -1;
        }
        // A received row's address is its sender and a sent row's is its callee, so this matches
        // the peer in either direction.
        SmsmmsInfo saved = queryOne(packageWhere(info.getAddress()),
                packageArgs(info.getAttatch_time(), info.getDirection(), info.getAddress()),
                context);
        return (saved == null) ? -1 : saved.getId();
    }

    /**
     * A message sent again: its row gets the new send time and waits for its ack again.
     */
    public static void uptateSendTimeStatus(ESmsMsg eSmsMsg, Context context)
    {
        SmsmmsInfo info = structSmsmmsInfo(eSmsMsg);
        if (null == info)
        {
            return;
        }
        ContentValues values = new ContentValues();
        // Every row of this package for that peer gets the new time and goes back to
        // STATUS_SENDING; the thread row is not refreshed here.
        values.put("time", System.currentTimeMillis());
        values.put("status", STATUS_SENDING);
        update(values, packageWhere(info.getAddress()),
                packageArgs(info.getAttatch_time(), info.getDirection(), info.getAddress()), context);
    }

    /**
     * Copies a thread row of the legacy store into this one, keyed by its old _id
     * (extern_thread_id).
     */
    public static void insertOrUpdateExternThread(SmsmmsThreadInfo tInfo, Context context)
    {
        if (null == tInfo || null == context)
        {
            return;
        }
        ContentValues values = new ContentValues();
        // The legacy _id is kept in extern_thread_id, and the lookup below matches on it.
        values.put("extern_thread_id", tInfo.get_id());
        values.put("date", tInfo.getTime());
        values.put("message_count", tInfo.getMsgCount());
        values.put("recipient", tInfo.getRecipient());
        values.put("recipient_type", tInfo.getRecipientType());
        values.put("snippet", tInfo.getSnippet());
        values.put("snippet_cs", tInfo.getSnippetCs());
        values.put("read", tInfo.getRead());
        values.put("type", tInfo.getType());
        values.put("error", tInfo.getError());
        values.put("has_attachment", tInfo.getHas_attachment());
        values.put("status", tInfo.getStatus());
        String[] args = {String.valueOf(tInfo.get_id())};
        ContentResolver resolver = context.getContentResolver();
        // Update first and insert only when no row has this extern_thread_id, so importing the
        // same thread again adds no row.
        if (resolver.update(THREAD_URI, values, "extern_thread_id=?", args) <= 0)
        {
            resolver.insert(THREAD_URI, values);
        }
    }

    // ------------------------------------------------------------------ lookups

    public static SmsmmsInfo getSmsmmsInfo(int id, Context context)
    {
        // Null when no row has this _id.
        return queryOne("_id=?", new String[] {String.valueOf(id)}, context);
    }

    /**
     * The row of a package id (attach_time) and direction.
     */
    public static SmsmmsInfo getSmsmmsInfo(String packageId, int direction, Context context)
    {
        // packageId goes in as text unchanged, so it must be the decimal form of the stored
        // attach_time.
        if (TextUtils.isEmpty(packageId))
        {
            return null;
        }
        return queryOne("attach_time=? and direction=?",
                new String[] {packageId, String.valueOf(direction)}, context);
    }

    /**
     * Row id of a package id; 0 when none matches.
     */
    public static int getSmsmmsIdByPackageId(long packageId, int direction, Context context)
    {
        return getSmsmmsIdByPackageId(packageId, direction, context, null);
    }

    public static int getSmsmmsIdByPackageId(long packageId, int direction, Context context,
            String callee)
    {
        // Of several matching rows the highest _id is returned; 0, not -1, means none.
        SmsmmsInfo info = queryOne(packageWhere(callee), packageArgs(packageId, direction, callee),
                context);
        int id = (info == null) ? 0 : info.getId();
        // The package id reaches the log only through Utils.toSafeText.
        MyLog.i(TAG, "getSmsmmsIdByPackageId, packageId="
                + Utils.toSafeText(String.valueOf(packageId)) + ", id=" + id);
        return id;
    }

    public static long getPackageidInSmsmmsTable(int smsId, Context context)
    {
        SmsmmsInfo info = getSmsmmsInfo(smsId, context);
        // 0 when the row is missing.
        return (info == null) ? 0 : info.getAttatch_time();
    }

    /**
     * The callee of a sent package; several callees are joined with ",".
     */
    public static String getAddressInSmsmmsTable(long packageId, Context context)
    {
        // Only sent rows; the null sort order leaves row order to the provider.
        ArrayList<SmsmmsInfo> list = query("attach_time=? and direction=1",
                new String[] {String.valueOf(packageId)}, null, context);
        if (list.isEmpty())
        {
            return null;
        }
        // Example: two rows with addresses A and B give "A,B"; one row gives its address alone.
        StringBuilder sb = new StringBuilder();
        for (SmsmmsInfo info : list)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(info.getAddress());
        }
        return sb.toString();
    }

    public static int getAddressCountInSmsmmsTable(long packageId, Context context)
    {
        String address = getAddressInSmsmmsTable(packageId, context);
        // Counts the parts of the joined string, giving the number of sent rows of the package, or
        // 0 when there are none.
        return TextUtils.isEmpty(address) ? 0 : address.split(",").length;
    }

    public static long getSendTime(long packageId, Context context, String callee)
    {
        // Direction is fixed at 1; returns the local time column, 0 when no row matches.
        SmsmmsInfo info = queryOne(packageWhere(callee), packageArgs(packageId, 1, callee), context);
        return (info == null) ? 0 : info.getTime();
    }

    public static SmsmmsInfo getDraftMsg(String to, Context context)
    {
        if (TextUtils.isEmpty(to))
        {
            return null;
        }
        // Drafts are looked up only in the peer thread (type 0), never in a group thread.
        int tid = SmsManager.getThreadidInThreadTable(to, 0, context);
        if (tid <= 0)
        {
            return null;
        }
        // The newest row in draft status within the thread, by _id.
        return queryOne("thread_id=? and status=?", new String[] {String.valueOf(tid), DRAFT_STATUS},
                context);
    }

    public static int deleteDraft(SmsmmsInfo draft, Context context)
    {
        if (null == draft || null == context)
        {
            return 0;
        }
        // The status clause leaves a row alone once it is no longer a draft.
        int count = context.getContentResolver().delete(SMSMMS_URI, "_id=? and status=?",
                new String[] {String.valueOf(draft.getId()), DRAFT_STATUS});
        // Refreshed even when nothing was deleted; a thread left empty is removed by updateThread.
        updateThread(draft.getThreadid(), context);
        return count;
    }

    public static int getDownloadStatus(int smsId, Context context)
    {
        // 0 when the download log has no row for the message.
        return getDownlogInt("downstatus", smsId, context, 0);
    }

    public static int getUploadStatus(int smsId, Context context)
    {
        return getDownlogInt("upstatus", smsId, context, 0);
    }

    public static int getDecryptStatus(int smsId, Context context)
    {
        SmsmmsInfo info = getSmsmmsInfo(smsId, context);
        // -1 when the message row is missing.
        return (info == null) ? -1 : info.getEncryptstatus();
    }

    public static int getHttpProgress(int smsId, Context context)
    {
        return getDownlogInt("progress", smsId, context, 0);
    }

    /**
     * Reads the chosen column of the newest downlog row (highest _id) of the message; no row gives
     * defValue.
     */
    private static int getDownlogInt(String column, int smsId, Context context, int defValue)
    {
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(DOWNLOG_URI, new String[] {column},
                    "smsmmsid=?", new String[] {String.valueOf(smsId)}, "_id desc");
            if (null != cursor && cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return defValue;
    }

    /**
     * The subsmsmms row of one callee of a package sent to several; its address.
     */
    public static String getAddressInSubsmsmmsTable(long packageId, long time, Context context)
    {
        Cursor cursor = null;
        try
        {
            // One callee is picked by the package id and its send time; the first row's address is
            // returned, null when none.
            cursor = context.getContentResolver().query(SUBSMSMMS_URI, new String[] {"address"},
                    "attach_time=? and time=?",
                    new String[] {String.valueOf(packageId), String.valueOf(time)}, null);
            if (null != cursor && cursor.moveToFirst())
            {
                return cursor.getString(0);
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Stores the send result of one callee of a multi-send package; returns the status stored,
     * -1 when the callee has no row.
     */
    public static int updateSubsmsmmsStatus(int resultCode, String phoneNumber, long packageId,
            Context context)
    {
        ContentValues values = new ContentValues();
        values.put("status", resultCode);
        // Every row with this package id and address is updated.
        int rows = context.getContentResolver().update(SUBSMSMMS_URI, values,
                "attach_time=? and address=?",
                new String[] {String.valueOf(packageId), phoneNumber});
        // Example: resultCode 2 on an existing callee row returns 2; no matching row returns -1.
        return rows > 0 ? resultCode : -1;
    }

    public static int queryThreadIdByUserNums(String recipient, int threadType, Context context)
    {
        return SmsManager.getThreadidInThreadTable(recipient, threadType, context);
    }

    // ------------------------------------------------------------------ updates

    public static void updateSmsmmsStatus(long packageId, int status, Context context,
            String callee)
    {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The message rows are updated by package and callee, but the thread to refresh comes from
        // the newest sent row of the package, whatever callee was given.
        update(values, packageWhere(callee), packageArgs(packageId, 1, callee), context);
        SmsmmsInfo info = queryOne("attach_time=? and direction=1",
                new String[] {String.valueOf(packageId)}, context);
        if (null != info)
        {
            updateThread(info.getThreadid(), context);
        }
    }

    public static void updateSmsmmsStatusBySmsId(int smsId, int status, Context context)
    {
        // The thread row is not refreshed here, unlike in updateSmsmmsStatus.
        updateById("status", status, smsId, context);
    }

    public static void updateSmsmmsSeenStatus(long packageId, int seen, Context context,
            String callee)
    {
        ContentValues values = new ContentValues();
        values.put("seen", seen);
        // Direction is fixed at 1; a null or empty callee updates every sent row of the package.
        update(values, packageWhere(callee), packageArgs(packageId, 1, callee), context);
    }

    public static void setSeenForReceiptBySmsmmsID(int smsId, Context context)
    {
        // Sets seen to 1 on one row by _id.
        updateById("seen", 1, smsId, context);
    }

    public static void updateSmsmmsEncryptstatus(int status, int smsId, Context context)
    {
        updateById("encryptstatus", status, smsId, context);
    }

    /**
     * Same for the sent row of a package id.
     */
    public static void updateSmsmmsEncryptstatus(int status, long packageId, Context context)
    {
        ContentValues values = new ContentValues();
        values.put("encryptstatus", status);
        update(values, "attach_time=? and direction=1", new String[] {String.valueOf(packageId)},
                context);
    }

    public static void updateSmsmmsAttach(String attach, int smsId, Context context)
    {
        // A null attach is stored as an empty string, while a null body or subject below is stored
        // as NULL.
        updateById("attach", attach == null ? "" : attach, smsId, context);
    }

    public static void updateSmsmmsBody(String body, int smsId, Context context)
    {
        updateById("body", body, smsId, context);
    }

    public static void updateSmsmmsSubject(String subject, int smsId, Context context)
    {
        updateById("subject", subject, smsId, context);
    }

    public static void updateSmsmmsNasTid(long packageId, int tid, Context context)
    {
        ContentValues values = new ContentValues();
        values.put("nas_tid", tid);
        // Written on every sent row of the package; the NAS lookups below match on it.
        update(values, "attach_time=? and direction=1", new String[] {String.valueOf(packageId)},
                context);
    }

    /**
     * Marks all messages of the thread of target (a group when isGroup) read.
     */
    public static void setReadSms(String target, boolean isGroup, Context context)
    {
        // The group flag picks thread_type 1 or 0 for the lookup.
        setReadSms(SmsManager.getThreadidInThreadTable(target, isGroup ? 1 : 0, context), context);
    }

    public static void setReadSms(int threadId, Context context)
    {
        // A missing thread (0 or less) changes nothing.
        if (threadId <= 0)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Only unread rows are touched; the thread row is then recomputed and its read flag
        // becomes 1.
        update(values, "thread_id=? and read=0", new String[] {String.valueOf(threadId)}, context);
        updateThread(threadId, context);
    }

    // ------------------------------------------------------------------ NAS transport

    public static int getLastedSentMessageTid(Context context)
    {
        // queryOne sorts by _id desc, so this is the nas_tid of the most recently inserted sent
        // row that has one of 0 or more; -1 when none.
        SmsmmsInfo info = queryOne("direction=1 and nas_tid>=0", null, context);
        return (info == null) ? -1 : info.getNasTid();
    }

    /**
     * Sent messages waiting for the ack of this NAS transaction id.
     */
    public static List<SmsmmsInfo> getSendNasMessagesByTidForAck(ESmsMsg nasMessage, Context context)
    {
        // Only rows still at STATUS_SENDING, newest first.
        return query("direction=1 and nas_tid=? and status=?",
                new String[] {String.valueOf(nasMessage.getNasTid()), String.valueOf(STATUS_SENDING)},
                "_id desc", context);
    }

    public static List<SmsmmsInfo> getSendNasMessagesByTidForStatusAck(ESmsMsg nasMessage,
            Context context)
    {
        // Same transaction id, any status.
        return query("direction=1 and nas_tid=?",
                new String[] {String.valueOf(nasMessage.getNasTid())}, "_id desc", context);
    }

    public static List<SmsmmsInfo> getSendNasMessagesByTidForReceipt(ESmsMsg eSmsMsg,
            Context context)
    {
        // A receipt comes from the callee, so its From is matched against the stored address
        // without country code.
        return query("direction=1 and nas_tid=? and address=?",
                new String[] {String.valueOf(eSmsMsg.getNasTid()),
                    UserNumberUtil.getNumberWithoutCountryCode(eSmsMsg.getFrom())},
                "_id desc", context);
    }

    // ------------------------------------------------------------------ boot repair, decrypt

    /**
     * After a reboot no send is in flight any more: rows still waiting for their ack fail.
     */
    public static void repairDbAfterBoot(Context context)
    {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_FAIL);
        // Every sent row still at -1 becomes 3, which updateThread counts as an error when that
        // thread is next refreshed.
        update(values, "direction=1 and status=?", new String[] {String.valueOf(STATUS_SENDING)},
                context);
    }

    /**
     * Work cut off by the reboot: a decryption (3) counts as failed (5), a local decryption (11,
     * 101) falls back to locally encrypted (6).
     */
    public static void repairDbOfDecryptAfterBoot(Context context)
    {
        ContentValues values = new ContentValues();
        // The same ContentValues serves both updates; the second put replaces the value before the
        // second update runs.
        values.put("encryptstatus", 5);
        update(values, "encryptstatus=3", null, context);
        values.put("encryptstatus", 6);
        update(values, "encryptstatus in (11,101)", null, context);
    }

    /**
     * Rows whose local encryption failed (7) or was cut off (10).
     */
    public static ArrayList<SmsmmsInfo> getEncryptFailSmsmms(Context context)
    {
        // Ordered by _id, oldest first.
        return query("encryptstatus in (7,10)", null, "_id", context);
    }

    /**
     * Rows whose decryption failed (5) or was cut off (3).
     */
    public static ArrayList<SmsmmsInfo> getDecryptFailSmsmms(Context context)
    {
        // Ordered by _id, oldest first.
        return query("encryptstatus in (3,5)", null, "_id", context);
    }

    /**
     * Runs the decryption of a stored message again.
     */
    public static void repeatDecrypt(int smsId, PendingIntent doneIntent, int decryptType,
            Context context)
    {
        // When the row is missing, this method only logs and does nothing with doneIntent.
        SmsmmsInfo info = getSmsmmsInfo(smsId, context);
        if (null == info)
        {
            MyLog.e(TAG, "repeatDecrypt, no message " + smsId);
            return;
        }
        try
        {
            // The stored row is handed over; IOException and InterruptedException are logged and
            // not rethrown.
            EncryptHelper.getInstance(context).processEncryptOrDecrypt(info, null, doneIntent,
                    decryptType, context);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "repeatDecrypt", e);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "repeatDecrypt", e);
        }
    }

    // ------------------------------------------------------------------ PrivateMessageManager API

    public static List<MessageInfo> getChatSmsMsg(int threadId, Context context)
    {
        List<MessageInfo> result = new ArrayList<MessageInfo>();
        // Drafts are left out; oldest first by local time.
        for (SmsmmsInfo info : query("thread_id=? and status<>?",
                new String[] {String.valueOf(threadId), DRAFT_STATUS}, "time", context))
        {
            result.add(toMessageInfo(info));
        }
        return result;
    }

    public static MessageInfo getMessageInfo(int smsId, Context context)
    {
        SmsmmsInfo info = getSmsmmsInfo(smsId, context);
        return (info == null) ? null : toMessageInfo(info);
    }

    /**
     * Only these columns are copied; location, seen, msgkey and NAS fields are not carried over.
     */
    private static MessageInfo toMessageInfo(SmsmmsInfo info)
    {
        MessageInfo msg = new MessageInfo();
        msg.setId(info.getId());
        msg.setThreadid(info.getThreadid());
        msg.setAddress(info.getAddress());
        msg.setDirection(info.getDirection());
        msg.setTime(info.getTime());
        msg.setRead(info.getRead());
        msg.setStatus(info.getStatus());
        msg.setType(info.getType());
        msg.setSubject(info.getSubject());
        msg.setBody(info.getBody());
        msg.setGroup(info.getGroup());
        msg.setAttach(info.getAttach());
        msg.setAttachThumb(info.getAttachThumb());
        msg.setAttatch_time(info.getAttatch_time());
        msg.setEncryptstatus(info.getEncryptstatus());
        return msg;
    }

    public static List<ChatInfo> getMessageThreadInfoList(Context context)
    {
        List<ChatInfo> result = new ArrayList<ChatInfo>();
        Cursor cursor = null;
        try
        {
            // Newest date first; the address joins cc_code and recipient again, as toSmsmmsInfo
            // does for messages.
            cursor = context.getContentResolver().query(
                    SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, null, null, "date desc");
            while (null != cursor && cursor.moveToNext())
            {
                ChatInfo chat = new ChatInfo();
                chat.setThreadId(cursor.getInt(cursor.getColumnIndex("_id")));
                chat.setAddress(UserNumberUtil.contactCCodeAndNumber(
                        cursor.getString(cursor.getColumnIndex("cc_code")),
                        cursor.getString(cursor.getColumnIndex("recipient"))));
                chat.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
                chat.setTime(cursor.getLong(cursor.getColumnIndex("date")));
                chat.setMsgCount(cursor.getInt(cursor.getColumnIndex("message_count")));
                chat.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                result.add(chat);
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return result;
    }
}
