/*
 * Backs a ListView of editable sentence rows, each showing a numbered label and an EditText bound
 * to one EditModel. The model list sits in a static field set by the constructor, so the activity
 * reads the edited text back through the class itself. Only the adapter created last is reflected
 * there.
 */
package com.peltevo.textemoji.gifmaker;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.textemoji.R;

import java.util.List;

public class CustomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared by every instance; text typed into the rows is written straight into these models.
     */
    public static List<EditModel> editModelArrayList;

    public CustomeAdapter(Context context, List<EditModel> editModelArrayList) {
        this.context = context;
        CustomeAdapter.editModelArrayList = editModelArrayList;

    }

    /**
     * One view type per position means a recycled view is only handed back to the same position,
     * so a row's view and its text watcher stay with one model.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {  //列表id
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getCount() {
        return editModelArrayList.size();
    }    //列表数量

    @Override
    public Object getItem(int position) {        //获得列表项
        return editModelArrayList.get(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (view == null) {

            holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the ListView's layout parameters are not applied to the
            // item root during inflation.
            view = li.inflate(R.layout.gif_edit_item, null, true);

            holder.editText = view.findViewById(R.id.inputText);
            holder.textView = view.findViewById(R.id.sentence);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.editText.setText(editModelArrayList.get(position).getEditTextValue());
        holder.editText.setSelection(editModelArrayList.get(position).getEditTextValue().length());
        // Label built from the 1-based position, for example position 2 gives "第3句：".
        holder.textView.setText("第" + (position + 1) + "句：");
        final ViewHolder finalHolder = holder;
        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change copies the box's full text into the model at the position
                // captured when this watcher was added.
                editModelArrayList.get(position).setEditTextValue(finalHolder.editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    private class ViewHolder {
        protected EditText editText;
        protected TextView textView;
    }

}
