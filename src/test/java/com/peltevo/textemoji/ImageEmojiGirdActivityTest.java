/*
 * Tests ImageEmojiGirdActivity in three roles. Opened from the editor's set_bg or add_sticker
 * button, it returns a chosen image as a result, code 104 or 106. Opened without an intent, it
 * browses categories and opens ImageEmojiActivity. setUp first launches MainActivity so the
 * category list files are downloaded, then builds the editor pic that the tests start grids from.
 * open, next and returnTo carry each round trip: click in pic, capture the intent it started for a
 * result, build the grid from it, and feed the grid's result back into pic.
 */
package com.peltevo.textemoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.peltevo.textemoji.picaddtext.PicAddTextActivity;
import com.peltevo.textemoji.ui.main.OriImage;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEmojiGirdActivityTest {

    /**
     * Image URLs in the results are checked as this prefix plus a file name.
     */
    private static final String FILES = "https://files.sample-cdn.example/images/";

    /**
     * The editor each result goes back to; stickerView is its canvas, where backgrounds are sized
     * and stickers are added.
     */
    private PicAddTextActivity pic;
    private StickerView stickerView;

    /** The category lists and their image files come from MainActivity and the backend. */
    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        // MainActivity is built only for its start-up downloads of the category and image lists.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Counts non-empty .json files per list type: 4 ori, 5 background and 5 sticker
        // categories, the numbers of tabs the tests later expect.
        TestSupport.waitFor(() -> files("oriClsList") == 4 && files("bgClsList") == 5 && files("stickerClsList") == 5);
        pic = Robolectric.buildActivity(PicAddTextActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        stickerView = pic.findViewById(R.id.sticker_view);
    }

    /** 背景: five background tabs, two staggered columns; a tapped picture becomes the canvas, fitted to it. */
    @Test
    public void backgroundPictureFromTheGridFillsTheCanvas() {
        ShadowActivity.IntentForResult started = open(R.id.set_bg);
        // Building the grid from the intent the editor started gives it the editor's extras, which
        // pick the background role.
        ImageEmojiGirdActivity grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class, started.intent).setup().get();
        assertEquals(Arrays.asList("封面", "天空", "生活", "城市", "风景"), tabs(grid));
        RecyclerView cells = firstPage(grid);
        assertEquals(2, ((StaggeredGridLayoutManager) cells.getLayoutManager()).getSpanCount());

        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_emoji_item).performClick();
        assertTrue(grid.isFinishing());
        // A tap finishes the grid at once, with result code 104 and the picture's URL as the url
        // extra.
        assertEquals(104, shadowOf(grid).getResultCode());
        assertEquals(FILES + "bg-rose.png", shadowOf(grid).getResultIntent().getStringExtra("url"));
        // Hands the grid's result to the editor, which loads the picture as its background.
        returnTo(started, grid);
        assertCanvasFitsPicture();
    }

    /** 贴纸: six columns; a tapped sticker is added centred at 0.3 and ignores a double tap. */
    @Test
    public void stickerFromTheGridIsAddedAtAThird() {
        ShadowActivity.IntentForResult started = open(R.id.add_sticker);
        ImageEmojiGirdActivity grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class, started.intent).setup().get();
        assertEquals(Arrays.asList("表情", "食物", "小红心", "自然", "杂项"), tabs(grid));
        RecyclerView cells = firstPage(grid);
        // Stickers use six plain grid columns; backgrounds use two staggered columns and
        // categories four.
        assertEquals(6, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());

        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_emoji_item).performClick();
        assertEquals(106, shadowOf(grid).getResultCode());
        assertEquals(FILES + "yellow.png", shadowOf(grid).getResultIntent().getStringExtra("url"));
        returnTo(started, grid);
        TestSupport.waitFor(() -> stickerView.getCurrentSticker() != null);
        Sticker sticker = stickerView.getCurrentSticker();
        float[] values = new float[9];
        // values[MSCALE_X] is the horizontal scale in the sticker's matrix; 0.3 is the size a new
        // sticker gets.
        sticker.getMatrix().getValues(values);
        assertEquals(0.3f, values[Matrix.MSCALE_X], 1e-4);
        float[] c = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        // Maps the sticker's own centre through its matrix. The result must lie within 0.5 px of
        // the view's centre; for a 600-px-wide view, x must fall between 299.5 and 300.5.
        sticker.getMatrix().mapPoints(c);
        assertArrayEquals(new float[]{stickerView.getWidth() / 2f, stickerView.getHeight() / 2f}, c, 0.5f);

        long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the sticker centre, each a down followed 50 ms later by an up,
        // form a double tap. A null next() then shows the double tap started no activity.
        for (long down : new long[]{t, t + 100}) {
            touch(down, MotionEvent.ACTION_DOWN, c);
            touch(down + 50, MotionEvent.ACTION_UP, c);
        }
        assertNull(next());
    }

    /** 相册: a cancelled pick keeps the grid open; a picked Uri returns under 104 (background) or 106 (sticker). */
    @Test
    public void galleryPickReturnsItsUri() throws Exception {
        Uri uri = Uri.fromFile(new File(pic.getCacheDir(), "pick.png"));
        // A real 120x80 PNG gives the background its intrinsic size, which assertCanvasFitsPicture
        // fits the canvas to.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", new File(uri.getPath()));

        ShadowActivity.IntentForResult started = open(R.id.set_bg);
        ImageEmojiGirdActivity grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class, started.intent).setup().get();
        assertTrue(galleryShown(grid));
        pickFromGallery(grid, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not finish the grid; the same grid then receives the successful
        // pick.
        assertFalse(grid.isFinishing());
        pickFromGallery(grid, Activity.RESULT_OK, uri);
        assertEquals(104, shadowOf(grid).getResultCode());
        // A gallery pick is returned as the intent's data Uri, not as the url extra a grid tap
        // uses.
        assertEquals(uri, shadowOf(grid).getResultIntent().getData());
        returnTo(started, grid);
        assertCanvasFitsPicture();

        started = open(R.id.add_sticker);
        grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class, started.intent).setup().get();
        pickFromGallery(grid, Activity.RESULT_OK, uri);
        assertEquals(106, shadowOf(grid).getResultCode());
        returnTo(started, grid);
        assertNotNull(stickerView.getCurrentSticker());
    }

    /** Categories (from 0): four ori tabs, four columns, no gallery; a tap shows the image in ImageEmojiActivity. */
    @Test
    public void categoryImageOpensTheViewer() {
        // Built without an intent, the grid takes the category role: ori tabs, four columns and no
        // gallery item.
        ImageEmojiGirdActivity grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class).setup().get();
        assertEquals(Arrays.asList("熊猫头", "蘑菇头", "红脸蛋", "其他"), tabs(grid));
        RecyclerView cells = firstPage(grid);
        assertFalse(galleryShown(grid));
        assertEquals(4, ((GridLayoutManager) cells.getLayoutManager()).getSpanCount());

        cells.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_emoji_item).performClick();
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageEmojiActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(FILES + "red.png", viewer.getStringExtra("url"));
        ImageView image = Robolectric.buildActivity(ImageEmojiActivity.class, viewer).setup().get().findViewById(R.id.emoji_image);
        // The viewer loads the url extra into emoji_image; the wait ends once a drawable is set.
        TestSupport.waitFor(() -> image.getDrawable() != null);
    }

    /** A category with no list file yet shows the store's images; the pages survive a rotation. */
    @Test
    public void categoryWithoutListFileComesFromTheStore() {
        // Removes the first ori category's list file. assertTrue fails the test if setUp's
        // download had not written it.
        assertTrue(new File(pic.getExternalFilesDir("oriClsList"), "196dfc56d7.json").delete());
        for (String f : new String[]{"gray.png", "pink.png"}) {
            // Gson parses leniently here, so the single-quoted keys are accepted. The saves are
            // not awaited; firstPage's wait for two cells is what shows both stored images appear.
            new Gson().fromJson("{url:'" + FILES + f + "',cls:'196dfc56d7'}", OriImage.class).save(new SaveListener<String>() {
                public void done(String id, BmobException e) {
                }
            });
        }
        ActivityController<ImageEmojiGirdActivity> grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class).setup();
        firstPage(grid.get());
        // recreate() replaces the activity as a configuration change would; the new first page
        // must fill its two cells again.
        firstPage(grid.recreate().get());
    }

    /** An image list the backend answers with an error page leaves the list file as it was: the category still opens. */
    @Test
    public void listErrorPageKeepsTheListFile() {
        // Only the image-list endpoint fails, so this launch re-fetches the lists and gets an
        // error page.
        TestSupport.failBackend("app-host.example/textemojiApi/imageList", "500");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the dispatcher has no queued or running call, so every list answer has been
        // handled before the grid is opened.
        TestSupport.waitFor(() -> Util.getHttpClient().dispatcher().queuedCallsCount() + Util.getHttpClient().dispatcher().runningCallsCount() == 0);
        // The category still fills its first page, so the error page did not replace the list file
        // written in setUp.
        firstPage(Robolectric.buildActivity(ImageEmojiGirdActivity.class).setup().get());
    }

    /** Backgrounds: a cell bound again before its first picture came keeps the picture it was bound to last. */
    @Test
    public void reboundCellKeepsItsLastPicture() {
        ImageEmojiGirdActivity grid = Robolectric.buildActivity(ImageEmojiGirdActivity.class, open(R.id.set_bg).intent).setup().get();
        RecyclerView cells = firstPage(grid);
        // Both first-page background pictures are loaded before the spare cell is bound.
        TestSupport.waitFor(() -> picture(cells.getChildAt(0)) != null && picture(cells.getChildAt(1)) != null);
        ((ViewPager) grid.findViewById(R.id.view_pager)).setCurrentItem(2);
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // which is how page 2 is found.
        RecyclerView page = grid.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")
                .getView().findViewById(R.id.image_gird_recycler_view);
        RecyclerView.Adapter adapter = page.getAdapter();
        // A spare holder outside the layout. It is bound to position 0 and then at once to 1, so
        // the load started for 0 can still be pending when 1 is bound.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(page, 0);
        adapter.bindViewHolder(cell, 0);
        adapter.bindViewHolder(cell, 1);
        // The picture is read right after the second bind and then compared by identity once page
        // 2's own cell 0 has its picture. A late result for position 0 must not replace it.
        Object rose = picture(cell.itemView);
        assertNotNull(rose);
        TestSupport.waitFor(() -> page.findViewHolderForAdapterPosition(0) != null && picture(page.findViewHolderForAdapterPosition(0).itemView) != null);
        assertSame(rose, picture(cell.itemView));
    }

    /** A list the backend fails (error page, dropped connection) still reaches its observers, as null. */
    @Test
    public void failedImageListReachesObservers() {
        // A repository built directly, with the editor as context, so its LiveData can be observed
        // without a screen.
        ImagesRepository repository = new ImagesRepository();
        repository.setContext(pic);
        for (String how : new String[]{"500", "drop"}) {
            TestSupport.failBackend("app-host.example/textemojiApi/imageList", how);
            List<Object> got = new ArrayList<>();
            repository.getImageList("https://app-host.example/textemojiApi/imageList").observeForever(got::add);
            // Each failure kind must yield exactly one emission, and that value must be null.
            TestSupport.waitFor(() -> got.size() == 1);
            assertNull(got.get(0));
        }
    }

    private static Object picture(View cell) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.image_emoji_item)).getDrawable();
        // Returns the bitmap or null, so reboundCellKeepsItsLastPicture can compare cells by
        // identity.
        return d == null ? null : d.getBitmap();
    }

    private static int files(String type) {
        File[] files = RuntimeEnvironment.getApplication().getExternalFilesDir(type).listFiles((d, n) -> n.endsWith(".json"));
        int n = 0;
        for (File f : files) {
            // Zero-length files are not counted, so a created but unwritten list file does not end
            // setUp's wait.
            n += f.length() > 0 ? 1 : 0;
        }
        return n;
    }

    /**
     * Clicks a button in the editor and returns the intent it started for a result.
     */
    private ShadowActivity.IntentForResult open(int viewId) {
        pic.findViewById(viewId).performClick();
        return next();
    }

    /** The next activity the editor started, past the splash MainActivity opens. */
    private ShadowActivity.IntentForResult next() {
        ShadowActivity.IntentForResult started;
        do {
            // Takes intents one at a time, skipping splash ones. It returns null once none remain,
            // which the double-tap check relies on.
            started = shadowOf(pic).getNextStartedActivityForResult();
        } while (started != null && started.intent.getComponent().getClassName().endsWith("HomeSplashActivity"));
        return started;
    }

    private void returnTo(ShadowActivity.IntentForResult started, Activity grid) {
        assertTrue(grid.isFinishing());
        // Delivers the grid's recorded code and intent to the editor as its activity result;
        // idling then runs what the editor posts in response.
        shadowOf(pic).receiveResult(started.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The canvas must take its parent's width, and a height of that width times the picture's
     * height-to-width ratio plus one, within 1 px. For a parent 480 px wide and a 120x80 picture:
     * 480 * 80 / 120 + 1 = 321, so a height from 320 to 322 passes.
     */
    private void assertCanvasFitsPicture() {
        TestSupport.waitFor(() -> stickerView.getLayoutParams().width > 0);
        int w = ((View) stickerView.getParent()).getWidth();
        Drawable picture = ((ImageView) pic.findViewById(R.id.image_bg)).getDrawable();
        assertEquals(w, stickerView.getLayoutParams().width);
        assertEquals(w * picture.getIntrinsicHeight() / (float) picture.getIntrinsicWidth() + 1,
                stickerView.getLayoutParams().height, 1f);
    }

    private static void pickFromGallery(ImageEmojiGirdActivity grid, int resultCode, Uri uri) {
        // Calls onOptionsItemSelected directly with a fake menu item instead of opening the menu.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.gallery));
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancel carries no intent; a pick carries the Uri as the intent's data.
        shadowOf(grid).receiveResult(pick.intent, resultCode, uri == null ? null : new Intent().setData(uri));
    }

    /** Whether the action bar offers 相册. */
    private static boolean galleryShown(Activity activity) {
        // Idles so the action bar and its menu items exist before their text is searched.
        shadowOf(getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "相册", View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static List<String> tabs(ImageEmojiGirdActivity grid) {
        TabLayout tabs = grid.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    private static RecyclerView firstPage(ImageEmojiGirdActivity grid) {
        String tag = "android:switcher:" + R.id.view_pager + ":0";
        RecyclerView cells = grid.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.image_gird_recycler_view);
        // Each first page in this test data holds exactly two images, so two child views means
        // both cells are laid out.
        TestSupport.waitFor(() -> cells.getChildCount() == 2);
        return cells;
    }

    private void touch(long time, int action, float[] at) {
        // Down time and event time are equal and meta state is 0. recycle() returns the event to
        // the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(time, time, action, at[0], at[1], 0);
        stickerView.dispatchTouchEvent(event);
        event.recycle();
    }
}
