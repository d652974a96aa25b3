/*
 * Lets the user type text, style its background colour, text colour and font, pick a scroll
 * direction, duration and frame count, and then renders that text as a horizontally scrolling
 * animated GIF. One DimgTextConfig holds every choice. onCreate loads it from the "dImgTextConfig"
 * preferences and applies it to the input field, the dialogs and colour grid adapters change it,
 * drawAndSave reads it on a worker thread to draw each frame, and onDestroy writes it back. The
 * input field is both the live preview and the source of the text, width and text size used for
 * the frames. The finished GIF is written to the external cache directory, and a preview dialog
 * gets that path plus a target path under the public Pictures/Aemoji folder.
 */
package com.peltevo.textemoji;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltevo.textemoji.adapter.ColorGridViewAdapter;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.model.DimgTextConfig;
import com.peltevo.textemoji.model.DownloadFont;
import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.model.gifencoder.AnimatedGifEncoder;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Screen whose menu save item produces the GIF, while the six settings rows open dialogs that edit
 * textConfig.
 */
public class Text2DImgActivity extends BaseActivity {
    /**
     * Text entry whose width, text size, text and colours also define each GIF frame.
     */
    private EditText inputText;
    private Typeface typeface;
    private Context context;
    /**
     * Shared settings object, edited by the dialogs and adapters and saved in onDestroy; onCreate
     * replaces it with the stored copy when one exists.
     */
    private DimgTextConfig textConfig;
    /**
     * Base folder for font files, which are looked up under its "/Aemoji/fonts/" subfolder.
     */
    private File sdCardDir;
    private String posId;

