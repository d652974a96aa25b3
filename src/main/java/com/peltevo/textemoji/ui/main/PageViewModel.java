/*
 * Holds per-page state for the category screens: a section index mapped to a label string, and
 * LiveData image lists fetched through ImagesRepository and cached here. setImagesRepository must
 * be called before either list getter, since both use the repository on their first call.
 */
package com.peltevo.textemoji.ui.main;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.peltevo.textemoji.ImagesRepository;
import com.peltevo.textemoji.model.BaseImage;

import java.util.List;

/**
 * Filename:    PageViewModel
 */
public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    /**
     * Recomputed from mIndex, so setIndex(3) yields "Hello world from section: 3"; being a mapped
     * LiveData, it is only computed while something observes it.
     */
    private LiveData<String> mText = Transformations.map(mIndex, input -> "Hello world from section: " + input);
    private ImagesRepository imagesRepository;

    private MutableLiveData<List<String>> imageList;//按分类名加载
    private MutableLiveData<List<BaseImage>> oimageList;//按分类ID加载

    public void setImagesRepository(ImagesRepository imagesRepository) {
        this.imagesRepository = imagesRepository;
    }

    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public LiveData<String> getText() {
        return mText;
    }

    /**
     * Fetched once: the first call's clsName picks the LiveData, and later calls return that same
     * object whatever name they pass.
     */
    public MutableLiveData<List<String>> getImageList(String clsName) {
        if (imageList == null) {
            imageList = imagesRepository.getImageList(clsName);
        }
        return imageList;
    }

    /**
     * Same caching as getImageList: the clsId and type of the first call pick the list, and later
     * calls get that LiveData back unchanged.
     */
    public MutableLiveData<List<BaseImage>> getImageListByClsId(String clsId, int type) {
        if (oimageList == null) {
            oimageList = imagesRepository.getImageListById(clsId, type);
        }
        return oimageList;
    }
}
