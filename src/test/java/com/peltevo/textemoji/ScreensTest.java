/*
 * Builds single screens under Robolectric and checks what each shows. The home cards open web
 * pages with a title and url, About shows the name and version, ShowPictureActivity shows a file,
 * and an interstitial request reports back. Pages are built from the very intents the home screen
 * started, and assertUpCloses checks that the up item finishes each screen.
 */
package com.peltevo.textemoji;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.view.WebViewSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Web pages: the two home cards open their page with its title and url; up closes it. */
    @Test
    public void webPagesShowTitleLoadUrlAndCloseOnUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sjsquare).performClick();
        // TestSupport.nextStarted skips the splash ad screen that the home screen may start, so
        // the intent read is the card's own.
        checkPage(WebViewActivity.class, TestSupport.nextStarted(main), "随机语录", "https://app-host.example/web/randomtext/");
        main.findViewById(R.id.image_emoji).performClick();
        checkPage(WebViewSiteActivity.class, TestSupport.nextStarted(main), "表情包模板", "https://app-host.example/web/bqbTemplate/#/");
    }

    /** About: shows the app's name and version; up closes it. */
    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.version);
        assertEquals("版本 1.0", version.getText().toString());
        // The name is read as the first child of the version's parent, so this relies on the About
        // layout putting it there.
        TextView name = (TextView) ((ViewGroup) version.getParent()).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), name.getText().toString());
        assertEquals("常见问题", about.getSupportActionBar().getTitle());
        assertUpCloses(about);
    }

    /** Show picture: the file in "filePath" is shown; up closes it. */
    @Test
    public void showPictureShowsFile() throws IOException {
        File file = new File(app.getCacheDir(), "picture.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(app, ShowPictureActivity.class).putExtra("filePath", file.getPath());
        ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
        ImageView image = show.findViewById(R.id.image);
        // The picture reaches the ImageView off the main thread, so waitFor idles the main looper
        // until it is set and fails after ten seconds.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertUpCloses(show);
    }

    /** An interstitial ad is asked of the ad SDK, whose answer (here: no ad) reaches the loader's listener. */
    @Test
    public void insertAdIsRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils.getAdLoaderInstance().loadInsertAd(activity, "YOUR_INSERT_AD_ID");
        // The listener's answer is seen only through the log: some line under the tag "Const.TAG"
        // must start with "InterstitialFull onError".
        assertTrue(ShadowLog.getLogsForTag("Const.TAG").stream().anyMatch(log -> log.msg.startsWith("InterstitialFull onError")));
    }

    private static void checkPage(Class<? extends WebViewActivity> screen, Intent intent, String title, String url) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the started intent itself, so whatever the card put in that intent drives the
        // title and the loaded url.
        WebViewActivity page = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, page.getSupportActionBar().getTitle());
        // ShadowWebView records the last url passed to loadUrl, and nothing is fetched.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertUpCloses(page);
    }

    private static void assertUpCloses(Activity activity) {
        // A RoboMenuItem with android.R.id.home acts as the action bar's up item; isFinishing then
        // shows that finish() was called.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
