/*
 * Holds one tab's state: setIndex feeds mIndex, which getText maps to a label string, and
 * getPhraseListByPageOrder returns a phrase list from the repository. setPhraseRepository must be
 * called before the first list request, since that call uses the repository directly.
 */
package com.peltevo.textemoji.sj.ui.main;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.peltevo.textemoji.sj.PhraseRepository;
import com.peltevo.textemoji.sj.model.Phrase;

import java.util.List;

public class PageViewModel extends ViewModel {
    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    /**
     * The mapping is recomputed whenever mIndex changes, and only while getText's result has an
     * active observer.
     */
    private LiveData<String> mText = Transformations.map(mIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return "Hello world from section: " + input;
        }
    });
    private PhraseRepository phraseRepository;


    public void setPhraseRepository(PhraseRepository phraseRepository) {
        this.phraseRepository = phraseRepository;
    }

    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public LiveData<String> getText() {
        return mText;
    }

    private MutableLiveData<List<Phrase>> phraseList;
    public MutableLiveData<List<Phrase>> getPhraseListByPageOrder(int page, int limit, String order){
        // The list is fetched once and cached, so later calls return the same object and ignore
        // their page, limit and order.
        if (phraseList == null) {
            phraseList = phraseRepository.getPhraseListByPageOrder(page, limit, order);
        }
        return phraseList;
    }

}
