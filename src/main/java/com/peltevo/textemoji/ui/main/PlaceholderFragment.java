/*
 * Shows one category's images in a RecyclerView grid and turns a tap into either a new screen or a
 * result for the host activity. newInstance stores the section index and the BaseCls in the
 * arguments, and onCreate reads them back and wires a PageViewModel to a fresh ImagesRepository.
 * onCreateView picks the layout manager from the category type. It then fills the adapter's list
 * either from a cached JSON file or from the view model's LiveData, while a progress dialog stays
 * up until one of them delivers. A banner is requested through AdUtils into bannerContainer, and
 * the fragment itself is the listener for UnifiedBannerView events.
 */
package com.peltevo.textemoji.ui.main;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.ImageEmojiActivity;
import com.peltevo.textemoji.ImagesRepository;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.model.BaseCls;
import com.peltevo.textemoji.model.BaseImage;
import com.peltevo.textemoji.picaddtext.PicAddTextActivity;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.peltevo.textemoji.utils.UIUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filename:    PlaceholderFragment
 * 分类页面fragment
 */
public class PlaceholderFragment extends Fragment implements UnifiedBannerADListener {

    /**
     * Keys for the arguments Bundle that newInstance writes and onCreate reads back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_BASE_CLS = "base_cls";

    private PageViewModel pageViewModel;
    private Context context;
    private RecyclerView recyclerView;
    private MyAdapter mMyAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Column count for the grid used when the category type is neither 1 nor 2.
     */
    private int gCount = 4;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Category shown by this page: its type selects the layout, item sizing and tap action, and
     * its objectId names both the cache file and the repository query. onCreateView uses it
     * without a check, so it must be set before the view is created.
     */
    private BaseCls baseCls;

