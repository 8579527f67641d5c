/*
 * Tests the FileUtils helpers under Robolectric against a fresh temporary folder per test. It
 * covers a zip and unzip round trip, refusal of an entry that would land outside the target,
 * copying into missing parent folders, recursive delete, the MD5 and extension helpers, and the
 * logging done by closeQuietly. The static write and read helpers are reused by the other test
 * classes in this package.
 */
package com.melsavia.stk.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * TemporaryFolder gives each test a new root and removes it afterwards, so tests never see
     * each other's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so callers can write into deep paths in one call;
     * returns the file so it can be used inline.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void zipThenUnzipGivesTheSameFiles() throws IOException {
        // The assertions expect both files directly under out, including b.png from in/sub, so the
        // zipped entries must keep only the file names.
        File a = write(new File(tmp.getRoot(), "in/a.webp"), "first");
        File b = write(new File(tmp.getRoot(), "in/sub/b.png"), "second");
        File zip = new File(tmp.getRoot(), "pack.zip");
        FileUtils.zip(Arrays.asList(a, b), zip);
        File out = new File(tmp.getRoot(), "out");
        FileUtils.unzip(new FileInputStream(zip), out);
        assertEquals("first", read(new File(out, "a.webp")));
        assertEquals("second", read(new File(out, "b.png")));
    }

    @Test
    public void unzipRefusesEntryOutsideTarget() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zout = new ZipOutputStream(bytes);
        // The entry name climbs one level out of the target, so if unzip honoured it the file
        // would land in out2 beside out.
        zout.putNextEntry(new ZipEntry("../out2/evil.png"));
        zout.write(1);
        zout.close();
        try {
            FileUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), new File(tmp.getRoot(), "out"));
            fail();
        } catch (IOException expected) {
            // The file check sits in the catch, so the test passes only when unzip both throws and
            // has written nothing outside the target.
            assertFalse(new File(tmp.getRoot(), "out2/evil.png").exists());
        }
    }

    @Test
    public void copyFileMakesParentsAndDeleteRecursivelyRemovesTree() throws IOException {
        File src = write(new File(tmp.getRoot(), "src.png"), "data");
        File tree = new File(tmp.getRoot(), "tree");
        // Neither tree nor a/b exists yet, so copyFile itself must create the parent folders.
        FileUtils.copyFile(src, new File(tree, "a/b/dst.png"));
        assertEquals("data", read(new File(tree, "a/b/dst.png")));
        assertTrue(FileUtils.deleteRecursively(tree));
        assertFalse(tree.exists());
    }

    @Test
    public void md5AndExtension() {
        // The expected value is the known MD5 digest of "abc" as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.md5("abc"));
        // The dot in folder a.b is ignored: only the last path segment is examined, so c gives an
        // empty extension.
        assertEquals("", FileUtils.getFileExtension("/a.b/c"));
        assertEquals("webp", FileUtils.getFileExtension("/a.b/c.webp"));
    }

    @Test
    public void closeQuietlyLogsFailure() {
        FileUtils.closeQuietly(new Closeable() {
            public void close() throws IOException {
                throw new IOException("broken");
            }
        });
        // ShadowLog records log calls. The newest record must carry the exception thrown by close,
        // so the failure is logged instead of propagating.
        assertEquals("broken", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).throwable.getMessage());
    }
}
