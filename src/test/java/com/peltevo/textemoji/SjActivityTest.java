/*
 * Exercises SjActivity's two phrase tabs, section 1 (newest) and section 2 (most liked), against
 * the local backend that setUpDevice starts. setUp also saves a User with a fixed device id into
 * the "setting" preferences, and undoLike sends that id's unlike for ph15 after each test. Answers
 * arrive on OkHttp threads and are posted to the paused main looper, so every check waits through
 * TestSupport.waitFor or pull. failBackend sets a per-call system property that makes the backend
 * fail, and setUpDevice clears those properties at the start of the next test.
 */
package com.peltevo.textemoji;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltevo.textemoji.sj.SjActivity;
import com.peltevo.textemoji.sj.model.User;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SjActivityTest {

    private static final String DEVICE = "t-lists-device";
    /**
     * failBackend keys are host plus path without the scheme; these two are the phrase list call
     * and the like call.
     */
    private static final String PHLIST = "api.example/textemojiApi/phlist";
    private static final String LIKEPH = "api.example/textemojiApi/likeph";
    private static final String FAILED = "服务出错，请稍后重试";

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        User user = new User();
        user.setDeviceId(DEVICE);
        // Saved before any activity is built; the same DEVICE goes as uid in undoLike's call.
        Util.saveToShared("user", user, RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE));
    }

    @After
    public void undoLike() throws IOException {
        // Called synchronously on the app's own OkHttp client, with the response closed at once.
        // It unlikes phrase ph15 for DEVICE even when a test stopped between a like and its
        // unlike.
        Util.getHttpClient().newCall(new Request.Builder()
                .url("https://api.example/textemojiApi/likeph?tid=ph15&uid=" + DEVICE + "&action=0").build()).execute().close();
    }

    /** 最新 shows ten phrases newest first, load-more appends the next page, an empty page toasts, refresh reloads page 1; 最热 is most liked first. */
    @Test
    public void tabsPage() {
        SjActivity activity = start();
        RecyclerView newest = list(activity, 1);
        // The first page holds ten rows, and row 1 pins the newest-first order.
        assertEquals("晚安，好梦", TestSupport.text(newest, 1, R.id.content));
        SmartRefreshLayout swipe = (SmartRefreshLayout) newest.getParent();
        // A load-more appends a page of five, taking the count from 10 to 15.
        TestSupport.pull(swipe::autoLoadMore, () -> newest.getAdapter().getItemCount() == 15);
        assertEquals("今天也要元气满满哦", TestSupport.text(newest, 14, R.id.content));
        // A further load-more gets an empty page: the toast shows and no rows are added.
        TestSupport.pull(swipe::autoLoadMore, () -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, newest.getAdapter().getItemCount());
        // Refresh replaces the rows with page 1 again, back to 10, rather than appending.
        TestSupport.pull(swipe::autoRefresh, () -> newest.getAdapter().getItemCount() == 10);

        RecyclerView hot = hotTab(activity);
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            String count = TestSupport.text(hot, i, R.id.like_count);
            // An empty like count means zero likes, as an unliked row shows; counts must not rise
            // going down the first ten rows.
            int likes = count.isEmpty() ? 0 : Integer.parseInt(count);
            assertTrue(likes <= last);
            last = likes;
        }
    }

    /** A like fills the heart and adds one; the backend keeps it for this device, so 最热 moves the phrase up; a second tap undoes it. */
    @Test
    public void likeAndUnlike() {
        SjActivity activity = start();
        View cell = TestSupport.cell(list(activity, 1), 0);
        ImageButton heart = cell.findViewById(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_border_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        // Icon and count change as soon as the click returns, before the backend answers. The
        // heart stays disabled until then, which waitFor waits out.
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        TestSupport.waitFor(heart::isEnabled);

        RecyclerView hot = hotTab(activity);
        // position scans only the rows loaded in the hot tab, so the phrase with one like must be
        // among its first ten.
        int moved = position(hot, "冲鸭");
        assertTrue(moved >= 0);
        cell = TestSupport.cell(hot, moved);
        assertEquals("1", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        ImageButton hotHeart = cell.findViewById(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(hotHeart.getDrawable()).getCreatedFromResId());
        hotHeart.performClick();
        assertEquals(R.drawable.ic_favorite_border_24dp, shadowOf(hotHeart.getDrawable()).getCreatedFromResId());
        // After the unlike, the count text is empty, not "0".
        assertEquals("", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        TestSupport.waitFor(hotHeart::isEnabled);
        // Once its like is gone, the phrase drops out of the hot tab's first page when that tab is
        // refreshed.
        TestSupport.pull(((SmartRefreshLayout) hot.getParent())::autoRefresh, () -> position(hot, "冲鸭") < 0);
    }

    /** A first page that fails closes the dialog and toasts; so does a refresh with an empty answer, which ends; the next refresh loads. */
    @Test
    public void firstPageFails() {
        // Set before the activity is built, so its very first page request is dropped.
        TestSupport.failBackend(PHLIST, "drop");
        SjActivity activity = Robolectric.buildActivity(SjActivity.class).setup().get();
        TestSupport.waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Uses view, not list, because list waits for ten rows, which never arrive after the
        // failed first page.
        SmartRefreshLayout swipe = view(activity, 1).findViewById(R.id.swipe_view);
        TestSupport.failBackend(PHLIST, "empty");
        // Reset so that the earlier, identical toast cannot satisfy the wait below.
        ShadowToast.reset();
        TestSupport.pull(swipe::autoRefresh, () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // RefreshState.None shows the refresh ended instead of staying in Refreshing.
        assertEquals(RefreshState.None, swipe.getState());
        TestSupport.failBackend(PHLIST, "none");
        // Waits only for the refresh to leave Refreshing; the row check after it shows that the
        // first page did load.
        TestSupport.pull(swipe::autoRefresh, () -> swipe.getState() != RefreshState.Refreshing);
        assertEquals("冲鸭", TestSupport.text(list(activity, 1), 0, R.id.content));
    }

    /** A load-more that gets an error page or no answer ends and toasts, and the next one asks for the same page again. */
    @Test
    public void loadMoreFails() {
        RecyclerView newest = list(start(), 1);
        SmartRefreshLayout swipe = (SmartRefreshLayout) newest.getParent();
        // An HTTP 500 and a dropped connection are each tried, and either must end the load-more
        // with the failure toast.
        for (String how : new String[]{"500", "drop"}) {
            TestSupport.failBackend(PHLIST, how);
            ShadowToast.reset();
            TestSupport.pull(swipe::autoLoadMore, () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(RefreshState.None, swipe.getState());
        }
        TestSupport.failBackend(PHLIST, "none");
        // With the backend normal again, the load-more yields rows 10 to 14, the same as the
        // page-2 load in tabsPage, so the failed page was not skipped.
        TestSupport.pull(swipe::autoLoadMore, () -> newest.getAdapter().getItemCount() == 15);
        assertEquals("今天也要元气满满哦", TestSupport.text(newest, 14, R.id.content));
    }

    /** A like the backend never gets or an unlike it answers with an error toasts and is undone on the row, which taps on as the backend has it. */
    @Test
    public void likeFails() {
        View cell = TestSupport.cell(list(start(), 1), 0);
        ImageButton heart = cell.findViewById(R.id.favorite);
        TextView count = cell.findViewById(R.id.like_count);
        // Four taps in order: a dropped like, a like that succeeds, an unlike answered with 500,
        // and an unlike that succeeds. icons and counts give the row after each; for example,
        // after the 500 the row stays liked with count 1.
        String[] hows = {"drop", "none", "500", "none"};
        int[] icons = {R.drawable.ic_favorite_border_24dp, R.drawable.ic_favorite_24dp, R.drawable.ic_favorite_24dp, R.drawable.ic_favorite_border_24dp};
        String[] counts = {"", "1", "1", ""};
        for (int i = 0; i < hows.length; i++) {
            TestSupport.failBackend(LIKEPH, hows[i]);
            ShadowToast.reset();
            heart.performClick();
            TestSupport.waitFor(heart::isEnabled);
            assertEquals(icons[i], shadowOf(heart.getDrawable()).getCreatedFromResId());
            assertEquals(counts[i], count.getText().toString());
            // The toast is reset before each tap, so a successful call leaves no toast at all.
            assertEquals(hows[i].equals("none") ? null : FAILED, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Leaving the screen before a load-more is answered is no crash. */
    @Test
    public void leaveWhileLoading() throws InterruptedException {
        ActivityController<SjActivity> controller = Robolectric.buildActivity(SjActivity.class).setup();
        SmartRefreshLayout swipe = (SmartRefreshLayout) list(controller.get(), 1).getParent();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // The default handler is swapped so that a crash on an OkHttp thread, which would not fail
        // the test on the main thread, is caught.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        // The stand-in answers phlist holding this lock, so the answer comes after the screen is gone.
        synchronized (BackendServer.class) {
            swipe.autoLoadMore();
            // Waits until the load-more call is in flight, so the screen is destroyed while its
            // answer is still held back.
            TestSupport.waitFor(() -> Util.getHttpClient().dispatcher().runningCallsCount() > 0);
            controller.pause().stop().destroy();
        }
        TestSupport.waitFor(() -> Util.getHttpClient().dispatcher().runningCallsCount() == 0);
        Thread.sleep(500); // a crash reaches the handler just after the call ends
        // Restored before the assertion, so a failing assertion does not leave the swapped handler
        // in place.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash.get());
    }

    /** Copy puts the phrase on the clipboard; make opens the text maker with the phrase in its field. */
    @Test
    public void copyAndMake() {
        SjActivity activity = start();
        View cell = TestSupport.cell(list(activity, 1), 0);
        cell.findViewById(R.id.copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("冲鸭", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        cell.findViewById(R.id.maker).performClick();
        // Make uses a plain start, not a start for result; building TextComponentActivity from
        // that intent shows the phrase reaches its input field.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TextComponentActivity maker = Robolectric.buildActivity(TextComponentActivity.class, intent).setup().get();
        assertEquals("冲鸭", ((EditText) maker.findViewById(R.id.inputText)).getText().toString());
    }

    /**
     * Builds the screen and waits for the newest tab's first page, whose row 0 must be 冲鸭.
     */
    private static SjActivity start() {
        SjActivity activity = Robolectric.buildActivity(SjActivity.class).setup().get();
        assertEquals("冲鸭", TestSupport.text(list(activity, 1), 0, R.id.content));
        return activity;
    }

    private static RecyclerView hotTab(SjActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab index 1 is section 2; idling for a second lets the tab switch settle before its list
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list(activity, 2);
    }

    /** The phrase list of tab section (1 最新, 2 最热) once its first page is in. */
    private static RecyclerView list(SjActivity activity, int section) {
        RecyclerView rv = view(activity, section).findViewById(R.id.phrase_list_recycler_view);
        // Ten is the first page's size, and an adapter that is not yet set counts as not loaded.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        return rv;
    }

    private static View view(SjActivity activity, int section) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their section_number argument, not by their order in the
            // manager.
            if (f.getArguments().getInt("section_number") == section) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + section);
    }

    /**
     * Returns the first index whose content text equals content, or -1; each row is scrolled into
     * view to read it.
     */
    private static int position(RecyclerView rv, String content) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (content.equals(TestSupport.text(rv, i, R.id.content))) {
                return i;
            }
        }
        return -1;
    }
}
