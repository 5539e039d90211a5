/*
 * Tests FileUtility's zip handling on files under a JUnit temporary folder. A small directory tree
 * is compressed, unpacked and searched by file name. An archive whose entry path climbs above the
 * target directory must be refused, with nothing written.
 */
package lte.trunk.tapp.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zippedDirectoryUnpacksAndItsFileIsFound() throws Exception
    {
        File src = tmp.newFolder("cfg");
        File sub = new File(src, "module");
        assertTrue(sub.mkdirs());
        Files.write(new File(sub, "configure.xml").toPath(), "<cfg/>".getBytes(StandardCharsets.UTF_8));
        // The archive and the output directory sit beside the source folder rather than inside it.
        String zip = tmp.getRoot() + "/cfg.zip";
        String out = tmp.getRoot() + "/out";

        FileUtility.compress(src.getPath(), zip);
        FileUtility.decompress(zip, out);
        // The name is searched in capitals while the file on disk is lower case, so the match has
        // to ignore case.
        String found = FileUtility.searchFile("CONFIGURE.XML", out);

        // The expected path keeps the top folder cfg, so the archive holds the source folder
        // itself, not only its contents; searchFile returns a canonical path.
        assertEquals(new File(out, "cfg/module/configure.xml").getCanonicalPath(), found);
        assertEquals("<cfg/>", new String(Files.readAllBytes(new File(found).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void entryLeavingTheTargetDirectoryStopsTheUnzip() throws Exception
    {
        String zip = tmp.getRoot() + "/evil.zip";
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
        // If written, ../evil.txt would land in the temporary root, one level above out.
        zos.putNextEntry(new ZipEntry("../evil.txt"));
        zos.write(1);
        zos.close();

        assertFalse(FileUtility.upZipFile(zip, tmp.getRoot() + "/out"));
        // Makes sure no file escaped out, not only that upZipFile returned false.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
