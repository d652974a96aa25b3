/*
 * Drives the emoji pack screens and the album screens under Robolectric, against backend answers
 * set up through TestSupport. Each test builds an activity, waits for its asynchronous load, then
 * taps cells, dialog buttons or menu items and checks adapters, toasts, dialogs, files, the
 * clipboard and started intents. A started activity is never launched by itself; its intent is
 * taken from the starting activity's shadow and built into a new activity. failBackend chooses how
 * one named call answers before the screens that use it are built.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.peltevo.textemoji.bqb.BqbClsActivity;
import com.peltevo.textemoji.bqb.BqbListActivity;
import com.peltevo.textemoji.bqbalbum.AlbumDetailActivity;
import com.peltevo.textemoji.bqbalbum.BqbAlbumActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BqbTest {

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        // Granted before each test, since saving writes into the public Pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Packs show as "name(N张)" in three columns; a tap opens the pack's images, and an image saves to Pictures/Aemoji. */
    @Test
    public void packsOpenAndSave() {
        BqbListActivity list = Robolectric.buildActivity(BqbListActivity.class).setup().get();
        RecyclerView packs = list.findViewById(R.id.bqb_list);
        // The list fills asynchronously, so the test polls until both packs arrive instead of
        // checking right after setup.
        TestSupport.waitFor(() -> packs.getAdapter().getItemCount() == 2);
        assertEquals(3, ((GridLayoutManager) packs.getLayoutManager()).getSpanCount());
        assertEquals("方块(3张)", TestSupport.text(packs, 1, R.id.bqb_name));
        TestSupport.cell(packs, 0).performClick();
        // The tap on pack 0 only records an intent; that intent is replayed here to build the
        // pack's image screen, which shows 4 images.
        BqbClsActivity cls = Robolectric.buildActivity(BqbClsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView images = cls.findViewById(R.id.bqb_cls);
        assertEquals(4, images.getAdapter().getItemCount());
        TestSupport.cell(images, 0).performClick();
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the image's list dialog is the save choice.
        items.performItemClick(items.getChildAt(1), 1, 1);
        // Saving ends off the main thread, so the folder is listed only after the toast shows.
        TestSupport.waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".png"));
    }

    /** Albums come 15 a page, newest first; load-more appends page 2, an empty page toasts, refresh goes back to page 1. */
    @Test
    public void albumsPage() {
        BqbAlbumActivity activity = Robolectric.buildActivity(BqbAlbumActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.bqbAlbumList);
        SmartRefreshLayout swipe = activity.findViewById(R.id.swipe_view);
        TestSupport.waitFor(() -> albums.getAdapter().getItemCount() == 15);
        assertEquals("情侣专用", TestSupport.text(albums, 0, R.id.title));
        // Page 2 brings 5 albums, so the count goes from 15 to 20; pull starts the gesture and
        // waits for the condition.
        TestSupport.pull(swipe::autoLoadMore, () -> albums.getAdapter().getItemCount() == 20);
        assertEquals("emmm", TestSupport.text(albums, 15, R.id.title));
        TestSupport.pull(swipe::autoLoadMore, () -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
        // The empty third page adds nothing, and the count stays at 20.
        assertEquals(20, albums.getAdapter().getItemCount());
        // Refresh replaces the list with page 1 rather than appending to it, so the count drops
        // back to 15.
        TestSupport.pull(swipe::autoRefresh, () -> albums.getAdapter().getItemCount() == 15);
        assertEquals("情侣专用", TestSupport.text(albums, 0, R.id.title));
    }

    /** An album opens titled by its name with its images; an image saves to Pictures or shares by FileProvider; report copies the id. */
    @Test
    public void albumDetail() {
        BqbAlbumActivity activity = Robolectric.buildActivity(BqbAlbumActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.bqbAlbumList);
        TestSupport.waitFor(() -> albums.getAdapter().getItemCount() == 15);
        TestSupport.cell(albums, 0).performClick();
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("情侣专用", detail.getTitle());
        RecyclerView images = detail.findViewById(R.id.bqbList);
        TestSupport.waitFor(() -> images.getAdapter().getItemCount() == 3);

        TestSupport.cell(images, 0).findViewById(R.id.bqb_image).performClick();
        // In the album image dialog the negative button saves; the file lands straight in Pictures
        // as green.png, not in the Aemoji folder the pack screen uses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "green.png").isFile());

        TestSupport.cell(images, 0).findViewById(R.id.bqb_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose stream uri must come from the app's
        // FileProvider authority.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.peltevo.textemoji.fileprovider", uri.getAuthority());

        shadowOf(detail).clickMenuItem(R.id.report);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Report copies the album id "al12", the one given to this detail screen, and then opens
        // the web screen.
        assertEquals("al12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(WebViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Packs or an album answered by an error page or an empty body close the dialog and toast. */
    @Test
    public void listsFail() {
        // Each failure mode is run through both screens; the toasts are reset each round so the
        // count of 2 means one toast per screen in this round.
        for (String how : new String[]{"500", "empty"}) {
            TestSupport.failBackend("sample-cdn.example/gifmaker/emojires.json", how);
            // Both calls fail before the screens are built, so the first request of each already
            // meets the failure.
            TestSupport.failBackend("emoji-api.example/emojiApi/bqbList", how);
            ShadowToast.reset();
            Robolectric.buildActivity(BqbListActivity.class).setup();
            Robolectric.buildActivity(AlbumDetailActivity.class, new Intent().putExtra("aid", "al12")).setup();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.showedToast("服务出错，请稍后重试"));
            // Every dialog shown so far, loading dialogs included, must be closed after the
            // failure.
            ShadowDialog.getShownDialogs().forEach(d -> assertFalse(d.isShowing()));
        }
    }

    /** A failed first page, refresh or load-more closes the dialog, ends the gesture and toasts; a failed page is asked again. */
    @Test
    public void albumsFail() {
        String call = "emoji-api.example/emojiApi/albumListV2";
        // Failing the call before the activity is built makes the very first page fail, which
        // shows the timeout message rather than the service error message.
        TestSupport.failBackend(call, "drop");
        BqbAlbumActivity activity = Robolectric.buildActivity(BqbAlbumActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.bqbAlbumList);
        SmartRefreshLayout swipe = activity.findViewById(R.id.swipe_view);
        TestSupport.waitFor(() -> "连接超时，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        for (String how : new String[]{"500", "empty"}) {
            TestSupport.failBackend(call, how);
            ShadowToast.reset();
            TestSupport.pull(swipe::autoRefresh, () -> "服务出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed refresh the layout is back in its idle state, so the gesture does not
            // keep spinning.
            assertEquals(RefreshState.None, swipe.getState());
        }
        TestSupport.failBackend(call, "none");
        // Once the call answers again a refresh loads page 1, giving load-more a base of 15.
        TestSupport.pull(swipe::autoRefresh, () -> albums.getAdapter().getItemCount() == 15);
        TestSupport.failBackend(call, "drop");
        TestSupport.pull(swipe::autoLoadMore, () -> "连接超时，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load-more also ends its gesture.
        assertEquals(RefreshState.None, swipe.getState());
        TestSupport.failBackend(call, "none");
        TestSupport.pull(swipe::autoLoadMore, () -> albums.getAdapter().getItemCount() == 20);
        // The failed page is not skipped: the next load-more appends page 2 again, the same 5
        // albums starting with "emmm" as in albumsPage.
        assertEquals("emmm", TestSupport.text(albums, 15, R.id.title));
    }

    /** A save or share whose image fails to download closes its dialog and says so. */
    @Test
    public void albumImageFails() {
        // Only the image file fails; the album itself still loads its 3 images.
        TestSupport.failBackend("files.sample-cdn.example/images/green.png", "drop");
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, new Intent().putExtra("aid", "al12")).setup().get();
        RecyclerView images = detail.findViewById(R.id.bqbList);
        TestSupport.waitFor(() -> images.getAdapter().getItemCount() == 3);
        // The negative button saves and the positive one shares, and both must download the
        // failing image first.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            ShadowToast.reset();
            TestSupport.cell(images, 0).findViewById(R.id.bqb_image).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            TestSupport.waitFor(() -> "下载失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
            // The dialog opened for the download is closed once it fails.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
