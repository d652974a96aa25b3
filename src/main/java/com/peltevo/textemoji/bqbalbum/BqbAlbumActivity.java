/*
 * Lists meme albums page by page, with pull-to-refresh and load-more; each row shows an album's
 * first three images and its name. lazyLoad wires the list, adapter and refresh listeners and
 * makes the first request. initData fetches page 1 and replaces the contents of albumList, while
 * loadMoreData fetches the page after cuPage and appends it. albumList is the list the adapter
 * reads, and it is changed only inside runOnUiThread blocks. Tapping a row opens
 * AlbumDetailActivity with the album's id and name.
 */
package com.peltevo.textemoji.bqbalbum;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.AdUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class BqbAlbumActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Shared by reference with MyAdapter; initData replaces its contents and loadMoreData appends
     * to them.
     */
    private List<Album> albumList = new ArrayList<>();
    private Context context;
    /**
     * Shown by lazyLoad and dismissed by the first initData result; later dismiss calls on a
     * hidden dialog have no visible effect.
     */
    private ProgressDialog pd = null;
    /**
     * Number of the last page requested; reset to 1 by each initData call.
     */
    private int cuPage = 1;
    /**
     * Page size sent as the size parameter for the first page and for every load-more page.
     */
    private final int limit = 15;
    /**
     * Sort field used by loadMoreData; initData writes the same value directly into its URL.
     */
    private final String order = "createTime";
    private SmartRefreshLayout smartRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bqb_album);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        recyclerView = findViewById(R.id.bqbAlbumList);
        smartRefreshLayout = findViewById(R.id.swipe_view);
        ViewGroup container = this.findViewById(R.id.bannerContainer);
        // Loads a banner ad into this layout's container through the shared ad loader.
        AdUtils.getAdLoaderInstance().loadBannerAd(this, container, "YOUR_BANNER_AD_ID");
        lazyLoad();
    }

    /**
     * Sets up the list and starts the first load with a null layout, because no refresh gesture is
     * in progress and there is nothing to finish.
     */
    protected void lazyLoad() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter(albumList);
        recyclerView.setAdapter(adapter);
        pd = new ProgressDialog(context);
        pd.setTitle("加载中......");
        pd.setCancelable(false);
        pd.show();
        // Pull-to-refresh reloads page 1, and pulling up at the end of the list loads the next
        // page.
        smartRefreshLayout.setOnRefreshListener(refreshlayout -> initData(refreshlayout));
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadMoreData((refreshLayout)));
        initData(null);

    }

    /**
     * Requests page 1 with limit items. On success it clears albumList before adding, so a refresh
     * replaces rows rather than duplicating them. refreshlayout is null for the first load and is
     * then skipped; otherwise it is told whether the refresh succeeded.
     */
    private void initData(RefreshLayout refreshlayout) {
        Util.getHttpClient().newCall(new Request.Builder().url("https://emoji-api.example/emojiApi/albumListV2" + "?page=1&size=" + limit + "&order=createTime").build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    pd.dismiss();
                    if (refreshlayout != null) {
                        refreshlayout.finishRefresh(false);
                    }
                    Toast.makeText(context, "连接超时，请稍候重试", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Gson gson = new Gson();
                try {
                    // An empty body gives null and fails like a body that is not a list.
                    List<Album> list = gson.fromJson(response.body().string(), new TypeToken<List<Album>>() {
                    }.getType());
                    if (list == null) {
                        throw new IOException("empty body");
                    }
                    runOnUiThread(() -> {
                        pd.dismiss();
                        albumList.clear();
                        albumList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (refreshlayout != null) {
                            refreshlayout.finishRefresh(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        pd.dismiss();
                        if (refreshlayout != null) {
                            refreshlayout.finishRefresh(false);
                        }
                        Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
        // Runs right after enqueue, before any response arrives, so paging restarts from page 1
        // even if this request later fails.
        cuPage = 1;
    }

    /**
     * Appends the next page to albumList. An empty page keeps the current rows, shows a
     * no-more-data toast and still finishes the load as a success, so cuPage stays at the page
     * just asked for.
     */
    private void loadMoreData(RefreshLayout refreshLayout) {
        // Pre-increment. The first load-more after a refresh requests page 2, then page 3, and so
        // on. A failed request puts the counter back, so the same page is asked for again.
        int curPage = ++cuPage;
        String param = "?page=" + curPage + "&size=" + limit;
        param += ("&order=" + order);
        Util.getHttpClient().newCall(new Request.Builder().url("https://emoji-api.example/emojiApi/albumListV2" + param).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    cuPage--;
                    refreshLayout.finishLoadMore(false);
                    Toast.makeText(context, "连接超时，请稍候重试", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Gson gson = new Gson();
                try {
                    List<Album> moreList = gson.fromJson(response.body().string(), new TypeToken<List<Album>>() {
                    }.getType());
                    if (moreList == null) {
                        throw new IOException("empty body");
                    }
                    runOnUiThread(() -> {
                        pd.dismiss();
                        if (moreList.size() > 0) {
                            albumList.addAll(moreList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "没有更多的数据了", Toast.LENGTH_SHORT).show();
                        }
                        refreshLayout.finishLoadMore(true);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        cuPage--;
                        refreshLayout.finishLoadMore(false);
                        Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }


    /**
     * Adapter over albumList; each row binds three thumbnails, the album name and a click that
     * opens the album.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private final List<Album> albumList;

        public MyAdapter(List<Album> albumList) {
            this.albumList = albumList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bqb_img_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Album album = albumList.get(position);
            // Reads indexes 0, 1 and 2, so each album's image list must hold at least three URLs;
            // a shorter list throws IndexOutOfBoundsException during binding.
            Glide.with(context).load(album.getImgList().get(0)).into(holder.imageView1);
            Glide.with(context).load(album.getImgList().get(1)).into(holder.imageView2);
            Glide.with(context).load(album.getImgList().get(2)).into(holder.imageView3);
            holder.nameTv.setText(album.getName());
            // The listener captures this row's album and is reset on each bind, so a recycled row
            // opens the album it now shows.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, AlbumDetailActivity.class);
                // AlbumDetailActivity reads these two extras for its request and its title.
                intent.putExtra("aid", album.get_id());
                intent.putExtra("name", album.getName());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return albumList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameTv;
            public ImageView imageView1, imageView2, imageView3;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView1 = itemView.findViewById(R.id.img1);
                imageView2 = itemView.findViewById(R.id.img2);
                imageView3 = itemView.findViewById(R.id.img3);
                nameTv = itemView.findViewById(R.id.title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the superclass still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
