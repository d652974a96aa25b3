/*
 * Builds a tappable grid of color swatches that applies the chosen color to an EditText and, for
 * some modes, records it in a shared TextConfig. The type field decides what a tap does. With 0 it
 * sets the text and hint color and stores the text color. With 1 it sets the background, stores
 * it, clears transparency and redraws any border. With 2 it sets only the text and hint color,
 * leaving the config untouched. After each tap the tapped position becomes the selection and
 * notifyDataSetChanged makes every swatch redraw with its new border width.
 */
package com.peltevo.textemoji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.peltevo.textemoji.R;
import com.peltevo.textemoji.model.TextConfig;
import com.lm.quickdrawable.QuickDrawable;

import java.util.List;

public class ColorGridViewAdapter extends BaseAdapter {
    private List<String> colorList;
    private EditText editText;
    /**
     * Any value other than 0, 1 or 2 makes a tap change only the selection highlight.
     */
    private int type;
    private TextConfig textConfig;

    /**
     * Stays -1 until a swatch is tapped or setSelectedItem is called.
     */
    private int selectedItem=-1;

    private Context context;

    public void setSelectedItem(int selectedItem){
        this.selectedItem = selectedItem;
    }

    public ColorGridViewAdapter(Context context, List<String> colorList, EditText editText,int type,TextConfig textConfig){
        this.colorList = colorList;
        this.editText = editText;
        this.type = type;
        this.textConfig = textConfig;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.color_item,null);
            imageView = convertView.findViewById(R.id.color_item);
        }else{
            imageView = (ImageView) convertView.getTag();
        }

        QuickDrawable quickDrawable = new QuickDrawable();
        // The swatch fill is the parsed list entry; its border thickness is chosen next from the
        // selection.
        quickDrawable.color(Color.parseColor(colorList.get(position))).corner(2).borderColor(Color.parseColor("#e3e3e3"));
        if (position==selectedItem){
            quickDrawable.border(5);
        }else{
            quickDrawable.border(1);
        }
        quickDrawable.into(imageView);
        // A new listener is attached on every bind and captures this call's position, so a
        // recycled view always acts on the color it currently shows.
        imageView.setOnClickListener((v -> {
            if (type==0){
                editText.setTextColor(Color.parseColor(colorList.get(position)));
                editText.setHintTextColor(Color.parseColor(colorList.get(position)));
                textConfig.setTextColor(colorList.get(position));
            }else if (type==1){
                editText.setBackgroundColor(Color.parseColor(colorList.get(position)));
                // The raw string is stored so the border redraw below can parse it again from the
                // config.
                textConfig.setBgColor(colorList.get(position));
                textConfig.setTransparent(false);
                // When the config has a border, the edit text is redrawn with the shape's corner,
                // border width and border color, filled with the background color stored just
                // above so the bordered shape matches the new choice.
                if (textConfig.isBorder()){
                    new QuickDrawable()
                            .corner(textConfig.getShape().getCorner())
                            .border(textConfig.getShape().getBorder())
                            .color(Color.parseColor(textConfig.getBgColor()))
                            .borderColor(Color.parseColor(textConfig.getShape().getBorderColor()))
                            .into(editText);
                }
            }else if (type==2){
                editText.setTextColor(Color.parseColor(colorList.get(position)));
                editText.setHintTextColor(Color.parseColor(colorList.get(position)));
            }
            // notifyDataSetChanged makes the grid call getView again, which moves the 5-unit
            // border to the tapped swatch.
            setSelectedItem(position);
            notifyDataSetChanged();
        }));

        convertView.setTag(imageView);
        return imageView;
    }
}
