/*
 * Builds a grid of color swatches from a list of color strings, drawing each one with
 * QuickDrawable as a rounded, gray-bordered square whose border is thicker at the selected
 * position. The selection index is set from outside through setSelectedItem, and the swatches only
 * show it once the grid redraws. Recycled views carry their ImageView as the view tag.
 */
package com.peltevo.textemoji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltevo.textemoji.R;
import com.lm.quickdrawable.QuickDrawable;
import com.xiaopo.flying.sticker.StickerView;

import java.util.List;

public class BgColorGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> colorList;
    private StickerView stickerView;
    /**
     * -1 matches no position, so no swatch starts highlighted.
     */
    private int selectedItem=-1;

    public void setSelectedItem(int selectedItem){
        this.selectedItem = selectedItem;
    }

    public BgColorGridViewAdapter(Context context, List<String> colorList, StickerView stickerView){
        this.context = context;
        this.colorList = colorList;
        this.stickerView = stickerView;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return colorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null){
            // A view is inflated only on first use; reused views get their ImageView back from the
            // tag stored below.
            convertView = LayoutInflater.from(context).inflate(R.layout.color_item,null);
            imageView = convertView.findViewById(R.id.color_item);
        }else{
            imageView = (ImageView) convertView.getTag();
        }

        QuickDrawable quickDrawable = new QuickDrawable();
        // Each string must be in a form Color.parseColor accepts, such as "#ff0000", or it throws
        // IllegalArgumentException.
        quickDrawable.color(Color.parseColor(colorList.get(position))).corner(2).borderColor(Color.parseColor("#e3e3e3"));
        // The selected swatch gets a 5-unit border and every other one gets 1, so exactly one
        // stands out.
        if (position==selectedItem){
            quickDrawable.border(5);
        }else{
            quickDrawable.border(1);
        }
        quickDrawable.into(imageView);
        // Keeps the ImageView on the view so a later recycled bind can skip findViewById.
        convertView.setTag(imageView);
        return imageView;
    }
}
