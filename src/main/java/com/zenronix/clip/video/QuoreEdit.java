/*
 * A photo editing screen that decodes the image named by the intent data and shows it in a GPU
 * image view, with a layer of movable stickers over it. The user can add asset and text stickers,
 * apply seven tone adjustments and a lookup-table effect, blur around a touched point, and save
 * the composed result as a JPEG. The integer editMode says which panel owns the screen: 0 for
 * main, 1 for text, 2 for blur and 3 for adjust. The toolbar action item and the back key both
 * branch on editMode to commit or cancel that panel. Each adjustment value has a backup field, and
 * applyFilters rebuilds the whole filter chain from these fields whenever one changes. Sticker
 * touches are sorted out in dispatchTouchEvent before the views get them, and saving goes through
 * a storage permission check and then SaveTask, which writes the file and opens QuoreSave,
 * possibly after an interstitial ad.
 */
package com.zenronix.clip.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zenronix.clip.video.adapter.AssetThumbAdapter;
import com.zenronix.clip.video.adapter.ColorAdapter;
import com.zenronix.clip.video.adapter.ColorPickerAdapter;
import com.zenronix.clip.video.adapter.EffectAdapter;
import com.zenronix.clip.video.adapter.FontAdapter;
import com.zenronix.clip.video.bitmap.BitmapLoader;
import com.zenronix.clip.video.bitmap.BitmapScaler;
import com.zenronix.clip.video.widget.DensityUtils;
import com.zenronix.clip.video.widget.PassThroughFilter;
import com.zenronix.clip.video.widget.StickerView;
import com.zenronix.clip.video.widget.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

/**
 * The storage permission request goes through requestPermission, which comes from BaseActivity.
 * The code also reads layout ids and string resources of the app, such as quore_edit,
 * ucrop_menu_activity and the edit strings.
 */
public class QuoreEdit extends BaseActivity {
    /**
     * Starts as true, so the loader item would show in place of the save item. setupToolbar sets
     * it to false during onCreate, and SaveTask sets it to true again. onPrepareOptionsMenu reads
     * it to choose which item is visible.
     */
    private boolean showLoader = true;

    /**
     * Toolbar colours come from the intent extras. widgetColor also tints the close arrow, the
     * title, the done and save icons and the animated loader icon.
     */
    private int toolbarColor;
    private int widgetColor;
    private String toolbarTitle;

    /**
     * This is the action item that switches between the save icon (main mode) and the done icon
     * (inside a panel). It is assigned only in onCreateOptionsMenu, and the click handlers that
     * call setIcon on it need the menu to exist first.
     */
    private MenuItem cropMenuItem;
    private Drawable doneIcon;
    private Drawable saveIcon;

    /**
     * These are slider geometry values in pixels, filled in by setupSlider. updateSliderValue uses
     * them to place the value label over the thumb.
     */
    private int centerX;
    private int screenWidth;
    private int thumbSize;
    private int stepWidth;
    /**
     * 0 is the main mode, 1 the text panel, 2 the blur panel and 3 the adjust panel. onKeyDown and
     * onOptionsItemSelected branch on this value.
     */
    private int editMode;
    /**
     * Adds a 50-high banner view to rlAds and starts loading it. rlAds becomes visible only when
     * an ad has loaded. Load errors are ignored, and so is any exception while the view is built,
     * which leaves the container as it was.
     */
    public void showBannerAd(final RelativeLayout rlAds, final Context context) {
        try {
            final AdView adView = new AdView(context, getString(R.string.fb_bnr), AdSize.BANNER_HEIGHT_50);
            rlAds.addView(adView);

            // Set an AdListener so the app can use callbacks.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(final Ad ad, final AdError error) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                    // Showing the container only on a successful load means no empty space is left
                    // behind when no ad arrives.
                    rlAds.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(final Ad ad) {
                    // Ad click callback
                }

                @Override
                public void onLoggingImpression(final Ad ad) {
                    // Ad impression logged callback
                }
            });

