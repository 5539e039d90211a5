/*
 * Runs one full download of a group document over XCAP and then reports the outcome to a Handler.
 * setGroupDocInfo supplies the document descriptor before run. downloadGroupDoc picks the request
 * by the descriptor's process type; once the request is sent, fetchGroupDoc parses the response
 * and stores the group's basic info and members through the inherited GroupUtil3GPP. After a
 * successful pass the process type is cleared, so the same descriptor is not downloaded again.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.XcapConnection;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.utils.GroupUtil3GPP;
import lte.trunk.terminal.contacts.utils.PullParserUtil;

import org.xmlpull.v1.XmlPullParserException;

/**
 * task for group member full download.
 * */
public class FullDownloadMemberTask3Gpp extends GroupMemberBaseTask
{

	
	/**
     * log cat tag.
    */
	private static final String TAG = "FullDownloadMemberTask3Gpp";


	/**
	 * Initialised to 3; this class only stores the value through its accessors and never reads it
	 * itself.
	 */
	private int mRetryTimes;


	/**
     *  upload doc info
    */
	private GroupUtil3GPP.GroupDocInfo mGroupDocInfo;


	/**
     * constructor
     * 
     * @param context
     * @param messageHandler
     * @param priority
    */
	public FullDownloadMemberTask3Gpp(Context context, Handler messageHandler, long priority)
	{
		// mContext is passed to the XCAP request and, after a sent request, dereferenced for its
		// ContentResolver.
		mContext = context;

		mRetryTimes = 3;

		mMessageHandler = messageHandler;

		mPriority = priority;

		mType = GroupMemberBaseTask.TYPE_FULL_DOUWNLOAD;
	}


	/**
     * set the group doc info
    */
	public void setGroupDocInfo(GroupUtil3GPP.GroupDocInfo groupDocInfo)
	{
		mGroupDocInfo = groupDocInfo;	

		// The group DN is taken from the descriptor's URI here, so passing null throws a
		// NullPointerException.
		mGroupDn = groupDocInfo.getGroupUri();
	}

	
    @Override
    public int compareTo(@NonNull Object obj)
    {
        if (obj instanceof FullDownloadMemberTask3Gpp)
        {
            FullDownloadMemberTask3Gpp other =   (FullDownloadMemberTask3Gpp) obj;  
            
            // Returns 1 when the other task's priority is higher, so an ordered queue puts
            // higher-priority tasks first; any other object type compares as 0.
            return (other.getPriority() - mPriority) > 0 ? 1 : -1;
        }
         
        return 0;
    }


	public void setRetryTimes(int retry)
	{
		mRetryTimes = retry;
	}

	public int getRetryTimes()
	{
		return mRetryTimes;
	}
	

	@Override
	public void run()
	{
		// The download runs synchronously on the calling thread, and the handler is told only
		// afterwards.
		boolean downloadSuccess = downloadGroupDoc();	
		
		
		if (mMessageHandler != null)
        {
            Message message = Message.obtain();
            // what is always 0; arg1 carries 0 for success and -1 for failure.
            message.what = 0;
            if (downloadSuccess)
            {
                message.arg1 = 0;
            }
            else
            {
                message.arg1 = -1;
            }
            mMessageHandler.sendMessage(message);
        }
	}


	private boolean downloadGroupDoc()
	{
        boolean downloadSuccess = false;
		// Without a descriptor there is nothing to download, and this counts as success.
		if(mGroupDocInfo == null)
		{
			ECLog.i(TAG, "mGroupDocInfo is null");
			
			return true;
		}
        if ("groupinfoupdate".equals(mGroupDocInfo.getProcessType()))
        {
            ECLog.i(TAG, "downloadGroupDoc, group update, url: " + IoUtils.getConfusedText(mGroupDocInfo.getDocUrl()));
            
            XcapConnection xcapConnection = new XcapConnection(mGroupDocInfo.getDocUrl(),
                    "groupinfoupdate");
            if (xcapConnection.sendXCAPRequest(mContext))
            {
                fetchGroupDoc(mContext.getContentResolver(), xcapConnection, mGroupDocInfo);

                // Clearing the type after success makes a later run with the same descriptor fall
                // through to the no-match branch.
                mGroupDocInfo.setProcessType(null);

                // Success here only means the request was sent; it does not depend on the response
                // code or on whether fetchGroupDoc saved anything.
                downloadSuccess = true;
            }
            else
            {
                downloadSuccess = false;
                ECLog.e(TAG, "downloadGroupDoc fetch group from server error.");
            }
        }
        else if ("groupinfo".equals(mGroupDocInfo.getProcessType()))
        {
            ECLog.i(TAG, "downloadGroupDoc, group download, url: " + IoUtils.getConfusedText(mGroupDocInfo.getDocUrl()));
            
            XcapConnection xcapConnection = new XcapConnection(mGroupDocInfo.getDocUrl(),
                    "groupinfo");
            if (xcapConnection.sendXCAPRequest(mContext))
            {   
                fetchGroupDoc(mContext.getContentResolver(), xcapConnection, mGroupDocInfo);
                mGroupDocInfo.setProcessType(null);
                downloadSuccess = true;
            }
            else
            {
                downloadSuccess = false;
                ECLog.e(TAG, "downloadGroupDoc fetch group from server error.");
            }
        } 
        else
        {
            // Any other type, including null after an earlier success, reports success without
            // contacting the server.
            downloadSuccess = true;
            ECLog.i(TAG, "downloadGroupDoc, no match type url: " + IoUtils.getConfusedText(mGroupDocInfo.getDocUrl()));
        }
        return downloadSuccess;
	}


	public void fetchGroupDoc(ContentResolver resolver, XcapConnection connection,
            GroupUtil3GPP.GroupDocInfo infoGroupDefault)
    {

        ECLog.i(TAG, "group download, return code = " + connection.getResponseCode()
               + "[OK(200)/Bad Request(400)/Forbidden(403)/Not Found(404)/Internal Server Error(500)/Others HTTP status] url= "
               + IoUtils.getConfusedText(connection.getUrl()));
        
        // if the response code is =200. save the information come back
        if (connection.getResponseCode() == 200)
        {
        	PullParserUtil parserUtil = new PullParserUtil();
        	
            GroupBasicInfo groupBasicInfo = new GroupBasicInfo();
        	
        	GroupMembersInfo groupMembersInfo = new GroupMembersInfo();
        	
            try
            {
                parserUtil.parserGroupDoc(groupBasicInfo, groupMembersInfo, connection.getResponse());
            }
            catch (IOException e)
            {
                ECLog.i(TAG, e.getMessage());
            }
            catch (XmlPullParserException e)
            {
                ECLog.i(TAG, e.getMessage());
            }

            // Parse exceptions are logged but not rethrown, so fields filled before the error are
            // still used; saving happens only when a group DN was parsed.
            if (!TextUtils.isEmpty(groupBasicInfo.getGroupDN()))
            {
                // save
                infoGroupDefault.setGroupUri(groupBasicInfo.getGroupDN());
                // The stored ETag is the descriptor's previous tag, not one read from this
                // response.
                groupBasicInfo.setGroupETag(infoGroupDefault.getPreviousTag());
                mGroupUtil.saveGroupInfoAndMembers(resolver, groupBasicInfo, groupMembersInfo);

              
            }
             
        }

    }


}
