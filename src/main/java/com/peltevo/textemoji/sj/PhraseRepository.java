package com.peltevo.textemoji.sj;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.sj.model.Phrase;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Pages of the phrase square from the backend, as LiveData filled once the answer arrives.
 */
public class PhraseRepository {

    public PhraseRepository(Context context) {
    }

    /**
     * One page of limit phrases sorted by order ("createdAt" or "likeCount"). The value is posted
     * from the OkHttp thread; on failure nothing is posted.
     */
    public MutableLiveData<List<Phrase>> getPhraseListByPageOrder(int page, int limit, String order) {
        MutableLiveData<List<Phrase>> liveData = new MutableLiveData<>();
        Util.getHttpClient().newCall(new Request.Builder()
                .url("https://api.example/textemojiApi/phlist" + "?page=" + page + "&size=" + limit + "&sort=" + order + "&passcode=" + 1)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<Phrase> phrases = new Gson().fromJson(response.body().string(), new TypeToken<List<Phrase>>() {
                }.getType());
                liveData.postValue(phrases);
            }
        });
        return liveData;
    }
}
