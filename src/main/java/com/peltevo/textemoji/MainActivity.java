/*
 * Builds the home screen: a set of cards that each open one feature screen, plus start-up work run
 * from onCreate in a fixed order. That order is: make or restore the per-device user, maybe show a
 * rating prompt, check for a newer version, create a picture folder on external storage, seed and
 * then refresh the category lists, and watch for an ad-load event that opens a splash screen.
 * Network work runs in OkHttp callbacks on worker threads, so anything that touches views is
 * posted back with runOnUiThread. The user and the category lists are kept in the "setting"
 * SharedPreferences, which genUser and getCls both read and write.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.ad.HomeSplashActivity;
import com.peltevo.textemoji.bqbalbum.BqbAlbumActivity;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.gifmaker.GifListActivity;
import com.peltevo.textemoji.model.AdController;
import com.peltevo.textemoji.model.BaseCls;
import com.peltevo.textemoji.picaddtext.BgCls;
import com.peltevo.textemoji.picaddtext.PicAddTextActivity;
import com.peltevo.textemoji.picaddtext.StickerCls;
import com.peltevo.textemoji.sj.model.User;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;
import com.peltevo.textemoji.ui.main.OriCls;
import com.peltevo.textemoji.view.WebViewSiteActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private long startTime = 0;

    /**
     * Set by genUser during onCreate, either to a fresh record or to the one restored from
     * preferences; the save callback later fills in its object id.
     */
    private User user;
    /**
     * The same object as this activity, assigned first in onCreate so the click listeners and
     * dialogs below can use it.
     */
    private Context context;
    //banner
    private TTAdNative mTTAdNative;
    /**
     * The one banner ad kept from the last load; onDestroy and getAdController destroy it when it
     * is set.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * loadExpressAd, bindAdListener and getAdController call this directly, so it must be set
     * before any of them runs.
     */
    private ViewGroup bannerContainer;
    //广点通
    private UnifiedBannerView bv;
    private String posId;

    private UnifiedInterstitialAD iad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        //---------------------CardView---------------------------

        findViewById(R.id.picaddtext).setOnClickListener(view -> {
            Intent i = new Intent(MainActivity.this, PicAddTextActivity.class);
            startActivity(i);
        });

        findViewById(R.id.textemoji).setOnClickListener(view -> {
            Intent i = new Intent(MainActivity.this, TextComponentActivity.class);
            i.putExtra("from", 0);
            startActivity(i);
        });
        findViewById(R.id.image_emoji).setOnClickListener(v -> {
            // This card passes its page under the "link" extra to WebViewSiteActivity, while the
            // random-text card below passes its page under "url" to WebViewActivity.
            Intent i = new Intent(context, WebViewSiteActivity.class);
            i.putExtra("title", "表情包模板");
            i.putExtra("link", "https://app-host.example/web/bqbTemplate/#/");
            startActivity(i);
        });
        findViewById(R.id.gifmaker).setOnClickListener(v -> {
            Intent i = new Intent(MainActivity.this, GifListActivity.class);
            startActivity(i);
        });
        findViewById(R.id.emoji_download).setOnClickListener(v -> {
            Intent i = new Intent(MainActivity.this, Text2DImgActivity.class);
            startActivity(i);
        });
        findViewById(R.id.sjsquare).setOnClickListener(view -> {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("title", "随机语录");
            i.putExtra("url", "https://app-host.example/web/randomtext/");
            startActivity(i);
        });

        findViewById(R.id.photo_library).setOnClickListener(view -> {
            Intent i = new Intent(MainActivity.this, GirdPictureActivity.class);
            startActivity(i);
        });

        findViewById(R.id.setting).setOnClickListener(view -> {
            Intent i = new Intent(MainActivity.this, BqbAlbumActivity.class);
            startActivity(i);
        });

        //-------------End CardView---------------------


        //------------------Setting---------------------------
        //Generater for per user Uuid
        genUser();

        //-------------------EndSetting-------------------------


        //-----------------------Evaluating App---------------------------------
        SharedPreferences sharedPreferences = this.getSharedPreferences("pingjia" + Util.getVersionCode(this), Context.MODE_PRIVATE);
        // The preferences file name includes the version code, so each new version starts with no
        // "firstTime" stored and the 48-hour wait and the prompt begin again.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // -1 marks the first launch of this version; any stored time is positive.
        long firstTime = sharedPreferences.getLong("firstTime", -1);
        if (firstTime < 0) {
            // On that first launch the time is stored with show set to false; the single apply
            // commits both edits because they share one editor.
            editor.putLong("firstTime", System.currentTimeMillis());
            editor.putBoolean("show", false).apply();
        } else {
            boolean show = sharedPreferences.getBoolean("show", true);
            // The prompt appears while show is still false and more than 1000 * 60 * 60 * 48 =
            // 172,800,000 ms (48 hours) have passed since firstTime. Example: first run at time T,
            // a launch at T plus 47 hours shows nothing, and one at T plus 49 hours shows the
            // dialog.
            if (!show && sharedPreferences.getLong("firstTime", 0) > 0 && System.currentTimeMillis() > (sharedPreferences.getLong("firstTime", 0) + 1000 * 60 * 60 * 48)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("有事启奏");
                builder.setMessage("启奏陛下，臣有一事相求，恳请陛下到应用商店为APP指点迷津(五星好评)☺");
                // Either button sets show to true, which stops the prompt on later launches of
                // this version; closing the dialog any other way leaves it false, so it appears
                // again on the next launch.
                builder.setNeutralButton("朕已阅(不再提示)", (dialog, which) -> {
                    editor.putBoolean("show", true);
                    editor.apply();
                });
                builder.setPositiveButton("准奏(评价)", (dialog, which) -> {
                    // Opens this package's store page; with no store app installed, startActivity
                    // throws ActivityNotFoundException, which is caught to show a toast.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "未找到应用商店", Toast.LENGTH_SHORT).show();
                    }
                    editor.putBoolean("show", true);
                    editor.apply();
                });
                builder.show();
            }
        }


        //-----------------------End Evaluating App-----------------------------
        updateCheck();

        //建立表情包目录
        File sdPath = Environment.getExternalStorageDirectory();
        // The folder sits at the root of external storage; mkdirs also creates missing parents,
        // and its result is not checked.
        File dir = new File(sdPath + "/Aemoji/");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        //获取数据Json
        getCls();


        // observeSticky also delivers a value posted before this observer registered, so an
        // earlier ad-load event still opens the splash screen; the Boolean payload is ignored and
        // only the ad config state decides.
        LiveEventBus.get(AdUtils.AD_LOAD_KEY_NAME, Boolean.class).observeSticky(this, aBoolean -> {
            if (AdUtils.getAdConfig().isState()) {
                Intent intent = new Intent(this, HomeSplashActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Each known item starts its own screen or link and then falls through to the superclass call,
     * whose result is returned; android.R.id.home closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.faq) {
            Intent intent = new Intent(context, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.rate) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Unlike the rating dialogs, this goes through a chooser, so a device with no store
            // app sees the chooser instead of an exception.
            startActivity(Intent.createChooser(intent, "应用评分"));
        } else if (id == R.id.advice) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://support.qq.com/embed/phone/135596"));
            startActivity(i);
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }



        return super.onOptionsItemSelected(item);
    }


    /**
     * Releases both ad objects; either may be null when no ad was loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) bv.destroy();
        if (mTTAd != null) mTTAd.destroy();
    }


    //检查是否更新
    private void updateCheck() {
        // Fetches the latest version info and, when its "versionCode" is above the installed one,
        // shows its "log" text in a dialog. A network failure is ignored, and a missing body or
        // field throws inside the try and is only logged.
        OkHttpClient client = Util.getHttpClient();
        Request request = new Request.Builder()
                .url("https://app-host.example/textemojiApi/update_check")
                .method("GET", null)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Objects.requireNonNull(response.body());
                    String data = response.body().string();

                    JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                    int versionCode = jsonObject.get("versionCode").getAsInt();

                    if (versionCode > Util.getVersionCode(MainActivity.this)) {
                        // Dialogs must be built on the main thread, while this callback runs on an
                        // OkHttp worker thread. Example: a server value of 12 against an installed
                        // 11 shows the dialog; equal values show nothing.
                        MainActivity.this.runOnUiThread(() -> {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("更新日志");
                            builder.setMessage(jsonObject.get("log").getAsString());
                            builder.setNegativeButton("应用商店更新", (dialog, which) -> {
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, "未找到应用商店", Toast.LENGTH_SHORT).show();
                                }
                            });
                            builder.setNeutralButton("取消", (dialog, which) -> dialog.dismiss());
                            builder.create().show();
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives each install one device user. When no "user" string is stored, a random UUID becomes
     * the device id, the record is saved locally at once and then saved to Bmob; on success the
     * returned object id is set and the record is saved again, so the local copy gains its id. On
     * failure the object id is never set.
     */
    private void genUser() {
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        if (sp.getString("user", "").equals("")) {
            String uuid = UUID.randomUUID().toString();
            User u = new User();
            u.setDeviceId(uuid);
            user = u;

            Util.saveToShared("user", u, sp);

            user.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    if (e == null) {
                        user.setObjectId(s);
                        Util.saveToShared("user", user, sp);
                    }
                }
            });

        } else {
            // Reads back what Util.saveToShared stored under "user" and casts it to User.
            user = (User) Util.queryForSharedToObject("user", sp);
        }
    }

    //--------------------Json数据Start---------------------------

    /**
     * 获得表情分类数据
     *
     * @see BaseCls
     */
    private void getCls() {
        // Seeds each of the three category lists into preferences only when its key holds no
        // string, so lists already stored are kept across launches; then it starts one download
        // per type.
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        if (sp.getString("oriClsList", "").equals("")) {
            List<OriCls> oriClsList = new ArrayList<>();
            OriCls b0 = new OriCls();
            b0.setObjectId("196dfc56d7");
            b0.setName("熊猫头");
            b0.setOrder(0);
            OriCls b1 = new OriCls();
            b1.setObjectId("bb229d4475");
            b1.setName("蘑菇头");
            b1.setOrder(1);
            OriCls b2 = new OriCls();
            b2.setObjectId("4731a67325");
            b2.setName("红脸蛋");
            b2.setOrder(2);
            OriCls b3 = new OriCls();
            b3.setObjectId("0448bfee8e");
            b3.setName("其他");
            b3.setOrder(3);


            oriClsList.add(b0);
            oriClsList.add(b1);
            oriClsList.add(b2);
            oriClsList.add(b3);


            Util.saveToShared("oriClsList", oriClsList, sp);
        }
        if (sp.getString("bgClsList", "").equals("")) {
            List<BgCls> bgClsList = new ArrayList<>();
            BgCls b0 = new BgCls();
            b0.setObjectId("XJV4777C");
            b0.setName("风景");
            b0.setOrder(0);
            BgCls b1 = new BgCls();
            b1.setObjectId("cCJb2226");
            b1.setName("天空");
            b1.setOrder(1);
            BgCls b2 = new BgCls();
            b2.setObjectId("ewyr888O");
            b2.setName("生活");
            b2.setOrder(2);
            BgCls b3 = new BgCls();
            b3.setObjectId("28ZDQQQS");
            b3.setName("城市");
            b3.setOrder(3);
            BgCls b4 = new BgCls();
            b4.setObjectId("80Pe333L");
            b4.setName("封面");
            b4.setOrder(4);

            // The background list is added in the order 4, 1, 2, 3, 0, so each entry's list
            // position differs from its order value; the other two lists are added in order.
            bgClsList.add(b4);
            bgClsList.add(b1);
            bgClsList.add(b2);
            bgClsList.add(b3);
            bgClsList.add(b0);

            Util.saveToShared("bgClsList", bgClsList, sp);
        }

        if (sp.getString("stickerClsList", "").equals("")) {
            List<StickerCls> stickerClsList = new ArrayList<>();
            StickerCls s0 = new StickerCls();
            s0.setObjectId("vqCE3339");
            s0.setName("表情");
            s0.setOrder(0);
            StickerCls s1 = new StickerCls();
            s1.setObjectId("io4BKKKF");
            s1.setName("食物");
            s1.setOrder(1);

            StickerCls s2 = new StickerCls();
            s2.setObjectId("9WchBBBO");
            s2.setName("小红心");
            s2.setOrder(2);

            StickerCls s3 = new StickerCls();
            s3.setObjectId("i4V1000M");
            s3.setName("自然");
            s3.setOrder(3);

            StickerCls s4 = new StickerCls();
            s4.setObjectId("AbrY1115");
            s4.setName("杂项");
            s4.setOrder(4);

            stickerClsList.add(s0);
            stickerClsList.add(s1);
            stickerClsList.add(s2);
            stickerClsList.add(s3);
            stickerClsList.add(s4);

            Util.saveToShared("stickerClsList", stickerClsList, sp);
        }

        // getExternalFilesDir gives one folder per type name under the app's external files area;
        // getData writes each category's JSON file into that folder.
        File bgClsDir = getExternalFilesDir("bgClsList");
        File oriClsDir = getExternalFilesDir("oriClsList");
        File stickerClsDir = getExternalFilesDir("stickerClsList");

        if (!stickerClsDir.exists()) {
            oriClsDir.mkdirs();
        }

        // The three downloads run at the same time and may finish in any order.
        getData(bgClsDir, "bgClsList");
        getData(oriClsDir, "oriClsList");
        getData(stickerClsDir, "stickerClsList");


    }

    /**
     * Downloads in two steps for one type: first the list of categories, then, for each category,
     * its image list, saved as "<objectId>.json" in dir. Example: type "bgClsList" and a category
     * id X give a file named X.json in the bgClsList folder. Failures are silent or only logged,
     * and files already present stay in place.
     */
    private void getData(File dir, String type) {
        Gson gson = new Gson();
        OkHttpClient client = Util.getHttpClient();
        Request request = new Request.Builder()
                .url("https://app-host.example/textemojiApi/getImageJson" + "?type=" + type)
                .method("GET", null)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String data = response.body().string();
                    // An empty body parses to null with Gson, and looping over null throws, which
                    // the catch below logs.
                    List<BaseCls> clsList = gson.fromJson(data, new TypeToken<List<BaseCls>>() {
                    }.getType());

                    for (BaseCls cls : clsList) {

                        // Each category gets its own request, so one failed category does not stop
                        // the others.
                        Request request = new Request.Builder()
                                .url("https://app-host.example/textemojiApi/imageList" + "?type=" + type + "&cid=" + cls.getObjectId())
                                .method("GET", null)
                                .build();
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    // A successful body is written as-is, without checking that it parses.
                                    String body = response.body().string();
                                    if (response.isSuccessful()) {
                                        Util.saveStrToFile(body, dir + "/" + cls.getObjectId() + ".json");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //--------------------Json数据End---------------------------


    //-------------------------后台获取广告控制------------------------
    private void getAdController() {

        // Loads the ad control settings; an exception while reading or parsing the body falls back
        // to a default AdController.
        SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Request request = new Request.Builder()
                .url("https://ad-config.example/json/textemojiAdControl").build();
        Call call = Util.getHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

                Gson gson = new Gson();
                try {
                    Constants.adController = gson.fromJson(response.body().string(), AdController.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Constants.adController = new AdController();
                }

                // Views may only change on the main thread; when the index banner is turned off,
                // the container is emptied, both ad objects are destroyed and the container is
                // hidden.
                MainActivity.this.runOnUiThread(() -> {
                    if (!Constants.adController.isIndexbanner()) {
                        bannerContainer.removeAllViews();
                        if (bv != null) {
                            bv.destroy();
                        }

                        if (mTTAd != null) {
                            mTTAd.destroy();
                        }

                        bannerContainer.setVisibility(View.GONE);
                    }

                });
                // These writes run on the worker thread right after the UI work is posted, so they
                // may happen before it; apply saves them asynchronously.
                editor.putBoolean("full", Constants.adController.isFull());
                editor.putBoolean("splash", Constants.adController.isSplash());
                editor.putInt("adType", Constants.adController.getAdType());
                editor.apply();
            }
        });
    }
    //----------------banner广告------------------------------


    private void loadExpressAd(String posId, float expressViewWidth, float expressViewHeight) {
        // Up to three ads are requested, but only the first one returned is kept, rendered and
        // shown; an empty or null result leaves the container empty after this clearing.
        bannerContainer.removeAllViews();
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size,单位dp
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // 30 * 1000 = 30,000 ms between carousel slides.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd);
                mTTAd.render();
            }

        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // The rendered view replaces the container's contents only in onRenderSuccess; a failed
        // render leaves the container as it was.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //下载类广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            // Any other interaction type returns here with only the interaction listener set.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }


        });
    }

    /**
     * Only write access to storage is checked; when it is missing, a dialog explains why, only the
     * start button sends the request with code 1024, and the cancel button just shows a toast.
     */
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("未授权读写存储权限（用于读写图片以提供图片编辑功能）将无法使用App");
            builder.setNeutralButton("开始授权", (dialog, which) -> {
                // 请求权限
                String[] permissions = new String[lackedPermission.size()];
                lackedPermission.toArray(permissions);
                requestPermissions(permissions, 1024);
            });
            builder.setPositiveButton("取消授权", (dialog, which) -> {
                Toast.makeText(MainActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            });
            builder.show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results, including those for request code 1024, are only passed to the superclass;
        // nothing here reacts to a grant or a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


}
