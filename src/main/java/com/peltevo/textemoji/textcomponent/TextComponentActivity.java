/*
 * Lets the user type text into one EditText, style it through dialogs (size, text and background
 * colour, border and corners, paint style, padding, alignment, font) and render it to an image.
 * Every dialog writes its choice both to inputText and to the shared textConfig, so the view and
 * the config stay in step. onCreate rebuilds the view from a config passed in the intent, else
 * from the copy onDestroy saved in SharedPreferences, else from defaults. The share menu item runs
 * drawAndSave, which draws the view into a bitmap. In mode 0 it opens a preview of a PNG or a
 * single-frame GIF; in mode 1 it returns the PNG path and the config to the caller. A banner ad, a
 * random-text request and an optional clipboard prompt round out the screen.
 */
package com.peltevo.textemoji.textcomponent;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.peltevo.textemoji.BaseActivity;
import com.peltevo.textemoji.Constants;
import com.peltevo.textemoji.FontsActivity;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.adapter.ColorGridViewAdapter;
import com.peltevo.textemoji.config.AdUtils;
import com.peltevo.textemoji.model.DownloadFont;
import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.model.gifencoder.AnimatedGifEncoder;
import com.peltevo.textemoji.utils.DownloadConfirmHelper;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.lm.quickdrawable.QuickDrawable;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also serves as the listener for the banner view it creates; only onADReceive does any work.
 */
public class TextComponentActivity extends BaseActivity implements UnifiedBannerADListener {

    EditText inputText;
    /**
     * The ImageView field setBg shares its name with the method setBg(), which installs this
     * view's click listener.
     */
    ImageView setBg, setTextSize;
    ImageView settextcolor;
    /**
     * Current banner view. getBanner replaces it and destroys the old one first, and onDestroy
     * destroys it.
     */
    UnifiedBannerView bv;
    ViewGroup bannerContainer;
    private ViewGroup preBannerContainer;
    private Typeface typeface;
    private Context context;
    private ImageView setBorder;
    private ImageView setFont;
    private ImageView setlfPaddingImV;
    private ImageView setbtPaddingImV;
    private ImageView setBoldImV;
    private ImageView setAlignImgV;
    /**
     * Root of the font folder: the font dialog looks for files under sdCardDir + "/Aemoji/fonts/".
     * Below Android Q it is the shared external storage root; from Q on it is the app's own
     * external "font" directory.
     */
    private File sdCardDir;
    private ImageView resetImv;
    String posId;
    /**
     * Menu order: 0 centre, 1 start, 2 end. The matching View.TEXT_ALIGNMENT_* value is stored.
     */
    String[] alignItems = {"居中(默认)", "左对齐", "右对齐"};
    /**
     * The tapped index is stored as the text style. Indexes 0 to 3 go straight to
     * Typeface.defaultFromStyle (normal, bold, italic, bold italic), 4 sets the underline paint
     * flag and 5 the strike-through flag.
     */
    String[] styleItems = {"正常(默认)", "加粗", "斜体", "斜体加粗", "下划线", "删除线"};
    /**
     * Caller mode, read from the intent extra "from". In mode 0 drawAndSave previews an image in
     * the suffix format. In mode 1 it returns the PNG and the config through setResult. Any other
     * value only writes the PNG to the cache.
     */
    private int from = 0;
    /**
     * Path of the last file drawAndSave wrote to the external cache. In the GIF branch it is
     * overwritten with the GIF path.
     */
    String filenamepath;
    /**
     * The style being edited, shared by every dialog and by ColorGridViewAdapter, and saved under
     * the key "textConfig" in onDestroy. onCreate always sets it, either by loading or through
     * resetStyle, before any listener can run.
     */
    private TextConfig textConfig;
    /**
     * Points at two different preference files over time: the font dialog sets it to "fontConfig",
     * and the end of onCreate sets it to "setting".
     */
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Reread from "fontConfig" each time the font dialog opens. When the key is unset it defaults
     * to true, and the list then holds only its first and last fixed items.
     */
    private boolean isFirst = true;
    /**
     * Output type for mode 0, chosen in onCreate from the "setting" value "format": 0 gives .gif,
     * any other value .png. When it is .gif, the background picker also hides its opacity bar.
     */
    private String suffix=".gif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_component);
        context = this;
        inputText = findViewById(R.id.inputText);

