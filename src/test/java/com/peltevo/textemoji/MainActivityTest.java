package com.peltevo.textemoji;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.peltevo.textemoji.ad.HomeSplashActivity;
import com.peltevo.textemoji.bqbalbum.BqbAlbumActivity;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.gifmaker.GifListActivity;
import com.peltevo.textemoji.picaddtext.PicAddTextActivity;
import com.peltevo.textemoji.sj.model.User;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;
import com.peltevo.textemoji.view.WebViewSiteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String MARKET = "market://details?id=com.peltevo.textemoji";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.setUpDevice();
    }

    /** A launch's backend calls end within its test, so no late dialog lands in the next one. */
    @After
    public void tearDown() {
        waitForCalls();
    }

    /** Home: each of the eight cards opens its screen. */
    @Test
    public void cardsOpenTheirScreens() {
        MainActivity main = launch();
        int[] cards = {R.id.picaddtext, R.id.textemoji, R.id.image_emoji, R.id.gifmaker,
                R.id.emoji_download, R.id.sjsquare, R.id.photo_library, R.id.setting};
        Class<?>[] screens = {PicAddTextActivity.class, TextComponentActivity.class, WebViewSiteActivity.class,
                GifListActivity.class, Text2DImgActivity.class, WebViewActivity.class, GirdPictureActivity.class,
                BqbAlbumActivity.class};
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            Intent intent = TestSupport.nextStarted(main);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (cards[i] == R.id.textemoji) {
                assertEquals(0, intent.getIntExtra("from", -1));
            }
        }
    }

    /** First launch: a device user is kept and saved with its objectId; a second launch keeps it. */
    @Test
    public void firstLaunchSavesUserAndSecondKeepsIt() {
        launch();
        SharedPreferences sp = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        User user = (User) Util.queryForSharedToObject("user", sp);
        assertNotNull(user.getDeviceId());
        assertNotNull(user.getObjectId());
        assertEquals(user.getObjectId(), savedUsers(user.getDeviceId()).get(0).getObjectId());

        launch();
        User again = (User) Util.queryForSharedToObject("user", sp);
        assertEquals(user.getDeviceId(), again.getDeviceId());
        assertEquals(user.getObjectId(), again.getObjectId());
        assertEquals(1, savedUsers(user.getDeviceId()).size());
    }

    /** First launch: the three category lists are seeded and every category's image list is written. */
    @Test
    public void firstLaunchWritesCategoryImageLists() {
        launch();
        SharedPreferences sp = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        String[] types = {"oriClsList", "bgClsList", "stickerClsList"};
        String[][] ids = {{"196dfc56d7", "bb229d4475", "4731a67325", "0448bfee8e"},
                {"XJV4777C", "cCJb2226", "ewyr888O", "28ZDQQQS", "80Pe333L"},
                {"vqCE3339", "io4BKKKF", "9WchBBBO", "i4V1000M", "AbrY1115"}};
        waitForCalls();
        for (int t = 0; t < types.length; t++) {
            assertEquals(ids[t].length, ((List<?>) Util.queryForSharedToObject(types[t], sp)).size());
            for (String id : ids[t]) {
                String json = Util.getJsonByFile(new File(app.getExternalFilesDir(types[t]), id + ".json").getPath());
                assertTrue(types[t] + "/" + id, json != null && json.contains("\"url\""));
            }
        }
    }

    /** Update check: the backend's versionCode is above the app's, so its log is shown. */
    @Test
    public void updateDialogShowsBackendLog() {
        launch();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("更新日志", dialog.getTitle().toString());
        assertEquals("1. 新增表情包专辑\n2. 修复若干问题", dialog.getMessage().toString());
    }

    /** Update check: with the installed versionCode equal to the backend's there is no dialog. */
    @Test
    public void noUpdateDialogWhenBackendVersionNotAbove() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertEquals(2, Util.getVersionCode(app));
        launch();
        waitForCalls();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Rating prompt: shown after 48 hours; rating opens the market and it never shows again. */
    @Test
    public void ratingPromptAfter48HoursOpensMarket() {
        launch();
        assertEquals(0, ratingPrompts().size());
        later(49);
        MainActivity main = launch();
        assertEquals(1, ratingPrompts().size());
        ratingPrompts().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, TestSupport.nextStarted(main).getDataString());
        launch();
        assertEquals(1, ratingPrompts().size());
    }

    /** Rating prompt: none before 48 hours, then on each launch until a button is pressed. */
    @Test
    public void ratingPromptWaitsAndRepeatsUntilAnswered() {
        launch();
        later(47);
        launch();
        assertEquals(0, ratingPrompts().size());
        later(2);
        launch();
        launch();
        assertEquals(2, ratingPrompts().size());
        ratingPrompts().get(1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launch();
        assertEquals(2, ratingPrompts().size());
    }

    /** Menu: FAQ opens AboutActivity, rate the market chooser, advice the feedback page. */
    @Test
    public void menuOpensAboutRateAndFeedback() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.faq);
        assertEquals(AboutActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.rate);
        Intent chooser = TestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(MARKET, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        shadowOf(main).clickMenuItem(R.id.advice);
        assertEquals("https://support.qq.com/embed/phone/135596", TestSupport.nextStarted(main).getDataString());
    }

    /** Splash ad: with ads on, the ready SDK makes home open the splash screen, which finds no ad and closes. */
    @Test
    public void splashAdOpensAndClosesWithoutAd() {
        MainActivity main = launch();
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(HomeSplashActivity.class, splash).setup().get().isFinishing());
    }

    /** Splash ad: with ads off, home opens no splash screen. */
    @Test
    public void noSplashWhenAdsOff() {
        AdUtils.saveAdConfig("{\"state\":false}");
        MainActivity main = launch();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<android.support.v7.app.AlertDialog> ratingPrompts() {
        List<android.support.v7.app.AlertDialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog) {
                list.add((android.support.v7.app.AlertDialog) d);
            }
        }
        return list;
    }

    /** Moves the first launch back by these hours (the app reads the wall clock, which Robolectric leaves real). */
    private void later(int hours) {
        SharedPreferences sp = app.getSharedPreferences("pingjia" + Util.getVersionCode(app), Context.MODE_PRIVATE);
        sp.edit().putLong("firstTime", sp.getLong("firstTime", 0) - hours * 3600_000L).commit();
    }

    /** Runs the main looper until every backend call and what it posted has finished. */
    private static void waitForCalls() {
        TestSupport.waitFor(() -> Util.getHttpClient().dispatcher().runningCallsCount()
                + Util.getHttpClient().dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<User> savedUsers(String deviceId) {
        List<User> found = new ArrayList<>();
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("deviceId", deviceId);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                found.addAll(list);
            }
        });
        return found;
    }
}