    /**
     * baseCls is kept in the arguments Bundle too, so a fragment the framework recreates with the
     * no-argument constructor gets it back in onCreate.
     */
    public static PlaceholderFragment newInstance(int index, BaseCls baseCls) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setBaseCls(baseCls);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        bundle.putSerializable(ARG_BASE_CLS, baseCls);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setBaseCls(BaseCls baseCls) {
        this.baseCls = baseCls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same PageViewModel, with its cached lists, comes back
        // across configuration changes.
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // A new repository is attached on every onCreate, but a list the view model already cached
        // is returned as is and not fetched again.
        ImagesRepository imagesRepository = new ImagesRepository();
        imagesRepository.setContext(getContext());
        pageViewModel.setImagesRepository(imagesRepository);
        context = getContext();
        // Defaults to section 1 when no arguments are set; with arguments, the Bundle's baseCls
        // replaces whatever setBaseCls stored.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
            baseCls = (BaseCls) getArguments().getSerializable(ARG_BASE_CLS);
        }
        pageViewModel.setIndex(index);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_image_emoji_gird, container, false);
        recyclerView = inflate.findViewById(R.id.image_gird_recycler_view);
        // Type 1 gives two staggered columns whose heights follow each image, type 2 gives six
        // equal columns, and any other type gives gCount (4) columns.
        if (baseCls.getType() == 1) {//动态布局
            staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Makes the staggered layout reassign spans on each scroll state change, so
                    // items whose heights changed after their bitmaps loaded are placed again
                    // across the two columns.
                    staggeredGridLayoutManager.invalidateSpanAssignments();
                }
            });
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else if (baseCls.getType() == 2) {
            mLayoutManager = new GridLayoutManager(getContext(), 6);
            recyclerView.setLayoutManager(mLayoutManager);
        } else {
            mLayoutManager = new GridLayoutManager(getContext(), gCount);
            recyclerView.setLayoutManager(mLayoutManager);
        }

        context = getContext();
        bannerContainer = inflate.findViewById(R.id.bannerContainer);

        // This is the adapter's backing list itself; both loading paths below change it in place
        // and then notify the adapter.
        List<BaseImage> list = new ArrayList<>();
        mMyAdapter = new MyAdapter(list);
        // onBindViewHolder reads this type, so it is set before the adapter is attached.
        mMyAdapter.setType(baseCls.getType());
        recyclerView.setAdapter(mMyAdapter);

        //显示加载框
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("加载中......");
        // Not cancelable, so it stays on screen until one of the loading branches below dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        //初期图片加载
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        // If this category's <objectId>.json exists, images come only from it, and the repository
        // is not queried. If that JSON parses to null, the list stays empty.
        File file = activity.getExternalFilesDir(baseCls.getClsTypeByT());
        Gson gson = new Gson();
        //判断本地是否存在该分类的Json文件
        if (new File(file, baseCls.getObjectId() + ".json").exists()) {
            // The path joins the external files directory with objectId plus ".json", and the
            // whole file is parsed as a list of BaseImage.
            List<BaseImage> cachedImages = gson.fromJson(Util.getJsonByFile(file + "/" + baseCls.getObjectId() + ".json"), new TypeToken<List<BaseImage>>() {
            }.getType());
            progressDialog.dismiss();
            if (cachedImages != null) {
                list.clear();
                list.addAll(cachedImages);
                mMyAdapter.notifyDataSetChanged();//通过list同步至适配器
            }
        } else {
            // Each emission replaces the whole list; null (a failed query) leaves it empty. The
            // observer is tied to this view's lifecycle.
            pageViewModel.getImageListByClsId(baseCls.getObjectId(), baseCls.getType()).observe(getViewLifecycleOwner(), images -> {
                progressDialog.dismiss();
                if (images != null) {
                    list.clear();
                    list.addAll(images);
                    mMyAdapter.notifyDataSetChanged();//通过list同步至适配器
                }
            });
        }
        // Asks AdUtils to load a banner into bannerContainer, taken from this fragment's layout.
        AdUtils.getAdLoaderInstance().loadBannerAd(getActivity(), bannerContainer, "YOUR_BANNER_AD_ID");
        return inflate;
    }

    /**
     * Banner slot from the inflated layout; bv is the UnifiedBannerView currently placed in it,
     * and posId the position id it was built with.
     */
    ViewGroup bannerContainer;
    UnifiedBannerView bv;
    String posId;

    private UnifiedBannerView getBanner() {
        // The earlier banner is removed from the container and destroyed first, so only one banner
        // view stays attached.
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = "YOUR_UNIFIED_BANNER_POS_ID";
        // This fragment is passed as the listener, so onADReceive and the other callbacks below
        // get this banner's events.
        bv = new UnifiedBannerView(getActivity(), posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the full screen width and height is that width divided by 6.4, rounded; a 1080
        // px wide screen gives 1080 x 169 (168.75 rounded up).
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4F));
    }

    @Override
    public void onADReceive() {
        // When an ad arrives, the shared DownloadConfirmHelper listener is attached to bv, the
        // banner made by getBanner.
        bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {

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

    /**
     * Inner and non-static, so it uses the fragment's context, getActivity and startActivity
     * directly.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * The same list object onCreateView fills, so changes made there appear here after
         * notifyDataSetChanged.
         */
        private List<BaseImage> mList;
        /**
         * Category type copied from baseCls; it chooses how each image is sized and what a tap
         * does.
         */
        private int type;

        public void setType(int type) {
            this.type = type;
        }

        public MyAdapter(List<BaseImage> list) {
            mList = list;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @NonNull
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_emoji_item, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MyAdapter.ViewHolder holder, int position) {
            // Type 1 loads the full bitmap with Glide and sizes the cell from the image's
            // proportions; other types load into a fixed-height cell with Picasso.
            if (type == 1) {
                // A recycled holder drops its earlier, maybe still pending, load first.
                Glide.with(context).clear(holder.target);
                // holder.target keeps this Glide target so the next bind of the same holder can
                // clear it.
                holder.target = Glide.with(context).asBitmap().placeholder(R.drawable.ic_load).load(mList.get(position).getUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                        // The cell is half the screen wide and keeps the image's proportions: a
                        // 300x600 image on a 1080 px screen gives a ratio of 2.0, a width of 540
                        // and a height of 1080.
                        float ratio = (float) resource.getHeight() / (float) resource.getWidth();
                        layoutParams.height = (int) (ratio * (UIUtils.getScreenWidth(getActivity()) / 2.0f));
                        layoutParams.width = UIUtils.getScreenWidth(getActivity()) / 2;
                        holder.imageView.setLayoutParams(layoutParams);
                        holder.imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // When the load is cleared, for example on rebinding this holder, the
                        // placeholder takes the bitmap's place.
                        holder.imageView.setImageDrawable(placeholder);
                    }
                });
            } else {
                holder.imageView.setBackgroundColor(Color.WHITE);
                // Full parent width with a fixed height of 90 passed through Util.dip2px.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Util.dip2px(context, 90.0f));
                holder.imageView.setLayoutParams(layoutParams);
                // A fixed query suffix is added to the item URL before Picasso loads it.
                Picasso.get().load(mList.get(position).getUrl() + "?imageMogr2/thumbnail/68x").placeholder(R.drawable.ic_load).into(holder.imageView);
            }

            // Type 0 opens ImageEmojiActivity with the tapped URL, types 1 and 2 hand the URL back
            // to the host activity with result codes 104 and 106 and close it, and any other type
            // does nothing.
            holder.imageView.setOnClickListener(view -> {
                if (type == 0) {
                    Intent intent = new Intent(getContext(), ImageEmojiActivity.class);
                    intent.putExtra("url", mList.get(position).getUrl());
                    startActivity(intent);
                } else if (type == 1) {
                    // The intent only carries the URL back as result data; PicAddTextActivity is
                    // not started here.
                    Intent intent = new Intent(getContext(), PicAddTextActivity.class);
                    intent.putExtra("url", mList.get(position).getUrl());
                    getActivity().setResult(104, intent);
                    getActivity().finish();
                } else if (type == 2) {
                    Intent intent = new Intent(getContext(), PicAddTextActivity.class);
                    intent.putExtra("url", mList.get(position).getUrl());
                    getActivity().setResult(106, intent);
                    getActivity().finish();
                }
            });
        }

        /**
         * Holds the item's ImageView and the last Glide target bound to it, which stays null until
         * a type 1 bind.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            SimpleTarget<Bitmap> target;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_emoji_item);
            }
        }

    }

}