            // Initiate a request to load an ad.
            adView.loadAd();
        } catch (final Exception ignored) {

        }
    }
    /**
     * Holds the last blur touch in blurView coordinates. applyBlurAt changes it in place into the
     * top-left corner of the mask.
     */
    private int touchX;
    private int touchY;
    private RelativeLayout backLayout;
    /**
     * textLayout, blurLayout and changeLayout act as a gate. When all three are GONE, the screen
     * is in main mode, and only then are sticker touches, asset picks and effect picks handled.
     */
    private RelativeLayout blurLayout;
    private RelativeLayout photoLayout;
    private RelativeLayout sliderLayout;
    private RelativeLayout textLayout;
    /**
     * A horizontal list shared by every tool. Each loader swaps in its own adapter, and so does
     * the sticker colour picker in dispatchTouchEvent.
     */
    private RecyclerView selectList;
    private RecyclerView textList;
    private AutofitTextView textPreview;
    /**
     * Rebuilt by every sticker loader. setAssetClickListener must then be called again on the new
     * instance.
     */
    private AssetThumbAdapter assetAdapter;
    private EffectAdapter effectAdapter;
    private LinearLayout controlLayout;
    private LinearLayout changeLayout;
    private ImageView photoView;
    private ImageView blurView;
    private TextView titleView;
    private TextView valueLabel;

    InterstitialAd interstitialAd;

    private EditText textInput;
    private SeekBar sliderBar;
    private ImageView exposureIcon;
    private ImageView contrastIcon;
    private ImageView sharpenIcon;
    private ImageView highlightIcon;
    private ImageView shadowIcon;
    private ImageView temperatureIcon;
    private ImageView vignetteIcon;
    private ImageView textArtIcon;
    private ImageView gradientSmokeIcon;
    private ImageView stickerIcon;
    private ImageView addTextIcon;
    private ImageView alignIcon;
    private ImageView circleIcon;
    private ImageView normalSmokeIcon;
    private ImageView colorSmokeIcon;
    private ImageView effectIcon;
    /**
     * One palette serves both the text colour picker in the text panel and the colour list for
     * stickers opened from a sticker's edit handle.
     */
    private String[] colorPalette = {"#ffffff",
            "#d4d4d4",
            "#828282",
            "#515A5A",
            "#444444",
            "#000000",
            "#873600",
            "#9C640C",
            "#9A7D0A",
            "#1D8348",
            "#0E6655",
            "#1A5276",
            "#2980B9",
            "#5B2C6F",
            "#F08080",
            "#7B241C",
            "#CB4335",
            "#e60012",
            "#499157",
            "#f44444",
            "#d38f23",
            "#0099cc",
            "#f9d1fa",
            "#c3e2cc",
            "#50e3c2",
            "#f24c4c",
            "#ffa0f5",
            "#3ebde0",
            "#f8d9f7",
            "#e3ac55",
            "#00cc9e",
            "#cc5200",
            "#8b00cc",
            "#cc008b",
            "#a3cc00"};
    /**
     * The current text colour string. applyTextStyle sets it, and it is copied onto the text
     * sticker when Done is pressed.
     */
    private String textColor;

    /**
     * Shared by all the asset loaders. Each loader overwrites it with the prefixed thumbnail paths
     * of its own folder.
     */
    private String[] assetNames;
    private String[] fontNames;
    /**
     * Holds the path of the chosen effect thumbnail. Any name that contains the initial value is
     * treated by applyFilters as no lookup effect.
     */
    private String effectName = "thumb_effect_00001";
    /**
     * The decoded photo, no wider than the screen after onCreate. It is assigned only in onCreate,
     * so every blur starts from this image.
     */
    private Bitmap sourceBitmap;
    /**
     * The blur brush mask, a square two fifths of the screen width. applyBlurAt uses its size to
     * centre a touch.
     */
    private Bitmap maskBitmap;
    /**
     * Shared by the blur panel and MaskTask. It holds either the filtered snapshot taken when the
     * panel opened or the latest blur result, and Done hands it to gpuView.
     */
    private Bitmap backupBitmap;
    /**
     * Acts as a lock for blur touches. It is false while MaskTask runs, so touches during that
     * time are dropped.
     */
    private boolean imageReady;
    /**
     * Set on ACTION_DOWN when the press lands on a sticker or one of its handles. ACTION_UP reads
     * it to decide whether to drop focus from all stickers.
     */
    private boolean childTouched;

    /**
     * Slider positions for each adjustment. Exposure and temperature are neutral at 6 and the rest
     * at 0, and applyFilters adds no filter for a value at neutral.
     */
    private int contrastValue = 0;
    private int exposureValue = 6;
    private int highlightValue = 0;
    private int shadowValue = 0;
    private int sharpenValue = 0;
    private int temperatureValue = 6;
    private int vignetteValue = 0;
    /**
     * Selects which field the slider edits: 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5
     * shadow, 6 temperature, 7 vignette. 0 selects none.
     */
    private int adjustMode = 0;


    /**
     * The text and font of the current text style, kept in step with the preview by applyTextStyle
     * and by Done.
     */
    private String textContent;
    private String fontPath;
    private GPUImageView gpuView;

    /**
     * State for double-tap detection across presses on the sticker body. It is shared by all
     * stickers, not kept per sticker.
     */
    private boolean tapPending = false;
    private long lastTapTime;

    /**
     * The path returned by saveBitmap. The interstitial dismiss listener reads it later to open
     * QuoreSave.
     */
    private String savedPath;
    private ColorAdapter textColorAdapter;
    /**
     * Values as of the last Done in the adjust panel. Back or any other action item in that panel
     * restores the live values from these fields.
     */
    private int contrastBackup = 0;
    private int exposureBackup = 6;
    private int highlightBackup = 0;
    private int shadowBackup = 0;
    private int sharpenBackup = 0;
    private int temperatureBackup = 6;
    private int vignetteBackup = 0;

    /**
     * Builds a new filter group on every call from the seven adjustment fields and effectName, in
     * a fixed order: exposure, contrast, sharpen, highlight and shadow, temperature, vignette,
     * then lookup. No filter is kept between calls. Callers only change fields and then call this
     * method, which happens after a slider release, an effect pick and an adjust rollback.
     */
    private void applyFilters() {
        try {
            boolean isUsedEffect = false;
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();

            if (exposureValue != 6) {
                isUsedEffect = true;
                // 6 is neutral. The two steps together give 1 - (exposureValue - 6) * 0.1, so
                // raising the slider lowers the value passed on. For example, 8 gives 1.2 and then
                // 0.8, while 4 gives 0.8 and then 1.2.
                float exposureFinal = (exposureValue - 6) * 0.1f + 1.0f;
                exposureFinal = 2.0f - exposureFinal;

                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(exposureFinal);
                filterGroup.addFilter(exposureFilter);
            }

            if (contrastValue != 0) {
                isUsedEffect = true;
                // 0 maps to 1.0, and each step adds 0.1, so 3 gives 1.3.
                float contrastFinal = contrastValue * 0.1f + 1.0f;

                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(contrastFinal);
                filterGroup.addFilter(contrastFilter);
            }

            if (sharpenValue != 0) {
                isUsedEffect = true;
                // Each step adds 0.1 of sharpness, so 5 gives 0.5.
                float sharpenFinal = sharpenValue * 0.1f;

                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(sharpenFinal);
                filterGroup.addFilter(sharpenFilter);
            }

            if (highlightValue != 0 || shadowValue != 0) {
                isUsedEffect = true;
                // Both values move in steps of 0.08 but in opposite directions. Highlights fall
                // from 1.0 and shadows rise from 0.0, so 5 on each gives 0.6 and 0.4. One filter
                // carries both values, and it is added if either value is off zero.
                float highlightFinal = 1.0f - highlightValue * 0.08f;
                float shadowFinal = shadowValue * 0.08f;

                GPUImageHighlightShadowFilter highlightFilter = new GPUImageHighlightShadowFilter();
                highlightFilter.setHighlights(highlightFinal);
                highlightFilter.setShadows(shadowFinal);
                filterGroup.addFilter(highlightFilter);
            }

            if (temperatureValue != 6) {
                isUsedEffect = true;

                // The steps are uneven around the neutral 6 and a base of 5000: 400 per step
                // upward and 200 per step downward. So 9 gives 5000 + 3 * 400 = 6200, and 3 gives
                // 5000 - 3 * 200 = 4400.
                int stepSize = 400;
                if (temperatureValue < 6) {
                    stepSize = 200;
                }
                float temperatureFinal = 5000.0f + (temperatureValue - 6) * stepSize;

                GPUImageWhiteBalanceFilter temperatureFilter = new GPUImageWhiteBalanceFilter();
                temperatureFilter.setTemperature(temperatureFinal);
                filterGroup.addFilter(temperatureFilter);
            }

            if (vignetteValue != 0) {
                isUsedEffect = true;

                PointF center = new PointF();
                center.x = 0.5f;
                center.y = 0.5f;

                // The vignette is centred at (0.5, 0.5), with a black colour and a start of 0.3.
                // Its end falls by 0.01 per step, so 10 gives 0.9.
                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 1.0f - vignetteValue * 0.01f);
                filterGroup.addFilter(vignetteFilter);
            }

            if (!effectName.contains("thumb_effect_00001")) {
                isUsedEffect = true;
                // The lookup image name comes from the thumbnail path: "thumb_" is removed and
                // "jpg" becomes "png". For example, "effects/thumb_effect_00003.jpg" loads
                // "effects/effect_00003.png", decoded within 512 by 512.
                Bitmap lutBitmap = BitmapLoader.loadAsset(this, new int[]{512, 512}, effectName.replace("thumb_", "").replace("jpg", "png"));

                GPUImageTwoInputFilter lookupFilter = new GPUImageLookupFilter();
                lookupFilter.setBitmap(lutBitmap);
                filterGroup.addFilter(lookupFilter);
            }

            // If no adjustment is active and the default effect is chosen, a PassThroughFilter
            // replaces the group, so setting everything back to neutral clears earlier filtering.
            // An exception before this point is swallowed and leaves the previous filter in place.
            if (isUsedEffect) {
                gpuView.setFilter(filterGroup);
                gpuView.requestRender();
            } else {
                gpuView.setFilter(new PassThroughFilter());
                gpuView.requestRender();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears focus on every StickerView in the photo layout. dispatchTouchEvent treats focusable
     * as the selected flag: handles count only on a focusable sticker, and the colour list
     * recolours the first focusable one.
     */
    private void unfocusStickers() {
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    photoLayout.getChildAt(i).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Composes the saved image from the photo layout's drawing cache, so the stickers are captured
     * together with the filtered photo. It writes that image as a JPEG at quality 100 and
     * registers it with the media store. It returns the path on success, "" on an exception and
     * null on an error such as running out of memory. SaveTask treats both "" and null as failure.
     */
    private String saveBitmap() {
        try {
            // Save photo
            photoView.setImageBitmap(gpuView.getGPUImage().getBitmapWithFilterApplied());
            photoLayout.setDrawingCacheEnabled(true);
            photoLayout.setDrawingCacheQuality(RelativeLayout.DRAWING_CACHE_QUALITY_HIGH);
            // Captures the photo layout at its on-screen size, so the saved image has the layout's
            // pixel dimensions rather than those of sourceBitmap.
            Bitmap viewBitmap = photoLayout.getDrawingCache();

            // The file name is the current date as yyyyMMdd, followed by the epoch milliseconds
            // and ".jpg".
            String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.valueOf(System.currentTimeMillis()) + ".jpg";
            File photoDir = new File(getSavePath());
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }

            String imagePath = "";
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                viewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                File file = new File(photoDir.getAbsolutePath() + File.separator + fileName);
                // The whole JPEG is encoded in memory before the file is opened, so a failure
                // while encoding leaves no file behind.
                file.createNewFile();

                try (FileOutputStream fo = new FileOutputStream(file)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                } catch (IOException e) {
                    // A failed write deletes the partial file and rethrows. The catch below then
                    // returns imagePath while it is still "".
                    file.delete();
                    throw e;
                }

                // imagePath is set only after the bytes are written, so any earlier failure
                // returns "".
                imagePath = photoDir.getAbsolutePath() + File.separator + fileName;

                // Insert into MediaStore.
                try {
                    // A failure to register with the media store is only logged. The file stays on
                    // disk and its path is still returned.
                    insertImageToGallery(imagePath);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }

                // Turns off the cache and empties photoView, so the composed copy no longer sits
                // in the photo layout after a save.
                photoLayout.setDrawingCacheEnabled(false);
                photoView.setImageBitmap(null);
                return imagePath;
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
                return imagePath;
            } catch (Throwable t) {
                photoLayout.setDrawingCacheEnabled(false);
                photoView.setImageBitmap(null);
                return null;
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The tag holds the current alignment: 1 is centre, 2 is left and 3 is right. Each call moves
     * to the next alignment and wraps around, from centre to left, left to right, and right back
     * to centre. A tag outside 1 to 3 matches no branch and changes nothing.
     */
    private void toggleTextAlign() {
        if (alignIcon.getTag().equals(1)) {
            textPreview.setGravity(Gravity.LEFT);
            alignIcon.setImageResource(R.drawable.icalignleft);
            alignIcon.setTag(2);
        } else if (alignIcon.getTag().equals(2)) {
            textPreview.setGravity(Gravity.RIGHT);
            alignIcon.setImageResource(R.drawable.icalignright);
            alignIcon.setTag(3);
        } else if (alignIcon.getTag().equals(3)) {
            textPreview.setGravity(Gravity.CENTER);
            alignIcon.setImageResource(R.drawable.iccentertextalignment);
            alignIcon.setTag(1);
        }
    }

    /**
     * Sets the title for adjustMode 1 to 7, in the same order as the adjustment fields. Mode 0
     * leaves the title as it is.
     */
    private void updateAdjustTitle() {
        try {
            if (adjustMode == 1) {
                titleView.setText(getResources().getString(R.string.editexposure));
            } else if (adjustMode == 2) {
                titleView.setText(getResources().getString(R.string.editcontrast));
            } else if (adjustMode == 3) {
                titleView.setText(getResources().getString(R.string.editsharpen));
            } else if (adjustMode == 4) {
                titleView.setText(getResources().getString(R.string.edithightlightsave));
            } else if (adjustMode == 5) {
                titleView.setText(getResources().getString(R.string.editshadowsave));
            } else if (adjustMode == 6) {
                titleView.setText(getResources().getString(R.string.edittemperature));
            } else if (adjustMode == 7) {
                titleView.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Tag 0 means off and 1 means on. On gives the preview a white shadow with radius 1.6 and
     * offset 4,4, and off clears it. The tag is the value that is stored on a text sticker.
     */
    private void toggleTextCircle() {
        if (circleIcon.getTag().equals(0)) {
            circleIcon.setImageResource(R.drawable.iccirclepressed);
            circleIcon.setTag(1);
            textPreview.setShadowLayer(1.6f, 4, 4, Color.WHITE);

        } else if (circleIcon.getTag().equals(1)) {
            circleIcon.setTag(0);
            circleIcon.setImageResource(R.drawable.iccircle);
            textPreview.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * Attaches the sticker handler to the current assetAdapter. Each loader that creates a new
     * adapter calls this method again.
     */
    private void setAssetClickListener() {
        assetAdapter.setOnAssetClickListener(new AssetThumbAdapter.OnAssetClickListener() {

            @Override
            public void onAssetClick(View view, String assetName) {
                // Picks are ignored while any panel is open, so a sticker cannot be added in the
                // middle of a text, blur or adjust edit.
                if (textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE &&
                        changeLayout.getVisibility() == View.GONE) {
                    // The route is chosen by folder name in the path. Gradient smokes and stickers
                    // use addGraphicSticker. Texts, normal smokes and colour smokes use
                    // addAssetSticker. A path matching none of these adds nothing.
                    if (assetName.contains("gradientsmokes") || assetName.contains("stickers")) {
                        addGraphicSticker(assetName);

                    } else if (assetName.contains("texts") || assetName.contains("normalsmokes") || assetName.contains("colorsmokes")) {
                        addAssetSticker(assetName);
                    }
                }
            }

        });
    }

    /**
     * Applies the intent colours and title to the toolbar. Setting showLoader to false here is
     * what makes the save item visible in onPrepareOptionsMenu.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(widgetColor);

        titleView = toolbar.findViewById(R.id.toolbar_title);
        titleView.setTextColor(widgetColor);
        titleView.setText(toolbarTitle);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), ViewUtils.defaultFontPath));

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        upArrow.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        showLoader = false;
    }

    /**
     * Adds a sticker showing the rendered preview bitmap and records its text, colour, font and
     * tags on it, so the edit handle and a double tap can load them back. The tag "text" sets it
     * apart from asset stickers, whose tag is their asset path.
     */
    private void addTextSticker(Bitmap bitmap) {
        StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayout.addView(stickerView, params);

        stickerView.setBitmap(bitmap, true);
        stickerView.setTag("text");
        stickerView.setColor(textColor);
        stickerView.setFont(fontPath);
        stickerView.setText(textContent);
        // The casts expect Integer tags. These are set by the add-text click, by toggleTextAlign
        // and toggleTextCircle, and when a sticker's values are restored.
        stickerView.setAlign((int) alignIcon.getTag());
        stickerView.setCircle((int) circleIcon.getTag());
    }

    /**
     * Loads the full asset behind a thumbnail by removing "thumb_" from the path, decodes it
     * within 720 by 720 and scales it so the longer side is half the screen width. The sticker's
     * tag is the thumbnail path.
     */
    private void addAssetSticker(String assetName) {
        StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayout.addView(stickerView, params);

        Bitmap bitmap = BitmapLoader.loadAsset(this, new int[]{720, 720}, assetName.replace("thumb_", ""));
        // The aspect ratio is kept with integer math. On a 1080-pixel screen, a 720x480 bitmap
        // becomes 540x360, and a 480x720 bitmap becomes 360x540.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = BitmapScaler.scale(bitmap, screenWidth / 2, bitmap.getHeight() * (screenWidth / 2) / bitmap.getWidth());
        } else {
            bitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() * (screenWidth / 2) / bitmap.getHeight(), screenWidth / 2);
        }

        stickerView.setBitmap(bitmap, true);
        stickerView.setTag(assetName);
    }

    /**
     * An empty argument means the value is kept, so a font pick passes only the font and a colour
     * pick only the colour. Each value that is set updates both the preview and the matching
     * field. A colour string must be in a form Color.parseColor accepts, such as the "#rrggbb"
     * palette entries, or it throws.
     */
    private void applyTextStyle(String colorString, String fontPath, String text) {
        if (!text.equals("")) {
            textPreview.setText(text);
            textInput.setText(text);
            textContent = text;
        }

        if (!colorString.equals("")) {
            textPreview.setTextColor(Color.parseColor(colorString));
            textColor = colorString;
        }

        if (!fontPath.equals("")) {
            textPreview.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
            this.fontPath = fontPath;
        }
    }

    /**
     * Opening a panel calls this with false, so the tool icons, the photo layout, the adjust
     * button and the blur button stop taking clicks. Leaving the panel turns them back on.
     */
    private void setControlsEnabled(boolean enabled) {
        textArtIcon.setClickable(enabled);
        normalSmokeIcon.setClickable(enabled);
        stickerIcon.setClickable(enabled);
        addTextIcon.setClickable(enabled);
        colorSmokeIcon.setClickable(enabled);
        effectIcon.setClickable(enabled);
        gradientSmokeIcon.setClickable(enabled);
        photoLayout.setClickable(enabled);
        findViewById(R.id.icadjust).setClickable(enabled);
        findViewById(R.id.ivframe).setClickable(enabled);
    }

    /**
     * Registers the written file with the media store by its absolute path, in the DATA column,
     * with a JPEG MIME type.
     */
    private void insertImageToGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the toolbar colours and title from intent extras, falling back to app resources, and
     * then calls setupToolbar. It must run before the menu is first prepared, because setupToolbar
     * clears showLoader.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("PrivateResource")
    private void readToolbarOptions(Intent intent) {
        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.appcolor));
        widgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        // A missing or empty title falls back to the edit-photo string.
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);
        setupToolbar();
    }

    /**
     * Same as addAssetSticker, except that it passes false as the second StickerView argument and
     * decodes within 1024 by 1024.
     */
    private void addGraphicSticker(String assetName) {
        StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayout.addView(stickerView, params);

        Bitmap bitmap = BitmapLoader.loadAsset(this, new int[]{1024, 1024}, assetName.replace("thumb_", ""));
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bitmap = BitmapScaler.scale(bitmap, screenWidth / 2, bitmap.getHeight() * (screenWidth / 2) / bitmap.getWidth());
        } else {
            bitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() * (screenWidth / 2) / bitmap.getHeight(), screenWidth / 2);
        }

        stickerView.setBitmap(bitmap, true);
        stickerView.setTag(assetName);
    }

    /**
     * Sets the seek bar position, writes the label text and moves the label so it sits over the
     * thumb. Mode 0 writes no text but still moves the label.
     */
    private void updateSliderValue(int progress) {
        try {
            sliderBar.setProgress(progress);
            if (adjustMode == 1) {
                // Exposure and temperature show progress minus 6, so their neutral 6 reads as 0
                // and the ends read as -6 and 6. The other modes show the raw position.
                valueLabel.setText(String.valueOf(progress - 6));
            } else if (adjustMode == 2) {
                valueLabel.setText(String.valueOf(progress));
            } else if (adjustMode == 3) {
                valueLabel.setText(String.valueOf(progress));
            } else if (adjustMode == 4) {
                valueLabel.setText(String.valueOf(progress));
            } else if (adjustMode == 5) {
                valueLabel.setText(String.valueOf(progress));
            } else if (adjustMode == 6) {
                valueLabel.setText(String.valueOf(progress - 6));
            } else if (adjustMode == 7) {
                valueLabel.setText(String.valueOf(progress));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valueLabel.getLayoutParams();
            // The left margin is centerX - thumbSize + (progress - 6) * stepWidth. On a 1080-pixel
            // screen with a 90-pixel thumb, stepWidth is 75, so progress 8 gives 540 - 90 + 150 =
            // 600, and progress 0 gives 0.
            params.setMargins(centerX - thumbSize + (progress - 6) * stepWidth, DensityUtils.dpToPx(this, 5), 0, 0);
            valueLabel.setLayoutParams(params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts SaveTask if storage write permission is already granted. Otherwise it asks for
     * permission with request code 102, and onRequestPermissionsResult calls this method again
     * after a grant.
     */
    private void requestSave() {
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale), 102);
        } else {
            new SaveTask().execute();
        }
    }

    /**
     * Hides the soft keyboard through the focused view's window token. If no view has focus,
     * nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Handles effect picks from the effect list. A pick changes only effectName and re-renders; it
     * never adds a sticker.
     */
    private void bindEffectListener() {
        effectAdapter.setOnEffectClickListener(new EffectAdapter.OnEffectClickListener() {

            @Override
            public void onEffectClick(View view, String effectName) {
                if (textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE &&
                        changeLayout.getVisibility() == View.GONE && effectName.contains("thumb_effect_")) {
                    QuoreEdit.this.effectName = effectName;
                    applyFilters();
                }
            }

        });
    }

    /**
     * Lists the gradientsmokes asset folder and keeps only thumbnail files. It shows them through
     * a new AssetThumbAdapter and attaches the sticker handler.
     */
    private void loadGradientSmokes() {
        try {
            assetNames = getAssets().list("gradientsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("gradientsmokes/" + assetName);
                }
            }
            // Each thumbnail file name gets its folder prepended, giving "gradientsmokes/" plus
            // the thumb_ file name. That path is what the click handler gets and what the sticker
            // methods load from.
            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            assetAdapter = new AssetThumbAdapter(assetNames, this);
            selectList.setAdapter(assetAdapter);
            setAssetClickListener();
        }
    }

    /**
     * Lists the effects folder's thumbnails like the sticker loaders do, but shows them through
     * EffectAdapter with the effect click handler.
     */
    private void loadEffects() {
        try {
            assetNames = getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("effects/" + assetName);
                }
            }
            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            // EffectAdapter needs the list's height, which is only known after layout. So the
            // adapter is built in a global layout listener that removes itself on its first run.
            selectList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        selectList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        selectList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // assetNames is read when the listener runs, not when loadEffects is called.
                    effectAdapter = new EffectAdapter(assetNames, QuoreEdit.this, selectList.getHeight());
                    selectList.setAdapter(effectAdapter);
                    bindEffectListener();
                }
            });
        }
    }

    /**
     * Fills the text panel's list with every file in the fonts folder. A pick applies only that
     * font to the preview.
     */
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                // The folder prefix lets the name go straight to Typeface.createFromAsset. Unlike
                // the sticker loaders, fonts have no thumb_ filter, so every file is listed.
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontAdapter fontAdapter = new FontAdapter(fontNames, this);
            textList.setAdapter(fontAdapter);
            fontAdapter.setOnFontClickListener(new FontAdapter.OnFontClickListener() {
                @Override
                public void onFontClick(View view, String fontName) {
                    applyTextStyle("", fontName, "");
                }
            });
        }
    }

    /**
     * Same as the other asset loaders, for the texts folder. Stickers from here go through
     * addAssetSticker.
     */
    private void loadTexts() {
        try {
            assetNames = getAssets().list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("texts/" + assetName);
                }
            }

            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            assetAdapter = new AssetThumbAdapter(assetNames, this);
            selectList.setAdapter(assetAdapter);
            setAssetClickListener();
        }
    }

    /**
     * Same as the other asset loaders, for the colorsmokes folder. Stickers from here go through
     * addAssetSticker.
     */
    private void loadColorSmokes() {
        try {
            assetNames = getAssets().list("colorsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("colorsmokes/" + assetName);
                }
            }
            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            assetAdapter = new AssetThumbAdapter(assetNames, this);
            selectList.setAdapter(assetAdapter);
            setAssetClickListener();
        }
    }

    /**
     * Scales the thumb image to 30dp and sets it as the seek bar thumb, then draws 13 step marks
     * under the bar. It also fills thumbSize, centerX and stepWidth for updateSliderValue. A
     * release stores the value for the current adjustMode and re-renders.
     */
    private void setupSlider() {
        try {
            Bitmap thumbBitmap = BitmapFactory.decodeResource(
                    this.getResources(), R.drawable.slidersmall);
            thumbSize = DensityUtils.dpToPx(this, 30);
            Drawable thumbDrawable = new BitmapDrawable(getResources(),
                    BitmapScaler.scale(thumbBitmap, thumbSize, thumbSize));
            sliderBar.setThumb(thumbDrawable);

            // Each mark is a third of the thumb in size and sits at a top offset of the thumb size
            // plus a third. The 12 gaps split the width left over after a thumb-sized margin on
            // each side. With 1080 pixels and a 90-pixel thumb, the marks are 30 pixels, stepWidth
            // is 75 and the first left edge is 75, so the mark centres fall at 90, 165 and so on
            // up to 990.
            int stepThumb = thumbSize / 3;
            int thumbTop = thumbSize + stepThumb;
            centerX = screenWidth / 2;
            stepWidth = (screenWidth - thumbSize * 2) / 12;
            int stepLeft = thumbSize - stepThumb / 2;
            for (int i = 0; i <= 12; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(stepThumb, stepThumb);
                params.setMargins(stepLeft, thumbTop, 0, 0);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(thumbBitmap);
                sliderLayout.addView(imageView);
                stepLeft += stepWidth;
            }

            // Moves the bar to the end of the child order, so it is drawn over the marks and gets
            // touches first.
            sliderBar.bringToFront();
            sliderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The check on fromUser stops the programmatic setProgress inside
                    // updateSliderValue from coming back through here.
                    if (fromUser) {
                        updateSliderValue(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The value is stored only when the finger lifts; during a drag only the label
                    // moves. With adjustMode 0, no field is written, but the label and the filters
                    // are still refreshed.
                    if (adjustMode == 1) {
                        exposureValue = seekBar.getProgress();
                    } else if (adjustMode == 2) {
                        contrastValue = seekBar.getProgress();
                    } else if (adjustMode == 3) {
                        sharpenValue = seekBar.getProgress();
                    } else if (adjustMode == 4) {
                        highlightValue = seekBar.getProgress();
                    } else if (adjustMode == 5) {
                        shadowValue = seekBar.getProgress();
                    } else if (adjustMode == 6) {
                        temperatureValue = seekBar.getProgress();
                    } else if (adjustMode == 7) {
                        vignetteValue = seekBar.getProgress();
                    }
                    updateSliderValue(seekBar.getProgress());
                    applyFilters();
                }

            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as the other asset loaders, for the stickers folder. Stickers from here go through
     * addGraphicSticker.
     */
    private void loadStickers() {
        try {
            assetNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("stickers/" + assetName);
                }
            }
            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            assetAdapter = new AssetThumbAdapter(assetNames, this);
            selectList.setAdapter(assetAdapter);
            setAssetClickListener();
        }
    }

    /**
     * Same as the other asset loaders, for the normalsmokes folder. onCreate runs this loader
     * first, so it is the list shown when the screen opens.
     */
    private void loadNormalSmokes() {
        try {
            assetNames = getAssets().list("normalsmokes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            List<String> thumbNames = new ArrayList<>();
            for (String assetName : assetNames) {
                if (assetName.contains("thumb_")) {
                    thumbNames.add("normalsmokes/" + assetName);
                }
            }
            assetNames = thumbNames.toArray(new String[thumbNames.size()]);
            assetAdapter = new AssetThumbAdapter(assetNames, this);
            selectList.setAdapter(assetAdapter);
            setAssetClickListener();
        }
    }

    /**
     * Uses the folder named by ViewUtils.folderName. When external storage is mounted, the folder
     * sits under Pictures, or directly under the external root if building that path throws.
     * Otherwise it falls back to the app's internal files directory.
     */
    private String getSavePath() {
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + ViewUtils.folderName;
            } catch (Exception e) {
                path = Environment.getExternalStorageDirectory() + File.separator + ViewUtils.folderName;
            }
        } else {
            path = getFilesDir() + File.separator + ViewUtils.folderName;
        }

        return path;
    }

    /**
     * Turns the last touch into the top-left offset of the mask and starts a MaskTask. It returns
     * early while a blur is still running or before the mask is loaded.
     */
    private void applyBlurAt() {
        if (touchX == -1 || touchY == -1 || !imageReady) {
            return;
        }

        // Centres the mask on the finger. On a 1080-pixel screen the mask is 432 pixels, so a
        // touch at (300, 200) becomes (84, -16), which the clamp below changes to (84, 0).
        touchX -= maskBitmap.getWidth() / 2;
        touchY -= maskBitmap.getHeight() / 2;
        if (touchX < 0) {
            touchX = 0;
        }
        if (touchY < 0) {
            touchY = 0;
        }
        // A value beyond the bitmap's right or bottom edge is pulled back to 10 pixels inside that
        // edge. A value between the edge minus 10 and the edge is left as it is.
        if (touchX > sourceBitmap.getWidth()) {
            touchX = sourceBitmap.getWidth() - 10;
        }
        if (touchY > sourceBitmap.getHeight()) {
            touchY = sourceBitmap.getHeight() - 10;
        }

        // Each touch starts from sourceBitmap again, so only the result of the latest touch is
        // kept in backupBitmap.
        new MaskTask(touchX, touchY).execute();
    }

    /**
     * Takes every sticker out of edit mode. This is called when the text panel is left without
     * applying the text.
     */
    private void clearEditing() {
        // Leave edit mode on all stickers
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            try {
                if (photoLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Runs sticker hit tests before the normal dispatch. On a press it finds the topmost sticker
     * under the finger and acts on its handle or body. On release it drops sticker focus when the
     * press missed every sticker. The event is always passed on to the views afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a panel is open, none of the sticker handling runs and the event goes straight to
        // the views.
        if (textLayout.getVisibility() == View.GONE && blurLayout.getVisibility() == View.GONE &&
                changeLayout.getVisibility() == View.GONE) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                childTouched = false;
                // Shifts the touch by the photo layout's offsets, taken from ViewUtils, before the
                // sticker hit tests.
                int x = (int) ev.getX() - ViewUtils.getLeftOffset(photoLayout);
                int y = (int) ev.getY() - ViewUtils.getTopOffset(photoLayout);
                // Children are scanned from last to first, so the sticker drawn on top wins. Each
                // branch that hits breaks out of the loop, so at most one sticker reacts to a
                // press.
                for (int i = photoLayout.getChildCount() - 1; i >= 0; i--) {

                    try {
                        if (photoLayout.getChildAt(i) instanceof StickerView) {
                            StickerView stickerView = (StickerView) photoLayout.getChildAt(i);

                            // Delete and rotate handles count only on the focused sticker. Here
                            // they only mark the press as being on a sticker, so that ACTION_UP
                            // keeps the focus.
                            if (stickerView.isInDeleteIcon(x, y) && stickerView.isFocusable() || stickerView.isInRotateIcon(x, y) && stickerView.isFocusable()) {
                                childTouched = true;
                                break;
                            } else if (stickerView.isInEditIcon(x, y) && stickerView.isFocusable()) {
                                childTouched = true;
                                if (stickerView.getText().equals("")) {
                                    textColorAdapter = new ColorAdapter(colorPalette, this, selectList.getHeight());
                                    selectList.setAdapter(textColorAdapter);
                                    // A pick recolours only the first sticker that is both
                                    // focusable and colourable. The release check below keeps that
                                    // focus while the finger is inside the colour list.
                                    textColorAdapter.setOnColorSelectListener(new ColorAdapter.OnColorSelectListener() {
                                        @Override
                                        public void onColorSelect(View view, String colorString) {
                                            for (int i = 0; i < photoLayout.getChildCount(); i++) {
                                                try {
                                                    if (photoLayout.getChildAt(i) instanceof StickerView) {
                                                        if (photoLayout.getChildAt(i).isFocusable() && ((StickerView) photoLayout.getChildAt(i)).isColorable()) {
                                                            ((StickerView) photoLayout.getChildAt(i)).applyColor(Color.parseColor(colorString));
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    titleView.setText(getResources().getString(R.string.edittext));
                                    editMode = 1;
                                    stickerView.setEdit(true);
                                    cropMenuItem.setIcon(doneIcon);
                                    textLayout.setVisibility(View.VISIBLE);
                                    textList.setVisibility(View.GONE);
                                    textInput.setVisibility(View.VISIBLE);
                                    // The sticker's stored alignment and circle tags are copied
                                    // back to the icons, and the preview is set to match. Done
                                    // then writes the same values back unless they are changed.
                                    alignIcon.setTag(stickerView.getAlign());
                                    textInput.requestFocus();
                                    if (alignIcon.getTag().equals(1)) {
                                        textPreview.setGravity(Gravity.CENTER);
                                        alignIcon.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (alignIcon.getTag().equals(2)) {
                                        textPreview.setGravity(Gravity.LEFT);
                                        alignIcon.setImageResource(R.drawable.icalignleft);
                                    } else if (alignIcon.getTag().equals(3)) {
                                        textPreview.setGravity(Gravity.RIGHT);
                                        alignIcon.setImageResource(R.drawable.icalignright);
                                    }

                                    circleIcon.setTag(stickerView.getCircle());
                                    if (circleIcon.getTag().equals(0)) {
                                        circleIcon.setImageResource(R.drawable.iccircle);
                                        textPreview.setShadowLayer(0, 0, 0, Color.WHITE);

                                    } else if (circleIcon.getTag().equals(1)) {
                                        circleIcon.setImageResource(R.drawable.iccirclepressed);
                                        textPreview.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                    }

                                    // Loads the sticker's colour, font and text into the preview
                                    // and the input, which also sets textColor, fontPath and
                                    // textContent.
                                    applyTextStyle(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                }
                                break;
                            } else if (stickerView.isInScaleIcon(x, y) && stickerView.isFocusable()) {
                                childTouched = true;
                                break;
                            } else if (stickerView.getContentRect().contains(x, y)) {
                                childTouched = true;
                                if (!stickerView.isFocusable()) {
                                    unfocusStickers();
                                    stickerView.setFocusable(true);
                                    // Stickers whose tag contains "balloons" keep their place in
                                    // the drawing order; any other sticker is raised to the top.
                                    if (!stickerView.getTag().toString().contains("balloons")) {
                                        stickerView.bringToFront();
                                    }
                                }

                                // A second press on a sticker body within 300 ms of the last one
                                // counts as a double tap; for example, presses at 1000 and 1250
                                // ms. A later press starts a new pair; for example, 1000 and then
                                // 1400.
                                if (tapPending) {
                                    if (System.currentTimeMillis() - lastTapTime <= 300) {
                                        // Clearing the flag means a third quick press starts a new
                                        // pair instead of counting as another double tap. Only
                                        // stickers with text open the panel, loaded the same way
                                        // as from the edit handle.
                                        tapPending = false;
                                        // DOUBLE TAP HERE
                                        if (!stickerView.getText().equals("")) {
                                            titleView.setText(getResources().getString(R.string.edittext));
                                            editMode = 1;
                                            stickerView.setEdit(true);
                                            cropMenuItem.setIcon(doneIcon);
                                            textLayout.setVisibility(View.VISIBLE);
                                            textList.setVisibility(View.GONE);
                                            textInput.setVisibility(View.VISIBLE);
                                            alignIcon.setTag(stickerView.getAlign());
                                            textInput.requestFocus();
                                            if (alignIcon.getTag().equals(1)) {
                                                textPreview.setGravity(Gravity.CENTER);
                                                alignIcon.setImageResource(R.drawable.iccentertextalignment);
                                            } else if (alignIcon.getTag().equals(2)) {
                                                textPreview.setGravity(Gravity.LEFT);
                                                alignIcon.setImageResource(R.drawable.icalignleft);
                                            } else if (alignIcon.getTag().equals(3)) {
                                                textPreview.setGravity(Gravity.RIGHT);
                                                alignIcon.setImageResource(R.drawable.icalignright);
                                            }

                                            circleIcon.setTag(stickerView.getCircle());
                                            if (circleIcon.getTag().equals(0)) {
                                                circleIcon.setImageResource(R.drawable.iccircle);
                                                textPreview.setShadowLayer(0, 0, 0, Color.WHITE);

                                            } else if (circleIcon.getTag().equals(1)) {
                                                circleIcon.setImageResource(R.drawable.iccirclepressed);
                                                textPreview.setShadowLayer(1.6f, 4, 4, Color.WHITE);
                                            }

                                            applyTextStyle(stickerView.getColor(), stickerView.getFont(), stickerView.getText());
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    } else {
                                        tapPending = true;
                                        lastTapTime = System.currentTimeMillis();
                                    }
                                } else {
                                    tapPending = true;
                                    lastTapTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Unfocus stickers
                Rect selectArea = new Rect(0, selectList.getTop(), screenWidth, selectList.getTop() + selectList.getHeight());
                // A release that did not start on a sticker drops focus from all stickers. The one
                // exception is a release inside the list while it shows the sticker colour
                // adapter, so that picking a colour keeps its target sticker focused.
                if (!childTouched && (selectList.getAdapter() != textColorAdapter || !selectArea.contains((int) ev.getX(), (int) ev.getY()))) {
                    unfocusStickers();
                }
            }
        }

        boolean result = false;

        // Any exception from the view tree is swallowed, and the event is then reported as not
        // handled.
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Highlights one tool icon by using its "h" drawable: 1 smokes, 2 colour smokes, 3 gradient
     * smokes, 4 stickers, 5 texts, 6 effects. Any other value leaves the icons unchanged.
     */
    void updateEffectIcons(int selectedIndex) {
        if (selectedIndex == 1) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmokeh);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmoke);
            stickerIcon.setImageResource(R.drawable.icsticky);
            textArtIcon.setImageResource(R.drawable.icabc);
            effectIcon.setImageResource(R.drawable.iceffect);

        } else if (selectedIndex == 2) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmoke);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmokeh);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmoke);
            stickerIcon.setImageResource(R.drawable.icsticky);
            textArtIcon.setImageResource(R.drawable.icabc);
            effectIcon.setImageResource(R.drawable.iceffect);

        } else if (selectedIndex == 3) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmoke);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmokeh);
            stickerIcon.setImageResource(R.drawable.icsticky);
            textArtIcon.setImageResource(R.drawable.icabc);
            effectIcon.setImageResource(R.drawable.iceffect);

        } else if (selectedIndex == 4) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmoke);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmoke);
            stickerIcon.setImageResource(R.drawable.icstickyh);
            textArtIcon.setImageResource(R.drawable.icabc);
            effectIcon.setImageResource(R.drawable.iceffect);

        } else if (selectedIndex == 5) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmoke);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmoke);
            stickerIcon.setImageResource(R.drawable.icsticky);
            textArtIcon.setImageResource(R.drawable.icabch);
            effectIcon.setImageResource(R.drawable.iceffect);

        } else if (selectedIndex == 6) {
            normalSmokeIcon.setImageResource(R.drawable.icnormalsmoke);
            colorSmokeIcon.setImageResource(R.drawable.iccolorsmoke);
            gradientSmokeIcon.setImageResource(R.drawable.icgradientsmoke);
            stickerIcon.setImageResource(R.drawable.icsticky);
            textArtIcon.setImageResource(R.drawable.icabc);
            effectIcon.setImageResource(R.drawable.iceffecth);

        }
    }

    /**
     * Decodes and fits the photo, then finds the views and wires every tool, panel and adjust
     * control. It opens on the normal smokes list and sizes the photo area after the first layout.
     * The screen closes early if the image cannot be decoded.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.quore_edit);

        Intent intent = getIntent();

        // Read toolbar options specified by the Intent.
        readToolbarOptions(intent);

        // Initialize views
        screenWidth = DensityUtils.getScreenWidth(this);
        // Only the Uri's path is used, read as a file path, so the intent data must be set and
        // must point to a file.
        String path = new File(intent.getData().getPath()).getAbsolutePath();
        // Decoding is bounded to 1440x1440. A null result shows a message and closes the screen
        // before any view is set up.
        sourceBitmap = BitmapLoader.load(this, new int[]{1440, 1440}, path);
        if (sourceBitmap == null) {
            try {
                Toast.makeText(QuoreEdit.this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        // An image wider than the screen is scaled down to screen width, with the ratio kept using
        // integer math; 1440x1080 on a 1080-pixel screen becomes 1080x810. Narrower images keep
        // their size, and the layout listener below fits them.
        if (sourceBitmap.getWidth() > screenWidth) {
            sourceBitmap = BitmapScaler.scale(sourceBitmap, screenWidth, sourceBitmap.getHeight() * screenWidth / sourceBitmap.getWidth());
        }

        // mutate gives these drawables their own state, so the tint does not carry over to other
        // uses of the same resource.
        doneIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        doneIcon.mutate();
        doneIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);

        saveIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);

        backLayout = findViewById(R.id.rlback);
        photoLayout = findViewById(R.id.rlphoto);
        gpuView = findViewById(R.id.gpuview);
        gpuView.setImage(sourceBitmap);

        photoView = findViewById(R.id.ivphoto);
        // The brush mask is decoded within 300 by 300 and then scaled to a square two fifths of
        // the screen width, which is 432 pixels on a 1080-pixel screen.
        maskBitmap = BitmapLoader.loadResource(this, new int[]{300, 300}, R.drawable.mask);
        maskBitmap = BitmapScaler.scale(maskBitmap, screenWidth * 2 / 5, screenWidth * 2 / 5);
        // Blur touches are accepted only from this point on.
        imageReady = true;

        selectList = findViewById(R.id.rvselect);
        ImageView blurIcon = findViewById(R.id.ivframe);
        selectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        //Facebook ads
        if (FeatureFlags.isAdEnabled(getBaseContext())) {
            showBannerAd(findViewById(R.id.adView), this);
        }

        // The interstitial is requested here, and SaveTask shows it only if it has loaded by the
        // time a save finishes.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.loadAd();

        // Each tool icon highlights its own index, sets the title and loads its asset list into
        // the shared list.
        textArtIcon = findViewById(R.id.icman);
        textArtIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(5);
                titleView.setText(getResources().getString(R.string.man));
                loadTexts();
            }
        });

        gradientSmokeIcon = findViewById(R.id.icabc);
        gradientSmokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(3);
                titleView.setText(getResources().getString(R.string.text));
                loadGradientSmokes();
            }
        });

        effectIcon = findViewById(R.id.iceffect);
        effectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(6);
                // Clears the selected adjustment, so a slider release changes no field until an
                // adjust icon is chosen again.
                adjustMode = 0;
                titleView.setText(getResources().getString(R.string.effects));
                loadEffects();
            }
        });

        normalSmokeIcon = findViewById(R.id.icwoman);
        normalSmokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(1);
                titleView.setText(getResources().getString(R.string.woman));
                loadNormalSmokes();
            }
        });

        colorSmokeIcon = findViewById(R.id.icother);
        colorSmokeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(2);
                titleView.setText(getResources().getString(R.string.other));
                loadColorSmokes();
            }
        });

        addTextIcon = findViewById(R.id.ictext);
        addTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text panel for a new sticker. The tags reset to centre alignment (1)
                // and no circle (0), and the style resets to white with the default font. No
                // sticker is in edit mode, so Done adds a new text sticker instead of updating an
                // existing one.
                editMode = 1;
                titleView.setText(getResources().getString(R.string.addtext));
                textLayout.setVisibility(View.VISIBLE);
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                textPreview.setText("");
                textInput.setText("");
                alignIcon.setTag(1);
                alignIcon.setImageResource(R.drawable.iccentertextalignment);
                circleIcon.setTag(0);
                circleIcon.setImageResource(R.drawable.iccircle);
                textPreview.setShadowLayer(0, 0, 0, Color.WHITE);

                setControlsEnabled(false);
                // The text is passed as empty, so textContent keeps its previous value. The
                // preview and the input were already cleared above.
                applyTextStyle("#ffffff", ViewUtils.defaultFontPath, "");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                // Switches the action item to Done, the same way every panel does when it opens.
                cropMenuItem.setIcon(doneIcon);
            }
        });

        stickerIcon = findViewById(R.id.icsticker);
        stickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEffectIcons(4);
                titleView.setText(getResources().getString(R.string.stickers));
                loadStickers();
            }
        });

        textLayout = findViewById(R.id.rltext);
        textList = findViewById(R.id.rvtext);
        textPreview = findViewById(R.id.afltext);
        textInput = findViewById(R.id.edtext);
        ImageView changeText = findViewById(R.id.ivchangetext);
        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textList.setVisibility(View.GONE);
                textInput.setVisibility(View.VISIBLE);
                textInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The input always uses Roboto Light. A chosen font changes only the preview and the
        // sticker.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        // Copies every change into the preview. Done reads its text from textPreview, not from
        // textInput.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textPreview.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ImageView changeFont = findViewById(R.id.ivchangefont);
        changeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                // The font picker and the colour picker share textList. Each click sets a new
                // horizontal layout manager and replaces the adapter.
                textList.setLayoutManager(new LinearLayoutManager(QuoreEdit.this, LinearLayoutManager.HORIZONTAL, false));
                loadFonts();
            }
        });

        ImageView changeColor = findViewById(R.id.ivchangecolor);
        changeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textList.setVisibility(View.VISIBLE);
                textInput.setVisibility(View.GONE);
                hideKeyboard();
                textList.setLayoutManager(new LinearLayoutManager(QuoreEdit.this, LinearLayoutManager.HORIZONTAL, false));
                ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(colorPalette, QuoreEdit.this);
                textList.setAdapter(colorPickerAdapter);
                colorPickerAdapter.setOnColorPickListener(new ColorPickerAdapter.OnColorPickListener() {
                    @Override
                    public void onColorPick(View view, String colorString) {
                        applyTextStyle(colorString, "", "");
                    }
                });
            }
        });

        alignIcon = findViewById(R.id.ivalign);
        alignIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextAlign();
            }
        });

        circleIcon = findViewById(R.id.ivcircle);
        circleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTextCircle();
            }
        });

        blurLayout = findViewById(R.id.rlblur);
        blurView = findViewById(R.id.ivblur);
        // Every touch event on the blur image, moves included, records the point and asks for a
        // blur there. applyBlurAt drops events while a blur is still running. Returning true keeps
        // the rest of the gesture coming to this view.
        blurView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                applyBlurAt();
                return true;
            }
        });

        exposureIcon = findViewById(R.id.ivchangeexposure);
        contrastIcon = findViewById(R.id.ivchangecontrast);
        sharpenIcon = findViewById(R.id.ivchangesharpen);
        temperatureIcon = findViewById(R.id.ivchangetemperature);
        highlightIcon = findViewById(R.id.ivchangehighlight);
        shadowIcon = findViewById(R.id.ivchangeshadow);
        vignetteIcon = findViewById(R.id.ivchangevignette);

        controlLayout = findViewById(R.id.llcontrol);
        changeLayout = findViewById(R.id.llchange);
        sliderLayout = findViewById(R.id.rlslider);
        sliderBar = findViewById(R.id.sbslider);
        valueLabel = findViewById(R.id.tvslider);
        // Must run after screenWidth is known and after the slider views above are found, since it
        // reads both.
        setupSlider();

        // Each adjust icon sets which field the slider edits and moves the slider and label to
        // that field's stored value.
        exposureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 1;
                updateSliderValue(exposureValue);
                updateAdjustTitle();
            }
        });

        contrastIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 2;
                updateSliderValue(contrastValue);
                updateAdjustTitle();
            }
        });

        sharpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 3;
                updateSliderValue(sharpenValue);
                updateAdjustTitle();
            }
        });

        highlightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 4;
                updateSliderValue(highlightValue);
                updateAdjustTitle();
            }
        });

        shadowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 5;
                updateSliderValue(shadowValue);
                updateAdjustTitle();
            }
        });

        temperatureIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 6;
                updateSliderValue(temperatureValue);
                updateAdjustTitle();
            }
        });

        vignetteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustMode = 7;
                updateSliderValue(vignetteValue);
                updateAdjustTitle();
            }
        });

        // editMode 3 is the adjust panel: the seven icons and the slider replace the tool row and
        // the list until Done or Back.
        findViewById(R.id.icadjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 3;
                controlLayout.setVisibility(View.GONE);
                selectList.setVisibility(View.GONE);
                changeLayout.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.VISIBLE);
                setControlsEnabled(false);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        // editMode 2 is the blur panel: the photo as shown goes into ivblur to be touched, and
        // Done before any touch gives it back unchanged.
        blurIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = 2;
                backupBitmap = gpuView.getGPUImage().getBitmapWithFilterApplied();
                blurView.setImageBitmap(backupBitmap);
                blurLayout.setVisibility(View.VISIBLE);
                blurView.setVisibility(View.VISIBLE);
                setControlsEnabled(false);
                cropMenuItem.setIcon(doneIcon);
            }
        });

        // Opens on the normal smokes tool, matching its highlighted icon.
        updateEffectIcons(1);
        loadNormalSmokes();

        // Runs once after the first layout, when backLayout has a measured size, and removes
        // itself so the sizing happens only once. It then fits photoLayout to the photo's aspect
        // ratio inside backLayout.
        backLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight());
                    int topMarginLayout = DensityUtils.dpToPx(QuoreEdit.this, 10);
                    // For portrait photos, a 10dp top gap is taken out of the available height.
                    if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                        backParams = new RelativeLayout.LayoutParams(backLayout.getMeasuredWidth(), backLayout.getMeasuredHeight() - topMarginLayout);
                        backParams.setMargins(0, topMarginLayout, 0, 0);
                    }

                    backParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    backParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    backLayout.setLayoutParams(backParams);

                    RelativeLayout.LayoutParams photoParams;

                    // Landscape or square: full width unless that height would overflow. With a
                    // 1080x810 photo, a 1080-pixel screen and a 1500-pixel area, the height at
                    // full width is 810, so the layout is 1080x810, centred vertically.
                    if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {
                        // If the height at full width would be too tall, the height is fitted
                        // instead, and the width follows from the ratio.
                        if (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth() > backParams.height) {
                            photoParams = new RelativeLayout.LayoutParams(backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), backParams.height);
                            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(photoParams);
                        } else {

                            photoParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
                            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(photoParams);

                        }
                    } else {
                        // Portrait: fit the height unless the resulting width would pass the
                        // screen. With a 1080x1350 photo and a 1170-pixel height, the width is
                        // 1170 * 1080 / 1350 = 936, so the layout is 936x1170. With a 1470-pixel
                        // height, the width would be 1176, so the layout falls back to full width
                        // at 1080x1350.
                        if (backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight() > screenWidth) {

                            photoParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
                            photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            photoLayout.setLayoutParams(photoParams);

                        } else {
                            photoParams = new RelativeLayout.LayoutParams(backParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), backParams.height);
                            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            photoLayout.setLayoutParams(photoParams);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the menu, tints the loader icon and starts its animation, then keeps the action
     * item in cropMenuItem with the save icon. The cast assumes the loader icon is Animatable.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("PrivateResource")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);

        // Tint the loader icon to match the toolbar widget color

        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(widgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        cropMenuItem = menu.findItem(R.id.menu_crop);
        cropMenuItem.setIcon(saveIcon);

        return true;
    }

    /**
     * Back closes the open panel, the same as the action item's cancel path. Only in main mode
     * does back reach the default handling and close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In main mode the screen finishes, and the key still goes on to super.onKeyDown
            // below.
            if (editMode == 0) {
                finish();

            } else if (editMode == 1) {
                clearEditing();
                editMode = 0;
                textLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsEnabled(true);
                cropMenuItem.setIcon(saveIcon);
                // Returning without calling super keeps the key from the default back handling, so
                // back only closes the panel. The sticker that was in edit mode leaves it with its
                // old content.
                return false;

            } else if (editMode == 2) {
                // Back in blur mode throws the blur away, because gpuView was never given
                // backupBitmap.
                editMode = 0;
                blurLayout.setVisibility(View.GONE);
                blurView.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsEnabled(true);
                cropMenuItem.setIcon(saveIcon);
                return false;

            } else if (editMode == 3) {
                // Back in adjust mode restores every value from the backups taken at the last Done
                // and renders again.
                exposureValue = exposureBackup;
                contrastValue = contrastBackup;
                highlightValue = highlightBackup;
                shadowValue = shadowBackup;
                sharpenValue = sharpenBackup;
                temperatureValue = temperatureBackup;
                vignetteValue = vignetteBackup;
                applyFilters();

                editMode = 0;
                adjustMode = 0;
                controlLayout.setVisibility(View.VISIBLE);
                selectList.setVisibility(View.VISIBLE);
                changeLayout.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.editphoto));
                setControlsEnabled(true);
                cropMenuItem.setIcon(saveIcon);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The action item and home commit or cancel the current panel, and every mode ends by showing
     * the save icon again. Save and close happen only in main mode.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In a panel mode, any item closes the panel. Only the action item applies the change.
        if (editMode == 0) {
            if (item.getItemId() == R.id.menu_crop) {
                requestSave();

            } else if (item.getItemId() == android.R.id.home) {
                finish();
            }
        } else if (editMode == 1) {
            if (item.getItemId() == R.id.menu_crop) {
                // Empty text adds no sticker and updates none, but the panel still closes.
                textContent = textPreview.getText().toString();
                if (!textContent.equals("")) {
                    textPreview.setDrawingCacheEnabled(true);
                    textPreview.setDrawingCacheQuality(AutofitTextView.DRAWING_CACHE_QUALITY_HIGH);
                    // The preview is rendered through its drawing cache, so the sticker image
                    // carries the preview's font, colour, alignment and shadow.
                    Bitmap bitmap = Bitmap.createBitmap(textPreview.getDrawingCache());
                    textPreview.setDrawingCacheEnabled(false);

                    boolean isEdited = false;
                    // The first sticker in edit mode gets the new text, style and image. That mode
                    // is set by the edit handle or by a double tap in dispatchTouchEvent.
                    for (int i = 0; i < photoLayout.getChildCount(); i++) {
                        try {
                            if (photoLayout.getChildAt(i) instanceof StickerView) {
                                if (((StickerView) photoLayout.getChildAt(i)).isEditing()) {
                                    isEdited = true;
                                    ((StickerView) photoLayout.getChildAt(i)).setEdit(false);
                                    ((StickerView) photoLayout.getChildAt(i)).setText(textContent);
                                    ((StickerView) photoLayout.getChildAt(i)).setColor(textColor);
                                    ((StickerView) photoLayout.getChildAt(i)).setFont(fontPath);
                                    ((StickerView) photoLayout.getChildAt(i)).setAlign((int) alignIcon.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setCircle((int) circleIcon.getTag());
                                    ((StickerView) photoLayout.getChildAt(i)).setBitmap(bitmap, false);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }
                    // If text sticker is not edited
                    if (!isEdited) {
                        // The new sticker is added last among photoLayout's children, so it is on
                        // top and is hit first by the reverse scan in dispatchTouchEvent.
                        addTextSticker(bitmap);
                    }
                }
            } else if (item.getItemId() == android.R.id.home) {
                clearEditing();
            }
            // These steps run for every item in text mode, so home also closes the panel and hides
            // the keyboard.
            textLayout.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);
            hideKeyboard();

        } else if (editMode == 2) {
            if (item.getItemId() == R.id.menu_crop) {
                // backupBitmap holds either the filtered snapshot from when the panel opened or
                // the latest MaskTask result, and it becomes the GPU view's new image. Without a
                // touch, Done gives back the snapshot.
                gpuView.setImage(backupBitmap);
            }
            blurLayout.setVisibility(View.GONE);
            blurView.setVisibility(View.GONE);
            editMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);

        } else if (editMode == 3) {
            if (item.getItemId() == R.id.menu_crop) {
                // Done in adjust mode makes the current values the new backups, so a later back or
                // cancel only rolls back to this point.
                exposureBackup = exposureValue;
                contrastBackup = contrastValue;
                highlightBackup = highlightValue;
                shadowBackup = shadowValue;
                sharpenBackup = sharpenValue;
                temperatureBackup = temperatureValue;
                vignetteBackup = vignetteValue;

            } else {
                // Any other item in adjust mode throws away the changes made since the last Done.
                exposureValue = exposureBackup;
                contrastValue = contrastBackup;
                highlightValue = highlightBackup;
                shadowValue = shadowBackup;
                sharpenValue = sharpenBackup;
                temperatureValue = temperatureBackup;
                vignetteValue = vignetteBackup;
                applyFilters();
            }
            controlLayout.setVisibility(View.VISIBLE);
            selectList.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            editMode = 0;
            adjustMode = 0;
            titleView.setText(getResources().getString(R.string.editphoto));
            setControlsEnabled(true);
        }
        // Every path sets the save icon again, including main mode, where it was already showing.
        cropMenuItem.setIcon(saveIcon);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // showLoader switches between the save item and the spinning loader. It is true only
        // while SaveTask is running.
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setVisible(!showLoader);
        menu.findItem(R.id.menu_loader).setVisible(showLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request code 102 matches requestSave. On a grant, requestSave now finds the permission and
     * starts SaveTask. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestSave();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets showLoader, then saves in onPostExecute and sends the user to QuoreSave with the saved
     * path, either directly or once a loaded interstitial is closed.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the save starts.
            showLoader = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String imagePath) {
            // saveBitmap reads and changes views, so it runs here on the main thread. The value
            // passed in from doInBackground is always "".
            savedPath = saveBitmap();
            showLoader = false;
            // An empty or null path means the save failed. Otherwise the saved screen opens,
            // either directly or after the interstitial is dismissed if one was loaded.
            if (TextUtils.isEmpty(savedPath)) {
                Toast.makeText(QuoreEdit.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
                // A loaded interstitial takes the place of opening QuoreSave directly, and its
                // dismiss callback opens QuoreSave instead.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent()
                            .setClass(QuoreEdit.this, QuoreSave.class);
                    intent.setData(Uri.parse(savedPath));
                    startActivity(intent);
                }
                // The listener is set after each successful save, whether or not an ad was shown.
                // Only onInterstitialDismissed acts: it opens QuoreSave with savedPath.
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Intent intent = new Intent()
                                .setClass(QuoreEdit.this, QuoreSave.class);
                        intent.setData(Uri.parse(savedPath));
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

            }
        }
    }

    /**
     * Builds a blurred version of sourceBitmap with the masked region drawn over it at the given
     * offset, and shows it in blurView. The result is also left in backupBitmap for Done in the
     * blur panel.
     */
    class MaskTask extends AsyncTask<Void, Void, Bitmap> {
        private int offsetX;
        private int offsetY;

        public MaskTask(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        @Override
        protected void onPreExecute() {
            // Clears the lock before the work starts, so applyBlurAt ignores touches until
            // onPostExecute.
            imageReady = false;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // Combines sourceBitmap with maskBitmap at the offset. The result is drawn back at
                // the same offset below.
                Bitmap bmpMask = BitmapScaler.applyMask(sourceBitmap, maskBitmap, offsetX, offsetY);
                // Replaces backupBitmap with a blurred copy of the whole source, using BlurUtils
                // with the argument 8.
                backupBitmap = image.blur.util.BlurUtils.blur(sourceBitmap, 8);

                // The canvas draws onto backupBitmap itself, so the masked piece lands in the
                // bitmap that Done will use.
                Canvas canvas = new Canvas(backupBitmap);
                canvas.drawBitmap(bmpMask, offsetX, offsetY, new Paint());

                // The masked piece is recycled once drawn; it is not used again.
                bmpMask.recycle();

                return backupBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // A failed blur returns null, which clears blurView's image. imageReady is set again
            // either way, so the next touch can start a new blur.
            blurView.setImageBitmap(bmp);
            imageReady = true;
        }
    }
}
