/*
 * Implements every ISipCallback method with no behaviour, so a subclass overrides only the events
 * it needs. Each boolean callback returns false, which the interface documents as "not handled",
 * and each void callback does nothing. An override that does handle an event can return true so
 * the caller sees it as handled.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Bundle;

/**
 * The class is not abstract, so it can be used directly as a listener that ignores every event.
 */
public class BaseSipProxy implements ISipCallback
{
    /**
     * Returning false reports the incoming call as unhandled; an override that takes the call
     * would return true instead.
     */
    @Override
    public boolean onCallIncoming( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onCallRefused( SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onCallRinging( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onCallAccepted( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onCallClosing( final String _callId )
    {
        return false;
    }

    /**
     * The release reason arrives as a plain string; the default ignores it and reports the event
     * as unhandled.
     */
    @Override
    public boolean onCallClosingWithReason( final String _callId, final String Reason )
    {
        return false;
    }

    @Override
    public boolean onCallClosed( final String _callId )
    {
        return false;
    }

    @Override
    public boolean onCallCanceling( final String _callId )
    {
        return false;
    }

    @Override
    public boolean onCallTimeOut( final String _callId )
    {
        return false;
    }

    @Override
    public boolean onCallConfirmed( final String _callId )
    {
        return false;
    }

    @Override
    public boolean onCallException( final String _callId )
    {
        return false;
    }

    @Override
    public boolean onCallRemoteNumberChanged( final SipInfo sipInfo )
    {
        return false;
    }

    /**
     * The four subscription outcome callbacks (success, failure, timeout, terminated) all default
     * to false.
     */
    @Override
    public boolean onDlgSubscriptionSuccess( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onDlgSubscriptionFailure( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onDlgSubscribeTimeout( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onDlgSubscriptionTerminated( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onDlgNotify( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onOptionCallInfo( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onOptionTimeout( final SipInfo _sipInfo )
    {
        return false;
    }

    @Override
    public boolean onOptionFailure( final SipInfo _sipInfo )
    {
        return false;
    }

    /**
     * 呼叫转移接受通知回调
     *
     * @param sipInfo
     */
    @Override
    public boolean onCallTransferAccepted( final SipInfo sipInfo )
    {
        return false;
    }

    /**
     * 呼叫转移拒绝通知回调
     *
     * @param sipInfo
     */
    @Override
    public boolean onCallTransferRefused( final SipInfo sipInfo )
    {
        return false;
    }

    /**
     * An AnnouncementInfo built with its one-argument constructor carries a null codec list, so an
     * override should check getAudioCodeFormatInfo for null before iterating.
     */
    @Override
    public boolean onMessageAnnouncementInfo( final AnnouncementInfo announceMentInfo )
    {
        return false;
    }

    @Override
    public boolean onDlgReferTimeout( final SipInfo sipinfo )
    {
        return false;
    }

    @Override
    public boolean onCallResponseForInfo( final SipInfo sipInfo ) {
        return false;
    }

    @Override
    public boolean onRraChangeIndication( final SipInfo sipInfo ) {
        return false;
    }

    /**
     * Most callbacks from here on, starting with the SFN location and listening ones, return void,
     * so there is no handled flag to report and the defaults simply ignore them.
     */
    @Override
    public void sfnReportLocationTimeout( final SipInfo sipInfo ) {}

    @Override
    public void onSfnListeningStatusTimeout( SipInfo sipInfo ) {}

    @Override
    public void onSfnListeningStatusSuccess( SipInfo sipInfo ) {}

    @Override
    public void onSfnListeningStatusFailure( SipInfo sipInfo ) {}

    @Override
    public void onSfnListeningStatusOngoing( SipInfo sipInfo ) {}

    @Override
    public void onSfnListeningStatusMsgControl( SipInfo sipInfo ) {}

    @Override
    public void onSfnGroupSelectSuccess( SipInfo sipInfo ) {}

    @Override
    public void onCallUpdateRequestAck(SipInfo sipInfo)
    {

    }

    /**
     * This is the only callback that takes a Bundle instead of SipInfo; false reports it as
     * unhandled.
     */
    @Override
    public boolean onSetAbility( Bundle setAbilityBundle ) {
        return false;
    }

    @Override
    public void onCallReInviteAccepted( SipInfo sipInfo ) {

    }

    @Override
    public void onOptionSuccess( SipInfo sipInfo ) {

    }

    @Override
    public void onCallModifying( SipInfo sipInfo )
    {

    }

    @Override
    public void onMessageLocationConfig( LocationConfigInfo locationConfigInfo )
    {

    }

    /**
     * Both the call id and the group map in the received AffiliatedGroupInfo may be null, since
     * its value constructors never set callId.
     */
    @Override
    public void onDlgNotifyAffiliatedGroup( AffiliatedGroupInfo groupInfo )
    {

    }

    @Override
    public void onDlgNotifyConfigFile( SipInfo sipInfo )
    {

    }

    @Override
    public void onDlgNotifyGroupFile( SipInfo sipInfo )
    {

    }

    /**
     * The three subscribe responses pass callId, reason and expires as plain values, and none of
     * them are interpreted here.
     */
    @Override
    public void onSubscribeAffiliatedGroupResponse( String callId, int reason, int expires )
    {

    }

    @Override
    public void onSubscribeConfigFileResponse( String callId, int reason, int expires )
    {

    }

    @Override
    public void onSubscribeGroupFileResponse( String callId, int reason, int expires )
    {

    }

    /**
     * Unlike the three subscribe responses, the publish response carries no expires value.
     */
    @Override
    public void onPublishAffiliatedGroupResponse( String callId, int reason )
    {

    }
}
