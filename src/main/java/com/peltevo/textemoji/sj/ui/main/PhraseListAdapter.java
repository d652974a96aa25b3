/*
 * Binds a list of phrases to RecyclerView rows, each with a like toggle, a copy button and a
 * button that opens the text in TextComponentActivity. A like tap updates the phrase's count, its
 * like list, the row's icon and the row's count at once. It then sends a GET with action 0 or 1
 * and undoes the change if the request fails or returns a non-success status. The adapter holds
 * the list it is given by reference, so the owner adds to that list and then calls
 * notifyDataSetChanged. The context must be an Activity, because the network callbacks cast it to
 * reach runOnUiThread.
 */
package com.peltevo.textemoji.sj.ui.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.sj.model.Phrase;
import com.peltevo.textemoji.sj.model.User;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PhraseListAdapter extends RecyclerView.Adapter<PhraseListAdapter.ViewHolder> {
    private List<Phrase> mList;
    private Context context;

    public PhraseListAdapter(Context context, List<Phrase> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.phrase_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows are never recycled, so each bound holder starts from the freshly inflated layout.
        // The code below only sets the filled icon and a nonzero count, and relies on that default
        // for everything else.
        holder.setIsRecyclable(false);
        // The current user is read back from preferences on each bind; the click handlers use it
        // for the membership check and for its device id.
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        User user = (User) Util.queryForSharedToObject("user", sharedPreferences);

        Phrase phrase = mList.get(position);
        List<String> likeUsers = phrase.getLikeUsers();
        holder.contentTv.setText(phrase.getContent());
        // A null or empty like list is replaced by a new one so the click handlers always have a
        // list to add to; it reaches the phrase only through setLikeUsers on click.
        if (likeUsers != null && likeUsers.size() > 0) {
            if (phrase.isContains(user)) {
                holder.likeBt.setImageResource(R.drawable.ic_favorite_24dp);
            }
        } else {
            likeUsers = new ArrayList<>();
        }
        final List<String> finalLikeUsers = likeUsers;
        // A count of zero leaves the text as inflated, so no number shows.
        if (phrase.getLikeCount() > 0) {

            holder.likeCountTv.setText("" + phrase.getLikeCount());
        }

        holder.likeBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当前用户已点赞则取消点赞，否则添加点赞
                if (phrase.isContains(user)) {
                    holder.likeBt.setImageResource(R.drawable.ic_favorite_border_24dp);
                    // If the count is already zero, only the icon changes; the list, the count and
                    // the server stay as they are.
                    if (phrase.getLikeCount() > 0) {
                        remove(finalLikeUsers, user);
                        // Shows the count after removal, blank at zero: a count of 3 shows 2, and
                        // a count of 1 shows nothing.
                        if (phrase.getLikeCount() - 1 == 0) {
                            holder.likeCountTv.setText("");
                        } else {
                            holder.likeCountTv.setText("" + (phrase.getLikeCount() - 1));
                        }
                        phrase.setLikeCount(phrase.getLikeCount() - 1);

                        phrase.setLikeUsers(finalLikeUsers);
                        // Disabled until the request ends. OkHttp calls back off the UI thread, so
                        // re-enabling goes through runOnUiThread.
                        holder.likeBt.setEnabled(false);
                        // action=0 removes the like and action=1 adds it. The local count and list
                        // are already changed before the request is sent, and put back if it fails.
                        Util.getHttpClient().newCall(new Request.Builder().url("https://api.example/textemojiApi/likeph" + "?tid=" + phrase.get_id() + "&uid=" + user.getDeviceId() + "&action=" + 0)
                                .method("GET", null).build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ((Activity) context).runOnUiThread(() -> {
                                    // Puts the device id back and adds one to the count, undoing
                                    // the removal made before the request.
                                    finalLikeUsers.add(user.getDeviceId());
                                    phrase.setLikeCount(phrase.getLikeCount() + 1);
                                    holder.likeCountTv.setText("" + phrase.getLikeCount());
                                    holder.likeBt.setImageResource(R.drawable.ic_favorite_24dp);
                                    holder.likeBt.setEnabled(true);
                                    Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // The status is still readable after the body is closed; a
                                // non-success status goes through onFailure so the same rollback
                                // runs.
                                response.close();
                                if (!response.isSuccessful()) {
                                    onFailure(call, new IOException(response.message()));
                                    return;
                                }
                                ((Activity) context).runOnUiThread(() -> holder.likeBt.setEnabled(true));
                            }
                        });

                    }
                } else {
                    // Updates the count, icon and like list at once, before the request returns, and
                    // puts them back if it fails.
                    holder.likeCountTv.setText("" + (phrase.getLikeCount() + 1));
                    holder.likeBt.setImageResource(R.drawable.ic_favorite_24dp);
                    phrase.setLikeCount(phrase.getLikeCount() + 1);
                    // The id is added to the same list object the unlike path removes from, so a
                    // failed request can take it back out.
                    finalLikeUsers.add(user.getDeviceId());

                    phrase.setLikeUsers(finalLikeUsers);
                    holder.likeBt.setEnabled(false);
                    Util.getHttpClient().newCall(new Request.Builder().url("https://api.example/textemojiApi/likeph" + "?tid=" + phrase.get_id() + "&uid=" + user.getDeviceId() + "&action=" + 1)
                            .method("GET", null).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            ((Activity) context).runOnUiThread(() -> {
                                // Undoes the like: removes the device id, takes one off the count
                                // and blanks the text when the count reaches zero, e.g. going from
                                // 1 back to 0.
                                remove(finalLikeUsers, user);
                                phrase.setLikeCount(phrase.getLikeCount() - 1);
                                holder.likeCountTv.setText(phrase.getLikeCount() > 0 ? "" + phrase.getLikeCount() : "");
                                holder.likeBt.setImageResource(R.drawable.ic_favorite_border_24dp);
                                holder.likeBt.setEnabled(true);
                                Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            response.close();
                            if (!response.isSuccessful()) {
                                onFailure(call, new IOException(response.message()));
                                return;
                            }
                            ((Activity) context).runOnUiThread(() -> holder.likeBt.setEnabled(true));
                        }
                    });
                }
            }
        });

        holder.copyBt.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", phrase.getContent());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        });

        holder.makerBt.setOnClickListener(v -> {

            // Opens TextComponentActivity with the phrase content under the extra "text" and the
            // extra "from" set to 0.
            Intent intent = new Intent(context, TextComponentActivity.class);
            intent.putExtra("from", 0);
            intent.putExtra("text", phrase.getContent());
            context.startActivity(intent);
        });
    }

    /**
     * Returns the last user whose device id equals uuid, because the loop does not stop at a
     * match, or null when none matches or the list is empty.
     */
    private User getUserByUUID(List<User> users, String uuid) {
        User usr = null;
        for (User u : users) {
            if (u.getDeviceId().equals(uuid)) {
                usr = u;
            }
        }
        return usr;
    }

    /**
     * Removes the entries equal to the user's device id in place, so the caller's list object
     * itself is changed.
     */
    private void remove(List<String> targets, User user) {

        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).equals(user.getDeviceId())) {

                targets.remove(i);
            }
        }
    }

    /**
     * Holds the row views, looked up once from phrase_item; the class is non-static, so each
     * holder belongs to an adapter instance.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contentTv;
        public TextView likeCountTv;
        public ImageButton copyBt;
        public ImageButton likeBt;
        public ImageButton makerBt;

        ViewHolder(View itemView) {
            super(itemView);

            contentTv = itemView.findViewById(R.id.content);
            likeCountTv = itemView.findViewById(R.id.like_count);
            copyBt = itemView.findViewById(R.id.copy);
            likeBt = itemView.findViewById(R.id.favorite);
            makerBt = itemView.findViewById(R.id.maker);
        }

    }
}
