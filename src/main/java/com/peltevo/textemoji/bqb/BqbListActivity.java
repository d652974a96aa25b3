/*
 * Lists the emoji-pack categories in a three-column grid filled from a remote JSON index, with an
 * optional banner ad above. onCreate creates the adapter over the still-empty bqbList, shows a
 * non-cancelable progress dialog and enqueues the request; the callback dismisses the dialog and,
 * on success, refills that same list on the UI thread and notifies the adapter. A connection
 * failure and a parse failure each end in their own toast. The unified-banner helpers keep at most
 * one banner view in bv, and onDestroy releases it.
 */
package com.peltevo.textemoji.bqb;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.Constants;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.GMAdManagerHolder;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.peltevo.textemoji.utils.UIUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表情包列表界面
 */
public class BqbListActivity extends AppCompatActivity implements UnifiedBannerADListener {

    private Context context;
    /**
     * Shared by reference with bqbListAdapter, so it has to be refilled in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<Bqb> bqbList;
    private BqbListAdapter bqbListAdapter;

    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bqb_list);
        bqbList = new ArrayList<>();
        context = this;

        bannerContainer = this.findViewById(R.id.bannerContainer);
        // When the ad controller's isEmojidetail flag is set, only the TT banner is loaded here;
        // height is width * 10 / 64 dp, e.g. 360 dp gives 56.25 dp.
        if (Constants.adController.isEmojidetail()) {
            TTAdNative mTTAdNative = GMAdManagerHolder.get().createAdNative(this);
            float width = UIUtils.getScreenWidthDp(this);
            float height = width * 10 / 64;
            Util.loadTTAdBanner(this, "YOUR_TT_BANNER_CODE_ID", bannerContainer, mTTAdNative, width, height);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView bqbListView = findViewById(R.id.bqb_list);
        bqbListView.setLayoutManager(new GridLayoutManager(this, 3));

        bqbListAdapter = new BqbListAdapter(context, this.bqbList);
        bqbListView.setAdapter(bqbListAdapter);

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("加载中......");
        // Non-cancelable, so the dialog stays until one of the callbacks below dismisses it.
        progress.setCancelable(false);
        progress.show();
        Request request = new Request.Builder()
                .url("https://sample-cdn.example/gifmaker/emojires.json")
                .addHeader("Content-Type", "application/json")
                .build();
        // enqueue runs the call asynchronously and OkHttp invokes these callbacks off the main
        // thread, which is why every UI change below goes through runOnUiThread.
        Util.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progress.dismiss();
                runOnUiThread(() -> Toast.makeText(context, "连接超时，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progress.dismiss();
                // string() reads the whole body at once, and an OkHttp body can be consumed only
                // once.
                String result = response.body().string();
                Gson gson = new Gson();

                try {
                    // The response body is expected to be a JSON array of Bqb objects. An empty
                    // body gives null and fails like one that is not such an array.
                    List<Bqb> media = gson.fromJson(result, new TypeToken<List<Bqb>>() {
                    }.getType());
                    if (media == null) {
                        throw new IOException("empty body");
                    }
                    // Clearing before addAll replaces rather than appends, and doing both with
                    // notifyDataSetChanged in one UI-thread block keeps the adapter from seeing a
                    // half-updated list.
                    runOnUiThread(() -> {
                        BqbListActivity.this.bqbList.clear();
                        BqbListActivity.this.bqbList.addAll(media);
                        bqbListAdapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Detaches and destroys any earlier banner first, so at most one banner view sits in
     * bannerContainer.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            this.bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.posId = "YOUR_GDT_LIST_BANNER_POS_ID";
        this.bv = new UnifiedBannerView(this, posId, this);
        this.bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;

    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width in pixels and height is width / 6.4 rounded, e.g. 1080 px
        // gives 169 px.
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.40F));
    }

    @Override
    public void onADReceive() {
        bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
    }

    @Override
    public void onADExposure() {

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

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bv stays null unless getBanner has run.
        if (this.bv != null) {
            this.bv.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in onCreate closes this screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
