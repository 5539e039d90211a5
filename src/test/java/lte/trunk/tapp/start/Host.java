package lte.trunk.tapp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import lte.trunk.tapp.platform.server.ServiceManagerImpl;

/**
 * The host's part of the start, as Android would do it, with no project logic: Robolectric has
 * created the manifest's Application; boot() sets up the contacts provider's Application (the
 * suite's other Application that this process runs), delivers BOOT_COMPLETED to the manifest
 * receivers, starts TAppService (the service handling lte.trunk.tapp.action.TAPP_SERVICE) and runs every
 * service that is started or bound: a service of the manifest, found by component or by its
 * intent filters, is created once and its onBind binder handed to each connection.
 */
public final class Host
{
    private static final String ACTION_TAPP_SERVICE = "lte.trunk.tapp.action.TAPP_SERVICE";

    private static boolean active = false;

    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    private static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<Intent.FilterComparison, IBinder>();

    private static final Map<ServiceConnection, ComponentName> connections =
            new IdentityHashMap<ServiceConnection, ComponentName>();

    private static int startId = 0;

    private Host()
    {
    }

    /** Brings the app up and returns once it is quiet (see settle). */
    public static Application boot()
    {
        Application app = RuntimeEnvironment.getApplication();
        if (!(Shadow.extract(app.getBaseContext()) instanceof HostContext))
        {
            throw new IllegalStateException("the test class needs @Config(shadows = HostContext.class)");
        }
        prepareTerminalPartitions();
        TerminalSetting.installSystemApps(app);
        grantRequestedPermissions(app);
        // the device's key store, which the plain JVM lacks
        lte.trunk.tms.keystore.AndroidKeyStoreProvider.install();
        services.clear();
        binders.clear();
        connections.clear();
        startId = 0;
        active = true;

        // The contacts provider runs in the platform app's process, set up by its Application's
        // own in-app entry.
        com.altania.providers.econtacts.EContactsProviderApplication.getInstance().init(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the services that the Application started before the host was active.
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent = shadowApp.getNextStartedService(); intent != null; intent = shadowApp.getNextStartedService())
        {
            startService(intent);
        }
        app.startService(new Intent(ACTION_TAPP_SERVICE).setPackage(app.getPackageName()));
        settle();
        return app;
    }

    /**
     * Runs the main looper with its clock moving in step with real time, as on the terminal, so
     * that delayed messages fire and what the app's own threads post is handled, until the app is
     * quiet for a second: no service created or registered and its other threads (nearly) idle
     * (at most 60 s).
     */
    public static void settle()
    {
        String last = null;
        long lastCpu = otherThreadsCpu();
        for (int quiet = 0, i = 0; quiet < 10 && i < 600; i++)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            String now = services.keySet() + " " + registeredNames();
            long cpu = otherThreadsCpu();
            quiet = now.equals(last) && cpu - lastCpu < TimeUnit.MILLISECONDS.toNanos(10) ? quiet + 1 : 0;
            last = now;
            lastCpu = cpu;
        }
    }

    /** CPU time used so far by the threads other than this one (the main looper's). */
    private static long otherThreadsCpu()
    {
        java.lang.management.ThreadMXBean bean = java.lang.management.ManagementFactory.getThreadMXBean();
        long sum = 0;
        for (long id : bean.getAllThreadIds())
        {
            if (id != Thread.currentThread().getId())
            {
                sum += Math.max(0, bean.getThreadCpuTime(id));
            }
        }
        return sum;
    }

    /** Android's peekService: the binder of a service already bound with an equal intent, or null. */
    static IBinder peekService(Intent intent)
    {
        return binders.get(new Intent.FilterComparison(intent));
    }

    /**
     * A TD terminal keeps its data center on its /csdb partition, which the app finds as "csdb"
     * from its working directory ("/" on the terminal). The host gives each boot an empty one.
     */
    private static void prepareTerminalPartitions()
    {
        java.io.File csdb = new java.io.File("/csdb");
        csdb.mkdirs();
        java.io.File[] old = csdb.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
        {
            old[i].delete();
        }
        new java.io.File("csdb").mkdirs();
        // The app's data directories at the paths the code names, as a fresh install has them.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (String dir : new String[] {"/data/data/" + pkg, "/data/user_de/0/" + pkg})
        {
            emptyDir(new java.io.File(dir));
            new java.io.File(dir).mkdirs();
        }
    }

    private static void emptyDir(java.io.File dir)
    {
        java.io.File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            emptyDir(files[i]);
            files[i].delete();
        }
    }

    /** The installer grants what the manifest asks for, as on the terminal's system image. */
    private static void grantRequestedPermissions(Application app)
    {
        try
        {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null)
            {
                shadowOf(app).grantPermissions(requested);
            }
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle()
    {
        ShadowLooper.idleMainLooper();
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> clazz)
    {
        ServiceController<? extends Service> controller = services.get(clazz.getName());
        return controller == null ? null : clazz.cast(controller.get());
    }

    /** Whether the host has created the service of that class. */
    public static boolean isCreated(String className)
    {
        return services.containsKey(className);
    }

    /** Whether a class named in the manifest is in the build (parts still left out are not). */
    public static boolean isBuilt(String className)
    {
        try
        {
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /** The names registered with the service manager of TAppService. */
    public static Set<String> registeredNames()
    {
        ServiceManagerImpl svcMgr = ServiceManagerImpl.getDefault();
        if (svcMgr == null)
        {
            return new TreeSet<String>();
        }
        Map<String, ?> cache = ReflectionHelpers.getField(svcMgr, "svcCache");
        return new TreeSet<String>(cache.keySet());
    }

    static ComponentName startService(Intent intent)
    {
        final ComponentName cn = resolve(intent);
        if (cn == null)
        {
            return null;
        }
        final Intent start = new Intent(intent).setComponent(cn);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                create(cn, start).withIntent(start).startCommand(0, ++startId);
            }
        });
        return cn;
    }

    static boolean bindService(final Intent intent, final ServiceConnection conn)
    {
        final ComponentName cn = resolve(intent);
        if (cn == null)
        {
            return false;
        }
        connections.put(conn, cn);
        post(new Runnable()
        {
            @Override
            public void run()
            {
                Service service = create(cn, intent).get();
                Intent.FilterComparison key = new Intent.FilterComparison(intent);
                if (!binders.containsKey(key))
                {
                    binders.put(key, service.onBind(intent));
                }
                IBinder binder = binders.get(key);
                if (!connections.containsKey(conn))
                {
                    return;
                }
                if (binder != null)
                {
                    conn.onServiceConnected(cn, binder);
                }
                else
                {
                    conn.onNullBinding(cn);
                }
            }
        });
        return true;
    }

    static boolean unbindService(ServiceConnection conn)
    {
        return active && connections.remove(conn) != null;
    }

    /** The manifest service an intent starts or binds, or null when the host does not run it. */
    private static ComponentName resolve(Intent intent)
    {
        if (!active || intent == null)
        {
            return null;
        }
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName))
        {
            return null;
        }
        if (!isBuilt(info.serviceInfo.name))
        {
            System.err.println("Host: service not in the build, not run: " + info.serviceInfo.name);
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> create(ComponentName cn, Intent intent)
    {
        ServiceController<? extends Service> controller = services.get(cn.getClassName());
        if (controller == null)
        {
            try
            {
                Class<? extends Service> clazz = (Class<? extends Service>) Class.forName(cn.getClassName());
                controller = Robolectric.buildService(clazz, intent);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
            services.put(cn.getClassName(), controller);
            controller.create();
        }
        return controller;
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
