/*
 * Drives the ZipPlugin action through a CordovaHost, passing arguments as a JSON array string and
 * checking the status of the returned PluginResult. The temporary folder rule gives each test
 * fresh files. One test builds a folder with a nested file, zips it and unzips the archive into a
 * second folder. The other unzips a path that does not exist and expects an error.
 */
package com.zendetro.mobile.plugins;

import static org.junit.Assert.assertEquals;

import com.zendetro.cloud.gsmanagement.ClientApplication;
import com.zendetro.cloud.gsmanagement.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClientApplication.class)
public class ZipPluginTest {

    /**
     * Gives each test its own empty root directory that holds docs, out and the archive, so the
     * tests never see each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsAFolderAndUnzipsItElsewhere() throws Exception {
        File dir = tmp.newFolder("docs");
        Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/b.txt").toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "docs.zip");
        File out = tmp.newFolder("out");
        CordovaHost host = new CordovaHost();

        // zip takes a JSON array of source paths followed by the archive path; unzip takes the
        // archive path and then the destination folder.
        PluginResult zipped = host.exec("ZipPlugin", "zip",
                new JSONArray().put(new JSONArray().put(dir.getPath())).put(zip.getPath()).toString());
        PluginResult unzipped = host.exec("ZipPlugin", "unzip",
                new JSONArray().put(zip.getPath()).put(out.getPath()).toString());

        // getStatus returns an int, so the expected enum constant is compared by its ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), zipped.getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), unzipped.getStatus());
        // The extracted tree keeps the source folder's own name as its top level, so sub/b.txt
        // lands under out/docs and not directly under out.
        assertEquals("beta", new String(Files.readAllBytes(new File(out, "docs/sub/b.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipOfAMissingFileReportsAnError() throws Exception {
        PluginResult r = new CordovaHost().exec("ZipPlugin", "unzip",
                new JSONArray().put(new File(tmp.getRoot(), "none.zip").getPath()).put(tmp.getRoot().getPath()).toString());

        assertEquals(PluginResult.Status.ERROR.ordinal(), r.getStatus());
    }
}
