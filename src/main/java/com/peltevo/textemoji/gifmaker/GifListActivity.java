/*
 * Shows a two-column grid of GIF templates downloaded as a JSON list, with banner ads, and opens
 * GifEditActivity for the cell the user taps. onCreate connects the grid to the adapter, shows a
 * blocking progress dialog and starts an OkHttp request. The callbacks run off the main thread;
 * they parse the body with Gson and post every view change back through runOnUiThread. The adapter
 * keeps a reference to gifList, so the response refills that same list and then notifies the
 * adapter. onDestroy cancels the request, closes the dialog and destroys any banner view made by
 * getBanner.
 */
package com.peltevo.textemoji.gifmaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.model.Gif;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GifListActivity extends AppCompatActivity implements UnifiedBannerADListener {

    /**
     * The adapter holds this same list object, so it must only be changed on the UI thread and
     * each change must be followed by a notify call.
     */
    private List<Gif> gifList = new ArrayList<>();
    private MyAdapter mMyAdapter;
    String posId;
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    /** The list request and its dialog, cancelled and dismissed when the screen is destroyed. */
    private Call listCall;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_list);
        RecyclerView recyclerView = findViewById(R.id.gif_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mMyAdapter = new MyAdapter();
        mMyAdapter.setmList(gifList);
        recyclerView.setAdapter(mMyAdapter);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bannerContainer = findViewById(R.id.bannerContainer);
        // This banner goes through AdUtils into the container and is separate from the bv view
        // that getBanner creates.
        AdUtils.getAdLoaderInstance().loadBannerAd(this, bannerContainer, "YOUR_BANNER_AD_ID");

        // The dialog cannot be cancelled, so the screen stays blocked until the request either
        // fails, returns a response or is cancelled by onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("加载中......");
        progressDialog.setCancelable(false);
        progressDialog.show();
        OkHttpClient okHttpClient = Util.getHttpClient();
        listCall = okHttpClient.newCall(new Request.Builder()
                .url("https://gif-list.example/gifmaker/gif.json")
                .addHeader("Content-Type", "application/json")
                .build());
        listCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled in onDestroy also ends up here; returning early avoids a toast
                // from a destroyed activity.
                if (call.isCanceled()) {
                    return;
                }
                progressDialog.dismiss();
                runOnUiThread(() -> Toast.makeText(GifListActivity.this, "连接超时，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed first, so it goes away for every response, whether it is
                // good or an error.
                progressDialog.dismiss();
                Gson gson = new Gson();
                // The body is read once and parsed as a JSON array of Gif objects. An error status,
                // a page that is not JSON or an empty body tells the user the service failed.
                List<Gif> parsed;
                try {
                    parsed = gson.fromJson(response.body().string(), new TypeToken<List<Gif>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    parsed = null;
                }
                // The status is checked after parsing, so an error status is rejected even when
                // its body happens to parse as a list.
                if (!response.isSuccessful() || parsed == null) {
                    runOnUiThread(() -> Toast.makeText(GifListActivity.this, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show());
                    return;
                }
                // A lambda can only capture an effectively final local, and parsed is assigned
                // twice, so it is copied here.
                List<Gif> data = parsed;
                runOnUiThread(() -> {
                    // Clearing before adding makes the grid show exactly the response and nothing
                    // left over from an earlier load.
                    gifList.clear();
                    gifList.addAll(data);
                    mMyAdapter.notifyDataSetChanged();
                });
            }
        });
    }


    /**
     * Removes and destroys any earlier banner before making a new one, so the container holds at
     * most one of these views. The new view reports its events to this activity.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = "YOUR_GDT_POS_ID";
        this.bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    // Full screen width, height at a 6.4:1 banner ratio
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // For example, a screen 1080 px wide gives 1080 / 6.4 = 168.75, which rounds to a height
        // of 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onADReceive() {
        // bv is the view created by getBanner, and it gets its download confirmation listener once
        // an ad has arrived.
        bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onFailure see isCanceled() and return without a toast.
        listCall.cancel();
        progressDialog.dismiss();
        // bv is still null if getBanner never ran.
        if (bv != null) {
            bv.destroy();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate. The event is still passed on to
        // super.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<Gif> mList;

        /**
         * Stores the reference without copying it. onCreate calls this before setAdapter, so
         * getItemCount never sees a null list.
         */
        public void setmList(List<Gif> mList) {
            this.mList = mList;
        }

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.ViewHolder holder, int position) {
            Gif gifItem = mList.get(position);
            Picasso.get().load(gifItem.getCover()).into(holder.gifCover);
            holder.gifName.setText(gifItem.getName());
            // Each bind replaces the listener, so a recycled cell opens the item it shows now.
            holder.itemView.setOnClickListener((view) -> {
                Bundle bundle = new Bundle();
                // Gif is passed as a Serializable extra under the key "gif".
                bundle.putSerializable("gif", gifItem);
                Intent intent = new Intent(GifListActivity.this, GifEditActivity.class);
                intent.putExtras(bundle);
                GifListActivity.this.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView gifCover;
            public TextView gifName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                gifCover = itemView.findViewById(R.id.gif_cover);
                gifName = itemView.findViewById(R.id.gif_name);

            }
        }
    }
}
