// Stand-in for the JPush client SDK's cn.jpush.android.api.CustomPushNotificationBuilder: a pushed
// notification drawn with the app's own layout and the ids of its icon, title and text views.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
        super(context);
    }
}
