/*
 * Shows the images saved in the public Pictures/Aemoji folder as a grid, and lets the user open,
 * share or delete each one from a dialog. onCreate loads a banner ad and calls display() only when
 * requestPermission reports that storage access is granted. display() refills the shared imagePath
 * list and binds a GridView adapter that reads it. The click handler reads and shrinks the same
 * list. onRestart rebuilds the list, and the activity also serves as the listener for its own
 * UnifiedBannerView.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.trinea.android.common.util.FileUtils;

import com.bumptech.glide.Glide;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GirdPictureActivity extends BaseActivity implements UnifiedBannerADListener {
    ViewGroup bannerContainer;
    private Context context;
    GridView gv;
    /**
     * Backs the grid adapter, so list indices match grid positions; getFiles refills it and a
     * delete removes one entry in place.
     */
    private List<String> imagePath = new ArrayList<String>();
    private static String[] imageFomatset = {"jpg", "png", "gif"};
    /**
     * Order matters: dialog choice 0 opens the viewer, 1 shares, and any other index deletes.
     */
    String[] items = {"查看", "分享", "删除"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gird_picture);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mine);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        context = this;
        bannerContainer = this.findViewById(R.id.bannerContainer);
        AdUtils.getAdLoaderInstance().loadBannerAd(this, bannerContainer, "102134152");

        // When this returns false, the grid is not set up here and only the toast is shown.
        if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //有权限
            display();
        } else {
            showToast("请授权存储权限");
        }

    }

    /**
     * Util.orderByDate takes the extensions as one comma-separated string; the list is cleared
     * first so repeated calls do not duplicate entries.
     */
    private void getFiles(String path) {
        ArrayList<String> imgPath = Util.orderByDate(path,"jpg,png,gif");
        imagePath.clear();
        imagePath.addAll(imgPath);
    }

    /**
     * Matches an extension anywhere in the path, not just at its end, and compares
     * case-sensitively.
     */
    private static boolean isImageFile(String filePath) {
        for (String str : imageFomatset) {
            if (filePath.contains(str)) {
                return true;
            }
        }
        return false;
    }

    UnifiedBannerView bv;
    String posId;

    /**
     * Removes and destroys any earlier banner before creating a new one, so the container holds at
     * most one view from this method.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = "2001523000876070";
        bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());

        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Height is width divided by 6.4, so a 1080 px wide screen gives 168.75, rounded to 169
        // px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    protected void onRestart() {
        // Empties the list before display() refills it, so files added or removed while the
        // activity was stopped are reflected.
        imagePath.removeAll(imagePath);
        display();
        super.onRestart();
    }

    private void display() {

        // Resolves to an Aemoji subfolder inside the shared Pictures directory on external
        // storage.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/");
        getFiles(file.getPath());

        gv = this.findViewById(R.id.gv);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imagePath.size();
            }

            @Override
            public Object getItem(int position) {
                return imagePath.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = null;
                // Reuses a recycled view when one is given; new cells are fixed 100dp squares that
                // scale the image to fit.
                if (convertView == null) {
                    iv = new ImageView(GirdPictureActivity.this);
                    iv.setAdjustViewBounds(true);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setLayoutParams(new GridView.LayoutParams(Util.dip2px(context, 100), Util.dip2px(context, 100)));
                    iv.setPadding(2, 2, 2, 2);
                } else {
                    iv = (ImageView) convertView;
                }
                // Loads on every bind, including recycled views, so a reused ImageView shows the
                // image for its new position.
                Glide.with(context).load(new File(imagePath.get(position))).into(iv);
                return iv;
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog lambda acts on the path of the tapped cell.
                final String filePath = imagePath.get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(GirdPictureActivity.this);

                builder.setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        Intent intent = new Intent(GirdPictureActivity.this, ShowPictureActivity.class);
                        intent.putExtra("filePath", filePath);
                        startActivity(intent);
                    } else if (which == 1) {
                        //分享
                        Uri imageUri = Util.getUri(GirdPictureActivity.this, new File(filePath));
                        //由文件得到uri

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);          //发送多张图片用SEND_MULTIPLE
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        // Opens a chooser so the user picks the receiving app for the image Uri
                        // built by Util.getUri.
                        startActivity(Intent.createChooser(shareIntent, "分享到"));

                    } else {
                        //删除
                        FileUtils.deleteFile(filePath);
                        // Removes the same position from the list and notifies the adapter, so the
                        // grid redraws without rescanning the folder.
                        imagePath.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(GirdPictureActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.create().show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Handles the up arrow enabled in onCreate by closing this screen, then still passes the
        // item to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onADReceive() {
        // Attaches the download confirmation listener to the current banner once its ad has
        // arrived.
        bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
    }

    @Override
    public void onNoAD(AdError adError) {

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
    protected void onDestroy() {
        super.onDestroy();
        // bv stays null unless getBanner has run, hence the check.
        if (null != bv) {
            bv.destroy();
        }
    }
}