    private ViewGroup bannerContainer;
    /**
     * Current banner view; getBanner replaces it and onDestroy destroys it.
     */
    private UnifiedBannerView bv;
    private ViewGroup preBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text2_d_img);
        inputText = findViewById(R.id.inputText);
        textConfig = new DimgTextConfig();
        // Below Android 10 the external storage root is used, and from Android 10 on the
        // app-specific "font" folder, so the font paths built from this differ by platform
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sdCardDir = Environment.getExternalStorageDirectory();//获取SD卡根目录
        } else {
            sdCardDir = getExternalFilesDir("font");
        }//初始化全局变量
        context = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }//可点击后退按钮
        LinearLayout setBg = findViewById(R.id.setBgColor);
        LinearLayout setTextColor = findViewById(R.id.setTextcolor);
        LinearLayout setFont = findViewById(R.id.setFont);
        LinearLayout setOrientation = findViewById(R.id.setOrientation);
        LinearLayout setPlayTime = findViewById(R.id.setPlayTime);
        LinearLayout setFlush = findViewById(R.id.setFlush);
        bannerContainer = findViewById(R.id.bannerContainer);//获取广告容器

        SharedPreferences settings = getSharedPreferences("dImgTextConfig", MODE_PRIVATE);
        //读取sharedPreferences

        if (!settings.getString("dImgTextConfig", "").equals("")) {//判断是否有配置文件
            Log.d("textConfig", "read config");
            textConfig = (DimgTextConfig) Util.queryForSharedToObject("dImgTextConfig", settings);
            // The deserialized object may be null; then the defaults are used, as with no config.
            if (textConfig != null) {
                // A transparent config keeps the field's background drawable at alpha 0 instead of
                // filling it with bgColor.
                if (textConfig.isTransparent()) {
                    inputText.getBackground().setAlpha(0);
                } else {
                    inputText.setBackgroundColor(Color.parseColor(textConfig.getBgColor()));
                }//设置画布背景
                // "default" means the system typeface. Any other value is used as a font file
                // path; a file that is gone leaves the system typeface.
                if (!textConfig.getFont().equals(TextConfig.DEFAULT_FONT) && Util.isFileExit(textConfig.getFont())) {
                    inputText.setTypeface(Typeface.createFromFile(textConfig.getFont()));
                }//设置字体
                inputText.setTextColor(Color.parseColor(textConfig.getTextColor()));
                //设置字体颜色
                inputText.setHintTextColor(Color.parseColor(textConfig.getTextColor()));
                //设置提示消息字体颜色
            } else {
                textConfig = new DimgTextConfig();
                inputText.getBackground().setAlpha(0);
            }
        } else {//如果没有，则初始化各项参数
            Log.d("textConfig", "new config");
            inputText.getBackground().setAlpha(0);//设置透明背景
        }
        setBg.setOnClickListener((v) -> {
            setBg(); //设置背景
        });
        setTextColor.setOnClickListener((v) -> {
            setTextColor(); //设置字体颜色
        });
        setFont.setOnClickListener((v) -> {
            setFont(); //设置字体
        });
        setOrientation.setOnClickListener(v -> {
            // Item 0 makes drawAndSave start the text at the right edge and move it left; item 1
            // starts it one width off the left edge and moves it right, with the text reversed.
            String[] direction = {"右——>左", "左——>右"};

            AlertDialog dialog = new AlertDialog.Builder(Text2DImgActivity.this)
                    .setTitle("方向")
                    .setSingleChoiceItems(direction, textConfig.getOrientation(), (dialog1, which) -> {
                        // The checked index is stored as is, so the direction values 0 and 1
                        // follow this array's order.
                        textConfig.setOrientation(which);
                        dialog1.dismiss();
                    })
                    .create();
            dialog.show();

        }); //设置文字运动方向
        setPlayTime.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(Text2DImgActivity.this)
                    .setTitle("播放时长(s)")
                    .setSingleChoiceItems(DimgTextConfig.playTimeStr, textConfig.getPlayTimeIndex(), (dialog1, which) -> {
                        // The index is stored, not seconds; drawAndSave treats index n as n+1
                        // seconds in total, so index 2 gives 3 seconds.
                        textConfig.setPlayTimeIndex(which);
                        dialog1.dismiss();
                    })
                    .create();
            dialog.show();

        });//设置gif总时长
        setFlush.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(Text2DImgActivity.this)
                    .setTitle("流畅度")
                    .setSingleChoiceItems(DimgTextConfig.playFrameStr, textConfig.getFrameIndex(), (dialog1, which) -> {
                        // The chosen label is parsed as a number and becomes spilt, the count of
                        // movement steps, so each playFrameStr entry must be an integer string.
                        // The index is kept too so the dialog reopens on the same choice.
                        textConfig.setSpilt(Integer.parseInt(DimgTextConfig.playFrameStr[which]));
                        textConfig.setFrameIndex(which);
                        dialog1.dismiss();
                    })
                    .create();

            dialog.show();
        });//    设置gif帧数
        AdUtils.getAdLoaderInstance().loadBannerAd(this, bannerContainer, "YOUR_BANNER_AD_ID");
        //加载Banner广告

    }

    /**
     * Removes and destroys any previous banner before building a new one, so this method leaves at
     * most one of its banners in bannerContainer. Once an ad is received, a download-confirm
     * listener is attached to it.
     */
    private UnifiedBannerView getBanner() {
        if (bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = "YOUR_GDT_BANNER_POS_ID";//广点通Banner广告id
        bv = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {}

            @Override
            public void onADReceive() {
                bv.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            }
            @Override
            public void onADExposure() {}
            @Override
            public void onADClosed() {}
            @Override
            public void onADLeftApplication() {}
            @Override
            public void onADClicked() {}
        });
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // The width fills the screen and the height is width / 6.4, rounded; for example a 1080 px
        // screen gives 168.75, so 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    //设置菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_text2dimg_menu, menu);
        return true;
    }

    //设置菜单项的事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.clearText) {
            inputText.setText("");
            return true;
        } else if (id == R.id.save) {
            // Empty text never starts encoding; the user is asked for text instead.
            if (!inputText.getText().toString().equals("")) {
                // When requestPermission returns false, the user only gets a toast and nothing is
                // drawn.
                if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setTitle("正在合成GIF......");
                    // drawAndSave dismisses this dialog after the file is written, or with a toast
                    // if writing fails.
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    // Encoding runs off the UI thread so the progress dialog can show; drawAndSave
                    // posts its UI work back with runOnUiThread.
                    new Thread(() -> drawAndSave(progressDialog)).start();//后台合成gif
                } else {
                    showToast("请授权存储权限");
                }
            } else {
                Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == android.R.id.home) {//返回
            finish();
        }
        // For save and home, super is still called and its result returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bv != null) {
            bv.destroy();
        }

        // The config is saved on every destroy, so choices made in the dialogs carry over to the
        // next launch even if no GIF was saved.
        SharedPreferences settings = getSharedPreferences("dImgTextConfig", MODE_PRIVATE);
        //更新文本配置参数
        Util.saveToShared("dImgTextConfig", textConfig, settings);
    }

    //合成文字gif动图
    private void drawAndSave(ProgressDialog progressDialog) {
        // Builds every frame into an in-memory GIF, writes it to the cache directory and opens the
        // preview. It runs on a worker thread and dismisses the given dialog on success and on
        // write failure.
        if (!sdCardDir.exists()) {//没有则默认创建
            sdCardDir.mkdirs();
        }
        // The Pictures/Aemoji path is only computed here and handed to the preview dialog; this
        // method writes nothing there.
        String dirPath = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES + "/Aemoji/").getPath();//获取默认逻辑路径
        File picDir = new File(dirPath);
        File tmpDir = getExternalCacheDir();//获取缓存目录
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();//GIF合成对象
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The encoder writes into bos, so the whole GIF stays in memory until finish and writeTo.
        gifEncoder.start(bos);//提交bos
        // The per-frame delay in ms is total time divided by step count. For example, index 2 and
        // spilt 20 give 3 * 1000 / 20 = 150 ms, and integer division drops any remainder.
        gifEncoder.setDelay((textConfig.getPlayTimeIndex() + 1) * 1000 / textConfig.getSpilt());
        //设置播放时长
        gifEncoder.setRepeat(0);//设置播放次数为无限次循环
        if (textConfig.isTransparent()) {//判断背景是否透明
            // Black is passed as the transparent colour. With a transparent background no fill is
            // drawn, so unpainted pixels stay at the cleared bitmap value of transparent black,
            // which the encoder writes as transparent; opaque black text stays.
            gifEncoder.setTransparent(0x000000);//支持设置透明
        }
        int inputTextWidth = inputText.getWidth();
        // Over spilt steps the text moves twice the field width, from one edge fully past the
        // other. For example, width 1080 and spilt 20 give 108 px per step, so xPos runs 1080,
        // 972, ... down to -1080.
        int avWidth = inputTextWidth * 2 / textConfig.getSpilt();//计算每帧间步长
        int xPos = 0;
        // Orientation 0 starts at the right edge; any other value starts one full width to the
        // left, off the canvas.
        if (textConfig.getOrientation() == 0) {//设置文本第一帧起始位置
            xPos = inputTextWidth;

        } else {
            xPos = -inputTextWidth;
        }
        // The loop runs spilt + 1 times so both end positions get a frame, for example 21 frames
        // for spilt 20.
        for (int i = 0; i <= textConfig.getSpilt(); i++) {//循环合成帧，编码为GIF动图
            // The canvas height is the text size plus 32 dp of padding, the same for every frame.
            int txtHeight = (int) inputText.getTextSize() + Util.dip2px(this, 32);//获取画布高度
            // Each frame takes the field's current width, so the GIF width follows the on-screen
            // layout.
            Bitmap frame = Bitmap.createBitmap(inputText.getWidth(), txtHeight,
                    Bitmap.Config.ARGB_8888);//生成帧大小的bitmap
            Canvas canvas = new Canvas(frame);//创建画布
            Paint paint = new Paint();//画笔
            // Same font rule as in onCreate: a missing file leaves the paint's default typeface.
            if (!textConfig.getFont().equals(TextConfig.DEFAULT_FONT) && Util.isFileExit(textConfig.getFont())) {//设置画笔字体
                paint.setTypeface(Typeface.createFromFile(textConfig.getFont()));
            }

            paint.setTextSize(inputText.getTextSize());//设置字体大小
            paint.setColor(Color.parseColor(textConfig.getTextColor()));//设置字体颜色
            // No fill is drawn for a transparent background, so those pixels stay transparent
            // black.
            if (!textConfig.isTransparent()) {
                canvas.drawColor(Color.parseColor(textConfig.getBgColor()));
            }
            //设置文字背景颜色
            float y = txtHeight * 0.5f + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) * 0.5f
                    - paint.getFontMetrics().bottom;
            //设置y，使其居中并且不上下滚动
            if (textConfig.getOrientation() == 0) {
                //左右滚动的效果实际上是利用canvas把文本画出来，然后视窗始终显示在最左边
                canvas.drawText(inputText.getText().toString(), xPos, y, paint);
                // After each draw, xPos moves by avWidth. The baseline y above is half the height
                // plus half the font's top-to-bottom span, minus its bottom, which centres the
                // glyph box vertically. For example, height 100 with top -40 and bottom 10 gives
                // 50 + 25 - 10 = 65, so the box spans 25 to 75.
                xPos -= avWidth;
            } else {
                // For left-to-right motion the string is drawn with its characters in reverse
                // order.
                canvas.drawText(new StringBuffer(inputText.getText()).reverse().toString(), xPos, y, paint);
                xPos += avWidth;
            }//反方向的字体设置

            gifEncoder.addFrame(Util.getWxSizeBitmap(frame));
        }
        // finish completes the GIF data in bos, and it must come before bos is written to the
        // file.
        gifEncoder.finish();//编码gif完毕
        //存储gif
        String fName = "gifemoji_" + System.currentTimeMillis();
        String cacheFName = tmpDir + "/" + fName + ".gif";//缓存gif路径+名称
        String fileName = picDir + "/" + fName + ".gif";//逻辑路径gif+名称
        FileOutputStream fos = null;
        try {
            // Only the cache file is written here; fileName is the destination passed on to the
            // preview.
            fos = new FileOutputStream(cacheFName);
            bos.writeTo(fos);
            bos.flush();
            fos.flush();

            //显示预览界面，用户可在此选择分享图片地址，或者保存图片
            runOnUiThread(() -> {
                // The dismissal and the preview are posted to the UI thread because this method
                // runs on the worker thread.
                progressDialog.dismiss();
                Util.showPreviewDialog(this,cacheFName,fileName);
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failure to open or write the file dismisses the dialog and shows a toast instead
            // of the preview.
            runOnUiThread(() -> { progressDialog.dismiss(); showToast("合成失败，请稍候重试"); });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> { progressDialog.dismiss(); showToast("合成失败，请稍候重试"); });
        } finally {
            try {
                // Both streams are closed in finally whether or not writing worked; fos stays null
                // when opening failed.
                bos.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    //设置背景颜色
    private void setBg() {
        // The bottom sheet shows the preset colour grid. Its OK button opens a custom colour
        // picker, and its cancel button makes the background transparent.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.color_list, null);
        Button okBtn = sheetView.findViewById(R.id.btn_dialog_bottom_sheet_ok);
        Button cancelBtn = sheetView.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
        GridView view = sheetView.findViewById(R.id.grid_view);
        // The adapter gets inputText, textConfig and mode 1 here, while setTextColor passes 0.
        view.setAdapter(new ColorGridViewAdapter(context, Arrays.asList(Constants.BASE_COLOR_ARRAY), inputText, 1, textConfig));
        mBottomSheetDialog.setContentView(sheetView);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //底部颜色选择框的确定按钮
                //弹出颜色选择对话框
                View pickerView = getLayoutInflater().inflate(R.layout.colorpicker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(pickerView);
                final ColorPicker BgColorPicker = pickerView.findViewById(R.id.picker);
                final OpacityBar bar = pickerView.findViewById(R.id.opacitybar);
                BgColorPicker.addOpacityBar(bar);
                // The picker starts at black each time, not at the stored background colour.
                BgColorPicker.setColor(Color.BLACK);
                final EditText et = pickerView.findViewById(R.id.color_value);
                //设置颜色改变监听器
                BgColorPicker.setOnColorChangedListener(i -> {

                });

                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //beforeTextChanged 变换前
                        //start	变换字符中的索引
                        //count	变换字符的数量
                        //after	当前字符串之后的字符数
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //onTextChanged 变换中
                        //before	被变换的旧文本长度，即你删了几个字符，如果没有删，它为0
                        //count	更改文本的新长度，即你增加了几个字符
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //afterTextChanged 变换后
                        try {
                            // Typed text goes through Util.addZeroForNum with 6 before "#" is
                            // added; text that Color.parseColor rejects throws
                            // IllegalArgumentException, caught below.
                            int color = Color.parseColor("#" + Util.addZeroForNum(s.toString(), 6));//输入字符转换
                            //设置选择颜色
                            BgColorPicker.setColor(color);
                        } catch (IllegalArgumentException e) {
                            // Text that is no colour leaves the picker as it is.
                        }
                    }
                });
                //设置一个确定按钮
                builder.setPositiveButton("确定", (dialog, which) -> {
                    // The field first gets the picked colour, then the bar's opacity as the
                    // drawable's alpha.
                    inputText.setBackgroundColor(BgColorPicker.getColor());//设置画布背景颜色
                    inputText.getBackground().setAlpha(bar.getOpacity());//设置背景透明度
                    // A colour value of 0, all channels zero, counts as transparent; any other
                    // colour stores its RGB and clears the transparent flag.
                    if (BgColorPicker.getColor() != 0) {
                        // Only RRGGBB is kept, whatever the alpha, for example 0xFF336699 gives
                        // "#336699". Opacity is kept separately in bgColorOp.
                        textConfig.setBgColor(String.format("#%06x", BgColorPicker.getColor() & 0xFFFFFF));
                        //获取颜色6位16进制字符串
                        textConfig.setTransparent(false);//不透明
                    } else {
                        textConfig.setTransparent(true);//透明
                    }
                    // The opacity is stored in both branches.
                    textConfig.setBgColorOp(bar.getOpacity());
                    mBottomSheetDialog.dismiss();
                });
                //Create the dialog and show it
                builder.create().show();
            }
        });
        //底部颜色选择框的取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel makes the background transparent, with alpha 0 on the field and in the
                // config, whatever was chosen before; the stored bgColor string is left as it was.
                inputText.getBackground().setAlpha(0);//设置画布为透明
                textConfig.setTransparent(true);
                textConfig.setBgColorOp(0);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    //设置文本字体颜色
    private void setTextColor() {
        // Text colour sheet with the cancel button hidden, so only the grid and OK remain.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(context);
        View sheetView = getLayoutInflater().inflate(R.layout.color_list, null);
        Button okBtn = sheetView.findViewById(R.id.btn_dialog_bottom_sheet_ok);
        Button cancelBtn = sheetView.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
        cancelBtn.setVisibility(View.INVISIBLE);
        GridView view = sheetView.findViewById(R.id.grid_view);
        // Mode 0 is passed here, while setBg passes 1.
        view.setAdapter(new ColorGridViewAdapter(context, Arrays.asList(Constants.BASE_COLOR_ARRAY), inputText, 0, textConfig));
        mBottomSheetDialog.setContentView(sheetView);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //底部颜色选择框的确定按钮
                //弹出颜色选择对话框
                showTextColorPicker(mBottomSheetDialog);
            }
        });

        mBottomSheetDialog.show();

    }

    //弹出颜色选择对话框，设置文本字体颜色
    private void showTextColorPicker(BottomSheetDialog mBottomSheetDialog) {
        // Custom text colour dialog. On confirm it updates the field and, for a non-zero colour,
        // the config, then closes the bottom sheet passed in.
        View pickerView = getLayoutInflater().inflate(R.layout.colorpicker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(pickerView);
        final ColorPicker texColorPicker = pickerView.findViewById(R.id.picker);
        final OpacityBar bar = pickerView.findViewById(R.id.opacitybar);
        texColorPicker.addOpacityBar(bar);
        texColorPicker.setColor(Color.BLACK);
        final EditText et = pickerView.findViewById(R.id.color_value);
        texColorPicker.setOnColorChangedListener(i -> {

        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //beforeTextChanged 变换前
                //start	变换字符中的索引
                //count	变换字符的数量
                //after	当前字符串之后的字符数
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //onTextChanged 变换中
                //before	被变换的旧文本长度，即你删了几个字符，如果没有删，它为0
                //count	更改文本的新长度，即你增加了几个字符
            }

            @Override
            public void afterTextChanged(Editable s) {
                //afterTextChanged 变换后
                try {
                    int color = Color.parseColor("#" + Util.addZeroForNum(s.toString(), 6));//输入字符转换
                    //设置选择颜色
                    texColorPicker.setColor(color);
                } catch (IllegalArgumentException e) {
                    // Text that is no colour leaves the picker as it is.
                }
            }
        });
        //设置一个确定按钮
        builder.setPositiveButton("确定", (dialog, which) -> {
            // The hint and the text share the picked colour.
            inputText.setHintTextColor(texColorPicker.getColor());
            inputText.setTextColor(texColorPicker.getColor());
            // setAlpha gets the OpacityBar view's own alpha (View.getAlpha, a float from 0 to 1),
            // while the config below stores getOpacity.
            inputText.setAlpha(bar.getAlpha());
            // A zero colour changes only the field; the config keeps its previous text colour.
            if (texColorPicker.getColor() != 0) {
                //获取颜色6位16进制字符串
                //设置config字体颜色
                textConfig.setTextColor(String.format("#%06x", texColorPicker.getColor() & 0xFFFFFF));
                //获取字体透明度
                textConfig.setTextColorOp(bar.getOpacity());
                //保持提示字体颜色与文本字体颜色一致
                textConfig.setHintColor(textConfig.getTextColor());
            }
            // The sheet is closed only through this confirm button.
            mBottomSheetDialog.dismiss();
        });
        //Create the dialog and show it
        builder.create().show();


    }

    //设置字体
    private void setFont() {

        //sharedPreferences判断是否第一次启动，如果为第一次，只需显示两项，分别是系统与更多字体
        //如果不是第一次启动，则显示多种字体
        SharedPreferences fontSp = getSharedPreferences("fontConfig", MODE_PRIVATE);
        //弹出选择对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Each key in the "fontConfig" preferences except "isFirst" holds a saved DownloadFont;
        // the list built here comes from those entries plus files in the font folder.
        builder.setTitle("设置字体");
        final List<String> fontNames = new ArrayList<>();
        fontNames.add("系统字体");
        // isFirst is true when the key is absent, and this method never changes it.
        boolean isFirst = fontSp.getBoolean("isFirst", true);
        String savedFontNames = "";
        Log.i("isFirst", isFirst + "");
        List<DownloadFont> dFonts = new ArrayList<>();
        // On first use the list is just system and more fonts, so item 1 is the last one and opens
        // FontsActivity.
        if (isFirst) {
            fontNames.add("更多字体");
        } else {
            fontNames.clear();
            fontNames.add("系统字体");
            //读取已保存的字体
            Map<String, ?> allContent = fontSp.getAll();
            // The order of getAll's map decides the list order, so it is not fixed.
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                if (entry.getKey().equals("isFirst")) {
                    continue;
                }
                DownloadFont font = (DownloadFont) Util.queryForSharedToObject(entry.getKey(), fontSp);
                // A font whose file is gone is marked not downloaded and saved again. It is then
                // left out of the list, but its name still goes into savedFontNames, between slashes.
                if (!Util.isFileExit(sdCardDir + "/Aemoji/fonts/" + font.getFileName())) {
                    font.setDownloaded(false);
                    Util.saveToShared(font.getFileName(), font, fontSp);
                }
                savedFontNames += "/" + font.getFileName() + "/";
                if (font.isDownloaded()) {
                    dFonts.add(font);
                    fontNames.add(font.getName());//新增已下载字体项
                }
            }
            // After the saved entries, the font folder itself is scanned.
            List<File> files = Util.getFileListByDir(sdCardDir + "/Aemoji/fonts/");

            if (files.size() > 0) {
                for (File file : files) {
                    // Files in the font folder that have no saved entry are listed under their
                    // file name. These are not written to fontConfig. A file name holds no slash,
                    // so the check matches whole known names only.
                    if (!savedFontNames.contains("/" + file.getName() + "/")) {
                        DownloadFont font = new DownloadFont();
                        font.setName(file.getName());
                        font.setFileName(file.getName());
                        font.setDownloaded(true);
                        font.setSize(file.length());
                        font.setCreateAt();
                        dFonts.add(font);
                        fontNames.add(font.getFileName());
                    }
                }
            }
            fontNames.add("更多字体");
        }
        //将fontNames转为数组
        final String[] fontNamesArr = fontNames.toArray(new String[fontNames.size()]);
        builder.setItems(fontNamesArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 restores the system typeface and the "default" marker.
                if (which == 0) {//默认字体
                    inputText.setTypeface(Typeface.DEFAULT);
                    textConfig.setFont(TextConfig.DEFAULT_FONT);
                } else {//其他字体
                    // The last item is "more fonts" in both branches; the list is rebuilt the next
                    // time setFont runs.
                    if (which == fontNamesArr.length - 1) {//更多字体
                        Intent intent = new Intent(context, FontsActivity.class);
                        startActivity(intent);
                    } else {//已下载字体，下标需减去系统字体一项
                        // The config stores the full path under sdCardDir, the form that onCreate
                        // and drawAndSave load with createFromFile.
                        typeface = Typeface.createFromFile(sdCardDir + "/Aemoji/fonts/" + dFonts.get(which - 1).getFileName());
                        textConfig.setFont(sdCardDir + "/Aemoji/fonts/" + dFonts.get(which - 1).getFileName());
                        inputText.setTypeface(typeface);
                    }
                }
            }
        });
        //Create the dialog and show it
        builder.create().show();

    }
}
