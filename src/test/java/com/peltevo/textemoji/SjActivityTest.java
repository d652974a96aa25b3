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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SjActivityTest {

    private static final String DEVICE = "t-lists-device";

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        User user = new User();
        user.setDeviceId(DEVICE);
        Util.saveToShared("user", user, RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE));
    }

    @After
    public void undoLike() throws IOException {
        Util.getHttpClient().newCall(new Request.Builder()
                .url("https://api.example/textemojiApi/likeph?tid=ph15&uid=" + DEVICE + "&action=0").build()).execute().close();
    }

    /** 最新 shows ten phrases newest first, load-more appends the next page, an empty page toasts, refresh reloads page 1; 最热 is most liked first. */
    @Test
    public void tabsPage() {
        SjActivity activity = start();
        RecyclerView newest = list(activity, 1);
        assertEquals("晚安，好梦", TestSupport.text(newest, 1, R.id.content));
        SmartRefreshLayout swipe = (SmartRefreshLayout) newest.getParent();
        TestSupport.pull(swipe::autoLoadMore, () -> newest.getAdapter().getItemCount() == 15);
        assertEquals("今天也要元气满满哦", TestSupport.text(newest, 14, R.id.content));
        TestSupport.pull(swipe::autoLoadMore, () -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, newest.getAdapter().getItemCount());
        TestSupport.pull(swipe::autoRefresh, () -> newest.getAdapter().getItemCount() == 10);

        RecyclerView hot = hotTab(activity);
        int last = Integer.MAX_VALUE;
        for (int i = 0; i < 10; i++) {
            String count = TestSupport.text(hot, i, R.id.like_count);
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
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        TestSupport.waitFor(heart::isEnabled);

        RecyclerView hot = hotTab(activity);
        int moved = position(hot, "冲鸭");
        assertTrue(moved >= 0);
        cell = TestSupport.cell(hot, moved);
        assertEquals("1", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        ImageButton hotHeart = cell.findViewById(R.id.favorite);
        assertEquals(R.drawable.ic_favorite_24dp, shadowOf(hotHeart.getDrawable()).getCreatedFromResId());
        hotHeart.performClick();
        assertEquals(R.drawable.ic_favorite_border_24dp, shadowOf(hotHeart.getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) cell.findViewById(R.id.like_count)).getText().toString());
        TestSupport.waitFor(hotHeart::isEnabled);
        TestSupport.pull(((SmartRefreshLayout) hot.getParent())::autoRefresh, () -> position(hot, "冲鸭") < 0);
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
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TextComponentActivity maker = Robolectric.buildActivity(TextComponentActivity.class, intent).setup().get();
        assertEquals("冲鸭", ((EditText) maker.findViewById(R.id.inputText)).getText().toString());
    }

    private static SjActivity start() {
        SjActivity activity = Robolectric.buildActivity(SjActivity.class).setup().get();
        assertEquals("冲鸭", TestSupport.text(list(activity, 1), 0, R.id.content));
        return activity;
    }

    private static RecyclerView hotTab(SjActivity activity) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list(activity, 2);
    }

    /** The phrase list of tab section (1 最新, 2 最热) once its first page is in. */
    private static RecyclerView list(SjActivity activity, int section) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("section_number") == section) {
                RecyclerView rv = f.getView().findViewById(R.id.phrase_list_recycler_view);
                TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
                return rv;
            }
        }
        throw new AssertionError("no tab " + section);
    }

    private static int position(RecyclerView rv, String content) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (content.equals(TestSupport.text(rv, i, R.id.content))) {
                return i;
            }
        }
        return -1;
    }
}
