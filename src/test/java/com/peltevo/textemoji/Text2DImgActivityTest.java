package com.peltevo.textemoji;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.peltevo.textemoji.model.DimgTextConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.peltevo.textemoji.TextComponentActivityTest.FONT;
import static com.peltevo.textemoji.TextComponentActivityTest.checkGif;
import static com.peltevo.textemoji.TextComponentActivityTest.downloadAndChooseFont;
import static com.peltevo.textemoji.TextComponentActivityTest.gridCell;
import static com.peltevo.textemoji.TextComponentActivityTest.hexPicker;
import static com.peltevo.textemoji.TextComponentActivityTest.only;
import static com.peltevo.textemoji.TextComponentActivityTest.pick;
import static com.peltevo.textemoji.TextComponentActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Text2DImgActivityTest {

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Job 6: save writes a looping GIF of fluency + 1 frames, each play-time x 1000 / fluency ms, opens the preview; the options come back after a restart. */
    @Test
    public void saveMakesScrollingGifAndKeepsOptions() throws Exception {
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        Text2DImgActivity a = c.get();
        EditText f = a.findViewById(R.id.inputText);
        f.setText("滚动的文字");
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

        int h = (int) f.getTextSize() + Util.dip2px(a, 32);
        float s = Math.min(1f, 240f / Math.max(f.getWidth(), h));
        // 7 s over 90 frames: 77 ms, kept as 8/100 s
        checkGif(only(a.getExternalCacheDir(), ".gif"), Math.round(f.getWidth() * s), Math.round(h * s), 91, 8, false);
        c.pause().stop().destroy();

        a = Robolectric.buildActivity(Text2DImgActivity.class).setup().get();
        f = a.findViewById(R.id.inputText);
        assertEquals(0xff336699, f.getCurrentTextColor());
        assertEquals(0xff607d8b, ((ColorDrawable) f.getBackground()).getColor());
        for (int[] o : options) {
            a.findViewById(o[0]).performClick();
            assertEquals(o[1], ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        }
    }

    /** Job 5 on this screen's own font menu: "更多字体" opens FontsActivity; the downloaded font is then listed, and choosing it sets the typeface and the kept font path. */
    @Test
    public void fontMenuListsDownloadedFont() throws Exception {
        ActivityController<Text2DImgActivity> c = Robolectric.buildActivity(Text2DImgActivity.class).setup();
        Text2DImgActivity a = c.get();
        downloadAndChooseFont(a, R.id.setFont);
        c.pause().stop().destroy();
        String path = a.getExternalFilesDir("font") + "/Aemoji/fonts/" + FONT;
        assertEquals(path, ((DimgTextConfig) Util.queryForSharedToObject("dImgTextConfig", prefs("dImgTextConfig"))).getFont());
    }
}
