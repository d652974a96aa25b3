/*
 * Robolectric tests for the text-emoji screen, TextComponentActivity, and for FontsActivity, which
 * it launches. They cover sharing, saving and returning images, the styling tools, persistence
 * across restarts, the random-text and clipboard features, and font downloads against stub backend
 * data. Tests act as a user would: they click tools, pick items in the latest dialog, drag seek
 * bars and press alert buttons, then idle the main looper and check files, SharedPreferences or
 * views. The package-private static helpers at the end are shared with Text2DImgActivityTest, so
 * changing how they find dialogs or buttons affects both classes.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextComponentActivityTest {

    /**
     * The file name of the stub backend's one font; the download is checked against the copy under
     * stubs/backend/data/fonts, and the chosen typeface's family name must equal it.
     */
    static final String FONT = "DejaVuSansMono-Oblique.ttf";

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        // Saving copies files into the public Pictures directory, so write permission is granted
        // before each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Share with format 0 makes a one-frame looping GIF, previews it; save copies it to "my pictures", share sends it. */
    @Test
    public void shareMakesGifThatPreviewSavesAndShares() throws Exception {
        TextComponentActivity a = start(new Intent()).get();
        EditText f = type(a, "你好");
        shadowOf(a).clickMenuItem(R.id.share);
        File gif = only(a.getExternalCacheDir(), ".gif");
        // The GIF's larger side is capped at 240 px; for example, a 480x120 field gives s = 0.5
        // and an expected 240x60 image.
        float s = Math.min(1f, 240f / Math.max(f.getWidth(), f.getHeight()));
        // Format 0 gives one frame with delay 0 and a transparent colour.
        checkGif(gif, Math.round(f.getWidth() * s), Math.round(f.getHeight() * s), 1, 0, true);

        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The preview image is the first child of the AlertDialog's appcompat custom-view
        // container.
        ImageView shown = (ImageView) ((ViewGroup) preview.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // The drawable is loaded asynchronously and only becomes a GifDrawable once the load has
        // finished.
        TestSupport.waitFor(() -> shown.getDrawable() instanceof GifDrawable);
        // The positive button saves the preview. The copy in Pictures/Aemoji keeps the cache
        // file's name and must match it byte for byte.
        button(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/"), gif.getName());
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved.toPath()));
        GirdPictureActivity mine = Robolectric.buildActivity(GirdPictureActivity.class).setup().get();
        // The saved path must be the first item of the picture grid's adapter.
        assertEquals(saved.getPath(), ((GridView) mine.findViewById(R.id.gv)).getAdapter().getItem(0));

        button(DialogInterface.BUTTON_NEGATIVE);
        // The started intent wraps the real send intent under EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the URI of the cache file, not of the copy saved above.
        assertEquals(Util.getUri(a, gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** With the "setting" pref format 1 the text emoji is a PNG of the field's size. */
    @Test
    public void formatOneMakesPng() throws Exception {
        // commit() writes synchronously, so the activity started next already reads format 1.
        prefs("setting").edit().putInt("format", 1).commit();
        TextComponentActivity a = start(new Intent()).get();
        EditText f = type(a, "你好");
        shadowOf(a).clickMenuItem(R.id.share);
        File png = only(a.getExternalCacheDir(), ".png");
        // Format 1 writes no GIF next to the PNG.
        assertEquals(0, a.getExternalCacheDir().listFiles((d, n) -> n.endsWith(".gif")).length);
        // Unlike the GIF, the PNG keeps the field's full pixel size and is not capped at 240.
        assertEquals(f.getWidth(), ImageIO.read(png).getWidth());
        assertEquals(f.getHeight(), ImageIO.read(png).getHeight());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/"), png.getName()).exists());
    }

    /** Empty text toasts "请输入文字" and makes nothing, on both screens. */
    @Test
    public void emptyTextMakesNothing() {
        Activity[] screens = {start(new Intent()).get(), Robolectric.buildActivity(Text2DImgActivity.class).setup().get()};
        for (Activity a : screens) {
            shadowOf(a).clickMenuItem(a instanceof Text2DImgActivity ? R.id.save : R.id.share);
            assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
            // No preview or any other dialog may open when the text is empty.
            assertNull(ShadowDialog.getLatestDialog());
            File[] made = a.getExternalCacheDir().listFiles();
            // listFiles() returns null if the cache directory was never created, which also counts
            // as nothing made.
            assertEquals(0, made == null ? 0 : made.length);
        }
    }

    /** The text tools (size, colour grid and typed hex, style, paddings, alignment) restyle the field; reset brings back the defaults. */
    @Test
    public void textToolsRestyleFieldAndResetRestores() {
        TextComponentActivity a = start(new Intent()).get();
        EditText f = type(a, "样式");
        // The value set on the bar appears as the field's text size in pixels, within 0.1.
        seek(a, R.id.textsize, R.id.textsizebar, 50);
        assertEquals(50f, f.getTextSize(), 0.1f);
        a.findViewById(R.id.setTextcolor).performClick();
        gridCell(5).performClick();
        // 0xfff44336 is text colour grid cell 5.
        assertEquals(0xfff44336, f.getCurrentTextColor());
        // Typing a hex value on the colour sheet overrides the grid pick.
        hexPicker("336699");
        assertEquals(0xff336699, f.getCurrentTextColor());
        // Positions in the style list: 1 is bold, 2 italic, 4 underline and 5 strike-through;
        // position 3 is not tested.
        pick(a, R.id.setBold, 1);
        assertEquals(Typeface.BOLD, shadowOf(f.getTypeface()).getFontDescription().getStyle());
        pick(a, R.id.setBold, 2);
        assertEquals(Typeface.ITALIC, shadowOf(f.getTypeface()).getFontDescription().getStyle());
        pick(a, R.id.setBold, 4);
        assertTrue((f.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        pick(a, R.id.setBold, 5);
        assertTrue((f.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Both padding sheets use a bar with the id textsizebar; values are in dp, so they are
        // compared through Util.dip2px.
        seek(a, R.id.lf_padding, R.id.textsizebar, 20);
        seek(a, R.id.bt_padding, R.id.textsizebar, 120);
        assertEquals(Util.dip2px(a, 20), f.getPaddingLeft());
        assertEquals(Util.dip2px(a, 120), f.getPaddingBottom());
        pick(a, R.id.set_align, 2);
        assertEquals(View.TEXT_ALIGNMENT_TEXT_END, f.getTextAlignment());
        assertEquals("样式", f.getText().toString());

        // Reset asks for confirmation first, and the positive button applies it.
        a.findViewById(R.id.reset).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(30f, f.getTextSize(), 0.1f);
        // The default text size is 30, the colour 0xff000005, with no underline or strike-through
        // and a bottom padding of 16 dp.
        assertEquals(0xff000005, f.getCurrentTextColor());
        assertEquals(0, f.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG));
        assertEquals(Util.dip2px(a, 16), f.getPaddingBottom());
    }

    /** Background grid, picker and cancel (transparent), then border width, corner and colour shape the field. */
    @Test
    public void backgroundAndBorderToolsShapeField() {
        TextComponentActivity a = start(new Intent()).get();
        EditText f = type(a, "背景");
        a.findViewById(R.id.setbg).performClick();
        gridCell(3).performClick();
        // A grid swatch sets a plain ColorDrawable, while a typed hex colour below turns the
        // background into a GradientDrawable.
        assertEquals(0xff607d8b, ((ColorDrawable) f.getBackground()).getColor());
        hexPicker("00ff00");
        assertEquals(0xff00ff00, ((GradientDrawable) f.getBackground()).getColor().getDefaultColor());
        a.findViewById(R.id.setbg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bottom_sheet_cancel).performClick();
        // Cancelling the background sheet leaves the background fully transparent.
        assertEquals(0, f.getBackground().getAlpha());

        seek(a, R.id.set_size, R.id.border_size, 4);
        // The border sheet stays open after the width change, so its corner bar, colour button and
        // OK button are reached through the same dialog.
        Dialog border = ShadowDialog.getLatestDialog();
        stop(border.findViewById(R.id.radius_size), 10);
        border.findViewById(R.id.border_color).performClick();
        hexPickerOk("ff0000");
        border.findViewById(R.id.btn_dialog_bottom_sheet_ok).performClick();
        GradientDrawable shape = (GradientDrawable) f.getBackground();
        assertEquals(10f, shape.getCornerRadius(), 0f);
        assertEquals(4, shadowOf(shape).getStrokeWidth());
        assertEquals(0xffff0000, shadowOf(shape).getStrokeColor());
        // The fill stays 0 because the background was made transparent before the border was
        // added.
        assertEquals(0, shape.getColor().getDefaultColor());
    }

    /** The style is saved when the screen is destroyed and comes back on the next start; strike-through is not bold. */
    @Test
    public void styleKeptAfterRestart() {
        ActivityController<TextComponentActivity> c = start(new Intent());
        TextComponentActivity a = c.get();
        seek(a, R.id.textsize, R.id.textsizebar, 44);
        pick(a, R.id.setBold, 5);
        pick(a, R.id.set_align, 1);
        seek(a, R.id.lf_padding, R.id.textsizebar, 24);
        a.findViewById(R.id.setbg).performClick();
        gridCell(5).performClick();
        // Once a border is set, the restored background is a GradientDrawable holding grid cell
        // 5's fill, 0xfff44336.
        seek(a, R.id.set_size, R.id.border_size, 6);
        c.pause().stop().destroy();

        EditText f = start(new Intent()).get().findViewById(R.id.inputText);
        assertEquals(44f, f.getTextSize(), 0.1f);
        assertTrue((f.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Strike-through (style position 5) must not also set bold, so the restored style is
        // NORMAL.
        assertEquals(Typeface.NORMAL, shadowOf(f.getTypeface()).getFontDescription().getStyle());
        // Alignment position 1 is TEXT_START.
        assertEquals(View.TEXT_ALIGNMENT_TEXT_START, f.getTextAlignment());
        assertEquals(Util.dip2px(f.getContext(), 24), f.getPaddingLeft());
        GradientDrawable shape = (GradientDrawable) f.getBackground();
        assertEquals(0xfff44336, shape.getColor().getDefaultColor());
        assertEquals(6, shadowOf(shape).getStrokeWidth());
    }

    /** Colours typed after text that is no colour and picked with the opacity bar below 0x10, and the bold style, come back after a restart. */
    @Test
    public void lowOpacityColoursAndBoldComeBack() {
        ActivityController<TextComponentActivity> c = start(new Intent());
        TextComponentActivity a = c.get();
        a.findViewById(R.id.setbg).performClick();
        faintPicker("0000ff");
        a.findViewById(R.id.setTextcolor).performClick();
        faintPicker("00ff00");
        pick(a, R.id.setBold, 1);
        c.pause().stop().destroy();
        EditText f = start(new Intent()).get().findViewById(R.id.inputText);
        // Although the opacity bar was at 8, both colours come back with full alpha, which matches
        // keeping them as #rrggbb.
        assertEquals(0xff00ff00, f.getCurrentTextColor());
        assertEquals(0xff0000ff, ((GradientDrawable) f.getBackground()).getColor().getDefaultColor());
        assertEquals(Typeface.BOLD, shadowOf(f.getTypeface()).getFontDescription().getStyle());
    }

    /** An error page from the random-text server leaves the field as it is, with no crash. */
    @Test
    public void randomErrorPageChangesNothing() throws Exception {
        // A one-element array lets the handler lambda record an exception, since a lambda can only
        // capture effectively final locals.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that escapes on another thread is recorded here, so the test can fail on
        // it instead of the process ending.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // The random-text endpoint is made to answer with status 500.
            TestSupport.failBackend("api.service.example/waApi/text/random", "500");
            TextComponentActivity a = start(new Intent()).get();
            shadowOf(a).clickMenuItem(R.id.random);
            // Waits until the HTTP client's dispatcher has no calls running.
            TestSupport.waitFor(() -> Util.getHttpClient().dispatcher().runningCallsCount() == 0);
            Thread.sleep(200);
            // The sleep and idle let any callback that the finished call posted to the main thread
            // run before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
            assertEquals("", ((EditText) a.findViewById(R.id.inputText)).getText().toString());
        } finally {
            // The previous handler is restored even if an assertion fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    /** The menu's random item fills the field with the backend's phrase. */
    @Test
    public void randomFillsBackendPhrase() throws Exception {
        TextComponentActivity a = start(new Intent()).get();
        EditText f = a.findViewById(R.id.inputText);
        shadowOf(a).clickMenuItem(R.id.random);
        TestSupport.waitFor(() -> f.getText().length() > 0);
        String phrases = new String(Files.readAllBytes(Paths.get("stubs/backend/data/phrases.json")), StandardCharsets.UTF_8);
        // A plain text search for the phrase as a "content" value, so it relies on phrases.json
        // writing exactly one space after the colon.
        assertTrue(phrases.contains("\"content\": \"" + f.getText() + "\""));
    }

    /** The clipboard's text is offered only with the "monitor" pref, and "是" puts it in the field. */
    @Test
    public void clipboardOfferedOnlyWhenMonitoring() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("t", "剪贴板文字"));
        start(new Intent());
        // Without the "monitor" preference, starting the screen shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        prefs("setting").edit().putBoolean("monitor", true).commit();
        TextComponentActivity a = start(new Intent()).get();
        // The positive button of the clipboard offer pastes the clipboard text.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("剪贴板文字", ((EditText) a.findViewById(R.id.inputText)).getText().toString());
    }

    /** "更多字体" opens FontsActivity; the downloaded font is then listed, and choosing it sets the typeface and the config's font path. */
    @Test
    public void downloadedFontIsListedAndChosen() throws Exception {
        ActivityController<TextComponentActivity> c = start(new Intent());
        TextComponentActivity a = c.get();
        downloadAndChooseFont(a, R.id.set_font);
        c.pause().stop().destroy();
        String path = a.getExternalFilesDir("font") + "/Aemoji/fonts/" + FONT;
        // The config is read from the "textConfig" preference file under the key of the same name.
        assertEquals(path, ((TextConfig) Util.queryForSharedToObject("textConfig", prefs("textConfig"))).getFont());
    }

    /** Fonts: a list answered with an error page toasts; a font answered with an error toasts and is not saved. */
    @Test
    public void fontErrorsToast() {
        // The font-list endpoint is made to answer with status 500.
        TestSupport.failBackend("app-host.example/textemojiApi/fontList", "500");
        Robolectric.buildActivity(FontsActivity.class).setup();
        TestSupport.waitFor(() -> "服务出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the list endpoint is set to "none", the test expects the list to load with one
        // font, while the font file itself answers with 500.
        TestSupport.failBackend("app-host.example/textemojiApi/fontList", "none");
        TestSupport.failBackend("app-host.example/textemojiApi/fonts/" + FONT, "500");
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        RecyclerView list = fonts.findViewById(R.id.font_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Moves the main looper's clock on by a second, so delayed work posted by the list runs
        // before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> "下载失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(fonts.getExternalFilesDir("font"), "Aemoji/fonts/" + FONT).exists());
        // A failed download leaves no font file and no entry for the font in the "fontConfig"
        // preferences.
        assertFalse(prefs("fontConfig").contains(FONT));
    }

    /** From 1, share returns result 105 with the PNG's path ("tempath") and the TextConfig holding the text. */
    @Test
    public void fromOneReturnsPngAndConfig() throws Exception {
        // Opened with the "from" extra set to 1, share finishes the screen with a result instead
        // of opening the preview.
        TextComponentActivity a = start(new Intent().putExtra("from", 1)).get();
        type(a, "图片文字");
        shadowOf(a).clickMenuItem(R.id.share);
        assertTrue(a.isFinishing());
        assertEquals(105, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        File png = new File(data.getStringExtra("tempath"));
        assertTrue(png.getName().endsWith(".png"));
        // The returned PNG keeps the field's full width.
        assertEquals(a.findViewById(R.id.inputText).getWidth(), ImageIO.read(png).getWidth());
        assertEquals("图片文字", ((TextConfig) data.getSerializableExtra("textconfig")).getText());
    }

    // ---- helpers, also used by Text2DImgActivityTest ----

    private static ActivityController<TextComponentActivity> start(Intent intent) {
        // setClass points even a blank Intent at TextComponentActivity while keeping its extras.
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(TextComponentActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TextComponentActivity.class)).setup();
    }

    private static EditText type(Activity a, String text) {
        EditText f = a.findViewById(R.id.inputText);
        f.setText(text);
        return f;
    }

    /**
     * These are the same named SharedPreferences files the app reads, so tests can seed them
     * before a start or read them after a destroy.
     */
    static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens a tool's list dialog and picks an item. */
    static void pick(Activity a, int tool, int which) {
        a.findViewById(tool).performClick();
        choose(which);
    }

    /** Picks an item of the list dialog shown last. */
    static void choose(int which) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs an item view, so the adapter builds a new one for the position;
        // the position is also passed as the row id.
        lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
    }

    static String item(int which) {
        // The cast expects the list adapter to hold Strings.
        return (String) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(which);
    }

    /** Opens a tool's sheet and drags one of its bars to a value. */
    private static void seek(Activity a, int tool, int bar, int value) {
        a.findViewById(tool).performClick();
        // The bar is looked up in the sheet that the tool just opened, not in the activity.
        stop(ShadowDialog.getLatestDialog().findViewById(bar), value);
    }

    private static void stop(SeekBar bar, int value) {
        bar.setProgress(value);
        // setProgress does not report a finger lifting, so the listener's onStopTrackingTouch is
        // called directly, as a real drag would end.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A swatch of the colour sheet shown last. */
    static View gridCell(int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
        // The returned cell is freshly built by the adapter, not the one on screen, so clicking it
        // only works through a click listener that getView sets on the cell itself.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The colour sheet's "自定义", a typed hex colour, then "确定". */
    static void hexPicker(String hex) {
        // The sheet's OK button opens the custom colour picker, named "自定义".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bottom_sheet_ok).performClick();
        hexPickerOk(hex);
    }

    /** As hexPicker, after text that is no colour, with the opacity bar then moved to 8. */
    static void faintPicker(String hex) {
        // Unlike hexPicker, the field first gets "zz", text that is no colour, then the hex value,
        // and the opacity bar is set to 8 before OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bottom_sheet_ok).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.color_value)).setText("zz");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.color_value)).setText(hex);
        ((OpacityBar) ShadowDialog.getLatestDialog().findViewById(R.id.opacitybar)).setOpacity(8);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static void hexPickerOk(String hex) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.color_value)).setText(hex);
        // The positive button confirms the typed colour.
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** Clicks a button of the alert shown last; its handler runs on the main looper. */
    static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs the work the click handler posted, so its effects can be
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the font menu by its tool: at first it holds only "系统字体" and "更多字体"; the latter
     * leads to FontsActivity, where the backend's font is downloaded. The menu then lists it, and
     * choosing it sets the field's typeface.
     */
    static void downloadAndChooseFont(Activity from, int tool) throws Exception {
        from.findViewById(tool).performClick();
        // With no font downloaded, the menu's item 1 is "更多字体".
        assertEquals("更多字体", item(1));
        choose(1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FontsActivity.class.getName(), next.getComponent().getClassName());
        // FontsActivity is built from the intent the screen actually started, so it gets the same
        // extras.
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class, next).setup().get();
        RecyclerView list = fonts.findViewById(R.id.font_recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking the only row starts the download of the stub font.
        list.getChildAt(0).performClick();
        TestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已下载", ((TextView) list.getChildAt(0).findViewById(R.id.font_state)).getText().toString());
        File font = new File(from.getExternalFilesDir("font"), "Aemoji/fonts/" + FONT);
        // The downloaded file must be as long as the stub backend's copy.
        assertEquals(Files.size(Paths.get("stubs/backend/data/fonts", FONT)), font.length());

        from.findViewById(tool).performClick();
        // The downloaded font appears as "等宽斜体" at position 1, which moves "更多字体" down to 2.
        assertEquals("等宽斜体", item(1));
        assertEquals("更多字体", item(2));
        choose(1);
        EditText f = from.findViewById(R.id.inputText);
        assertEquals(FONT, shadowOf(f.getTypeface()).getFontDescription().getFamilyName());
    }

    static File only(File dir, String suffix) {
        File[] files = dir.listFiles((d, n) -> n.endsWith(suffix));
        // Exactly one file with the suffix is allowed, so leftovers from an earlier step make the
        // check fail.
        assertEquals(1, files.length);
        return files[0];
    }

    /** Header, size, frame count, per-frame delay (1/100 s), transparency flag and the endless loop extension. */
    static void checkGif(File gif, int w, int h, int frames, int delay, boolean transparent) throws Exception {
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // The first six bytes must be the GIF89a signature.
        assertEquals("GIF89a", new String(bytes, 0, 6, StandardCharsets.US_ASCII));
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(gif));
        // Passing true makes the reader scan the whole file to count every frame.
        assertEquals(frames, r.getNumImages(true));
        assertEquals(w, r.getWidth(0));
        assertEquals(h, r.getHeight(0));
        for (int i = 0; i < frames; i++) {
            IIOMetadataNode meta = (IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode gce = (IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0);
            // GIF frame delays are stored in hundredths of a second.
            assertEquals(String.valueOf(delay), gce.getAttribute("delayTime"));
            assertEquals(transparent ? "TRUE" : "FALSE", gce.getAttribute("transparentColorFlag"));
        }
        IIOMetadataNode first = (IIOMetadataNode) r.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
        IIOMetadataNode app = (IIOMetadataNode) first.getElementsByTagName("ApplicationExtension").item(0);
        assertEquals("NETSCAPE", app.getAttribute("applicationID"));
        assertEquals("2.0", app.getAttribute("authenticationCode"));
        // The NETSCAPE2.0 block holds sub-block id 1 and a little-endian loop count of 0, which
        // tells players to loop without end.
        assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) app.getUserObject());
    }
}
