/*
 * Binds emoji-pack categories to grid cells that show a cover image and a title, and opens
 * BqbClsActivity for the tapped category. Each cover is the first file of its Bqb, fetched from a
 * remote folder named by the Bqb's directory, and the Bqb itself travels to the next screen as a
 * serializable extra.
 */
package com.peltevo.textemoji.bqb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.peltevo.textemoji.R;

import java.util.List;

/**
 * 表情包列表适配器
 */

public class BqbListAdapter extends RecyclerView.Adapter<BqbListAdapter.ViewHolder> {
    private Context context;
    private List<Bqb> mList;

    public BqbListAdapter(Context context, List<Bqb> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bqb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Bqb bqb = mList.get(position);
        // The first file is the cover, so each Bqb needs a non-empty file list.
        Glide.with(context)
                .load(getUrl(bqb, bqb.getFiles().get(0)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA))
                .into(holder.bqbCover);
        // Shows name and count followed by 张, e.g. name "Cats" with count 12 shows "Cats(12张)".
        holder.bqbName.setText(bqb.getName() + "(" + bqb.getCount() + "张)");
        holder.itemView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The key "bqb" must match the one BqbClsActivity reads with getSerializableExtra.
            bundle.putSerializable("bqb", bqb);
            Intent intent = new Intent(context, BqbClsActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    /**
     * Same folder-plus-name URL scheme that BqbClsAdapter builds for each image.
     */
    private String getUrl(Bqb bqb, String fileName) {
        return "https://files.sample-cdn.example/emojipics/" + bqb.getDir() + "/" + fileName;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView bqbCover;
        public TextView bqbName;

        public ViewHolder(View itemView) {
            super(itemView);

            bqbCover = itemView.findViewById(R.id.bqb_image);
            bqbName = itemView.findViewById(R.id.bqb_name);
        }
    }
}
