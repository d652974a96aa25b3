/*
 * Robolectric tests for the scrolling-text screen, Text2DImgActivity, built on the static helpers
 * of TextComponentActivityTest. Each test drives the screen through its tool dialogs and menu,
 * then checks the GIF written to the external cache directory or the SharedPreferences read back
 * by a fresh instance. Two tests also open TextComponentActivity, so both screens are held to the
 * same rules for a saved config and for GIF transparency.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.peltevo.textemoji.model.DimgTextConfig;
import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static com.peltevo.textemoji.TextComponentActivityTest.FONT;
import static com.peltevo.textemoji.TextComponentActivityTest.checkGif;
import static com.peltevo.textemoji.TextComponentActivityTest.downloadAndChooseFont;
import static com.peltevo.textemoji.TextComponentActivityTest.faintPicker;
import static com.peltevo.textemoji.TextComponentActivityTest.gridCell;
import static com.peltevo.textemoji.TextComponentActivityTest.hexPicker;
import static com.peltevo.textemoji.TextComponentActivityTest.only;
import static com.peltevo.textemoji.TextComponentActivityTest.pick;
import static com.peltevo.textemoji.TextComponentActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Text2DImgActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        // Saving writes to shared storage, so the write permission is granted up front for every
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Save writes a looping GIF of fluency + 1 frames, each play-time x 1000 / fluency ms, opens the preview; the options come back after a restart. */
    @Test
    public void saveMakesScrollingGifAndKeepsOptions() throws Exception {
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        Text2DImgActivity a = c.get();
        EditText f = a.findViewById(R.id.inputText);
        f.setText("滚动的文字");
        // Each row pairs a tool's id with the list position picked in its dialog; the same table
        // is replayed after the restart to check that each position stays checked.
        int[][] options = {{R.id.setOrientation, 1}, {R.id.setPlayTime, 6}, {R.id.setFlush, 1}};
        for (int[] o : options) {
            pick(a, o[0], o[1]);
        }
        a.findViewById(R.id.setBgColor).performClick();
        gridCell(3).performClick();
        a.findViewById(R.id.setTextcolor).performClick();
        hexPicker("336699");
        shadowOf(a).clickMenuItem(R.id.save);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The expected frame height is the text size plus 32 dp. The width is the field's own
        // width.
        int h = (int) f.getTextSize() + Util.dip2px(a, 32);
        // The larger side is capped at 240 px and smaller images keep a scale of 1; for example, a
        // 600 px wide field gives s = 0.4, so a 120 px height is expected as 48 px.
        float s = Math.min(1f, 240f / Math.max(f.getWidth(), h));
        // 7 s over 90 frames: 77 ms, kept as 8/100 s
        checkGif(only(a.getExternalCacheDir(), ".gif"), Math.round(f.getWidth() * s), Math.round(h * s), 91, 8, false);
        c.pause().stop().destroy();

        // A new instance can only know these options from what the destroyed one stored in its
        // preferences.
        a = Robolectric.buildActivity(Text2DImgActivity.class).setup().get();
        f = a.findViewById(R.id.inputText);
        assertEquals(0xff336699, f.getCurrentTextColor());
        // 0xff607d8b is background grid cell 3, the same value the other test class asserts for
        // that cell.
        assertEquals(0xff607d8b, ((ColorDrawable) f.getBackground()).getColor());
        for (int[] o : options) {
            a.findViewById(o[0]).performClick();
            // Reopening each tool's dialog shows its stored choice as the checked list item.
            assertEquals(o[1], ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        }
    }

    /** This screen's own font menu: "更多字体" opens FontsActivity; the downloaded font is then listed, and choosing it sets the typeface and the kept font path. */
    @Test
    public void fontMenuListsDownloadedFont() throws Exception {
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        Text2DImgActivity a = c.get();
        downloadAndChooseFont(a, R.id.setFont);
        c.pause().stop().destroy();
        // The expected path is the external "font" directory plus "/Aemoji/fonts/" and the stub
        // font's file name.
        String path = a.getExternalFilesDir("font") + "/Aemoji/fonts/" + FONT;
        // The config is read back from the "dImgTextConfig" preference file under the key of the
        // same name.
        assertEquals(path, ((DimgTextConfig) Util.queryForSharedToObject("dImgTextConfig", prefs("dImgTextConfig"))).getFont());
    }

    /** Colours typed after text that is no colour and picked with the opacity bar below 0x10 are kept as #rrggbb and come back after a restart. */
    @Test
    public void lowOpacityColoursComeBack() {
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        c.get().findViewById(R.id.setBgColor).performClick();
        faintPicker("0000ff");
        c.get().findViewById(R.id.setTextcolor).performClick();
        faintPicker("00ff00");
        c.pause().stop().destroy();
        EditText f = Robolectric.buildActivity(Text2DImgActivity.class).setup().get().findViewById(R.id.inputText);
        assertEquals(0xff00ff00, f.getCurrentTextColor());
        assertEquals(0xff0000ff, ((ColorDrawable) f.getBackground()).getColor());
    }

    /** A saved config that reads as null, or that names a deleted font file, still opens both screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unusableSavedConfigStillOpens() {
        // A plain string is stored where each screen keeps its serialized config, and it is read
        // back as null.
        prefs("dImgTextConfig").edit().putString("dImgTextConfig", "old").commit();
        prefs("textConfig").edit().putString("textConfig", "old").commit();
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        // One option is changed and the screen destroyed, so a shutdown also runs with the
        // unusable config loaded.
        pick(c.get(), R.id.setOrientation, 1);
        c.pause().stop().destroy();
        Robolectric.buildActivity(TextComponentActivity.class).setup();

        TextConfig[] configs = {new DimgTextConfig(), new TextConfig()};
        for (TextConfig t : configs) {
            // The path names a font file that does not exist on the device.
            t.setFont("/sdcard/Aemoji/fonts/deleted.ttf");
        }
        Util.saveToShared("dImgTextConfig", configs[0], prefs("dImgTextConfig"));
        Util.saveToShared("textConfig", configs[1], prefs("textConfig"));
        // Neither start makes an assertion; the test fails only if setup throws.
        Robolectric.buildActivity(Text2DImgActivity.class).setup();
        Robolectric.buildActivity(TextComponentActivity.class).setup();
    }

    /** On a transparent background black text stays visible in the GIF of both screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blackTextStaysOnTransparentGif() throws Exception {
        // NATIVE graphics mode makes Robolectric draw real pixels, so the alpha count below
        // measures real rendered text.
        Activity[] screens = {Robolectric.buildActivity(Text2DImgActivity.class).setup().get(),
                Robolectric.buildActivity(TextComponentActivity.class).setup().get()};
        for (Activity a : screens) {
            ((EditText) a.findViewById(R.id.inputText)).setText("黑字");
            a.findViewById(R.id.setTextcolor).performClick();
            gridCell(0).performClick();
            // Only the scrolling screen saves through R.id.save; the other screen makes its GIF
            // through share.
            boolean scrolling = a instanceof Text2DImgActivity;
            shadowOf(a).clickMenuItem(scrolling ? R.id.save : R.id.share);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            File gif = only(a.getExternalCacheDir(), ".gif");
            ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
            r.setInput(ImageIO.createImageInputStream(gif));
            // the scrolling text's middle frame starts at the left edge
            BufferedImage im = r.read(scrolling ? 30 : 0);
            int shown = 0;
            for (int p : im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth())) {
                // p >>> 24 is the pixel's alpha byte, so this counts every pixel that is not fully
                // transparent.
                shown += p >>> 24 == 0 ? 0 : 1;
            }
            // Some opaque pixels show that the text was drawn, and some transparent pixels show
            // that the background was left clear.
            assertTrue(shown > 0 && shown < im.getWidth() * im.getHeight());
            // Both screens write to the same application cache directory, so the file is removed
            // before the next pass's only() call, which requires exactly one GIF.
            gif.delete();
        }
    }
}
