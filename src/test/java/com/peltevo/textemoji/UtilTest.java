package com.peltevo.textemoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Prefs: a saved object comes back equal; an absent key gives null. */
    @Test
    public void savedObjectsComeBackAndAbsentKeysGiveNull() {
        SharedPreferences sp = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        Util.saveToShared("list", new ArrayList<>(Arrays.asList("a", "b")), sp);
        assertEquals(Arrays.asList("a", "b"), Util.queryForSharedToObject("list", sp));
        assertNull(Util.queryForSharedToObject("absent", sp));
    }

    /** Files are listed newest first by ending, a missing folder is empty; numbers padded; bitmaps shrunk to 240. */
    @Test
    public void filesSizesAndPadding() throws IOException {
        File dir = new File(app.getCacheDir(), "pics");
        dir.mkdirs();
        String[] names = {"a.jpg", "b.png", "c.txt", "d.gif"};
        long[] times = {1000_000L, 3000_000L, 4000_000L, 2000_000L};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            assertTrue(f.createNewFile());
            f.setLastModified(times[i]);
        }
        assertEquals(Arrays.asList(dir + "/b.png", dir + "/d.gif", dir + "/a.jpg"), Util.orderByDate(dir.getPath(), "jpg,png,gif"));
        assertTrue(Util.getFileListByDir(dir + "/missing").isEmpty());

        assertEquals("0000ff", Util.addZeroForNum("ff", 6));
        assertEquals("abcdef", Util.addZeroForNum("abcdef", 6));

        Bitmap wide = Util.getWxSizeBitmap(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
        assertEquals(240, wide.getWidth());
        assertEquals(150, wide.getHeight());
        Bitmap tall = Util.getWxSizeBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        assertEquals(120, tall.getWidth());
        assertEquals(240, tall.getHeight());
        Bitmap small = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        assertSame(small, Util.getWxSizeBitmap(small));
    }
}
