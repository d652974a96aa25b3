/*
 * Shows the memes of one album in a three-column grid and lets the user save or share any of them.
 * onCreate reads the "aid" and "name" extras, fetches the album's list over HTTP and, on the UI
 * thread, appends it to bqbList, which is the same list instance MyAdapter reads. Tapping an image
 * opens a dialog whose two buttons each download that image again. Saving writes it to the public
 * Pictures directory. Sharing writes it to the external cache and hands it to shareImage, which
 * wraps it in a FileProvider content URI. The options menu either closes the screen or copies the
 * album id and opens a report page.
 */
package com.peltevo.textemoji.bqbalbum;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.BaseActivity;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.WebViewActivity;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.utils.TToast;
import com.peltevo.textemoji.utils.UIUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AlbumDetailActivity extends BaseActivity {

    /**
     * Created in onCreate around bqbList; the fetch callback notifies it after appending.
     */
    private MyAdapter adapter;

    /**
     * Loading dialog for the album fetch; the failure, success and exception paths each dismiss
     * it, since it cannot be cancelled by the user.
     */
    private ProgressDialog pd = null;

    /**
     * The activity itself, used by the inner adapter for Glide, inflation and dialog builders.
     */
    private Context context;

    /**
     * Owned by the activity and handed by reference to MyAdapter; it is only appended to inside a
     * runOnUiThread block.
     */
    private final List<Bqb> bqbList = new ArrayList<>();

    /**
     * Must equal the authority of the FileProvider declared in the manifest, or getUriForFile
     * cannot find the provider.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.peltevo.textemoji.fileprovider";

    /**
     * Banner built by getBanner; a later call removes and destroys this one before creating the
     * next.
     */
    UnifiedBannerView bv;

    /**
     * Reassigned each time an image dialog is built, to that dialog's banner container; getBanner
     * adds its banner here.
     */
    ViewGroup bannerContainer;

    private String posId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        context = this;

        RecyclerView bqbListView = findViewById(R.id.bqbList);
        // Three images per row.
        bqbListView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyAdapter(this.bqbList);
        bqbListView.setAdapter(adapter);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0f);
        }

        ViewGroup container = this.findViewById(R.id.bannerContainer);
        // Loads a banner ad into this layout's container through the shared ad loader.
        AdUtils.getAdLoaderInstance().loadBannerAd(this, container, "YOUR_BANNER_AD_ID");

        // When requestPermission returns false only a toast is shown; the album fetch below goes
        // ahead either way.
        if (!requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast("请授权存储权限");
        }

        // The title and the album id both come from the extras that the album list screen puts on
        // its intent.
        setTitle(getIntent().getStringExtra("name"));
        pd = new ProgressDialog(this);
        pd.setTitle("加载中......");
        // Not cancelable, so the grid is blocked until one of the callbacks below dismisses it.
        pd.setCancelable(false);
        pd.show();
        // The album id is appended to the query as is. OkHttp runs these callbacks on a background
        // thread, so every UI change below is posted with runOnUiThread.
        Util.getHttpClient().newCall(new Request.Builder().url("https://emoji-api.example/emojiApi/bqbList?order=createTime&aid=" + getIntent().getStringExtra("aid")).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    pd.dismiss();
                    showToast("连接超时，请稍候重试");
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                Gson gson = new Gson();
                try {
                    // An empty body gives null and fails like a body that is not a list.
                    List<Bqb> list = gson.fromJson(response.body().string(), new TypeToken<List<Bqb>>(){}.getType());
                    if (list == null) {
                        throw new IOException("empty body");
                    }
                    runOnUiThread(() -> {
                        pd.dismiss();
                        // Mutation happens on the UI thread, together with the notify call,
                        // because the adapter reads this same list instance.
                        AlbumDetailActivity.this.bqbList.addAll(list);
                        adapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    // Any failure in this block, including a body that is not JSON of a list, ends
                    // in the same dismiss and toast.
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        pd.dismiss();
                        showToast("服务出错，请稍后重试");
                    });
                }
            }
        });
    }

    /**
     * Removes and destroys any earlier banner, builds a new banner view whose listener ignores
     * every event, and adds it to bannerContainer, sized by getUnifiedBannerLayoutParams.
     * bannerContainer must already have been set by an image dialog.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        posId = "YOUR_UNIFIED_BANNER_POS_ID";
        this.bv = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
            }

            @Override
            public void onADReceive() {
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
        });
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bqb_detail_menu, menu);
        return true;
    }

    /**
     * Width is the screen width in dp minus 48 dp, converted to pixels by Util.dip2px, and height
     * keeps a 64:10 ratio using integer division. For a 360 dp screen the width is 312 dp; if that
     * converts to 624 px, the height is 624 * 10 / 64 = 97 px, with the 0.5 dropped.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(
                Util.dip2px(this, UIUtils.getScreenWidthDp(this) - 48.0F),
                Util.dip2px(this, UIUtils.getScreenWidthDp(this) - 48.0F) * 10 / 64
        );
    }

    /**
     * Turns a file URI back into a File and asks FileProvider for a content URI under
     * FILE_PROVIDER_AUTHORITY; getUriForFile throws IllegalArgumentException for a file outside
     * the provider's configured paths.
     */
    private Uri buildFileProviderUri(Uri imageUri) {
        return FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, new File(imageUri.getPath()));
    }

    /**
     * Builds an ACTION_SEND chooser for the image at fPath. The read-grant flag lets the receiving
     * app open the content URI.
     */
    private void shareImage(String fPath) {
        Uri imageContentUri = Uri.fromFile(new File(fPath));
        if (imageContentUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, buildFileProviderUri(imageContentUri));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
        } else {
            showSnackbar("图片不存在");
        }
    }

    /**
     * Shows the message on the content view, and falls back to a short Toast if that view cannot
     * be found.
     */
    @Override
    protected void showSnackbar(String msg) {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adapter over the activity's bqbList. Each cell shows one image, and tapping it opens the
     * save/share dialog.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Same instance as the activity's list, so items appended there appear after
         * notifyDataSetChanged.
         */
        private final List<Bqb> bqbList;

        public MyAdapter(List<Bqb> bqbList) {
            this.bqbList = bqbList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bqb_image_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Bqb bqb = bqbList.get(position);
            Glide.with(context).load(bqb.getUrl()).into(holder.bqbImage);
            // The listener is replaced on every bind, so a recycled cell always acts on the item
            // now bound to it.
            holder.bqbImage.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_bqb_image_layout, null);
                ImageView iv = view.findViewById(R.id.bqb_display);
                // Points the activity's bannerContainer at this dialog's container, which is the
                // one getBanner adds to.
                bannerContainer = view.findViewById(R.id.bannerContainer);
                Glide.with(context).load(bqb.getUrl()).into(iv);
                // The negative button downloads the image and saves it to the public Pictures
                // directory.
                builder.setNegativeButton("保存到相册", (dialogInterface, i) -> {
                    // This local dialog shadows the field, so the save and the initial load each
                    // dismiss their own dialog.
                    ProgressDialog pd = new ProgressDialog(context);
                    pd.setTitle("正在保存......");
                    pd.setCancelable(false);
                    pd.show();
                    Util.getHttpClient().newCall(new Request.Builder().url(bqb.getUrl()).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            runOnUiThread(() -> {
                                pd.dismiss();
                                showToast("下载失败，请稍候重试");
                            });

                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            String fName = null;
                            try {
                                URL url = new URL(bqb.getUrl());
                                String path = url.getPath();
                                // The file name is the last segment of the URL path. For
                                // "/img/a/cat.gif", lastIndexOf('/') is 6 and substring(7) gives
                                // "cat.gif". A path with no slash is used whole, and a path ending
                                // in '/' gives an empty name.
                                fName = path.substring(path.lastIndexOf('/') + 1);
                                File f = new File(
                                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
                                // Creates the Pictures directory and any missing parents; the
                                // result of mkdirs is not checked here.
                                if (!f.exists()) {
                                    f.mkdirs();
                                }
                                // Writes the response stream to Pictures/fName. Any exception from
                                // this point on, including one from the write, lands in the catch
                                // and shows the failure toast.
                                Util.saveInputSteamToFile(response.body().byteStream(), f + File.separator +fName);
                                //发送广播通知系统相册更新
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + f+File.separator+fName)));
                                runOnUiThread(() -> {
                                    pd.dismiss();
                                    TToast.show(context, "已保存到相册");
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    pd.dismiss();
                                    showToast("下载失败，请稍候重试");
                                });
                            }
                        }
                    });
                }).setPositiveButton("分享", (dialogInterface, i) -> {
                    // The positive button downloads into the external cache directory instead of
                    // the gallery, then shares that copy.
                    ProgressDialog pd = new ProgressDialog(context);
                    pd.setTitle("获取图片中......");
                    pd.setCancelable(false);
                    pd.show();
                    Util.getHttpClient().newCall(new Request.Builder().url(bqb.getUrl()).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            runOnUiThread(() -> {
                                pd.dismiss();
                                showToast("下载失败，请稍候重试");
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) {
                            String fName = null;
                            try {
                                URL url = new URL(bqb.getUrl());
                                String path = url.getPath();
                                fName = path.substring(path.lastIndexOf('/') + 1);
                                // Uses the same last-segment file name as the save path.
                                Util.saveInputSteamToFile(response.body().byteStream(), getExternalCacheDir() + File.separator + fName);
                                // fName is reassigned after being set to null, so a lambda cannot
                                // capture it; this final copy is what the UI-thread lambda reads.
                                String finalFName = fName;
                                runOnUiThread(() -> {
                                    pd.dismiss();
                                    // Posted only after saveInputSteamToFile has returned, so the
                                    // chooser is opened for the file just written.
                                    shareImage(getExternalCacheDir() + File.separator + finalFName);
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(() -> {
                                    pd.dismiss();
                                    showToast("下载失败，请稍候重试");
                                });
                            }
                        }
                    });
                });
                builder.setView(view);
                AlertDialog aDialog = builder.create();
                aDialog.show();
            });
        }

        @Override
        public int getItemCount() {
            return bqbList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView bqbImage;

            public ViewHolder(View itemView) {
                super(itemView);
                bqbImage = itemView.findViewById(R.id.bqb_image);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; both branches still fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.report) {
            // The report item copies the album id to the clipboard, toasts that it was copied,
            // then opens the complaint page in WebViewActivity with title and url extras.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", getIntent().getStringExtra("aid"));
            cmb.setPrimaryClip(clip);
            Toast.makeText(context, "ID复制成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(AlbumDetailActivity.this, WebViewActivity.class);
            intent.putExtra("title", "侵权投诉");
            intent.putExtra("url", "https://emoji-api.example/textemoji/doc/report.html");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
