/*
 * Binds a list of image file names to grid cells, loading each from a remote folder built from the
 * given directory and the name. Tapping a cell opens a two-item dialog; either choice submits a
 * Glide download of the same image as a file, and a worker thread waits for it, copies it to a new
 * file whose extension comes from the name, and then either shares it through a chooser or saves
 * it under the public Pictures folder. Outcomes and download failures are reported through toasts
 * posted back to the activity's UI thread.
 */
package com.peltevo.textemoji.bqb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 表情包某分类详情页的适配器
 */

public class BqbClsAdapter extends RecyclerView.Adapter<BqbClsAdapter.ViewHolder> {
    /**
     * An Activity is needed here rather than a plain Context, because the worker threads post
     * their toasts through runOnUiThread.
     */
    private Activity context;
    /**
     * File names inside dir, read by position; the constructor keeps the list reference as given.
     */
    private List<String> mList;
    private String dir;

    public BqbClsAdapter(Activity context, List<String> mList, String dir) {
        this.context = context;
        this.mList = mList;
        this.dir = dir;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bqb_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String fileName = mList.get(position);
        // DATA caches the fetched source bytes on disk rather than resized results.
        Glide.with(context)
                .load("https://files.sample-cdn.example/emojipics/" + dir + "/" + fileName)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .into(holder.bqbCover);
        holder.itemView.setOnClickListener(view -> {
            String[] items = {"分享", "保存到相册"};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, (dialog, which) -> {
                // The download is submitted before the choice is checked, for both items; submit
                // returns at once, and the blocking get is done on the worker threads below
                // because waiting on the future on the main thread would stall the UI.
                FutureTarget<File> future = Glide.with(context).
                        asFile().
                        load("https://files.sample-cdn.example/emojipics/" + dir + "/" + fileName)
                        .submit();
                if (which == 0) {
                    new Thread(() -> {
                        try {
                            File file = future.get();
                            try {
                                InputStream inputStream = new FileInputStream(file);

                                // Extension comes from the name: "a.gif" keeps .gif, "a.jpg" gives
                                // .jpg, and any other ending, such as "a.webp" or "a.jpeg", falls
                                // back to .png.
                                String fileType = ".gif";
                                if (!fileName.endsWith(".gif")) {
                                    if (fileName.endsWith(".jpg")) {
                                        fileType = ".jpg";
                                    } else {
                                        fileType = ".png";
                                    }
                                }

                                // The millisecond timestamp keeps each copy distinct, so sharing
                                // the same image twice writes two files into the external cache
                                // directory.
                                String filePath = context.getExternalCacheDir() + "/gifemoji_" + System.currentTimeMillis() + fileType;
                                Util.saveInputSteamToFile(inputStream, filePath);
                                Uri uri = Util.getUri(context, new File(filePath));
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.setType("image/*");
                                context.startActivity(Intent.createChooser(shareIntent, "分享到"));

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            context.runOnUiThread(() -> Toast.makeText(context, "下载失败，请稍候重试", Toast.LENGTH_SHORT).show());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();

                } else if (which == 1) {

                    new Thread(() -> {
                        try {
                            // Same download as the share branch; only the destination of the copy
                            // differs.
                            File file = future.get();
                            try {
                                InputStream inputStream = new FileInputStream(file);
                                String fileType = ".gif";
                                if (!fileName.endsWith(".gif")) {
                                    if (fileName.endsWith(".jpg")) {
                                        fileType = ".jpg";
                                    } else {
                                        fileType = ".png";
                                    }
                                }
                                Log.d("end", fileType);
                                // Saved in an Aemoji folder under the public Pictures directory,
                                // with the same timestamped name pattern as shared copies.
                                Util.saveInputSteamToFile(inputStream, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/").
                                        getPath()) + "/gifemoji_" + System.currentTimeMillis() + fileType);
                                // Posted only after saveInputSteamToFile returns without throwing.
                                context.runOnUiThread(() -> Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            context.runOnUiThread(() -> Toast.makeText(context, "下载失败，请稍候重试", Toast.LENGTH_SHORT).show());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();

                }
            });
            builder.create().show();
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView bqbCover;

        /**
         * Caches the image view once per holder so binding does not look it up again.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            bqbCover = itemView.findViewById(R.id.bqb_image);
        }
    }
}
