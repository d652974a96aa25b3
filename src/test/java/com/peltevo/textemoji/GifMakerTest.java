/*
 * Drives the GIF maker under Robolectric: each test builds GifListActivity, taps its first
 * template, and builds GifEditActivity from the intent that tap started. It then fires the finish
 * menu item against a backend that works, has its calls cancelled, or answers badly. setUp grants
 * external-storage write permission before any activity exists, so the saved-GIF check can find
 * files there. openEditor is the shared path into the editor and already asserts the list's size
 * and layout. frames counts the images in a GIF file through javax.imageio.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.textemoji.gifmaker.GifEditActivity;
import com.peltevo.textemoji.gifmaker.GifListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GifMakerTest {

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The list shows the templates in two columns by name; a tap opens the editor with the title and one field a sentence.
     * 完成 posts the edited sentences; the preview shows the downloaded GIF, one frame a sentence, and saves it to /Aemoji/.
     */
    @Test
    public void listOpensEditorWhoseFinishPreviewsMadeGif() throws Exception {
        GifEditActivity edit = openEditor();
        assertEquals("跳舞", edit.getSupportActionBar().getTitle());
        ListView fields = edit.findViewById(R.id.sentence_list);
        assertEquals(3, fields.getChildCount());
        assertEquals("今天天气真好", ((EditText) fields.getChildAt(0).findViewById(R.id.inputText)).getText().toString());
        ((EditText) fields.getChildAt(0).findViewById(R.id.inputText)).setText("明天下雨");
        // clickMenuItem fires the finish item as if it were chosen from the options menu, which
        // sends the edited sentences.
        shadowOf(edit).clickMenuItem(R.id.finish);
        // Requiring an AlertDialog, not just any latest dialog, tells the preview apart from a
        // dialog shown while the request runs.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The downloaded GIF lands in the external cache dir. The gifemoji_ prefix filter ignores
        // any other cached file.
        File[] made = edit.getExternalCacheDir().listFiles((d, n) -> n.startsWith("gifemoji_"));
        assertEquals(1, made.length);
        // Three frames match the three sentence fields, one frame per sentence.
        assertEquals(3, frames(made[0]));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the save button posted, so the saved file and its toast exist
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The saved name takes its own time stamp, which may be a millisecond past the cached one.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Aemoji").listFiles((d, n) -> n.startsWith("gifemoji_"));
        assertEquals(1, saved.length);
        assertEquals("已保存到" + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(3, frames(saved[0]));
    }

    /** With the maker unreachable, 完成 tells the user the service failed. */
    @Test
    public void finishWithBackendDownToasts() {
        GifEditActivity edit = openEditor();
        shadowOf(edit).clickMenuItem(R.id.finish);
        // Cancelling every call on the shared OkHttp dispatcher right after the click makes the
        // finish request fail, and that failure must surface as the service-error toast.
        Util.getHttpClient().dispatcher().cancelAll();
        TestSupport.waitFor(() -> "服务出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An error page or an empty answer, from the maker or the list, closes the dialog and says the service failed. */
    @Test
    public void badAnswersCloseTheDialogAndToast() {
        GifEditActivity edit = openEditor();
        // Each failure kind is applied twice per round: first to the maker endpoint through the
        // finish item, then to the template list through a freshly built GifListActivity.
        for (String how : new String[]{"500", "empty"}) {
            TestSupport.failBackend("api.example/gifmaker/api.php", how);
            shadowOf(edit).clickMenuItem(R.id.finish);
            toastsWithDialogClosed();
            TestSupport.failBackend("gif-list.example/gifmaker/gif.json", how);
            // Only building the activity is needed here, because its start-up fetch of the list is
            // what hits the failing endpoint.
            Robolectric.buildActivity(GifListActivity.class).setup();
            toastsWithDialogClosed();
        }
    }

    private static void toastsWithDialogClosed() {
        // The dialog is read before waiting, so it is the one shown while the failing request ran.
        // Reading it after the toast could return a later dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> "服务出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // Clears the recorded toast so the next round's wait cannot be met by this round's toast.
        ShadowToast.reset();
    }

    private GifEditActivity openEditor() {
        GifListActivity list = Robolectric.buildActivity(GifListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.gif_recyclerView);
        // Three templates must have arrived before any cell can be tapped.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Idling 100 ms lets the RecyclerView lay out; findViewByPosition(0) returns null for a
        // position that has no view yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("跳舞", ((TextView) cell.findViewById(R.id.gif_name)).getText().toString());
        cell.performClick();
        // The editor is built from the exact intent the tap started, so it gets the same extras
        // the app passes.
        Intent intent = shadowOf(list).getNextStartedActivity();
        GifEditActivity edit = Robolectric.buildActivity(GifEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return edit;
    }

    /**
     * getNumImages(true) lets the reader scan the whole stream, which a GIF needs because its
     * frame count is not stored up front. try-with-resources closes the input stream.
     */
    private static int frames(File gif) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            return reader.getNumImages(true);
        }
    }
}
