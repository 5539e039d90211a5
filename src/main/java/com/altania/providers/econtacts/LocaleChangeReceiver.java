package com.altania.providers.econtacts;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocaleChangeReceiver extends BroadcastReceiver
{

	private static final String TAG = "econtacts.LocaleChangeReceiver";
	public LocaleChangeReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so the refresh runs for whatever intent the manifest
		// routes here.
		ECLog.i("econtacts.LocaleChangeReceiver", "econtacts.LocaleChangeReceiver onReceive");
		Uri uri = Uri.parse("content://com.altania.unicontacts");
		ContentProvider ecp = getContentProvider(context, uri);
		// instanceof already rejects null. The call happens only when the local provider is a
		// UnifiedContactsProvider.
		if (ecp != null && ecp instanceof UnifiedContactsProvider)
		{
			((UnifiedContactsProvider)ecp).onLocaleUpdated();
		}

	}
	
	// Obtains the local provider instance through hidden framework methods.
	private ContentProvider getContentProvider(Context context,
	        Uri ecinfo) 
	{
		try
		{
			Class<?> resolverClazz = Class.forName("android.content.ContentResolver");
			Class<?> providerClazz = Class.forName("android.content.ContentProvider");
			// getMethod finds only public methods. If either one is absent, the
			// NoSuchMethodException handler below logs it and the method returns null.
			Method resolverMethod = resolverClazz.getMethod("acquireProvider", Uri.class);
			Method providerMethod = providerClazz.getMethod("coerceToLocalContentProvider", IContentProvider.class);

			ContentResolver resolver = context.getContentResolver();
			IContentProvider iprovider = (IContentProvider)resolverMethod.invoke(resolver, new Object[] {ecinfo});
			// The first argument of Method.invoke is ignored for a static method. The result is
			// null when the binder object is not a local provider, for example when the provider
			// runs in another process.
			ContentProvider provider = (ContentProvider)providerMethod.invoke(ContentProvider.class, iprovider);
			return provider;	
		}
		catch (ClassNotFoundException e)
        {
			ECLog.e(TAG, "ClassNotFoundException :" + e.getMessage());

        }
		catch (NoSuchMethodException e)
        {
			ECLog.e(TAG, "NoSuchMethodException :" + e.getMessage());

        }
		catch (InvocationTargetException e)
        {
			ECLog.e(TAG, "InvocationTargetException :" + e.getMessage());

        }
		catch (IllegalAccessException e)
        {
			ECLog.e(TAG, "IllegalAccessException :" + e.getMessage());
        }
		
		// Each of the four reflection failures is logged and falls through to here, so onReceive
		// just skips the update.
		return null;

	}

	

}
