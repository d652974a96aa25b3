/*
 * Tests the My pictures grid against real files in the public Pictures/Aemoji directory. picture()
 * creates empty files with chosen modification times, so the order the grid shows is set by the
 * test. The test keeps the ActivityController to drive a pause-stop-restart-resume cycle later.
 * pick() taps a grid cell and then one entry of the AlertDialog that tap opens, idling the main
 * looper between steps so views exist and posted work finishes.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GirdPictureActivityTest {

    private File dir;

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test creates its files here and expects the activity to list them.
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/");
        // The return value is ignored; the directory only has to exist afterwards.
        dir.mkdirs();
    }

    /** My pictures lists Pictures/Aemoji images newest first; a cell views, shares or deletes its file; coming back rescans. */
    @Test
    public void viewShareDeleteRescan() throws IOException {
        File older = picture("old.png", 1000);
        File newer = picture("new.gif", 2000);
        // note.txt has the newest time, yet the grid counts 2, so non-image files are left out
        // whatever their time.
        picture("note.txt", 3000);
        ActivityController<GirdPictureActivity> controller = Robolectric.buildActivity(GirdPictureActivity.class).setup();
        GirdPictureActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(2, grid.getCount());
        // new.gif at 2000 comes before old.png at 1000, newest first.
        assertEquals(newer.getPath(), grid.getItemAtPosition(0));

        // Dialog entries are view (0), share (1) and delete (2), as the checks after each pick
        // show.
        pick(grid, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPictureActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(newer.getPath(), view.getStringExtra("filePath"));

        pick(grid, 0, 1);
        // The share comes wrapped in a chooser; its EXTRA_INTENT holds the actual send intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a content Uri from the app's FileProvider authority.
        assertEquals("com.peltevo.textemoji.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        pick(grid, 0, 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        // The count drops at once after deleting, without a lifecycle pass.
        assertEquals(1, grid.getCount());
        assertEquals(older.getPath(), grid.getItemAtPosition(0));

        picture("later.jpg", 4000);
        // later.jpg was added while the screen was open. Only after this cycle does the count rise
        // to 2 (old.png and later.jpg), which shows a rescan on coming back.
        controller.pause().stop().restart().resume();
        assertEquals(2, grid.getCount());
    }

    private File picture(String name, long modified) throws IOException {
        File f = new File(dir, name);
        f.createNewFile();
        // Only relative order matters, so small millisecond values such as 1000 and 2000 suffice.
        f.setLastModified(modified);
        return f;
    }

    private static void pick(GridView grid, int position, int which) {
        // The grid must be laid out, or getChildAt(position) returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Idles so the dialog's ListView has its item views before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        items.performItemClick(items.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
