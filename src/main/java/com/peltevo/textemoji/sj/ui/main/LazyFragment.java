package com.peltevo.textemoji.sj.ui.main;

import android.support.v4.app.Fragment;

/**
 * A page that loads only once the user sees it: the pager's visible hint sets isVisible and
 * calls lazyLoad.
 */
public abstract class LazyFragment extends Fragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
