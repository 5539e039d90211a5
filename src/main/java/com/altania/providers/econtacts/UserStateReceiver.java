/*
 * Handles broadcasts about user login, logout, data clearing, contact push and Btrunc account
 * changes, and keeps the contacts provider's notion of the current user in step with them. Both
 * login paths hash the user number, store it in the UserInfo or UserInfoPublic singleton according
 * to the terminal type, and broadcast an online status. They then refresh locale and fuzzy-search
 * data through providers fetched by getContentProvider. Logout clears the stored user unless a
 * Btrunc user is still reported, broadcasts offline, and can start ClearUserDataService.
 */
package com.altania.providers.econtacts;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;

/**
 * Every intent is handled synchronously inside onReceive; actions not listed below are only
 * logged.
 */
public class UserStateReceiver extends BroadcastReceiver {
  private static final String TAG = "UserStateReceiver";

  /**
   * Carries the extras userISDN, loginMode and isNAT, which the login branch reads.
   */
  private static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

  /**
   * Carries userISDN and an optional boolean clearData extra that decides whether user data is
   * wiped after logout.
   */
  private static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

  private static final String ACTION_CLEARDATA = "lte.trunk.action.CLEAR_USER_DATA";

  private static final String ACTION_PUSH = "lte.trunk.action.econtact.group.PUSH_PROCESS";

  /**
   * Shares one branch with ACTION_BTRUNC_ACCOUNT_CHANGE; neither carries the number, which is read
   * from SMManager instead.
   */
  private static final String ACTION_BTRUNC_ACCOUNT_READY = "lte.trunk.action.BTRUNC_ACCOUNT_READY";

