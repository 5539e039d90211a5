/*
 * Robolectric test of the file-transfer task store, driven through TransferTaskDBManager. Before
 * booting the host it grants every permission the manifest requests. The test adds one task,
 * changes its status and current size, and checks both through a single-task query and a query by
 * tag. After deleting the task, a query for its id returns null.
 */
package lte.trunk.tapp.platform.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.filex.TransferTaskDBManager;
import lte.trunk.tapp.sdk.filex.TransferTaskInfo;
import lte.trunk.tapp.start.Host;
import lte.trunk.tapp.start.HostContext;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public class FileTransferDBProviderTest
{
    @Test
    public void transferTaskIsStoredQueriedAndUpdated() throws Exception
    {
        // Android grants the permissions the manifest asks for at install.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host.boot();
        TransferTaskDBManager tasks = new TransferTaskDBManager(app);
        // The tag "tag" given here is the one queryAllTaskByTag looks up below; the URL is checked
        // again after the round trip.
        TransferTaskInfo task = new TransferTaskInfo(new TransferInfo(1, "https://127.0.0.1/f", "/sdcard/f.txt", "tag"));
        // Status starts at 0 so that the later update to 2 is a visible change.
        task.setStatus(0);

        // Every later call uses task.getTaskid(), so the test relies on the add having given this
        // task object its id.
        assertNotNull(tasks.addTask(task));
        tasks.updateTaskStatus(task.getTaskid(), 2);
        tasks.updateTaskCurSize(task.getTaskid(), 512);

        TransferTaskInfo stored = tasks.queryTask(task.getTaskid());
        assertEquals(2, stored.getStatus());
        assertEquals(512, stored.getCurrentSize());
        assertEquals("https://127.0.0.1/f", stored.getTransInfo().getServerUrl());
        // Exactly one task carries this tag, so this also fails if the add stored a duplicate row.
        assertEquals(1, tasks.queryAllTaskByTag("tag").size());

        tasks.deleteTask(task.getTaskid());
        // After deleteTask, queryTask returns null rather than an empty task.
        assertNull(tasks.queryTask(task.getTaskid()));
    }
}
