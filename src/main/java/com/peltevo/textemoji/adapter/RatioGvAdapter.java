/*
 * Shows a grid of aspect-ratio choices, each cell pairing a ratio's description with a preview
 * bitmap built from its width and height. The cell at the selected index gets a 3-unit gray border
 * and all others none. Recycled cells reuse a ViewHolder kept as the view tag, and the selection
 * is set from outside through setSelectedItem. A private helper rescales a bitmap through a Matrix
 * so its longer side ends at 100 pixels.
 */
package com.peltevo.textemoji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.model.Ratio;
import com.lm.quickdrawable.QuickDrawable;

import java.util.List;

public class RatioGvAdapter extends BaseAdapter {
    private Context context;
    private List<Ratio> ratioList;
    /**
     * -1 matches no position, so no cell starts with a border.
     */
    private int selectedItem = -1;
    /**
     * Holds the two child views found once at inflation so recycled cells skip findViewById.
     */
    class ViewHolder{
        public ImageView imageView;
        public TextView textView;
    }

    public void setSelectedItem(int selectedItem){
        this.selectedItem = selectedItem;
    }

    public RatioGvAdapter(Context context, List<Ratio> ratioList){
        this.context = context;
        this.ratioList = ratioList;
    }

    @Override
    public int getCount() {
        return ratioList.size();
    }

    @Override
    public Object getItem(int i) {
        return ratioList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Ratio ratio = ratioList.get(i);
        ViewHolder holder;
        if (view==null){
            view = LayoutInflater.from(context).inflate(R.layout.activity_picaddtext_ratio_dialog_item,null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.radio_img);
            holder.textView = view.findViewById(R.id.radio_desc);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        holder.textView.setText(ratio.getDesc());
        // The preview is requested from Util with the ratio's width and height cast to int, which
        // drops any fraction, and the color string "#000000". A new bitmap is built on every bind.
        Bitmap bm = Util.getBitmapByConfig((int)ratio.getW(),(int)ratio.getH(),"#000000");
        holder.imageView.setImageBitmap(bm);

        QuickDrawable quickDrawable = new QuickDrawable();
        quickDrawable.corner(2).borderColor(Color.parseColor("#e3e3e3"));
        // The selected cell gets a 3-unit border; 0 leaves the others without a visible border.
        if (i==selectedItem){
            quickDrawable.border(3);
        }else{
            quickDrawable.border(0);
        }
        // The border drawable is applied to the whole cell rather than only to the image.
        quickDrawable.into(view);
        return view;
    }

    /**
     * The longer side always gets the factor 100 divided by its length, so it ends at 100 pixels;
     * for example, a width of 400 gives scaleX 0.25.
     */
    private Bitmap getBmByView(Bitmap bitmap){
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = 1f;
        float scaleY = 1f;
        if (width>height){
            float sH = height * 100f;
            scaleY = (sH/width) / 100f;
            scaleX = 100f / width;
        }else  if (width<height){
            scaleY = 100f / height;
            float sW = width * 100f;
            scaleX = (sW/height) / 100f;
        }else{
            // For a square both factors are equal; for example, a 50 by 50 bitmap gets 2 on each
            // axis and becomes 100 by 100.
            scaleX = 100f / width;
            scaleY = 100f / height;
        }
        Log.e("scaleX",scaleX+"");
        Log.e("scaleY",scaleY+"");
        matrix.postScale(scaleX, scaleY);
        // createBitmap copies the full source rectangle through the matrix, and the true flag
        // turns on filtering while scaling.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
        return drawable.getBitmap();
    }
}
