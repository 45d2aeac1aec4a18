package com.jaltara.rann;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.res.AssetManager;

import com.jaltara.prd_sr.RunningApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class StorageTest extends RunningApp {
    private File m_Card;

    /** The host's part: lists a folder's immediate children as a device does (the host lists nested files flat). */
    @Implements(AssetManager.class)
    public static class ShadowDeviceAssetManager extends ShadowArscAssetManager14 {
        @Implementation
        protected static String[] nativeList(long lPtr, String sPath) throws IOException {
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (String sName : ShadowArscAssetManager10.nativeList(lPtr, sPath)) names.add(sName.split("/")[0]);
            return names.toArray(new String[0]);
        }
    }

    /** The host gets an external SD card before the app starts, as a device that has one. */
    @Before
    @Override
    public void startApp() {
        ShadowEnvironment.setExternalStoragePublicDirectory(RuntimeEnvironment.getTempDirectory().create("1234-abcd"));
        m_Card = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageRemovable(m_Card, true);
        ShadowStatFs.registerStats(m_Card, 1000, 800, 800);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 2000, 1500, 1500);
        forgetTheAssetSize();
        super.startApp();
    }

    /** The SANDBOX: size is kept for the process: each test starts with none, as a new process does. */
    private static void forgetTheAssetSize() {
        try {
            Field size = RMFileSystem.class.getDeclaredField("uiAssetSize");
            size.setAccessible(true);
            size.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void setUseExtSDCardMovesTheLocalDataToTheCardAndBack() throws Exception {
        File internal = new File(app.getFilesDir(), "local/save.dat");
        File card = new File(m_Card, "local/save.dat");
        File slot = new File(app.getFilesDir(), "local/Saves/slot.dat");
        Files.write(internal.toPath(), new byte[] {1, 2, 3});
        assertTrue(slot.getParentFile().mkdir());
        Files.write(slot.toPath(), new byte[] {4});
        assertFalse(app.m_JNI.IsUsingExtSDCard());

        app.m_JNI.SetUseExtSDCard("TRUE".getBytes());
        awaitEngine("FileCB(true)");
        assertTrue(app.m_JNI.IsUsingExtSDCard());
        assertTrue(card.exists());
        assertFalse(internal.exists());
        assertTrue(new File(m_Card, "local/Saves/slot.dat").exists());
        assertFalse(slot.exists());

        int iLength = engine().length();
        app.m_JNI.SetUseExtSDCard("FALSE".getBytes());
        awaitEngine("FileCB(true)", iLength);
        assertFalse(app.m_JNI.IsUsingExtSDCard());
        assertEquals(3, internal.length());
        assertFalse(card.exists());
    }

    @Test
    public void withNoCardOrNoRoomOnItSetUseExtSDCardFails() throws Exception {
        Files.write(new File(app.getFilesDir(), "local/save.dat").toPath(), new byte[] {1, 2, 3});
        ShadowStatFs.registerStats(m_Card, 1000, 0, 0);
        app.m_JNI.SetUseExtSDCard("TRUE".getBytes());
        awaitEngine("FileCB(false)");
        assertFalse(app.m_JNI.IsUsingExtSDCard());

        int iLength = engine().length();
        ShadowEnvironment.setExternalStorageRemovable(m_Card, false);
        app.m_FS = new RMFileSystem(app);
        assertTrue(app.m_FS.Init());
        app.m_JNI.SetUseExtSDCard("TRUE".getBytes());
        awaitEngine("FileCB(false)", iLength);
        assertFalse(app.m_JNI.IsUsingExtSDCard());
    }

    @Test
    public void theStoragePermissionsAreAskedInOneRequest() {
        app.m_FS.RequestExternalStoragePermissions();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(app).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void spaceFiguresOfTheStoragesAndOfAFolder() throws Exception {
        File folder = new File(app.getFilesDir(), "cloud/saves");
        assertTrue(app.m_JNI.CreateDir(folder.getPath().getBytes()));
        assertTrue(folder.isDirectory());
        Files.write(new File(folder, "a").toPath(), new byte[100]);
        Files.write(new File(folder, "b").toPath(), new byte[250]);
        assertEquals(350, app.m_JNI.GetUsedDiskSpace(folder.getPath().getBytes()));

        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, app.m_JNI.GetTotalDiskSpace("INTERNAL:".getBytes()));
        assertEquals(1500L * ShadowStatFs.BLOCK_SIZE, app.m_JNI.GetFreeDiskSpace("INTERNAL:".getBytes()));
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, app.m_JNI.GetTotalDiskSpace("EXTSD:".getBytes()));
        assertEquals(800L * ShadowStatFs.BLOCK_SIZE, app.m_JNI.GetFreeDiskSpace("EXTSD:".getBytes()));

        byte[] missing = new File(folder, "none").getPath().getBytes();
        assertEquals(0, app.m_JNI.GetTotalDiskSpace(missing));
        assertEquals(0, app.m_JNI.GetFreeDiskSpace(missing));
        assertEquals(0, app.m_JNI.GetUsedDiskSpace(missing));
    }

    @Test
    @Config(shadows = ShadowDeviceAssetManager.class)
    public void assetFoldersAndTheSandboxSizeReachBelowTheAssetRoot() throws Exception {
        long lSystemAssets = app.m_JNI.GetTotalDiskSpace("SANDBOX:".getBytes());
        forgetTheAssetSize();
        Path apk = RuntimeEnvironment.getTempDirectory().create("assets").resolve("assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (String sName : new String[] {"credits.txt:40", "maps/b.bin:200", "maps/town/a.bin:300"}) {
                zip.putNextEntry(new ZipEntry("assets/" + sName.split(":")[0]));
                zip.write(new byte[Integer.parseInt(sName.split(":")[1])]);
            }
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.toString());
        assertEquals("town\n", app.m_JNI.GetAllAssetDirectories("maps".getBytes()));
        assertEquals(lSystemAssets + 540, app.m_JNI.GetTotalDiskSpace("SANDBOX:".getBytes()));
    }

    @Test
    public void theSandboxSizeLeavesTheAppsAssetsOpen() {
        app.m_JNI.GetTotalDiskSpace("SANDBOX:".getBytes());
        assertEquals("OK", app.getString(android.R.string.ok));
    }
}
