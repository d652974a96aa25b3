/*
 * Shows one tab of phrases: section number 1 sorts by createdAt, and any other number sorts by
 * likeCount. onCreateView finds the views and calls lazyLoad. Once both isPrepared and isVisible
 * are true, lazyLoad attaches a PhraseListAdapter over the shared list, shows a progress dialog,
 * loads a banner and fetches page 1 through initData. Pull-to-refresh reruns initData, and
 * load-more calls loadMoreData, which asks for the next page of the same sort and appends it.
 * Network callbacks arrive off the UI thread, so list changes go through runOnUi.
 */
package com.peltevo.textemoji.sj.ui.main;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.sj.PhraseRepository;
import com.peltevo.textemoji.sj.model.Phrase;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends LazyFragment implements UnifiedBannerADListener {


    /**
     * Key for the section number; newInstance sets it, and onCreate, initData and loadMoreData
     * read it.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private PageViewModel pageViewModel;
    private Context context;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private PhraseListAdapter phraseListAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Shared with the adapter by reference: initData replaces its contents and loadMoreData
     * appends to it, each followed by notifyDataSetChanged on the UI thread.
     */
    List<Phrase> list = new ArrayList<>();
    /**
     * Set by initData and read by loadMoreData, so a load-more needs an earlier initData to carry
     * a sort.
     */
    private String order;
    /**
     * Separate page counters for the two sorts. initData resets both to 1, and loadMoreData
     * advances only the one for this fragment's index and puts it back when that page fails.
     */
    private int newCupage = 1;
    private int hotCuPage = 1;
    private PhraseRepository phraseRepository;
    /**
     * Page size sent with every list request.
     */
    private final int limit = 10;
    private ProgressDialog progressDialog;
    /**
     * Set once the views exist; lazyLoad does nothing before that.
     */
    private boolean isPrepared;
    ViewGroup bannerContainer;
    /**
     * 广告位ID
     */
    String posId;
    UnifiedBannerView bv;

    public PlaceholderFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each tab gets its own view model and its own repository.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        phraseRepository = new PhraseRepository(getContext());
        pageViewModel.setPhraseRepository(phraseRepository);
        // Defaults to section 1 when no arguments were set, matching the default used in initData
        // and loadMoreData.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phrase_list, container, false);
        context = getContext();
        bannerContainer = root.findViewById(R.id.bannerContainer);
        recyclerView = root.findViewById(R.id.phrase_list_recycler_view);
        smartRefreshLayout = root.findViewById(R.id.swipe_view);
        isPrepared = true;
        lazyLoad();
        return root;
    }

    /**
     * Replaces any earlier banner: the old view is detached and destroyed before a new one is made
     * and added.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }

        this.posId = "YOUR_BANNER_POS_ID";

        this.bv = new UnifiedBannerView(getActivity(), posId, this);

        FrameLayout.LayoutParams lp = getUnifiedBannerLayoutParams();
        bannerContainer.addView(bv, lp);
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width less 30dp, and height keeps a 6.4:1 ratio; on a 1080-pixel
        // screen where dip2px gives 90, that is 990 by 155.
        return new FrameLayout.LayoutParams(screenSize.x - Util.dip2px(context, 30), Math.round((screenSize.x - Util.dip2px(context, 30)) / 6.4f));
    }

    @Override
    protected void lazyLoad() {
        // Setup runs only when the views exist and the fragment is visible; each call that passes
        // makes a new layout manager, adapter and dialog.
        if (isPrepared && isVisible) {
            mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            phraseListAdapter = new PhraseListAdapter(getContext(), list);
            recyclerView.setAdapter(phraseListAdapter);
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("加载中......");
            progressDialog.show();
            AdUtils.getAdLoaderInstance().loadBannerAd(getActivity(), bannerContainer, "YOUR_AD_POS_ID");
            // Listeners are set before the first fetch; both pass the RefreshLayout so the
            // callbacks can end the refresh or load-more.
            smartRefreshLayout.setOnRefreshListener(this::initData);
            smartRefreshLayout.setOnLoadMoreListener(this::loadMoreData);
            // Null marks the first load, so the callbacks skip finishRefresh.
            initData(null);
        }
    }


    private void initData(RefreshLayout refreshLayout) {
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        if (index == 1) {
            order = "createdAt";
        } else {
            order = "likeCount";
        }
        // Both counters go back to page 1 because the list is being rebuilt from page 1.
        newCupage = 1;
        hotCuPage = 1;
        Util.getHttpClient().newCall(new Request.Builder()
                .url("https://api.example/textemojiApi/phlist" + "?page=" + 1 + "&size=" + limit + "&sort=" + order + "&passcode=" + 1)
                .method("GET", null)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Dismisses the dialog from the first load if there is one, and ends a
                // pull-to-refresh as failed.
                runOnUi(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                    Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                try {
                    String data = response.body().string();
                    Log.d("下载刷新回调", data);
                    List<Phrase> phraseList = gson.fromJson(data, new TypeToken<List<Phrase>>() {
                    }.getType());
                    // An empty body parses to null.
                    if (phraseList == null) {
                        throw new IOException("empty body");
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The contents are replaced on the UI thread, so the list and the adapter are
                    // updated on the thread that draws the rows.
                    runOnUi(() -> {
                        list.clear();
                        list.addAll(phraseList);
                        phraseListAdapter.notifyDataSetChanged();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read, parse and empty-body errors all end in the same failure path as a
                    // network error.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private void loadMoreData(RefreshLayout refreshLayout) {
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        // The counter for this tab advances before the request; e.g. on the createdAt tab after
        // page 1, newCupage becomes 2 and page 2 is requested.
        int realIndex;
        if (index == 1) {
            newCupage += 1;
            realIndex = newCupage;
        } else {
            hotCuPage += 1;
            realIndex = hotCuPage;
        }
        Util.getHttpClient().newCall(new Request.Builder()
                .url("https://api.example/textemojiApi/phlist" + "?page=" + realIndex + "&size=" + limit + "&sort=" + order + "&passcode=" + 1)
                .method("GET", null)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The page was not loaded, so the counter that asked for it goes back and the
                // next load-more asks for it again.
                if (newCupage == realIndex) {
                    newCupage -= 1;
                }
                // If a refresh reset the counters in between, neither equals realIndex, so nothing
                // is rolled back.
                if (hotCuPage == realIndex) {
                    hotCuPage -= 1;
                }
                runOnUi(() -> {
                    refreshLayout.finishLoadMore(false);
                    Toast.makeText(context, "服务出错，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                Gson gson = new Gson();
                try {
                    List<Phrase> loadList = gson.fromJson(response.body().string(), new TypeToken<List<Phrase>>() {
                    }.getType());
                    // An empty page leaves the list as it is and only shows a toast; a null parse
                    // result throws here and goes through onFailure, which rolls the counter back.
                    if (loadList.size() > 0) {
                        runOnUi(() -> {
                            list.addAll(loadList);
                            phraseListAdapter.notifyDataSetChanged();
                        });
                    } else {
                        runOnUi(() -> Toast.makeText(context, "没有更多的数据了", Toast.LENGTH_SHORT).show());
                    }
                    // Ends the load-more as successful both for a new page and for an empty one.
                    refreshLayout.finishLoadMore(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Runs action on the UI thread; a fragment the user has left has no activity, so it is skipped.
     */
    private void runOnUi(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {
        // Clears every view in the container and drops the banner, so a later getBanner starts
        // without one.
        bannerContainer.removeAllViews();
        if (this.bv != null) {
            this.bv.destroy();
            this.bv = null;
        }
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onNoAD(AdError adError) {

    }
}
