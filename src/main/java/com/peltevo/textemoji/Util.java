package com.peltevo.textemoji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Helpers shared by the screens: http client, prefs, files, bitmaps, the preview dialog and the
 * banner ad.
 */
public class Util {

    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * One client for the whole app.
     */
    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //--------------------SharedPreferences---------------------------

    /**
     * Keeps a Serializable object under key as Base64 text of its Java serialization.
     */
    public static void saveToShared(String key, Object object, SharedPreferences sp) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object kept by saveToShared, or null when the key is absent or cannot be read.
     */
    public static Object queryForSharedToObject(String key, SharedPreferences sp) {
        try {
            String str = sp.getString(key, null);
            if (str == null) {
                return null;
            }
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //--------------------Files---------------------------

    public static void saveStrToFile(String text, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file's text, or null when it is missing.
     */
    public static String getJsonByFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos);
            in.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the stream to path, creating the parent folders, and closes the stream.
     */
    public static void saveInputSteamToFile(InputStream in, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            copy(in, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    public static boolean isFileExit(String path) {
        return new File(path).exists();
    }

    /**
     * The files of the folder; empty when it is missing.
     */
    public static List<File> getFileListByDir(String dir) {
        List<File> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /**
     * Paths of the folder's files ending in one of the comma-separated endings, newest first.
     */
    public static ArrayList<String> orderByDate(String dir, String endings) {
        List<String> ends = Arrays.asList(endings.split(","));
        List<File> files = new ArrayList<>();
        for (File f : getFileListByDir(dir)) {
            for (String end : ends) {
                if (f.getName().endsWith(end)) {
                    files.add(f);
                    break;
                }
            }
        }
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        return paths;
    }

    //--------------------Sizes and text---------------------------

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Left-pads str with "0" to length, e.g. ("ff", 6) gives "0000ff".
     */
    public static String addZeroForNum(String str, int length) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < length) {
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.peltevo.textemoji.fileprovider", file);
    }

    //--------------------Bitmaps---------------------------

    /**
     * Scaled down so the longer side is at most 240 px (WeChat sticker size); smaller bitmaps are
     * returned as they are.
     */
    public static Bitmap getWxSizeBitmap(Bitmap bitmap) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 240) {
            return bitmap;
        }
        float scale = 240f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * A w x h bitmap filled with the colour "#rrggbb".
     */
    public static Bitmap getBitmapByConfig(int w, int h, String color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));
        return bitmap;
    }

    /**
     * Turns the bitmap upright as the EXIF orientation of the image at uri says.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        ExifInterface exif = new ExifInterface(in);
        in.close();
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    //--------------------Preview dialog---------------------------

    /**
     * Shows the made image or GIF at cachePath. "保存" copies it to destPath and tells the media
     * scanner; "分享" sends the cache file.
     */
    public static void showPreviewDialog(Context context, String cachePath, String destPath) {
        ImageView iv = new ImageView(context);
        iv.setAdjustViewBounds(true);
        Glide.with(context).load(new File(cachePath)).override(Target.SIZE_ORIGINAL).into(iv);
        new AlertDialog.Builder(context)
                .setView(iv)
                .setPositiveButton("保存", (dialog, which) -> {
                    try {
                        saveInputSteamToFile(new FileInputStream(cachePath), destPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destPath))));
                    Toast.makeText(context, "已保存到" + destPath, Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("分享", (dialog, which) -> {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getUri(context, new File(cachePath)));
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, "分享到"));
                })
                .show();
    }

    //--------------------Banner ad---------------------------

    /**
     * Loads an express banner into container, as MainActivity.loadExpressAd does.
     */
    public static void loadTTAdBanner(Activity activity, String codeId, ViewGroup container, TTAdNative ttAdNative, float w, float h) {
        container.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, h)
                .build();
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                ad.setSlideIntervalTime(30 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                ad.render();
            }
        });
    }
}
