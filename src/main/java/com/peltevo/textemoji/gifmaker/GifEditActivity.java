/*
 * Lets the user edit the example sentences of a GIF template, sends them to a remote maker and
 * previews the resulting GIF. onCreate reads the Gif from the intent and asks the shared ad loader
 * for a banner. It also fills the list with one EditModel per example sentence and loads the
 * template preview with Glide behind a blocking progress dialog. The finish menu item collects the
 * edited text from CustomeAdapter's static list and posts it as a form. When the answer carries a
 * path, it fetches the GIF, saves it into the external cache directory and opens the preview
 * dialog. The class is also the listener for the UnifiedBannerView built by getBanner.
 */
package com.peltevo.textemoji.gifmaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.peltevo.textemoji.BaseActivity;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.model.Gif;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GifEditActivity extends BaseActivity implements UnifiedBannerADListener {
    /**
     * Template passed in under "gif"; its name, examples, preview picture and dir set the title,
     * the rows, the preview image and the request type.
     */
    private Gif gif;
    private ListView inputList;
    private CustomeAdapter customeAdapter;
    private Context context;
    UnifiedBannerView bv;
    String posId;
    ViewGroup bannerContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_edit);
        inputList = findViewById(R.id.sentence_list);
        gif = (Gif) getIntent().getSerializableExtra("gif");
        context = this;

        //初始化banner
        bannerContainer = this.findViewById(R.id.bannerContainer);
        // The banner arrives asynchronously and fills bannerContainer only when the stored config
        // allows ads and the SDK returns one.
        AdUtils.getAdLoaderInstance().loadBannerAd(GifEditActivity.this, bannerContainer, "YOUR_BANNER_CODE_ID");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(gif.getName());
        }
        List<EditModel> editModelArrayList = new ArrayList<>();
        // One row per example sentence, in the template's order, each starting with the example
        // text.
        for (String s : gif.getExample()) {
            EditModel em = new EditModel();
            em.setEditTextValue(s);
            editModelArrayList.add(em);
        }
        customeAdapter = new CustomeAdapter(this, editModelArrayList);
        inputList.setAdapter(customeAdapter);
        final ImageView gifCover = findViewById(R.id.gif_init);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("GIF加载中......");
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled, so it stays until one of the Glide callbacks below
        // dismisses it.
        progressDialog.show();
        // Loads the preview into gifCover, caching the fetched source data on disk and showing the
        // refresh drawable on error; both callbacks close the dialog.
        Glide.with(this)
                .load(gif.getTestPic())
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressDialog.dismiss();
                        // After a failed load, tapping the cover repeats the same request; the
                        // retry has no listener, so no dialog is shown or closed for it.
                        gifCover.setOnClickListener(view -> {
                            Glide.with(GifEditActivity.this)
                                    .load(gif.getTestPic())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                                    .error(R.drawable.refresh)
                                    .into(gifCover);
                        });
                        // Returning false lets Glide carry on with its own handling, here placing
                        // the error drawable into the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressDialog.dismiss();
                        return false;
                    }
                })
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .error(R.drawable.refresh)
                .into(gifCover);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_gif_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.finish) {
            // When requestPermission returns false, only a toast is shown and nothing is sent.
            if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                JsonObject jsonObject = new JsonObject();
                for (int i = 0; i < CustomeAdapter.editModelArrayList.size(); i++) {
                    // Keys are row indexes as strings, so rows "Hi" and "Bye" become
                    // {"0":"Hi","1":"Bye"}, holding whatever text has been typed so far.
                    jsonObject.addProperty("" + i, CustomeAdapter.editModelArrayList.get(i).getEditTextValue());
                }

                Log.i("data", jsonObject.toString());
                final OkHttpClient httpClient = Util.getHttpClient();

                // Form fields: type is the template's dir, data is the JSON built above, and small
                // is fixed to "true".
                RequestBody requestBody = new FormBody.Builder()
                        .add("type", gif.getDir()).add("data", jsonObject.toString())
                        .add("small", "true")
                        .build();
                Request request = new Request.Builder().url("https://api.example/gifmaker/api.php")
                        .post(requestBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .build();

                Call call = httpClient.newCall(request);
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("正在合成......");
                progressDialog.setCancelable(false);
                // The dialog cannot be cancelled; each outcome below dismisses it on the UI
                // thread.
                progressDialog.show();
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on a worker thread, so the dialog and toast are
                        // handled through runOnUiThread.
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        File externalStorageDirectory = Environment.getExternalStorageDirectory();
                        File extrnalCacheDir = getExternalCacheDir();
                        // Both names end in gifemoji_ plus a millisecond timestamp and .gif; only
                        // the cache file is written here, while destFileName is passed on to the
                        // preview dialog.
                        String cacheFileName = extrnalCacheDir + "/gifemoji_" + System.currentTimeMillis() + ".gif";
                        String destFileName = externalStorageDirectory + "/Aemoji/gifemoji_" + System.currentTimeMillis() + ".gif";
                        // string() reads the whole body into memory and closes it.
                        String respString = response.body().string();
                        JsonObject respJson;
                        try {
                            respJson = new JsonParser().parse(respString).getAsJsonObject();
                        } catch (JsonParseException | IllegalStateException e) {
                            respJson = null;
                        }
                        // An error status, an answer that is no JSON object or one without a path
                        // fails as an unreachable maker does.
                        if (!response.isSuccessful() || respJson == null || !respJson.has("path")) {
                            // Goes through this callback's own onFailure, so the user gets the
                            // same dismissal and toast; the message built here is never displayed.
                            onFailure(call, new IOException("bad answer, status " + response.code()));
                            return;
                        }
                        // The returned path is appended to the maker's base as is, so a path
                        // "/out/1.gif" gives that base followed by /out/1.gif.
                        Request request = new Request.Builder().url("https://api.example/gifmaker" + respJson.get("path").getAsString()).build();
                        httpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // An error status (404, 500) brings no GIF: nothing is saved or shown.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    onFailure(call, new IOException("status " + response.code()));
                                    return;
                                }
                                // The file is written on the OkHttp thread before switching
                                // threads, so the preview dialog opens only after writing returns.
                                Util.saveInputSteamToFile(response.body().byteStream(), cacheFileName);
                                runOnUiThread(() -> {
                                    progressDialog.dismiss();
                                    Util.showPreviewDialog(context, cacheFileName, destFileName);
                                });
                            }
                        });
                    }
                });
            } else {
                showToast("请授权存储权限");
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the activity.
            finish();
        }
        // The superclass result is returned for every item, whether or not it was handled above.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Replaces any previous UnifiedBannerView: the old one is removed from the container and
     * destroyed, then a new one with this activity as listener is added at the computed size.
     */
    private UnifiedBannerView getBanner() {
        if(this.bv != null){
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.posId = "YOUR_GDT_POS_ID";
        this.bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return bv;
    }
    /**
     * banner宽高比为6.4:1
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // Width is the screen width less Util.dip2px of 25, and height is that width divided by
        // 6.4 and rounded; a 1080 px screen where dip2px gives 75 yields 1005 by 157.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x - Util.dip2px(this,25),
                Math.round((screenSize.x - Util.dip2px(this,25)) / 6.4f));
    }
    @Override
    public void onNoAD(AdError adError) {
    }
    @Override
    public void onADReceive() {
        // The download confirm listener is attached only once an ad has arrived.
        this.bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
    }
    @Override
    public void onADExposure() {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the view made by getBanner, if one exists; the banner placed by the shared ad
        // loader is not released here.
        if (this.bv != null) {
            this.bv.destroy();
        }
    }
    @Override
    public void onADClosed() {
    }
    @Override
    public void onADClicked() {
    }
    @Override
    public void onADLeftApplication() {
    }
}
