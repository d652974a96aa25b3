package com.peltevo.textemoji;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.model.DownloadFont;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The backend's fonts. A tapped font is downloaded into the folder the two font menus read and
 * recorded in the "fontConfig" prefs, so both menus list it.
 */
public class FontsActivity extends BaseActivity {

    private static final String API = "https://app-host.example/textemojiApi/";

    /**
     * The adapter keeps this same list object; it is refilled, never replaced.
     */
    private List<DownloadFont> fontList = new ArrayList<>();
    private FontAdapter fontAdapter;
    /**
     * Picked as the font menus pick it: the storage root below Android 10, else the app's own
     * "font" folder. Fonts go under "/Aemoji/fonts/" in it.
     */
    private File sdCardDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonts);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("更多字体");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sdCardDir = Environment.getExternalStorageDirectory();
        } else {
            sdCardDir = getExternalFilesDir("font");
        }

        RecyclerView recyclerView = findViewById(R.id.font_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fontAdapter = new FontAdapter();
        recyclerView.setAdapter(fontAdapter);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("加载中......");
        progressDialog.setCancelable(false);
        progressDialog.show();
        OkHttpClient client = Util.getHttpClient();
        Request request = new Request.Builder().url(API + "fontList").build();
        // OkHttp calls back off the main thread; the list and the views are changed on the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressDialog.dismiss();
                runOnUiThread(() -> Toast.makeText(FontsActivity.this, "连接超时，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) {
                progressDialog.dismiss();
                try {
                    List<DownloadFont> data = new Gson().fromJson(response.body().string(), new TypeToken<List<DownloadFont>>() {
                    }.getType());
                    // A font counts as downloaded when its file is in the fonts folder.
                    for (DownloadFont font : data) {
                        font.setDownloaded(Util.isFileExit(fontPath(font)));
                    }
                    runOnUiThread(() -> {
                        fontList.clear();
                        fontList.addAll(data);
                        fontAdapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    // An error page, or an empty body that parses to null, lists no fonts.
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(FontsActivity.this, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private String fontPath(DownloadFont font) {
        return sdCardDir + "/Aemoji/fonts/" + font.getFileName();
    }

    /**
     * Saves the font file, then records the font under its file name in "fontConfig" and turns
     * off isFirst there, which makes the font menus read the recorded fonts.
     */
    private void download(DownloadFont font) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("下载中......");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Request request = new Request.Builder().url(API + "fonts/" + font.getFileName()).build();
        Util.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressDialog.dismiss();
                runOnUiThread(() -> Toast.makeText(FontsActivity.this, "下载失败，请稍候重试", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An error answer is no font file.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                Util.saveInputSteamToFile(response.body().byteStream(), fontPath(font));
                font.setDownloaded(true);
                font.setCreateAt();
                SharedPreferences sp = getSharedPreferences("fontConfig", MODE_PRIVATE);
                Util.saveToShared(font.getFileName(), font, sp);
                sp.edit().putBoolean("isFirst", false).apply();
                progressDialog.dismiss();
                runOnUiThread(() -> {
                    fontAdapter.notifyDataSetChanged();
                    Toast.makeText(FontsActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per font: its name and whether it is downloaded. Tapping a row downloads it.
     */
    public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DownloadFont font = fontList.get(position);
            holder.fontName.setText(font.getName());
            holder.fontState.setText(font.isDownloaded() ? "已下载" : "未下载");
            holder.itemView.setOnClickListener(v -> download(font));
        }

        @Override
        public int getItemCount() {
            return fontList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView fontName;
            TextView fontState;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                fontName = itemView.findViewById(R.id.font_name);
                fontState = itemView.findViewById(R.id.font_state);
            }
        }
    }
}