        setTextSize = findViewById(R.id.textsize);
        setBoldImV = findViewById(R.id.setBold);
        setlfPaddingImV = findViewById(R.id.lf_padding);
        setbtPaddingImV = findViewById(R.id.bt_padding);
        setAlignImgV = findViewById(R.id.set_align);
        setFont = findViewById(R.id.set_font);
        setBorder = findViewById(R.id.set_size);
        settextcolor = findViewById(R.id.setTextcolor);
        setBg = findViewById(R.id.setbg);
        resetImv = findViewById(R.id.reset);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bannerContainer = this.findViewById(R.id.bannerContainer);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            sdCardDir = Environment.getExternalStorageDirectory();
        } else {
            sdCardDir = getExternalFilesDir("font");
        }

        Intent intent = getIntent();
        // Text from the caller is set first so the config applied below restyles it. A non-empty
        // text inside a passed config then replaces it.
        if (intent.getStringExtra("text") != null) {
            String text = intent.getStringExtra("text");
            inputText.setText(text);
        }

        // Only modes 0 and 1 get a title, and only mode 0 reads the output format, so in mode 1
        // suffix stays .gif.
        from = intent.getIntExtra("from", 0);
        if (actionBar != null) {
            if (from == 0) {
                actionBar.setTitle("文字表情");
                SharedPreferences settingsp = getSharedPreferences("setting", MODE_PRIVATE);
                int format = settingsp.getInt("format", 0);
                if (format == 0) {
                    suffix = ".gif";
                } else {
                    suffix = ".png";
                }


            } else if (from == 1) {
                actionBar.setTitle("文字编辑");
            }
        }
        // Config precedence: first the intent's "textconfig" extra, then the string saved under
        // "textConfig" in this file, then a fresh default. Util.queryForSharedToObject turns the
        // saved string back into an object.
        SharedPreferences configsp = getSharedPreferences("textConfig", MODE_PRIVATE);
        Serializable serializableExtra = intent.getSerializableExtra("textconfig");
        if (serializableExtra != null) {
            textConfig = (TextConfig) serializableExtra;
            if (textConfig.getText() != null && !textConfig.getText().equals("")) {
                inputText.setText(textConfig.getText());
            }
            initViewByTextConfig(textConfig);
        } else if (!configsp.getString("textConfig", "").equals("")) {
            Log.d("textConfig", "read config");
            textConfig = (TextConfig) Util.queryForSharedToObject("textConfig", configsp);
            // A saved config that can no longer be read gives the defaults, as with none.
            if (textConfig != null) {
                initViewByTextConfig(textConfig);
            } else {
                resetStyle();
            }
        } else {
            Log.d("textConfig", "new config");
            resetStyle();
        }



        // Loads a banner into bannerContainer through the shared AdUtils loader.
        AdUtils.getAdLoaderInstance().loadBannerAd(TextComponentActivity.this, bannerContainer, "YOUR_AD_POS_ID");

        // Text-size sheet. The bar starts at the config size and the label follows the thumb while
        // dragging. The size reaches the view and the config only when the drag stops;
        // TextView.setTextSize(float) reads the value in sp.
        setTextSize.setOnClickListener(v -> {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
            Button btnOk = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            Button btnCancle = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
            mBottomSheetDialog.setContentView(view);
            final TextView currentsize = view.findViewById(R.id.currentsize);

            final SeekBar textsizebar = view.findViewById(R.id.textsizebar);
            textsizebar.setProgress(textConfig.getFontSize());
            currentsize.setText("当前文字大小为：" + textsizebar.getProgress());
            textsizebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentsize.setText("当前文字大小为：" + seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    currentsize.setText("当前文字大小为：" + seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    inputText.setTextSize(seekBar.getProgress());
                    currentsize.setText("当前文字大小为：" + seekBar.getProgress());
                    textConfig.setFontSize(textsizebar.getProgress());
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            // The second button resets to size 30 instead of cancelling, applying it to the bar,
            // the label, the config and the view at once.
            btnCancle.setText("默认大小");
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentsize.setText("当前文字大小为：30");
                    textsizebar.setProgress(30);
                    textConfig.setFontSize(textsizebar.getProgress());
                    inputText.setTextSize(textConfig.getFontSize());

                }
            });
            mBottomSheetDialog.show();
        });
        // Both calls only install click listeners on their icons.
        setBg();
        setTextColor();
        // Border sheet. One QuickDrawable q is shared by the listeners below and rebuilt into
        // inputText's background after each change, from the corner radius, border width and
        // border colour. The fill is transparent when the config is transparent, otherwise the
        // config's background colour.
        setBorder.setOnClickListener((v) -> {
//            设置形状圆角，描边，描边颜色，背景填充色
            QuickDrawable q = new QuickDrawable();


            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.text_border, null);
            SeekBar bordersize = view.findViewById(R.id.border_size);
            SeekBar radiussize = view.findViewById(R.id.radius_size);
            TextView bordersizetv = view.findViewById(R.id.border_size_tv);
            TextView radiussizetv = view.findViewById(R.id.radius_size_tv);
            TextView bordercolortv = view.findViewById(R.id.border_color);
            Button btnOk = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            Button btnCancle = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);

            // When the config has no shape, the bars and labels keep their layout defaults.
            if (textConfig.getShape() != null) {
                bordersize.setProgress(textConfig.getShape().getBorder());
                radiussize.setProgress(textConfig.getShape().getCorner());
                bordersizetv.setText(String.valueOf(textConfig.getShape().getBorder()));
                radiussizetv.setText(String.valueOf(textConfig.getShape().getCorner()));
                bordercolortv.setBackgroundColor(Color.parseColor(textConfig.getShape().getBorderColor()));
            }

            radiussize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    radiussizetv.setText(String.valueOf(seekBar.getProgress()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    radiussizetv.setText(String.valueOf(seekBar.getProgress()));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    radiussizetv.setText(String.valueOf(seekBar.getProgress()));
                    // A radius change stores the corner but leaves the border flag as it is; only
                    // a width change below sets it.
                    textConfig.getShape().setCorner(seekBar.getProgress());
                    if (textConfig.isTransparent()) {
                        q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.TRANSPARENT).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                    } else {
                        q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.parseColor(textConfig.getBgColor())).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                    }
                }
            });
            bordersize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    bordersizetv.setText(String.valueOf(seekBar.getProgress()));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    bordersizetv.setText(String.valueOf(seekBar.getProgress()));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    bordersizetv.setText(String.valueOf(seekBar.getProgress()));
                    textConfig.getShape().setBorder(seekBar.getProgress());
                    if (textConfig.isTransparent()) {
                        q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.TRANSPARENT).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                    } else {
                        q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.parseColor(textConfig.getBgColor())).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                    }
                    // Dragging the width marks the border on, so initViewByTextConfig and setShape
                    // draw the shape from then on.
                    textConfig.setBorder(true);
                }
            });

            // Colour picker for the border. Its opacity bar is hidden and it opens at black;
            // typing a hex value in the field moves the picker.
            bordercolortv.setOnClickListener((v2) -> {
                View view2 = getLayoutInflater().inflate(R.layout.colorpicker, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setView(view2);
                final ColorPicker picker = view2.findViewById(R.id.picker);
                final OpacityBar opa_bar = view2.findViewById(R.id.opacitybar);
                opa_bar.setVisibility(View.GONE);
                picker.setColor(Color.BLACK);
                final EditText valueText = view2.findViewById(R.id.color_value);

                valueText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            String rgbStr = "#" + Util.addZeroForNum(s.toString(), 6);
                            picker.setColor(Color.parseColor(rgbStr));
                        } catch (IllegalArgumentException e) {
                            // Text that is no colour leaves the picker as it is.
                        }
                        // Each edit of the hex field turns the border flag on, even if the dialog
                        // is then closed without OK.
                        textConfig.setBorder(true);
                    }
                });


                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bordercolortv.setBackgroundColor(picker.getColor());
                        // The colour is stored as "#rrggbb": toHexString of an opaque colour has
                        // eight digits, and substring(2) drops the alpha pair. For example
                        // 0xFF3366CC gives "ff3366cc" and then "#3366cc".
                        textConfig.getShape().setBorderColor("#" + Integer.toHexString(picker.getColor()).substring(2));
                        // The hidden bar's opacity is stored alongside the colour.
                        textConfig.getShape().setBorderColorOp(opa_bar.getOpacity());
                        if (textConfig.isTransparent()) {
                            q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.TRANSPARENT).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                        } else {
                            q.corner(textConfig.getShape().getCorner()).border(textConfig.getShape().getBorder()).color(Color.parseColor(textConfig.getBgColor())).borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
                        }

                        textConfig.setBorder(true);
                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();

            });

            // OK keeps the border. It only sets the flag, since every change was already drawn as
            // it was made.
            btnOk.setOnClickListener((v2) -> {
                mBottomSheetDialog.dismiss();
                textConfig.setBorder(true);
            });
            // The second button removes the border. The background goes back to a flat fill of the
            // config colour, or the current background drawable is made fully transparent, and the
            // flag is cleared.
            btnCancle.setOnClickListener((v2) -> {
                if (!textConfig.isTransparent()) {
                    inputText.setBackgroundColor(Color.parseColor(textConfig.getBgColor()));
                } else {
                    inputText.getBackground().setAlpha(0);
                }

                textConfig.setBorder(false);
                mBottomSheetDialog.dismiss();
            });
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.show();
        });

        // Style dialog. The current text is captured before the list opens and set again after the
        // paint change, so the view redraws with the new paint.
        setBoldImV.setOnClickListener((v -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("风格");//设置对话框标题
            final String intext = inputText.getText().toString();
            dialog.setItems(styleItems, (dialog1, which) -> {
                if (which > 3) {
                    if (which == 4) {
                        // setFlags replaces every flag, so underline and strike-through never
                        // combine; ANTI_ALIAS is kept each time.
                        inputText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        inputText.setText(intext);
                    } else if (which == 5) {
                        inputText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        inputText.setText(intext);
                    }
                } else {
                    // Clearing the flags and invalidating drops any underline or strike-through.
                    // Then the index, 0 to 3, is passed as the Typeface style constant.
                    inputText.getPaint().setFlags(0);
                    inputText.invalidate();
                    inputText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    inputText.setTypeface(Typeface.defaultFromStyle(which));
                    inputText.setText(intext);
                }
                // The index itself is stored, so initViewByTextConfig can replay the same branches
                // later.
                textConfig.setTextStyle(which);
                // setText moves the caret, so it is put back at the end of the text.
                inputText.setSelection(inputText.getText().length());
            });
            AlertDialog alert = dialog.create();
            alert.show();
        }));


        // Left-right padding sheet. Values are in dp and converted by Util.dip2px; left and right
        // get the same value while top and bottom keep the config's. The config padding is applied
        // when the sheet opens so the view matches the bar.
        setlfPaddingImV.setOnClickListener((v) -> {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
            final Button btnOk = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            final Button btnCancle = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
            mBottomSheetDialog.setContentView(view);
            final TextView currentsize = view.findViewById(R.id.currentsize);

            final SeekBar textsizebar = view.findViewById(R.id.textsizebar);
            textsizebar.setProgress(textConfig.getLrPadding());
            currentsize.setText("背景左右内边距：" + textsizebar.getProgress());
            inputText.setPadding(Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()),
                    Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()));
            textsizebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentsize.setText("背景左右内边距：" + seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    currentsize.setText("背景左右内边距：" + seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    inputText.setPadding(Util.dip2px(TextComponentActivity.this, seekBar.getProgress()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()),
                            Util.dip2px(TextComponentActivity.this, seekBar.getProgress()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()));
                    currentsize.setText("背景左右内边距：" + seekBar.getProgress());
                    textConfig.setLrPadding(textsizebar.getProgress());
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            // The second button resets left and right to 16 dp instead of cancelling.
            btnCancle.setText("默认边距");
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentsize.setText("背景左右内边距：16");
                    textsizebar.setProgress(16);
                    textConfig.setLrPadding(16);
                    inputText.setPadding(Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()),
                            Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()));
                }
            });
            mBottomSheetDialog.show();


        });


        // Top-bottom padding sheet, mirroring the one above, except that here the bar maximum is
        // set to 200.
        setbtPaddingImV.setOnClickListener((v) -> {


            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_bottom_sheet, null);
            final Button btnOk = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            final Button btnCancle = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
            mBottomSheetDialog.setContentView(view);
            final TextView currentsize = view.findViewById(R.id.currentsize);

            final SeekBar textsizebar = view.findViewById(R.id.textsizebar);
            textsizebar.setProgress(textConfig.getTbPadding());
            textsizebar.setMax(200);
            currentsize.setText("背景上下内边距：" + textsizebar.getProgress());
            inputText.setPadding(Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()),
                    Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()));
            textsizebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentsize.setText("背景上下内边距：" + seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    currentsize.setText("背景上下内边距：" + seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    inputText.setPadding(Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, seekBar.getProgress()),
                            Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, seekBar.getProgress()));
                    currentsize.setText("背景上下内边距：" + seekBar.getProgress());
                    textConfig.setTbPadding(textsizebar.getProgress());
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
            // The second button resets top and bottom to 16 dp.
            btnCancle.setText("默认边距");
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentsize.setText("背景上下内边距：16");
                    textsizebar.setProgress(16);
                    textConfig.setTbPadding(16);
                    inputText.setPadding(Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()),
                            Util.dip2px(TextComponentActivity.this, textConfig.getLrPadding()), Util.dip2px(TextComponentActivity.this, textConfig.getTbPadding()));
                }
            });
            mBottomSheetDialog.show();


        });

        // Alignment dialog. The text is cleared, the alignment set and the captured text put back,
        // so it is laid out again under the new alignment. The View.TEXT_ALIGNMENT_* constant is
        // stored, and initViewByTextConfig applies it as is.
        setAlignImgV.setOnClickListener((v) -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("设置对齐方式");//设置对话框标题
            final String intext = inputText.getText().toString();
            dialog.setItems(alignItems, (dialog1, which) -> {
                if (which == 0) {
                    inputText.setText("");
                    inputText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    inputText.setText(intext);
                    textConfig.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    inputText.setSelection(inputText.getText().length());

                }
                if (which == 1) {
                    inputText.setText("");
                    inputText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    textConfig.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    inputText.setText(intext);
                    inputText.setSelection(inputText.getText().length());
                }
                if (which == 2) {
                    inputText.setText("");
                    inputText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    textConfig.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    inputText.setText(intext);
                    inputText.setSelection(inputText.getText().length());
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();
        });

        // Font dialog. The list has the system-font item first, then the fonts found, and the
        // more-fonts item last. A tapped index maps to downloadFontList at which - 1, because item
        // 0 is the system font and the last item opens FontsActivity.
        setFont.setOnClickListener((v) -> {
            sp = getSharedPreferences("fontConfig", MODE_PRIVATE);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("设置字体");//设置对话框标题
            List<String> arrayList = new ArrayList<>();
            arrayList.add("系统字体");
            // While "isFirst" is unset or true, the list holds only two items, so which 1 is the
            // last item and opens FontsActivity.
            isFirst = sp.getBoolean("isFirst", true);
            Log.i("isFirst", isFirst+"");
            List<DownloadFont> downloadFontList = new ArrayList<>();
            if (isFirst) {
                arrayList.add("更多字体");
            } else {
                arrayList.clear();
                arrayList.add("系统字体");
                //读取已下载的字体
                String ttfNameList = "";
                // Each key other than "isFirst" is read back as a DownloadFont. A record whose
                // file is missing is saved again with downloaded set to false; only records still
                // marked downloaded are listed, under their display name.
                for (Map.Entry<String, ?> stringEntry : sp.getAll().entrySet()) {
                    if (!stringEntry.getKey().equals("isFirst")) {
                        DownloadFont downloadFont = (DownloadFont) Util.queryForSharedToObject(stringEntry.getKey(), sp);
                        if (downloadFont != null) {
                            if (!Util.isFileExit(sdCardDir + "/Aemoji/fonts/" + downloadFont.getFileName())) {
                                downloadFont.setDownloaded(false);
                                // The record is saved under its file name as the key.
                                Util.saveToShared(downloadFont.getFileName(), downloadFont, sp);
                            }
                            // Stored file names are joined, each between slashes. A file name holds
                            // no slash, so the later contains() check matches whole names only.
                            ttfNameList = ttfNameList + "/" + downloadFont.getFileName() + "/";
                            if (downloadFont.isDownloaded()) {
                                downloadFontList.add(downloadFont);
                                arrayList.add(downloadFont.getName());

                            }
                        }
                    }
                }

                // Files in the font folder with no record are listed too, under their file name,
                // as DownloadFont objects built here and not saved. For example, a record for
                // a.ttf makes ttfNameList "/a.ttf/", so a.ttf is skipped and b.ttf is added.
                List<File> fileListByDir = Util.getFileListByDir(sdCardDir + "/Aemoji/fonts/");
                if (fileListByDir.size() > 0) {
                    for (File f : fileListByDir) {
                        if (!ttfNameList.contains("/" + f.getName() + "/")) {
                            DownloadFont downloadFont = new DownloadFont();
                            downloadFont.setName(f.getName());
                            downloadFont.setFileName(f.getName());
                            downloadFont.setDownloaded(true);
                            downloadFont.setSize(f.length());
                            downloadFont.setCreateAt();
                            downloadFontList.add(downloadFont);
                            arrayList.add(downloadFont.getFileName());
                        }
                    }
                }
                arrayList.add("更多字体");
            }
            // The array is built after both lists, so array.length - 1 is the position of the
            // more-fonts item.
            String[] array = arrayList.toArray(new String[arrayList.size()]);
            dialog.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        inputText.setTypeface(Typeface.DEFAULT);
                        textConfig.setFont(TextConfig.DEFAULT_FONT);
                    } else if (which == array.length - 1) {
                        startActivity(new Intent(TextComponentActivity.this, FontsActivity.class));
                    } else {
                        // The font is loaded from its file on each tap. The full path goes into
                        // the config so initViewByTextConfig can load it again.
                        typeface = Typeface.createFromFile(sdCardDir + "/Aemoji/fonts/" + downloadFontList.get(which - 1).getFileName());
                        textConfig.setFont(sdCardDir + "/Aemoji/fonts/" + downloadFontList.get(which - 1).getFileName());
                        inputText.setTypeface(typeface);
                    }
                }
            });

            AlertDialog alert = dialog.create();
            alert.show();
        });

        // Asks for confirmation before resetStyle replaces textConfig with defaults.
        resetImv.setOnClickListener((v) -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("重置样式");//设置对话框标题
            dialog.setMessage("确定重置默认样式？");//设置显示的内容
            dialog.setNeutralButton("否", (dialog1, which) -> {
                dialog1.dismiss();//关闭dialog
            });
            dialog.setPositiveButton("是", (dialog2, which) -> {
                resetStyle();
            });
            AlertDialog alert = dialog.create();
            alert.show();
        });

        // Offers the clipboard text only when the "monitor" setting is on.
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        if(sp.getBoolean("monitor",false)){
            checkClip(this);
        }

        // Asks for storage write permission at start; sharing asks again before drawing.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Creates a banner view for posId and adds it to bannerContainer, sized by
     * getUnifiedBannerLayoutParams. Any previous banner is removed and destroyed first. The
     * activity itself is passed as the ad listener.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            bannerContainer.removeView(bv);
            bv.destroy();
        }
        posId = "YOUR_BANNER_POS_ID";
        bv = new UnifiedBannerView(this, posId, this);
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
        return bv;
    }

    /**
     * Replaces textConfig with a new default TextConfig and applies its size, colour, typeface and
     * padding to the view on a transparent background. The paint flags are cleared and set back to
     * anti-aliasing only, which drops any underline or strike-through.
     */
    private void resetStyle() {
        textConfig = new TextConfig();
        inputText.setTextSize(textConfig.getFontSize());
        inputText.setBackgroundColor(Color.TRANSPARENT);
        inputText.setTextColor(Color.parseColor(textConfig.getTextColor()));
        inputText.setHintTextColor(getResources().getColor(R.color.hint_color));
        inputText.setTypeface(Typeface.DEFAULT);
        inputText.getPaint().setFlags(0);
        inputText.invalidate();
        inputText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        inputText.getPaint().setTypeface(Typeface.defaultFromStyle(textConfig.getTextStyle()));

        // Non-empty text is set again so the view redraws with the new paint; the caret then goes
        // to the end.
        if (inputText.getText() != null && !inputText.getText().toString().equals("")) {
            String intext = inputText.getText().toString();
            inputText.setText(intext);
            inputText.setSelection(inputText.getText().length());
        }
        // The hint takes the text colour, replacing the resource colour set above.
        inputText.setHintTextColor(Color.parseColor(textConfig.getTextColor()));

        inputText.setPadding(Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()),
                Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()));
    }

    /**
     * Applies each field of the given config to inputText the same way the dialogs do: size, text
     * and hint colour, alignment, padding, style, font and finally the background. The parameter
     * shadows the field, so the config passed in is what gets applied.
     */
    private void initViewByTextConfig(TextConfig textConfig) {

        inputText.setTextSize(textConfig.getFontSize());
        inputText.setTextColor(Color.parseColor(textConfig.getTextColor()));
        inputText.setHintTextColor(getResources().getColor(R.color.hint_color));
        inputText.setHintTextColor(Color.parseColor(textConfig.getTextColor()));
        if (inputText.getText() != null && !inputText.getText().toString().equals("")) {
            String intext = inputText.getText().toString();
            inputText.setText(intext);
            inputText.setSelection(inputText.getText().length());
        }

        inputText.setTextAlignment(textConfig.getTextAlignment());
        inputText.setPadding(Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()),
                Util.dip2px(this, textConfig.getLrPadding()), Util.dip2px(this, textConfig.getTbPadding()));

        // Styles 4 and 5 are paint flags. Styles 0 to 3 clear the flags and set the style typeface
        // on the paint.
        if (textConfig.getTextStyle() > 3) {
            if (textConfig.getTextStyle() == 4) {
                inputText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else if (textConfig.getTextStyle() == 5) {
                inputText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        } else {
            inputText.getPaint().setFlags(0);
            inputText.invalidate();
            inputText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            inputText.getPaint().setTypeface(Typeface.defaultFromStyle(textConfig.getTextStyle()));
        }

        // "default" marks the system font, given the saved bold/italic style again (setTypeface
        // replaces the style typeface set above; 4 and 5 are the paint flags set there). Any other
        // value is used as a font file path; a file that is gone gets the system font too.
        if (textConfig.getFont().equals(TextConfig.DEFAULT_FONT) || !Util.isFileExit(textConfig.getFont())) {
            inputText.setTypeface(Typeface.DEFAULT, textConfig.getTextStyle() > 3 ? Typeface.NORMAL : textConfig.getTextStyle());
        } else {
            inputText.setTypeface(Typeface.createFromFile(textConfig.getFont()));
        }

        // With the border on, the background is a shape with corner, border width and border
        // colour; with it off, only a fill. In both cases the fill is transparent when the config
        // says so, and q.into installs the result as the background.
        QuickDrawable q = new QuickDrawable();
        if (textConfig.isBorder()) {
            q.corner(textConfig.getShape().getCorner()).
                    border(textConfig.getShape().getBorder()).
                    borderColor(Color.parseColor(textConfig.getShape().getBorderColor()));
            if (textConfig.isTransparent()) {
                q.color(Color.TRANSPARENT);
            } else {
                q.color(Color.parseColor(textConfig.getBgColor()));
            }

        } else {
            if (textConfig.isTransparent()) {
                q.color(Color.TRANSPARENT);
            } else {
                q.color(Color.parseColor(textConfig.getBgColor()));
            }
        }


        q.into(inputText);


    }

    /**
     * The banner spans the screen width at a fixed 6.4:1 ratio. A 1080 px wide screen gives 1080 x
     * 169, since 1080 / 6.4 = 168.75 rounds to 169.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    /**
     * Renders inputText as shown into an ARGB bitmap and writes it as PNG to the external cache.
     * In mode 0 it may convert that to a single-frame GIF and then opens the preview; in mode 1 it
     * returns the PNG to the caller. Nothing is written when external storage is not mounted.
     */
    private void drawAndSave() {
        // The caret is hidden while drawing so it does not show in the image, and shown again
        // right after.
        inputText.setCursorVisible(false);
        final Bitmap viewBmp = Bitmap.createBitmap(inputText.getWidth(), inputText.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(viewBmp);
        inputText.draw(c);
        inputText.setCursorVisible(true);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // picDir is the public Pictures/Aemoji folder, the final destination passed to the
            // preview dialog. Only the cache copy is written here.
            File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Aemoji/");
            if (!picDir.exists()) {
                picDir.mkdirs();//create folder
            }
            // The name is textemoji_ followed by the current time in milliseconds.
            // writerFilenamePath keeps the PNG path, because the GIF branch overwrites
            // filenamepath.
            String fileName = "textemoji_" + System.currentTimeMillis();
            filenamepath = getExternalCacheDir().getAbsolutePath() + "/" + fileName + ".png";
            String writerFilenamePath = getExternalCacheDir().getAbsolutePath() + "/" + fileName + ".png";
            File file = new File(filenamepath);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // flush runs only when compress succeeds. The try-with-resources closes the stream
                // either way, and an IOException is only printed.
                if (viewBmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (from==0){
                if(suffix.equals(".gif")){
                    // GIF branch: the PNG just written is read back, passed through
                    // Util.getWxSizeBitmap and encoded as one frame into memory, then written out.
                    AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    gifEncoder.start(bos);//start
                    gifEncoder.setDelay(0);  //设置播放的延迟时间
                    gifEncoder.setRepeat(0);//设置重复的次数
                    // The transparent colour is set only when the config has no background fill;
                    // the encoder then writes see-through black as transparent, opaque black stays.
                    if (textConfig.isTransparent()){
                        gifEncoder.setTransparent(0);
                    }
                    gifEncoder.addFrame(Util.getWxSizeBitmap(BitmapFactory.decodeFile(filenamepath)));//添加图
                    gifEncoder.finish();//finish
                    // The GIF gets a new gifemoji_ name. fileName is reused below, so the
                    // destination file has the same stem.
                    fileName = "gifemoji_" + System.currentTimeMillis();
                    filenamepath = getExternalCacheDir().getAbsolutePath() + "/" + fileName+suffix;
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(filenamepath);
                        bos.writeTo(fos);
                        bos.flush();
                        fos.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            bos.close();
                            if (fos != null){
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // PNG output: the path is set back to the PNG written above.
                    filenamepath=writerFilenamePath;
                }
                // The preview gets the cache file and the destination in picDir with the same stem
                // and suffix, for example gifemoji_<ms>.gif.
                Util.showPreviewDialog(context, filenamepath, picDir + "/" + fileName + suffix);
            }else if (from==1){
                // Mode 1: the current text is stored in the config. The result intent with code
                // 105 carries the PNG path as "tempath" and the config as "textconfig". The extras
                // are added after setResult, but to the same Intent object that finish delivers.
                textConfig.setText(inputText.getText().toString());
                Intent mIntent = new Intent();
                setResult(105,mIntent);
                mIntent.putExtra("tempath",filenamepath);
                mIntent.putExtra("textconfig",textConfig);
                finish();
            }
        }

    }

    /**
     * Shares the file at path through a chooser. The file Uri is turned into a content Uri from
     * the app's FileProvider, and the read-grant flag lets the receiving app open it.
     */
    private void shareImage(String path) {
        Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, buildFileProviderUri(uri));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image)));
        } else {
            showSnackbar("图片不存在");
        }
    }

    /**
     * Rebuilds a File from the Uri's path and asks FileProvider for its content Uri. The authority
     * string has to match the provider declared for the app, or getUriForFile throws.
     */
    private Uri buildFileProviderUri(Uri uri) {
        return FileProvider.getUriForFile(this, "com.peltevo.textemoji.fileprovider", new File(uri.getPath()));
    }

    /**
     * Shows the message in a Snackbar on the content view, or as a Toast when that view is not
     * found.
     */
    @Override
    protected void showSnackbar(String str) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, str, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the background from the config. With a transparent fill it draws the shape only
     * while the border flag is on. With a colour fill it always uses the shape's corner, border
     * and border colour, then applies bgColorOp as the drawable's alpha.
     */
    private void setShape() {
        QuickDrawable q = new QuickDrawable();
        if (textConfig.isTransparent()) {
            if (textConfig.isBorder()) {
                q.corner(textConfig.getShape().getCorner()).
                        border(textConfig.getShape().getBorder()).
                        color(Color.TRANSPARENT).
                        borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
            } else {
                q.color(Color.TRANSPARENT).into(inputText);
            }
        } else {
            q.corner(textConfig.getShape().getCorner()).
                    border(textConfig.getShape().getBorder()).
                    color(Color.parseColor(textConfig.getBgColor())).
                    borderColor(Color.parseColor(textConfig.getShape().getBorderColor())).into(inputText);
            inputText.getBackground().setAlpha(textConfig.getBgColorOp());
        }
    }

    /**
     * Installs the background sheet: a grid of base colours through ColorGridViewAdapter, an OK
     * button that opens a full picker and a cancel button that clears the fill. The adapter gets
     * inputText, textConfig and 1, where the text sheet passes 0.
     */
    private void setBg() {
        setBg.setOnClickListener((v) -> {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.color_list, null);
            Button okBtn = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            Button cancelBtn = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
            GridView gridView = view.findViewById(R.id.grid_view);
            ColorGridViewAdapter gridViewAdapter = new ColorGridViewAdapter(context, Arrays.asList(Constants.BASE_COLOR_ARRAY),
                    inputText, 1,textConfig);
            gridView.setAdapter(gridViewAdapter);
            mBottomSheetDialog.setContentView(view);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    View view2 = getLayoutInflater().inflate(R.layout.colorpicker, null);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(TextComponentActivity.this);
                    dialog.setView(view2);
                    final ColorPicker BgColorPicker = view2.findViewById(R.id.picker);
                    final OpacityBar opacityBar = view2.findViewById(R.id.opacitybar);
                    // For GIF output the opacity bar is hidden, though it stays attached and its
                    // value is still read on OK.
                    if (suffix.equals(".gif")){
                        opacityBar.setVisibility(View.GONE);
                    }
                    BgColorPicker.addOpacityBar(opacityBar);
                    BgColorPicker.setColor(Color.BLACK);
                    final EditText valueText = view2.findViewById(R.id.color_value);
                    BgColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int color) {

                        }
                    });

                    valueText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String rgbStr = "#" + Util.addZeroForNum(s.toString(), 6);
                                BgColorPicker.setColor(Color.parseColor(rgbStr));
                            } catch (IllegalArgumentException e) {
                                // Text that is no colour leaves the picker as it is.
                            }
                        }
                    });


                    // Applies the picked colour and the bar's opacity to the view and stores both.
                    // A pick of 0, transparent black, marks the config transparent and keeps the
                    // old colour string. Any other colour is stored as six hex digits without
                    // alpha; 0xFF3366CC gives "#3366cc". setShape then rebuilds the background so
                    // border and corners are kept.
                    dialog.setPositiveButton("确定", (v1,w)->{
                            inputText.setBackgroundColor(BgColorPicker.getColor());
                            inputText.getBackground().setAlpha(opacityBar.getOpacity());
                            if (BgColorPicker.getColor() != 0) {
                                textConfig.setBgColor(String.format("#%06x", BgColorPicker.getColor() & 0xFFFFFF));
                                textConfig.setTransparent(false);
                            } else {
                                textConfig.setTransparent(true);
                            }
                            textConfig.setBgColorOp(opacityBar.getOpacity());
                            setShape();
                            mBottomSheetDialog.dismiss();

                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel makes the background see-through. The current drawable gets alpha 0,
                    // the config gets the transparent flag and opacity 0, and the border shape is
                    // redrawn if one is set.
                    inputText.getBackground().setAlpha(0);
                    textConfig.setTransparent(true);
                    textConfig.setBgColorOp(0);
                    if (textConfig.isBorder()) {
                        setShape();
                    }
                    mBottomSheetDialog.dismiss();
                }
            });
            mBottomSheetDialog.show();

        });
    }


    /**
     * Installs the text colour sheet. It is built like the background sheet but hides the cancel
     * button and always attaches the opacity bar.
     */
    private void setTextColor() {

        settextcolor.setOnClickListener((v) -> {
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.color_list, null);
            Button okBtn = view.findViewById(R.id.btn_dialog_bottom_sheet_ok);
            Button cancelBtn = view.findViewById(R.id.btn_dialog_bottom_sheet_cancel);
            cancelBtn.setVisibility(View.INVISIBLE);
            GridView gridView = view.findViewById(R.id.grid_view);
            ColorGridViewAdapter gridViewAdapter = new ColorGridViewAdapter(context, Arrays.asList(Constants.BASE_COLOR_ARRAY),
                    inputText, 0,textConfig);
            gridView.setAdapter(gridViewAdapter);
            mBottomSheetDialog.setContentView(view);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    View view2 = getLayoutInflater().inflate(R.layout.colorpicker, null);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(TextComponentActivity.this);
                    dialog.setView(view2);
                    final ColorPicker textColorPicker = view2.findViewById(R.id.picker);
                    final OpacityBar bar = view2.findViewById(R.id.opacitybar);
                    textColorPicker.addOpacityBar(bar);
                    textColorPicker.setColor(Color.BLACK);
                    final EditText valueText = view2.findViewById(R.id.color_value);
                    textColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
                        @Override
                        public void onColorChanged(int color) {

                        }
                    });

                    valueText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                String rgbStr = "#" + Util.addZeroForNum(s.toString(), 6);
                                textColorPicker.setColor(Color.parseColor(rgbStr));
                            } catch (IllegalArgumentException e) {
                                // Text that is no colour leaves the picker as it is.
                            }
                        }
                    });


                    // The colour goes to both text and hint. Only a non-zero colour is stored: as
                    // six hex digits, with the bar's opacity, and copied as the hint colour. A
                    // pick of 0 changes the view but not the config.
                    dialog.setPositiveButton("确定", (v1,w)->{
                        inputText.setHintTextColor(textColorPicker.getColor());
                        inputText.setTextColor(textColorPicker.getColor());
                        inputText.setAlpha(bar.getAlpha());
                        if (textColorPicker.getColor() != 0) {
                            textConfig.setTextColor(String.format("#%06x", textColorPicker.getColor() & 0xFFFFFF));
                            textConfig.setTextColorOp(bar.getOpacity());
                            textConfig.setHintColor(textConfig.getTextColor());
                        }

                        mBottomSheetDialog.dismiss();

                    });
                    AlertDialog alert = dialog.create();
                    alert.show();
                }
            });
            mBottomSheetDialog.show();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.text_main, menu);
        return true;
    }

    /**
     * Handles clearing the text, sharing, fetching random text and Up. Only the clear item returns
     * early; the others go on to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.moretexts) {
            inputText.setText("");
            return true;
        }

        // Sharing needs non-empty text and storage permission. drawAndSave runs only when
        // BaseActivity's requestPermission returns true.
        if (id == R.id.share) {
            if (!inputText.getText().toString().equals("")) {
                if (requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    drawAndSave();
                } else {
                    showToast("请授权存储权限");
                }
            } else {
                Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.random) {
            // Random text: an asynchronous GET through Util.getHttpClient. The callback runs off
            // the UI thread, so the text is set through runOnUiThread.
            OkHttpClient client = Util.getHttpClient();
            Request request = new Request.Builder()
                    .url("https://api.service.example/waApi/text/random?cls=0")
                    .method("GET", null)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // The body must be a JSON object with a "content" string. On a network
                        // failure, or an answer that is not such an object, nothing changes.
                        String respbodystring = Objects.requireNonNull(response.body()).string();
                        JsonParser parser = new JsonParser();
                        // A body of {"content":"hi"} puts hi in the field. If "content" is
                        // missing, get returns null and getAsString throws; the exception is
                        // caught below and only printed.
                        final String content = parser.parse(respbodystring).getAsJsonObject().get("content").getAsString();
                        runOnUiThread(() -> inputText.setText(content));
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, and onDestroy then saves the config.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the first clipboard item as text and, if it has any, asks whether to put it in the
     * field. No dialog appears for an empty clipboard or a clip without text.
     */
    private void checkClip(final Context context) {
        String pasteText = "";
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();

        if (clipData != null && clipData.getItemCount() > 0) {
            // Non-text clips (e.g. images or URIs) have no text
            CharSequence clipText = clipData.getItemAt(0).getText();
            if (clipText != null) {
                pasteText = clipText.toString();
            }
        }

        if (!"".equals(pasteText)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("输入框是否设置粘贴板中内容");//设置对话框标题
            final String finalPasteText = pasteText;
            dialog.setPositiveButton("是", (dialog2, which) -> {
                inputText.setText(finalPasteText);

            });

            dialog.setNegativeButton("否", (dialog1, which) -> {

            });
            AlertDialog alert = dialog.create();
            alert.show();
        }

    }

    /**
     * When a banner arrives, attaches the shared download-confirm listener to bv.
     */
    @Override
    public void onADReceive() {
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
     * Destroys the banner and saves textConfig under "textConfig" in the file of the same name,
     * which onCreate reads back when no config comes with the intent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
        SharedPreferences sp = getSharedPreferences("textConfig", MODE_PRIVATE);
        Util.saveToShared("textConfig", textConfig, sp);
    }

    /**
     * Opens url in whichever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

}
