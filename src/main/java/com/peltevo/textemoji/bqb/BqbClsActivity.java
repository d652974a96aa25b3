/*
 * Shows every image of one emoji-pack category in a three-column grid, with an optional banner ad
 * above it. onCreate reads the Bqb passed under the intent extra "bqb", picks an ad source from
 * the shared ad controller, and hands the Bqb's file list and directory to BqbClsAdapter, which
 * loads each image and handles taps. On the unified-banner path, getBanner creates the single
 * UnifiedBannerView kept in bv, the listener callbacks on this activity finish its setup, and
 * onDestroy releases it.
 */
package com.peltevo.textemoji.bqb;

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

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.peltevo.textemoji.Constants;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.GMAdManagerHolder;
import com.peltevo.textemoji.model.AdController;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.peltevo.textemoji.utils.UIUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 表情包某一类详情页
 */
public class BqbClsActivity extends AppCompatActivity implements UnifiedBannerADListener {

    private Context context;
    private List<String> bqbList;
    private BqbClsAdapter bqbClsAdapter;

    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bqb_cls);

        // Requires the launching intent to carry a Bqb under the key "bqb", which BqbListAdapter
        // puts there.
        Bqb bqb = (Bqb) getIntent().getSerializableExtra("bqb");
        context = this;

        bannerContainer = this.findViewById(R.id.bannerContainer);
        if (Constants.adController.isEmojicls()) {
            // 0: unified banner, 1: TT banner
            if (Constants.adController.getAdType() == AdController.QQ_AD) {
                getBanner().loadAD();
            } else if (Constants.adController.getAdType() == AdController.TT_AD) {
                TTAdNative mTTAdNative = GMAdManagerHolder.get().createAdNative(this);
                float width = UIUtils.getScreenWidthDp(this);
                // Height keeps a 64:10 ratio in dp, e.g. a 360 dp wide screen gives 56.25 dp, the
                // same ratio as the 6.40 divisor used for the unified banner.
                float height = width * 10 / 64;
                Util.loadTTAdBanner(this, "YOUR_TT_BANNER_CODE_ID", bannerContainer, mTTAdNative, width, height);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView bqbCls = findViewById(R.id.bqb_cls);
        bqbCls.setLayoutManager(new GridLayoutManager(this, 3));

        bqbClsAdapter = new BqbClsAdapter(this, bqb.getFiles(), bqb.getDir());
        bqbCls.setAdapter(bqbClsAdapter);

    }

    /**
     * Detaches and destroys any earlier banner first, so bannerContainer holds at most one; bv is
     * assigned before the caller runs loadAD, so onADReceive can reach it.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            this.bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.posId = "YOUR_GDT_BANNER_POS_ID";
        this.bv = new UnifiedBannerView(this, posId, this);
        this.bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;

    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width in pixels with height width / 6.4 rounded, e.g. 1080 px wide gives
        // round(168.75) = 169 px.
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.40F));
    }

    @Override
    public void onADReceive() {
        // This listener is only registered through getBanner, which sets bv before the load
        // starts.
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
        // bv is only set on the unified-banner path, so it may be null here.
        if (this.bv != null) {
            this.bv.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is the up arrow enabled in onCreate; the item is still passed to the
            // superclass afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
