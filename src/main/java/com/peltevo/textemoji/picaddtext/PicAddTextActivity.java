/*
 * Hosts an editor that lays text stickers, image stickers and a background image or colour on a
 * StickerView and saves the result as a JPEG. Buttons start picker screens with request codes 104
 * (background), 105 (text) and 106 (image sticker). onActivityResult turns each result into a
 * sticker or a background, and also handles codes 102 and 103. Background images resize the
 * sticker view to the drawn image. The bottom sheet sets a colour or an aspect ratio measured
 * against the view size captured after the first layout. Double-tapping a text sticker stores it
 * in lastSticker, and the next text result replaces it.
 */
package com.peltevo.textemoji.picaddtext;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltevo.textemoji.BaseActivity;
import com.peltevo.textemoji.Constants;
import com.peltevo.textemoji.ImageEmojiGirdActivity;
import com.peltevo.textemoji.R;
import com.peltevo.textemoji.ShowPictureActivity;
import com.peltevo.textemoji.Util;
import com.peltevo.textemoji.adapter.BgColorGridViewAdapter;
import com.peltevo.textemoji.adapter.RatioGvAdapter;
import com.peltevo.textemoji.model.Ratio;
import com.peltevo.textemoji.model.TextConfig;
import com.peltevo.textemoji.model.TextDrawableSticker;
import com.peltevo.textemoji.textcomponent.TextComponentActivity;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PicAddTextActivity extends BaseActivity {

    private StickerView stickerView;
    private Context context;
    /**
     * Measured size of the sticker view, read once in the post() callback in onCreate; the ratio
     * picker uses the width as the base and the height as the upper bound.
     */
    int stickerViewW = 0;
    int stickerViewH = 0;

    /**
     * Text sticker last double-tapped; the next text result removes it so the edit replaces it.
     * The add button clears it, so a new text replaces nothing.
     */
    private TextDrawableSticker lastSticker;
    private ImageView imagebg;
    /**
     * Colour last confirmed or validly typed in the custom picker; the picker opens on it next
     * time.
     */
    int lastColor = Color.BLACK;

    /**
     * Handled in onActivityResult like codes 104 and 106, but without the URL fallback.
     */
    private final static int BG_IMAGE_PICK_REQUEST = 102;
    private final static int STICKER_IMAGE_PICK_REQUEST = 103;

    /**
     * JSON list parsed into Ratio objects: w and h give the ratio, and desc is its label.
     */
    private final static String RATIO_JSON = "[{\"w\":1,\"h\":1,\"sw\":1,\"sh\":1,\"desc\":\"1:1\"},{\"w\":1,\"h\":2,\"sw\":1,\"sh\":2,\"desc\":\"1:2\"},{\"w\":2,\"h\":1,\"sw\":2,\"sh\":1,\"desc\":\"2:1\"},{\"w\":3,\"h\":4,\"sw\":3,\"sh\":4,\"desc\":\"3:4\"},{\"w\":4,\"h\":3,\"sw\":4,\"sh\":3,\"desc\":\"4:3\"},{\"w\":9,\"h\":16,\"sw\":9,\"sh\":16,\"desc\":\"9:16\"},{\"w\":16,\"h\":9,\"sw\":16,\"sh\":9,\"desc\":\"16:9\"},{\"w\":16,\"h\":10,\"sw\":16,\"sh\":10,\"desc\":\"16:10\"},{\"w\":2.35,\"h\":1,\"sw\":2.35,\"sh\":1,\"desc\":\"2.35:1\"}]";
    /**
     * Length of the longer side of each ratio preview shape in the grid.
     */
    private final static float RATIO_ITEM_SIZE = 95;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, so these calls stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pic_add_text);

        context = this;
        stickerView = findViewById(R.id.sticker_view);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout addtext = findViewById(R.id.add_text);
        LinearLayout set_bg = findViewById(R.id.set_bg);
        LinearLayout add_sticker = findViewById(R.id.add_sticker);
        LinearLayout color_bg = findViewById(R.id.color_bg);
        imagebg = findViewById(R.id.image_bg);
        LinearLayout save = findViewById(R.id.save);

        // The delete icon sits at the top-left corner of the selected sticker and the zoom icon at
        // the bottom-right; each fires its own event when touched.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp),
                BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp),
                BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());


        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Runs after the first layout pass, when measured sizes are known. The view then becomes a
        // centred square as wide as it was measured, while stickerViewH keeps the full measured
        // height.
        stickerView.post(() -> {
            stickerViewW = stickerView.getMeasuredWidth();
            stickerViewH = stickerView.getMeasuredHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(stickerViewW, stickerViewW);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            stickerView.setLayoutParams(params);
        });

        // Clearing lastSticker first means the result under code 105 adds a new sticker without
        // removing an old one.
        addtext.setOnClickListener(view -> {
            lastSticker = null;
            Intent intent = new Intent(context, TextComponentActivity.class);
            intent.putExtra("from", 1);
            startActivityForResult(intent, 105);
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            // Only text stickers react. lastSticker is set before the config check, so a sticker
            // without a config is stored but no editor opens.
            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                if (sticker instanceof TextDrawableSticker) {
                    lastSticker = (TextDrawableSticker) sticker;
                    if (lastSticker.getTextConfig() == null)
                        return;
                    Intent intent = new Intent(context, TextComponentActivity.class);
                    intent.putExtra("from", 1);
                    // The current config goes to the editor so it opens prefilled; the edited
                    // sticker comes back under the same code 105.
                    intent.putExtra("textconfig", lastSticker.getTextConfig());
                    startActivityForResult(intent, 105);
                }

            }
        });

        set_bg.setOnClickListener(view -> {
            Intent intent = new Intent(context, ImageEmojiGirdActivity.class);
            intent.putExtra("from", 1);
            // The result arrives under code 104 and becomes the background.
            startActivityForResult(intent, 104);
        });

        add_sticker.setOnClickListener(view -> {
            Intent intent = new Intent(context, ImageEmojiGirdActivity.class);
            intent.putExtra("from", 2);
            // The result arrives under code 106 and becomes an image sticker.
            startActivityForResult(intent, 106);
        });

        // Builds the bottom sheet on each click, so the colour grid, the custom-colour button and
        // the ratio grid are rebuilt every time it opens.
        color_bg.setOnClickListener(view -> {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View dialog_v = getLayoutInflater().inflate(R.layout.activity_picaddtext_colorbg_dialog, null);
            TextView btn_dialog_bottom_sheet_color = dialog_v.findViewById(R.id.btn_dialog_bottom_sheet_color);
            btn_dialog_bottom_sheet_color.setOnClickListener(view1 -> {
                View v_color = getLayoutInflater().inflate(R.layout.colorpicker, null);
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(context);
                alertdialogbuilder.setView(v_color);

                final ColorPicker picker = v_color.findViewById(R.id.picker);
                OpacityBar opacityBar = v_color.findViewById(R.id.opacitybar);
                picker.addOpacityBar(opacityBar);
                picker.setColor(lastColor);
                final EditText material_text = v_color.findViewById(R.id.color_value);
                picker.setOnColorChangedListener(color -> {
                });
                material_text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // Parses the same string twice: if parsing throws, neither the picker
                            // nor lastColor changes.
                            picker.setColor(Color.parseColor("#" + Util.addZeroForNum(editable.toString(), 6)));
                            lastColor = Color.parseColor("#" + Util.addZeroForNum(editable.toString(), 6));
                        } catch (IllegalArgumentException e) {
                            // No colour (a non-hex character, seven digits): both stay as they are.
                        }
                    }
                });
                // Confirming clears any background image so that the chosen colour shows, then
                // stores the colour for the next opening.
                alertdialogbuilder.setPositiveButton("确定", (dialog, which) -> {
                    imagebg.setImageBitmap(null);
                    stickerView.setBackgroundColor(picker.getColor());
                    lastColor = picker.getColor();
                });
                AlertDialog alertDialog = alertdialogbuilder.create();
                alertDialog.show();
            });

            GridView gv = dialog_v.findViewById(R.id.color_gv);
            GridView gv_ratio = dialog_v.findViewById(R.id.ratio_gv);
            final List<String> colors = Arrays.asList(Constants.BASE_COLOR_ARRAY);
            BgColorGridViewAdapter bgColorGridViewAdapter = new BgColorGridViewAdapter(context, colors, stickerView);
            gv.setAdapter(bgColorGridViewAdapter);
            // Picking a preset colour also clears the background image; the adapter tracks the
            // selection so the grid can redraw it.
            gv.setOnItemClickListener((adapterView, view1, i, l) -> {
                imagebg.setImageBitmap(null);
                bgColorGridViewAdapter.setSelectedItem(i);
                stickerView.setBackgroundColor(Color.parseColor(colors.get(i)));
                bgColorGridViewAdapter.notifyDataSetChanged();
            });

            final Gson gson = new Gson();

            List<Ratio> ratios = gson.fromJson(RATIO_JSON, new TypeToken<List<Ratio>>() {
            }.getType());


            // Scale each ratio so its longer side fits the preview cell
            for (Ratio data : ratios) {
                if (data.getW() > data.getH()) {
                    // Example: 16:9 gives (int)(95 * 9 / 16) = 53, so the preview is 95 wide and
                    // 53 high. The values are cut down in place, which is why the click handler
                    // parses the JSON again.
                    int shortSide = (int) (RATIO_ITEM_SIZE * data.getH() / data.getW());
                    data.setH(shortSide);
                    data.setW(RATIO_ITEM_SIZE);
                } else if (data.getW() < data.getH()) {
                    int shortSide = (int) (RATIO_ITEM_SIZE * data.getW() / data.getH());
                    data.setH(RATIO_ITEM_SIZE);
                    data.setW(shortSide);
                } else {
                    data.setH(RATIO_ITEM_SIZE);
                    data.setW(RATIO_ITEM_SIZE);
                }
            }
            RatioGvAdapter ratioGvAdapter = new RatioGvAdapter(context, ratios);
            gv_ratio.setAdapter(ratioGvAdapter);
            gv_ratio.setOnItemClickListener((adapterView, view1, i, l) -> {
                ratioGvAdapter.setSelectedItem(i);
                // Parses a fresh list because the grid's Ratio objects now hold preview sizes, not
                // the real ratio.
                List<Ratio> aRatio = gson.fromJson(RATIO_JSON, new TypeToken<List<Ratio>>() {
                }.getType());
                Ratio data = aRatio.get(i);
                float sw;
                float sh;
                // Fits the full width first, then caps the height. Example: with width 1080,
                // height 1500 and ratio 9:16, sh = 1080 * 16 / 9 = 1920, which exceeds 1500; so sh
                // = 1500 and sw = 1500 * 9 / 16 = 843.75.
                if (data.getW() != data.getH()) {
                    sh = (stickerViewW * data.getH()) / data.getW();
                    sw = stickerViewW;
                    if (sh > stickerViewH) {
                        sh = stickerViewH;
                        sw = (stickerViewH * data.getW()) / data.getH();
                    }
                } else {
                    sw = stickerViewW;
                    sh = stickerViewW;
                }
                Log.e("sw", "" + sw);
                Log.e("sh", "" + sh);
                // Casting truncates, so 843.75 becomes 843. Changing the ratio also clears the
                // background image.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) sw, (int) sh);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                imagebg.setImageBitmap(null);
                stickerView.setLayoutParams(params);
                ratioGvAdapter.notifyDataSetChanged();
            });

            bottomSheetDialog.setContentView(dialog_v);
            bottomSheetDialog.show();
        });

        save.setOnClickListener(view -> {
            // requestPermission comes from BaseActivity; saving happens only when it returns true,
            // otherwise the user gets a toast.
            boolean permission = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);///判断是否需要 获取权限
            if (permission) {
                // Target folder is Aemoji under the public Pictures directory, created with any
                // missing parents.
                File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES +
                        "/Aemoji/").getPath());
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The current time in milliseconds makes each name differ, e.g.
                // image_<millis>.jpg.
                String fileName = "image_" + System.currentTimeMillis();
                String filePath = appDir + "/" + fileName + ".jpg";
                File file = new File(filePath);
                stickerView.save(file);
                // Asks the media scanner to index the new file so gallery apps list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + filePath)));

                Toast.makeText(context, "已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
                // Opens the preview screen on the file just written.
                Intent intent = new Intent(context, ShowPictureActivity.class);
                intent.putExtra("filePath", filePath);
                startActivity(intent);
            } else {
                showToast("请授权存储权限");
            }
        });

    }

    /**
     * A null Intent (for example a cancelled picker) is ignored in every branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            if (data != null) {
                // The text editor returns a path to a rendered image plus the TextConfig, which is
                // stored on the sticker for later re-editing.
                String filePath = data.getStringExtra("tempath");
                TextConfig textConfig = (TextConfig) data.getSerializableExtra("textconfig");
                Drawable drawable = Drawable.createFromPath(filePath);
                TextDrawableSticker aDrawableSticker = new TextDrawableSticker(drawable);
                aDrawableSticker.setTextConfig(textConfig);
                // The new text sticker starts at 60% scale in the centre. The edited sticker is
                // removed only after the new one is added.
                Matrix matrix = new Matrix();
                matrix.postScale(0.6f, 0.6f);
                aDrawableSticker.setMatrix(matrix);
                stickerView.addSticker(aDrawableSticker, Sticker.Position.CENTER);
                stickerView.remove(lastSticker);
            }
        } else if (requestCode == BG_IMAGE_PICK_REQUEST) {
            if (data != null) {
                try {
                    // Resets the view to white and full size before decoding, so a failed read
                    // leaves that state.
                    stickerView.setBackgroundColor(Color.WHITE);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    stickerView.setLayoutParams(params);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    // The bitmap from the content Uri goes through Util.rotateImageIfRequired
                    // before display.
                    bitmap = Util.rotateImageIfRequired(this, bitmap, data.getData());
                    imagebg.setImageBitmap(bitmap);
                    // Posted so that it runs after the image view lays out the new bitmap and its
                    // image matrix applies. The sticker view is then sized to the image's drawn
                    // rectangle, with the height one pixel taller than the truncated value.
                    imagebg.post(() -> {
                        RectF r = getImageBounds(imagebg);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (r.right - r.left), (int) (r.bottom - r.top) + 1);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params1.addRule(RelativeLayout.CENTER_VERTICAL);
                        stickerView.setLayoutParams(params1);
                    });
                } catch (IOException e) {
                    Toast.makeText(context, "选择照片出错", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else if (requestCode == STICKER_IMAGE_PICK_REQUEST) {
            if (data != null) {
                try {
                    // Decodes the picked image and adds it as a sticker at the view's default
                    // position and scale; on failure only the stack trace is printed.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    bitmap = Util.rotateImageIfRequired(this, bitmap, data.getData());
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    stickerView.addSticker(new DrawableSticker(drawable));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 104) {
            if (data != null) {
                // Code 104 returns either a content Uri in getData() or an address in the "url"
                // extra; the Uri takes precedence.
                String path = data.getStringExtra("url");
                stickerView.setBackgroundColor(Color.WHITE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                stickerView.setLayoutParams(params);
                if (data.getData() != null) {
                    Bitmap bitmap = null;
                    // If reading or decoding fails, bitmap stays null: the image view is cleared,
                    // the view keeps the full size set above and the user is told.
                    try {
                        bitmap = Util.rotateImageIfRequired(this,
                                MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData()), data.getData());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imagebg.setImageBitmap(bitmap);
                    if (bitmap == null) {
                        Toast.makeText(context, "选择照片出错", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    imagebg.post(() -> {
                        RectF r = getImageBounds(imagebg);
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (r.right - r.left), (int) (r.bottom - r.top) + 1);
                        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params1.addRule(RelativeLayout.CENTER_VERTICAL);
                        stickerView.setLayoutParams(params1);
                    });
                } else {
                    // Used when there is no Uri: Glide loads the URL into the background image
                    // view while a cancellable progress dialog is shown.
                    Target<Drawable> atarget = new ImageViewTarget<Drawable>(imagebg) {
                        ProgressDialog pd = new ProgressDialog(context);

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            pd.setTitle("获取图片");
                            pd.setCancelable(true);
                            pd.show();
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The dialog is dismissed and the sticker view is resized to the
                            // loaded image, as in the Uri branch. A failed load only dismisses the
                            // dialog, leaving the view full size.
                            super.onResourceReady(resource, transition);
                            pd.dismiss();
                            imagebg.post(() -> {
                                RectF r = getImageBounds(imagebg);
                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (r.right - r.left), (int) (r.bottom - r.top) + 1);
                                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                                stickerView.setLayoutParams(params1);
                            });
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            pd.dismiss();
                        }

                        // Puts the drawable straight into the background image view.
                        @Override
                        protected void setResource(@Nullable Drawable resource) {
                            imagebg.setImageDrawable(resource);
                        }
                    };
                    Glide.with(context).load(path).dontAnimate().into(atarget);

                }
            }
        } else if (requestCode == 106) {
            if (data != null) {
                String path = data.getStringExtra("url");
                // A content Uri is decoded locally and added at the default position. Otherwise
                // Glide fetches the URL and the image is added centred at 30% scale.
                if (data.getData() != null) {
                    if (data != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                            bitmap = Util.rotateImageIfRequired(this, bitmap, data.getData());
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            stickerView.addSticker(new DrawableSticker(drawable));
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "选择照片出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    CustomTarget<Drawable> atarget = new CustomTarget<Drawable>() {
                        ProgressDialog pd = new ProgressDialog(context);

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            pd.dismiss();
                            Matrix matrix = new Matrix();
                            matrix.postScale(0.3f, 0.3f);
                            DrawableSticker aDrawableSticker = new DrawableSticker(resource);
                            aDrawableSticker.setMatrix(matrix);
                            stickerView.addSticker(aDrawableSticker, Sticker.Position.CENTER);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            pd.setTitle("获取图片");
                            pd.setCancelable(true);
                            pd.show();

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // The dialog closes and no sticker is added.
                            pd.dismiss();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    };
                    Glide.with(context).load(path).dontAnimate().into(atarget);
                }
            }
        }

    }

    /**
     * Returns the rectangle the drawable occupies inside the image view, in view pixels, by
     * mapping its bounds through the image matrix. With no drawable it returns an empty rectangle,
     * so callers would size the sticker view to width 0 and height 1.
     */
    public static RectF getImageBounds(ImageView imageView) {
        RectF bounds = new RectF();
        final Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            imageView.getImageMatrix().mapRect(bounds, new RectF(drawable.getBounds()));
        }
        return bounds;
    }


}
