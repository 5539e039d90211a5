/*
 * Test screen that drives the trunking SDK from buttons: it opens a video call, triggers device
 * login, logs a user in or out, starts the framework service and sends a text message. btnClick
 * dispatches on the clicked view's id to these actions. The three EditText fields, looked up in
 * onCreate, supply the call or message target, the message body and the user name.
 */
package com.zendetro.cloud.gsmanagement.ecomm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendetro.cloud.gsmanagement.R;

import lte.trunk.ecomm.api.message.Message;
import lte.trunk.ecomm.api.message.MessageManager;
import lte.trunk.tapp.sdk.TAppFramework;
import lte.trunk.tms.api.sm.SMManager;

public class VideoContacts extends Activity {

	/**
	 * Action of the broadcast fired by the send-result PendingIntent; the intent carries the
	 * message timestamp under packageid so a result can be matched to its message.
	 */
	private static final String SEND_COMPLETED = "com.example.sdkdemo.action.SEND_COMPLETED";
	EditText targetId;	
	EditText editTextMsg;
	EditText localUserID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_contacts);
		
		// The fields must be set here before any button is pressed, because btnClick, login and
		// sendSMS read them without null checks.
		targetId = (EditText)findViewById(R.id.test_get_target_id);
		
		editTextMsg = (EditText)findViewById(R.id.test_message);
		
		localUserID = (EditText)findViewById(R.id.test_edit_login_userid);
		
	}

	public  void btnClick(View v) throws PackageManager.NameNotFoundException {
		switch (v.getId()) {
		case R.id.btn_test_my:
				LogUtil.d("视频测试");
				Intent intent = new Intent(this,VideoCallActivity.class);
				// With a target entered, lunchType 1 and the target id are passed to
				// VideoCallActivity; with an empty field neither extra is set.
				if(!TextUtils.isEmpty(targetId.getText()))
				{
					intent.putExtra("lunchType", 1);
					intent.putExtra("targetId", targetId.getText().toString());
				}
				startActivity(intent);
			break;
		case R.id.btn_login_device:
			 // Configures SMManager, then broadcasts the device-login trigger so that only
			 // receivers holding the READ_USER_STATE permission get it.
			 SMManager smManager = SMManager.getDefaultManager();
			 boolean result = smManager.setAAServerIP("203.0.113.10:8013");
			 LogUtil.d("setAAServerIP: "+result);
			 smManager.setSystemNotification(0);
			 Intent intentTmp = new Intent("lte.trunk.action.ACTION_TRIGGER_DEV_LOGIN");
		     this.sendBroadcast(intentTmp,"lte.trunk.permission.READ_USER_STATE");
			break;
		case R.id.btn_login_user:
				LogUtil.d("send broadcast");
				login();
			break;
		case R.id.btn_logout_user:
				LogUtil.d("send broadcast");
				logout();
			break;
		case R.id.btn_start_service:
				LogUtil.d("TAppFramework.start()");
				TAppFramework.start();
			break;
		case R.id.btn_test:
				LogUtil.d("发送消息");
				sendSMS();
			break;
		default:
			break;
		}
	}
	private void login(){
		// A login status of 0 is taken as already logged in: the user name is shown and no new
		// login starts.
		if(SMManager.getDefaultManager().getLoginStatus() == 0)
        {
            TextView username = (TextView)findViewById(R.id.user_name);
            username.setText(SMManager.getDefaultManager().getUserName());
            Toast.makeText(getApplicationContext(), "已经登录!", Toast.LENGTH_SHORT).show() ;
            return;
        }

		String IP = SMManager.getDefaultManager().queryAAServerIP();
		// Login needs a server address, which the device-login button configures; without one the
		// method stops with a prompt.
		if(TextUtils.isEmpty(IP))
		{
            Toast.makeText(getApplicationContext(), "请配置ip!", Toast.LENGTH_SHORT).show() ;
            return;
		}
		LogUtil.d("IP: "+IP);
		
        String userName = localUserID.getText().toString();
        String passWord = localUserID.getText().toString();

        if(userName.equals("") || passWord.equals(""))
        {
            Toast.makeText(getApplicationContext(), "请输入用户名和密码!", Toast.LENGTH_SHORT).show() ;
            return;
        }
        LogUtil.d("userName:"+userName);
        // An exception from login is only logged, so the user sees no toast for it.
        try {
            SMManager.getDefaultManager().login(userName,passWord, true);
        } catch (Exception e) {
            LogUtil.d(e.toString());
        }
	}

    private void logout() {
        Toast.makeText(getApplicationContext(), "click logout", Toast.LENGTH_SHORT).show() ;

        SMManager smManager = SMManager.getDefaultManager();
        smManager.logout(false);
    }
	
	
	private void sendSMS()
	{
		// Spaces are stripped so a target typed with spaces still names one account; the check
		// below then rejects an empty target or body.
		String num = targetId.getText().toString().replaceAll(" ", "");
		String msg = editTextMsg.getText().toString();
		if (TextUtils.isEmpty(num) || TextUtils.isEmpty(msg))
		{
			Toast.makeText(getApplicationContext(), "请输入对方账户和发送内容!", Toast.LENGTH_SHORT).show();
			return;
		}
		LogUtil.d("send to : "+num+" msg: "+msg);
		Message message = new Message(num, null, "0001", msg,
				null, null, null, null, 1);
		
		Intent intent = new Intent(SEND_COMPLETED);
		// The timestamp doubles as the id in the result intent and, cast to int (keeping only its
		// low 32 bits), as the PendingIntent request code, so messages sent at different times get
		// distinct PendingIntents instead of reusing one.
		intent.putExtra("packageid", message.getTimestamp());//把id放到intent中
		
		// 获取特定广播消息发送结果
		PendingIntent PI = PendingIntent.getBroadcast(getApplicationContext(), (int)message.getTimestamp(), intent, 0);

		// 发送消息
		MessageManager.getInstance().sendMessage(message, PI);
		
	}
}
