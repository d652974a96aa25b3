package com.peltevo.textemoji;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.model.BaseImage;
import com.peltevo.textemoji.picaddtext.BgImage;
import com.peltevo.textemoji.picaddtext.StickerImage;
import com.peltevo.textemoji.ui.main.OriImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Supplies image lists as LiveData that is filled later from a background thread, so callers must
 * observe the result rather than read it right away.
 */
public class ImagesRepository {

    private Context context;
    private static OkHttpClient client;

    /**
     * Must be called before getImageList, which reads the external cache directory through this
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public MutableLiveData<List<String>> getImageList(String path) {

        // The first call builds the one client and cache over the "cache" folder that later calls
        // share. The limit is 1024 * 1024 * 10 = 10,485,760 bytes.
        if (client == null) {
            File cacheFile = new File(context.getExternalCacheDir().toString(), "cache"); // 缓存目录
            Cache cache = new Cache(cacheFile, 1024 * 1024 * 10); // 缓存 10MB 数据
            client = new OkHttpClient.Builder()
                    .readTimeout(3, TimeUnit.SECONDS)
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .writeTimeout(3, TimeUnit.SECONDS)
                    .cache(cache).build();
        }
        Call call = client.newCall(new Request.Builder()
                .url(path)
                .build());


        //设置返回MutableData
        MutableLiveData<List<String>> liveData = new MutableLiveData<>();
        // The callback runs on an OkHttp worker thread. On failure null is posted, so observers
        // can tell a failed load from a pending one.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                liveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body must be a JSON array of strings; an error status or any other body
                // posts null. postValue is required because this is not the main thread.
                try {
                    String body = response.body().string();
                    List<String> images = response.isSuccessful() ? new Gson().fromJson(body, new TypeToken<List<String>>() {
                    }.getType()) : null;
                    liveData.postValue(images);
                } catch (Exception e) {
                    e.printStackTrace();
                    liveData.postValue(null);
                }
            }
        });

        return liveData;


    }

    /**
     * Type 0 queries OriImage, 2 queries StickerImage, and any other value queries BgImage. Every
     * branch filters on "cls" equal to cid and sorts newest first by createdAt.
     */
    public MutableLiveData<List<BaseImage>> getImageListById(String cid, int type) {
        MutableLiveData<List<BaseImage>> listMutableLiveData = new MutableLiveData<>();
        //--Query OriImage
        if (type == 0) {
            BmobQuery<OriImage> query = new BmobQuery<>();
            query.addWhereEqualTo("cls", cid);
            query.order("-createdAt").findObjects(new FindListener<OriImage>() {
                @Override
                public void done(List<OriImage> images, BmobException e) {
                    if (e == null) {
                        // Copying widens the element type to BaseImage, so all three branches
                        // share one LiveData. On error null is posted.
                        List<BaseImage> list = new ArrayList<>(images);
                        listMutableLiveData.postValue(list);
                    } else {
                        listMutableLiveData.postValue(null);
                    }
                }
            });
        } else if (type == 2) {
            //--Sticker
            BmobQuery<StickerImage> query = new BmobQuery<>();
            query.addWhereEqualTo("cls", cid);
            query.order("-createdAt").findObjects(new FindListener<StickerImage>() {
                @Override
                public void done(List<StickerImage> images, BmobException e) {
                    if (e == null) {
                        List<BaseImage> list = new ArrayList<>(images);
                        listMutableLiveData.postValue(list);
                    } else {
                        listMutableLiveData.postValue(null);
                    }
                }
            });

        } else {
            //--Query bg
            BmobQuery<BgImage> query = new BmobQuery<>();
            query.addWhereEqualTo("cls", cid);
            query.order("-createdAt").findObjects(new FindListener<BgImage>() {
                @Override
                public void done(List<BgImage> images, BmobException e) {
                    if (e == null) {
                        List<BaseImage> list = new ArrayList<>(images);
                        listMutableLiveData.postValue(list);
                    } else {
                        listMutableLiveData.postValue(null);
                    }
                }
            });
        }

        return listMutableLiveData;
    }
}
