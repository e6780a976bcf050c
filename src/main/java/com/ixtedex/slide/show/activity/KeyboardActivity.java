/*
 * Lets the user type a single line of styled text over a preview of the selected slideshow image,
 * and hands the text back as a cropped bitmap. KeyboardController drives editing through the
 * callbacks below, which copy its colour, opacity, outline, alignment and font choices onto
 * editText. Confirming draws editText into a bitmap and trims it to the drawn text with
 * getMaskBorder and getCroppedBitmap. The bitmap and the text options are then stored in the
 * Constants singleton before the activity finishes.
 */
package com.ixtedex.slide.show.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.customComponents.MyTextView;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyboardActivity extends MasterActivity implements KeyboardController.IKeyboardController {
    @BindView(R.id.keyboardController)
    KeyboardController keyboardController;

    @BindView(R.id.preview)
    SquareImageView preview;

    @BindView(R.id.editText)
    MyTextView editText;

    @BindView(R.id.adView)
    RelativeLayout adView;

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.check)
    ImageView check;

    /**
     * Latest options read from the controller. Only colorSelected and the opacity callback fill
     * it, so outline slider changes made before either of them runs are ignored.
     */
    KeyboardController.TextOptions textOptions;
    /**
     * Crop box as left, top, right, bottom. getMaskBorder writes it and getCroppedBitmap reads it,
     * so the two must run in that order.
     */
    public int[] leftTopRightBottom = new int[4];

    public static Intent getIntent(final Context context) {
        return new Intent(context, KeyboardActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        ButterKnife.bind(this);

        // The controller gets the first child of the content frame, which is the root of
        // activity_keyboard.
        keyboardController.setRootView(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

        // The three style names come first, followed by the font names from the fonts array
        // resource.
        ArrayList<String> fonts = new ArrayList<>();
        fonts.add("normal");
        fonts.add("bold");
        fonts.add("italic");
        fonts.addAll(Arrays.asList(getResources().getStringArray(R.array.fonts)));
        keyboardController.setFonts(fonts);

        keyboardController.fontPreviewColor = ContextCompat.getColor(this, R.color.fontPreviewColor);
        keyboardController.fontSelectedColor = ContextCompat.getColor(this, R.color.fontSelectedColor);
        keyboardController.fontSelectedBackgroundColor = ContextCompat.getColor(this, R.color.fontSelectedBackgroundColor);

        // Drawables are resolved by name at runtime. textOption6 gets resource 0, which clears its
        // image.
        keyboardController.textOption1.setImageResource(getResources().getIdentifier("edit_icon" , "drawable", getPackageName()));
        keyboardController.textOption6.setImageResource(0);
        keyboardController.outlineSlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg" , "drawable", getPackageName()));
        keyboardController.opacitySlider.setBackgroundResource(getResources().getIdentifier("main_menu_bg" , "drawable", getPackageName()));
        keyboardController.textOptionsContainer.setBackgroundResource(getResources().getIdentifier("main_menu_bg" , "drawable", getPackageName()));
        keyboardController.textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg" , "drawable", getPackageName()));
        // Requires the element at SlideshowAdapter.currentSelected to be an ImagePreview,
        // otherwise the cast throws.
        preview.setImageBitmap(((ImagePreview) Slideshow.getInstance().elements.get(SlideshowAdapter.currentSelected)).bitmap);

        setBackButtonId(getString(R.string.cms_back));

        // Text size scales with screen width, so a WIDTH of 1080 gives 108.
        int t = (int)(UIApplication.WIDTH / 10.0f);
        editText.setTextSize(t);
        editText.setMaxLines(1);
        editText.setTextColor(Color.WHITE);
        editText.setStroke(2.0f, Color.WHITE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left gravity is applied first and the capture is delayed by 200 ms, so the view
                // can redraw with the new alignment before it is drawn into a bitmap.
                setResult(RESULT_OK);
                editText.setGravity(Gravity.LEFT);
                editText.invalidate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.getInstance().mTextOptions = keyboardController.getAllTextOptions();
                        // Empty text stores a null bitmap in Constants rather than an empty image.
                        if(editText.getText().length() > 0) {
                            Constants.getInstance().currentTextBitmap = getMaskBorder(loadBitmapFromView(editText));
                        }else{
                            Constants.getInstance().currentTextBitmap = null;
                        }

                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        finish();
                    }
                }, 200);
            }
        });

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Returns null when either
     * side is 0, as before layout.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        int width = v.getWidth();
        int height = v.getHeight();
        if (width > 0 && height > 0) {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }
        return b;
    }

    /**
     * Finds the drawn area by alpha. Columns are scanned from right to left, and the first column
     * holding any non-transparent pixel becomes the right edge. The smallest and largest such rows
     * become top and bottom, and the left edge is set to 1. A null input returns null after the
     * box is reset.
     */
    public Bitmap getMaskBorder(Bitmap b){
        leftTopRightBottom = new int[4];

        if(b == null) return b;
        boolean isRightXSet = false;

        int x, y;
        int bWidth = b.getWidth();
        int bHeight = b.getHeight();
        int DEC = 0;

        int minY = bHeight;
        int maxY = 0;

        // Reads every pixel once into an array instead of calling getPixel for each one.
        int pixels[] = new int[bWidth * bHeight];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

        for(x = bWidth - DEC - 1; x >= DEC ; x--){
            for(y = 0; y < bHeight; y++){
                if(Color.alpha(pixels[x + y*bWidth])>0){
                    if(!isRightXSet) {
                        leftTopRightBottom[2] = x;
                        isRightXSet = true;
                    }
                    if(y < minY) minY = y;
                    if(y > maxY) maxY = y;
                }
            }
        }

        leftTopRightBottom[1] = minY;
        leftTopRightBottom[0] = 1;
        leftTopRightBottom[3] = maxY;
        return getCroppedBitmap(b);
    }

    /**
     * Crops to the stored box when it fits. For a 100 x 40 bitmap with right 79, top 5 and bottom
     * 30, the crop is x 1, y 5, width 79 + 1 - 1 = 79 and height 26; since 31 <= 40 and 80 <= 100,
     * it crops. A fully transparent bitmap leaves right 0, top 40 and bottom 0, which gives width
     * 0 and a negative height, so the original is returned.
     */
    Bitmap getCroppedBitmap(Bitmap b){
        int x = leftTopRightBottom[0];
        int y = leftTopRightBottom[1];
        int w = leftTopRightBottom[2] > b.getWidth() ? b.getWidth() - leftTopRightBottom[0] : leftTopRightBottom[2] + 1 - leftTopRightBottom[0];
        int h = leftTopRightBottom[3] > b.getHeight() ? b.getHeight() - leftTopRightBottom[1] : leftTopRightBottom[3] + 1 - leftTopRightBottom[1];
        if(y + h <= b.getHeight() && x + w <= b.getWidth() && h > 0 && w > 0) return Bitmap.createBitmap(b, x, y, w, h);
        return b;
    }

    @Override
    protected void onFirstInit() {
        super.onFirstInit();
        // Opening is deferred 300 ms after first init, and the keyboard then opens together with
        // all text options.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardController.openKeyboardAndAllTextOptions(true);
            }
        }, 300);
    }

    @Override
    public void onKeyboardUp() {
        Log.i("","Proba");
        keyboardController.hiddenEdit.requestFocus();
    }

    @Override
    public void keyPressed(String s) {
        // The controller passes the whole current string, so the text is replaced rather than
        // appended to.
        editText.setText(s);
    }

    @Override
    public void colorSelected(int color, KeyboardController.ColorType colorType) {
        // Keeps the RGB of the picked colour and replaces its alpha with the matching opacity. For
        // example, opacity 0.5 gives a = 127, so 0xFF3366 becomes 0x7FFF3366. The font colour uses
        // textOpacity, while the outline colour uses outlineOpacity and also updates the stroke.
        textOptions = keyboardController.getAllTextOptions();

        int a = (int) Math.min(255, textOptions.textOpacity * 255);
        int r = (color >> 16) & 0xFF;
        int r1= (r & 0xFF) << 16;
        int g = (color >> 8) & 0xFF;
        int g1= (g & 0xFF) << 8;
        int b = color & 0xFF;
        int b1= (b & 0xFF);

        color =  (a & 0xFF) << 24 | r1 | g1 | b1;
        if(colorType == KeyboardController.ColorType.FONT_COLOR){
            textOptions.textColor = color;
            editText.setTextColor(color);
            editText.invalidate();
        }else {
            a = (int) Math.min(255, textOptions.outlineOpacity * 255);
            color = (a & 0xFF) << 24 | r1 | g1 | b1 ;
            textOptions.outlineColor = color;
            editText.setStroke(textOptions.outlineWidth * 20.0f, textOptions.outlineColor);
            editText.invalidate();
        }
    }
    @Override
    public void opacitySeekBarProgressChangedProgrammaticaly(float progress, KeyboardController.ColorType colorType) {

    }
    @Override
    public void opacitySeekBarProgressChangedByUser(int progress, KeyboardController.ColorType colorType) {
        // Re-reads the options and reapplies the current text colour, or the outline stroke and
        // colour, from them.
        textOptions = keyboardController.getAllTextOptions();
        if(colorType == KeyboardController.ColorType.FONT_COLOR){
            editText.setTextColor(textOptions.textColor);
        }else {
            editText.setStroke(textOptions.outlineWidth * 20.0f, textOptions.outlineColor);
            editText.invalidate();
        }
    }
    @Override
    public void outlineySeekBarProgressChangedProgrammaticaly(float progress, KeyboardController.ColorType colorType) {

    }
    @Override
    public void outlineySeekBarProgressChangedByUser(float progress, KeyboardController.ColorType colorType) {

        // Only outline-type changes are handled. The stored width is the slider value times 20, so
        // 0.25 gives a 5.0 stroke.
        if (colorType == KeyboardController.ColorType.OUTLINE) {
            if(textOptions != null) {
                textOptions.outlineWidth = progress * 20.0f;
                editText.setStroke(textOptions.outlineWidth, textOptions.outlineColor);
                editText.invalidate();
            }
        }
    }
    @Override
    public void onPositionChanged(int position) {
        // Positions 0, 1 and 2 map to left, center and right. Any other value leaves the gravity
        // unchanged.
        switch (position) {
            case 0:
                editText.setGravity(Gravity.LEFT);
                break;
            case 1:
                editText.setGravity(Gravity.CENTER);
                break;
            case 2:
                editText.setGravity(Gravity.RIGHT);
                break;
        }
    }
    @Override
    public void fontSelected(KeyboardController.FontItem fontItem) {
        editText.setTypeface(fontItem.typeface);
    }

    @Override
    public void fontSelected(String s) {

    }


    @Override
    public void onKeyboardAndOptionsClose() {

    }

    @Override
    public void onKeyboardWithoutOptionsClose() {

    }

    @Override
    public void keyboardMaxChanged(int keyMax) {
        // Centres the text vertically in the height left above the keyboard: 1920 - 800 leaves
        // 1120, so y is 560.
        editText.setY((UIApplication.HEIGHT - keyMax) / 2.0f);
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before leaving. The back button reaches this after setting
        // RESULT_CANCELED.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onBackPressed();
    }
}
