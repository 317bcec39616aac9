/*
 * Covers FileUtil's helpers: a length-prefixed header, object serialization, writing, appending
 * and replacing text, walking, copying, renaming and deleting trees, and copying an asset into the
 * data folder only when missing or forced. Each test works in a temporary folder, except the asset
 * test, which writes under the app's data path.
 */
package com.misarel.av.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void headerIsPrefixedWithItsByteLength() throws Exception {
        // The prefix is the UTF-8 byte count in four digits: héllo has five characters but é takes
        // two bytes, so 0006.
        assertEquals("0006héllo", FileUtil.createHeaderStr("héllo"));
        // parseHeader reads the prefix back and returns just the string.
        assertEquals("héllo", FileUtil.parseHeader(FileUtil.createHeaderStream("héllo")));
    }

    @Test
    public void serializesObjectsToDisk() throws Exception {
        String path = tmp.newFile().getPath();
        FileUtil.serizableObjectToDisk(path, new ArrayList<String>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), FileUtil.serizableObjectFromDisk(path));
        // Reading a file that doesn't exist gives null rather than throwing.
        assertNull(FileUtil.serizableObjectFromDisk(path + ".missing"));
    }

    @Test
    public void writesAppendsAndReplacesText() throws Exception {
        File f = tmp.newFile("a.xml");
        FileUtil.writeText2File("body", f.getPath(), null);
        FileUtil.appendText(f, "utf8", "-end", true);
        // true appends at the end and false inserts at the start, so body becomes start-body-end.
        FileUtil.appendText(f, "utf8", "start-", false);
        assertEquals("start-body-end", FileUtil.readTextOfFile(f.getPath(), null));
        File fresh = new File(tmp.getRoot(), "fresh.txt");
        // Appending to a file that doesn't exist creates it.
        FileUtil.appendText(fresh, "utf8", "first", true);
        assertEquals("first", FileUtil.readTextOfFile(fresh.getPath(), null));

        File dir = tmp.newFolder("res");
        File nested = new File(tmp.newFolder("res", "sub"), "b.xml");
        FileUtil.writeBytes2File(nested.getPath(), "x y x".getBytes("utf8"));
        FileUtil.writeText2File("x", new File(dir, "c.txt").getPath(), null);
        // Replaces x with z and y with w in files under dir, sub included, that pass xmlFilter;
        // c.txt keeps its text.
        FileUtil.replaceDir(dir, null, FileUtil.xmlFilter, "x", "z", "y", "w");
        assertEquals("z w z", FileUtil.readEntirely(nested));
        assertEquals("x", FileUtil.readTextOfFile(new File(dir, "c.txt").getPath(), null));
        // Reading a missing file's text gives null.
        assertNull(FileUtil.readTextOfFile(new File(dir, "none").getPath(), null));
    }

    @Test
    public void walksCopiesAndDeletesTrees() throws Exception {
        File root = tmp.newFolder("src");
        File pkg = tmp.newFolder("src", "pkg");
        File java = new File(pkg, "A.java");
        FileUtil.writeText2File("class A {}", java.getPath(), null);
        FileUtil.writeText2File("text", new File(root, "b.txt").getPath(), null);

        // Both walks descend into pkg and keep only A.java, and listDirs returns only the
        // subfolder.
        assertEquals(Collections.singletonList(java), FileUtil.getAllFileOfJava(root.getPath()));
        assertEquals(Collections.singletonList(java), FileUtil.collectFiles(root.getPath(), FileUtil.javaFilter));
        assertEquals(Collections.singletonList(pkg), FileUtil.listDirs(root.getPath()));
        // The result runs from root down to java, both ends included.
        assertEquals(Arrays.asList(root, pkg, java), FileUtil.getPathFiles(root, java));
        assertEquals(2, FileUtil.listAll(root, Collections.singleton("pkg")).size());
        // The relative path resolves under root.
        assertEquals(java, FileUtil.resolveFile(root, "pkg/A.java"));

        File copy = new File(tmp.getRoot(), "copy.java");
        FileUtil.copyFile(java.getPath(), copy.getPath());
        assertEquals("class A {}", FileUtil.readEntirely(copy));

        File target = tmp.newFolder("dst");
        File old = new File(target, "b.txt");
        FileUtil.writeText2File("old", old.getPath(), null);
        // The old copy's modified time is set to the epoch, and after copyDirectory it holds the
        // source's text.
        old.setLastModified(0);
        FileUtil.copyDirectory(root, target);
        assertEquals("text", FileUtil.readEntirely(old));
        // The pkg subfolder is not created in target.
        assertFalse(new File(target, "pkg").exists());

        File moved = new File(tmp.getRoot(), "moved/B.java");
        FileUtil.renameFile(copy.getPath(), moved.getPath());
        assertTrue(moved.exists() && !copy.exists());
        // Renaming again once the source is gone leaves the moved file in place.
        FileUtil.renameFile(copy.getPath(), moved.getPath());
        assertTrue(moved.exists());
        FileUtil.deleteFile(moved.getPath());
        assertFalse(moved.exists());

        // forceDelete removes the non-empty tree and returns true.
        assertTrue(FileUtil.forceDelete(root));
        assertFalse(root.exists());
    }

    @Test
    public void copiesAssetWhenMissingOrChanged() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File copy = new File(FileUtil.getDataPath(c) + "files/copy.svd");
        copy.delete();
        // Without the force flag the asset is copied only because the file is missing.
        FileUtil.copyAssets2DataDir(c, "main.svd", "files/copy.svd");
        String bundled = FileUtil.readEntirely(c.getAssets().open("main.svd"));
        assertEquals(bundled, FileUtil.readEntirely(copy));

        FileUtil.writeText2File("changed", copy.getPath(), null);
        FileUtil.copyAssets2DataDir(c, "main.svd", "files/copy.svd");
        // A changed file is kept when the force flag is absent; passing true restores the bundled
        // bytes.
        assertEquals("changed", FileUtil.readEntirely(copy));
        FileUtil.copyAssets2DataDir(c, "main.svd", "files/copy.svd", true);
        assertEquals(bundled, FileUtil.readEntirely(copy));
    }
}