  private static final String ACTION_BTRUNC_ACCOUNT_CHANGE = "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE";

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    ECLog.i(TAG, "onReceive, object is " + UserStateReceiver.this.toString());
    ECLog.i(TAG, "onReceive, action is " + action);
    if (ACTION_USER_LOGIN.equals(action)) {
      // Defaults to 0 when the extra is absent; the value is only forwarded in the status
      // broadcast.
      int loginMode = intent.getIntExtra("loginMode", 0);
      String userISDN = null;
      String enryptedISDN = null;

      try {
        ECLog.i(TAG, "--received broadcast: user logIn, userISDN = "
            + Utils.getConfusedText(intent.getStringExtra("userISDN"))
            + ", loginMode = " + intent.getIntExtra("loginMode", 0) + ", isNAT = "
            + intent.getBooleanExtra("isNAT", false));
      } catch (Exception e) {
        ECLog.e(TAG, "----->>>received broadcast---");
      }

      // A failure here leaves userISDN null, and the null is still passed to SHA256.Encrypt below.
      try {
        userISDN = intent.getStringExtra("userISDN");
      } catch (Exception e) {
        ECLog.e(TAG, "LogInReceiver execute onReceive method exception, cause by get userISDN error !!!");
      }

      // Everything that follows runs only when hashing yields a non-null value; otherwise only an
      // error is logged and no status is sent.
      enryptedISDN = SHA256.Encrypt(userISDN);
      if (enryptedISDN != null) {

        // The hashed number, not the plain one, becomes the current user, in the store picked by
        // terminal type.
        if (BuildUtil.isTdTerminal()) {
          UserInfo userInfo = UserInfo.getInstance();
          userInfo.setNewUser(enryptedISDN);
        } else {
          UserInfoPublic userInfo = UserInfoPublic.getInstance();
          userInfo.setNewUser(enryptedISDN);
        }

        // announce that the provider is online
        Intent statusintent = new Intent(
            "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        statusintent.putExtra("providerstatus", "online");
        // The plain number is sent here while the stored user is its hash.
        statusintent.putExtra("userDn", userISDN);
        statusintent.putExtra("loginMode", loginMode);

        // The extra flag is added only on API level 26 and above.
        if (Build.VERSION.SDK_INT >= 26)
        {
          int flags = 0x01000000;
          statusintent.addFlags(flags);
        }
        // Delivered only to receivers holding the named permission.
        context.sendBroadcast(statusintent,
            "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
        ECLog.i(TAG, "EContactsProvider is ready, user in online");

        // Starts a service in another package by explicit component name, so it fails if that
        // package or class is absent.
        Intent serviceintent = new Intent();
        serviceintent
            .setClassName("com.android.tdcontacts", "com.altania.econtacts.DummyService");
        context.startService(serviceintent);
        ECLog.i(TAG, "startDummyService from login");

        String androidVersion = Build.VERSION.RELEASE;
        // Locale refresh is skipped on releases whose version string starts with 4.1 or 4.2, for
        // example "4.2.2"; "4.4" or "10" take the refresh path.
        if (!(androidVersion.startsWith("4.2") || androidVersion.startsWith("4.1"))) {
          ECLog.d(TAG, "Android releaseVersion" + androidVersion);

          // update locale
          Log.i(TAG, "Update Locale on User Login.");
          ContentProvider contentProvider = getContentProvider(context,
              Uri.parse("content://com.altania.unicontacts"));
          // getContentProvider returns null on any reflective failure, so the null check keeps the
          // refresh optional.
          if (null != contentProvider) {
            if (contentProvider instanceof UnifiedContactsProvider) {
              ((UnifiedContactsProvider) contentProvider).onLocaleUpdated();
            }
          }
        } else {
          ECLog.d(TAG, "Android releaseVersion" + androidVersion);
        }

        // fuzzysearch
        Log.i(TAG, "Update fuzzy search data on User Login.");
        // Asks the fuzzy-search provider to reload query data for every contact ("all") under the
        // new user.
        ContentProvider provider_search = getContentProvider(context,
            Uri.parse("content://com.altania.unicontacts.search"));
        if (null != provider_search) {
          ((FuzzySearchContactsProvider) provider_search)
              .reLoadContactsQueryInfo("all");
        }
      } else {
        ECLog.e(TAG, "after enrypted enryptedISDN = null");
      }
    } else if (ACTION_USER_LOGOUT.equals(action)) {
      try {
        ECLog.i(TAG, "--received broadcast: user logOut, userISDN = "
            + Utils.getConfusedText(intent.getStringExtra("userISDN")));
      } catch (Exception e) {
        ECLog.e(TAG, "---->>exception:" + Arrays.toString(e.getStackTrace()));
      }

      // In both terminal types, Btrunc mode with a non-empty Btrunc user number ends handling
      // early: the stored user is kept, no offline broadcast is sent and clearData is ignored.
      if (BuildUtil.isTdTerminal()) {
        if (Utils.isBtruncMode()) {
          String btruncUserdn = SMManager.getDefaultManager().getBtruncUserdn();
          if (!TextUtils.isEmpty(btruncUserdn)) {
            ECLog.i(TAG, "TD Btrunc user is not logout, return");
            return;
          }
          UserInfo userInfo = UserInfo.getInstance();
          userInfo.setNewUser(null);
        } else {
          UserInfo userInfo = UserInfo.getInstance();
          userInfo.setNewUser(null);
        }
      } else {
        if (Utils.isBtruncMode()) {
          String btruncUserdn = SMManager.getDefaultManager().getBtruncUserdn();
          if (!TextUtils.isEmpty(btruncUserdn)) {
            ECLog.i(TAG, "Pub Btrunc user is not logout, return");
            return;
          }
          UserInfoPublic userInfo = UserInfoPublic.getInstance();
          userInfo.setNewUser(null);
        } else {
          UserInfoPublic userInfo = UserInfoPublic.getInstance();
          userInfo.setNewUser(null);
        }
      }

      // Read only after the user is cleared; false when the extra is missing.
      boolean clearFlag = intent.getBooleanExtra("clearData", false);

      // announce that the provider is offline
      Intent statusintent = new Intent(
          "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
      statusintent.putExtra("providerstatus", "offline");

      if (Build.VERSION.SDK_INT >= 26)
      {
        int flags = 0x01000000;
        statusintent.addFlags(flags);
      }

      context.sendBroadcast(statusintent,
          "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
      ECLog.i(TAG, "EContactsProvider is not ready, user in offline");

      // Passes the logout intent's number, possibly null, on to ClearUserDataService.
      if (clearFlag) {
        String userISDN = intent.getStringExtra("userISDN");
        // clear user data
        Intent clearIntent = new Intent(context, ClearUserDataService.class);
        clearIntent.putExtra("userISDN", userISDN);
        context.startService(clearIntent);
      }
    } else if (ACTION_CLEARDATA.equals(action)) {
      // Unlike logout, this branch starts ClearUserDataService unconditionally and leaves the
      // stored user and provider status untouched.
      try {
        ECLog.i(TAG, "--received broadcast: Clear User Data, userISDN = "
            + Utils.getConfusedText(intent.getStringExtra("userISDN")));
      } catch (Exception e) {
        ECLog.e(TAG, "---->>exception:" + Arrays.toString(e.getStackTrace()));
      }

      String userISDN = null;
      try {
        userISDN = intent.getStringExtra("userISDN");
      } catch (Exception e) {
        ECLog.e(TAG, "---->>exception:" + Arrays.toString(e.getStackTrace()));
      }

      // clear user data
      Intent clearIntent = new Intent(context, ClearUserDataService.class);
      clearIntent.putExtra("userISDN", userISDN);
      context.startService(clearIntent);
    } else if (ACTION_PUSH.equals(action)) {
      // Only wakes the external service; no user state is changed for a push.
      Intent serviceintent = new Intent();
      serviceintent.setClassName("com.android.tdcontacts",
          "com.altania.econtacts.DummyService");
      context.startService(serviceintent);
      ECLog.i(TAG, "startDummyService from push");
    } else if (ACTION_BTRUNC_ACCOUNT_READY.equals(action) || ACTION_BTRUNC_ACCOUNT_CHANGE.equals(action)) {
      // The number comes from SMManager rather than the intent and includes the country code.
      String btruncUserdnWithCountryCode = null;
      try {
        btruncUserdnWithCountryCode = SMManager.getDefaultManager().getBtruncUserdn();
      } catch (Exception e) {
        ECLog.e(TAG, "Btrunc LogInReceiver execute onReceive method exception, cause by get userISDN error !!!");
      }
      ECLog.i(TAG, "Btrunc,userISDN is " + Utils.getConfusedText(btruncUserdnWithCountryCode));
      // An empty or null number, including one left by the caught exception, stops handling before
      // any state changes.
      if (TextUtils.isEmpty(btruncUserdnWithCountryCode)) {
        ECLog.e(TAG, "Btrunc, userISDN = null return");
        return;
      }

      // strip the country code from the user number
      String cc = CountryCodeUtils.getCountryCode();
      // String.replace removes the code wherever it appears; with code "86", "8613800000000"
      // becomes "13800000000".
      String userISDN = btruncUserdnWithCountryCode.replace(cc, "");
      ECLog.i(TAG, "Btrunc,userISDNWhitoutCC is " + Utils.getConfusedText(userISDN));
      // The number without the country code is hashed, so the stored user matches one produced
      // from a plain login number in the same form.
      String enryptedISDN = SHA256.Encrypt(userISDN);
      if (enryptedISDN != null) {
        ECLog.i(TAG, "Btrunc,enrypted btrunc enryptedISDN is " + Utils.getConfusedText(enryptedISDN));
        if (BuildUtil.isTdTerminal()) {
          UserInfo userInfo = UserInfo.getInstance();
          userInfo.setNewUser(enryptedISDN);
        } else {
          UserInfoPublic userInfo = UserInfoPublic.getInstance();
          userInfo.setNewUser(enryptedISDN);
        }

        // announce that the provider is online
        Intent statusintent = new Intent(
                "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        statusintent.putExtra("providerstatus", "online");
        statusintent.putExtra("userDn", userISDN);
        // Btrunc logins always report loginMode 1, unlike the normal login path, which forwards
        // the intent extra.
        statusintent.putExtra("loginMode", 1);

        if (Build.VERSION.SDK_INT >= 26)
        {
          int flags = 0x01000000;
          statusintent.addFlags(flags);
        }

        context.sendBroadcast(statusintent,
                "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
        ECLog.i(TAG, "Btrunc,EContactsProvider is ready, user in offline");

        // Same locale and fuzzy-search refresh as the normal login path, with "Btrunc," prefixed
        // to the log messages.
        String androidVersion = Build.VERSION.RELEASE;
        if (!(androidVersion.startsWith("4.2") || androidVersion.startsWith("4.1"))) {
          ECLog.d(TAG, "Btrunc,Android releaseVersion" + androidVersion);

          // update locale
          Log.i(TAG, "Btrunc,Update Locale on User Login.");
          ContentProvider contentProvider = getContentProvider(context,
                  Uri.parse("content://com.altania.unicontacts"));
          if (null != contentProvider) {
            if (contentProvider instanceof UnifiedContactsProvider) {
              ((UnifiedContactsProvider) contentProvider).onLocaleUpdated();
            }
          }
        } else {
          ECLog.d(TAG, "Btrunc,Android releaseVersion" + androidVersion);
        }

        // fuzzysearch
        Log.i(TAG, "Btrunc,Update fuzzy search data on User Login.");
        ContentProvider provider_search = getContentProvider(context,
                Uri.parse("content://com.altania.unicontacts.search"));
        if (null != provider_search) {
          ((FuzzySearchContactsProvider) provider_search)
                  .reLoadContactsQueryInfo("all");
        }

      } else {
        ECLog.e(TAG, "Btrunc,after enrypted enryptedISDN = null");
      }
    } else {
      ECLog.i(TAG, "Wrong action!");
    }

  }

  /**
   * Gets a local ContentProvider instance for providerUri by reflectively calling the resolver's
   * acquireProvider and then coerceToLocalContentProvider on the returned IContentProvider.
   * Reflection is used because neither method is reachable through the public API. Any of the four
   * caught reflection exceptions is logged and yields null, which callers check before use.
   */
  private ContentProvider getContentProvider(Context context, Uri providerUri) {
    ContentProvider contentProvider = null;
    try {
      Class<?> contentResolverClass = Class.forName("android.content.ContentResolver");
      Class<?> contentProviderClass = Class.forName("android.content.ContentProvider");
      Method acquireProvider = contentResolverClass
          .getMethod("acquireProvider", new Class[] { Uri.class });
      Method coerceToLocalContentProvider = contentProviderClass
          .getMethod("coerceToLocalContentProvider", new Class[] { IContentProvider.class });
      // If the provider cannot be acquired, iprovider is null and is passed to
      // coerceToLocalContentProvider as is.
      IContentProvider iprovider = (IContentProvider) acquireProvider.invoke(context.getContentResolver(),
          new Object[] { providerUri });
      // ContentProvider.class is passed as the receiver object for the invoke call.
      contentProvider = (ContentProvider) coerceToLocalContentProvider.invoke(ContentProvider.class,
          new Object[] { iprovider });
    } catch (ClassNotFoundException e) {
      ECLog.e(TAG, "ClassNotFoundException :" + e.getMessage());
    } catch (NoSuchMethodException e) {
      ECLog.e(TAG, "NoSuchMethodException :" + e.getMessage());
    } catch (InvocationTargetException e) {
      ECLog.e(TAG, "InvocationTargetException :" + e.getMessage());
    } catch (IllegalAccessException e) {
      ECLog.e(TAG, "IllegalAccessException :" + e.getMessage());
    }
    return contentProvider;
  }
}
