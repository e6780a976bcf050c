// Stand-in for com.example.petarljubic.keyboardcontroller.KeyboardController, a text-style panel
// library that no registry serves. Built in code: a hidden EditText fed by the soft keyboard,
// alignment buttons, font choices, colour rows for text and outline, and opacity and outline
// sliders. It reports to its context when that implements IKeyboardController.
package com.example.petarljubic.keyboardcontroller;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class KeyboardController extends LinearLayout {

    private static final int[] PALETTE = {
            Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800
    };

    public int fontPreviewColor = Color.WHITE;
    public int fontSelectedColor = Color.BLACK;
    public int fontSelectedBackgroundColor = Color.WHITE;

    /**
     * Opens the keyboard and the options.
     */
    public ImageView textOption1;
    /**
     * Closes the keyboard and the options.
     */
    public ImageView textOption6;
    public View outlineSlider;
    public View opacitySlider;
    public View textOptionsContainer;
    public View textLayout;
    /**
     * Takes the keyboard's input; every change is reported through keyPressed.
     */
    public EditText hiddenEdit;

    private final LinearLayout fontRow;
    private final ArrayList<FontItem> fonts = new ArrayList<>();
    private final ArrayList<TextView> fontViews = new ArrayList<>();
    private int selectedFont;

    /**
     * The text's alignment, 0 left, 1 centre, 2 right; it starts centred, as the host's text field.
     */
    private int position = 1;
    private int textColor = Color.WHITE;
    private int outlineColor = Color.WHITE;
    private float textOpacity = 1f;
    private float outlineOpacity = 1f;
    /**
     * Fraction of the outline slider, 0 to 1; 0.1 matches a 2 px stroke at the host's scale of 20.
     */
    private float outlineWidth = 0.1f;

    private int keyboardMax;
    private boolean keyboardUp;

    public KeyboardController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout textBar = new LinearLayout(context);
        textBar.setOrientation(HORIZONTAL);
        textBar.setGravity(Gravity.CENTER_VERTICAL);
        textLayout = textBar;
        addView(textBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        textOption1 = new ImageView(context);
        textOption1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openKeyboardAndAllTextOptions(true);
            }
        });
        textBar.addView(textOption1, new LayoutParams(dp(48), dp(48)));

        String[] positions = {"Left", "Centre", "Right"};
        for (int i = 0; i < positions.length; i++) {
            final int newPosition = i;
            TextView button = new TextView(context);
            button.setText(positions[i]);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = newPosition;
                    if (listener() != null) {
                        listener().onPositionChanged(newPosition);
                    }
                }
            });
            textBar.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }

        hiddenEdit = new EditText(context);
        hiddenEdit.setSingleLine(true);
        hiddenEdit.setBackground(null);
        hiddenEdit.setTextColor(Color.TRANSPARENT);
        hiddenEdit.setCursorVisible(false);
        hiddenEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener() != null) {
                    listener().keyPressed(s.toString());
                }
            }
        });
        textBar.addView(hiddenEdit, new LayoutParams(1, 1));

        textOption6 = new ImageView(context);
        textOption6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboardAndOptions();
            }
        });
        textBar.addView(textOption6, new LayoutParams(dp(48), dp(48)));

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(VERTICAL);
        options.setVisibility(GONE);
        textOptionsContainer = options;
        addView(options, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        fontRow = addRow(options);
        addColorRow(addRow(options), "Text", ColorType.FONT_COLOR);

        LinearLayout opacity = new LinearLayout(context);
        opacity.setOrientation(VERTICAL);
        opacitySlider = opacity;
        options.addView(opacity);
        addSlider(opacity, "Text opacity", 100, ColorType.FONT_COLOR, false);
        addSlider(opacity, "Outline opacity", 100, ColorType.OUTLINE, false);

        addColorRow(addRow(options), "Outline", ColorType.OUTLINE);

        LinearLayout outline = new LinearLayout(context);
        outline.setOrientation(VERTICAL);
        outlineSlider = outline;
        options.addView(outline);
        addSlider(outline, "Outline width", Math.round(outlineWidth * 100), ColorType.OUTLINE, true);
    }

    /**
     * Watches the root view's layout for the soft keyboard: the part of the window it covers is the
     * keyboard's height.
     */
    public void setRootView(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int windowHeight = root.getRootView().getHeight();
                int height = windowHeight - visible.bottom;
                // Less than 15 % of the window is a navigation bar, not a keyboard.
                if (height < windowHeight * 0.15f) {
                    height = 0;
                }
                IKeyboardController l = listener();
                if (height > keyboardMax) {
                    keyboardMax = height;
                    if (l != null) {
                        l.keyboardMaxChanged(height);
                    }
                }
                if (height > 0) {
                    keyboardUp = true;
                } else if (keyboardUp) {
                    keyboardUp = false;
                    if (l != null) {
                        if (textOptionsContainer.getVisibility() == VISIBLE) {
                            l.onKeyboardWithoutOptionsClose();
                        } else {
                            l.onKeyboardAndOptionsClose();
                        }
                    }
                }
            }
        });
    }

    /**
     * "normal", "bold" and "italic" are the default typeface's styles; any other entry is a font
     * file in the assets, such as "fonts/Roboto-Bold.ttf". Fonts that cannot be loaded are left out.
     */
    public void setFonts(ArrayList<String> names) {
        fonts.clear();
        fontViews.clear();
        fontRow.removeAllViews();
        for (String name : names) {
            Typeface typeface;
            if ("normal".equals(name)) {
                typeface = Typeface.DEFAULT;
            } else if ("bold".equals(name)) {
                typeface = Typeface.DEFAULT_BOLD;
            } else if ("italic".equals(name)) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                try {
                    typeface = Typeface.createFromAsset(getContext().getAssets(), name);
                } catch (RuntimeException e) {
                    Log.w("KeyboardController", "Font not found: " + name);
                    continue;
                }
            }
            final FontItem item = new FontItem(name, typeface);
            final int index = fonts.size();
            fonts.add(item);

            TextView view = new TextView(getContext());
            view.setText(item.displayName());
            view.setTypeface(typeface);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(12), 0, dp(12), 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = index;
                    styleFontViews();
                    if (listener() != null) {
                        listener().fontSelected(item);
                        listener().fontSelected(item.name);
                    }
                }
            });
            fontViews.add(view);
            fontRow.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectedFont = 0;
        styleFontViews();
    }

    /**
     * Colours carry the chosen opacity in their alpha; outlineWidth is the slider fraction, 0 to 1.
     */
    public TextOptions getAllTextOptions() {
        TextOptions options = new TextOptions();
        options.mPosition = position;
        options.textOpacity = textOpacity;
        options.outlineOpacity = outlineOpacity;
        options.textColor = withAlpha(textColor, textOpacity);
        options.outlineColor = withAlpha(outlineColor, outlineOpacity);
        options.outlineWidth = outlineWidth;
        return options;
    }

    /**
     * Shows all the options and gives the hidden field the focus; with showKeyboard the soft
     * keyboard is asked for too.
     */
    public void openKeyboardAndAllTextOptions(boolean showKeyboard) {
        styleFontViews();
        textOptionsContainer.setVisibility(VISIBLE);
        hiddenEdit.requestFocus();
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(hiddenEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        if (listener() != null) {
            listener().onKeyboardUp();
        }
    }

    private void closeKeyboardAndOptions() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(hiddenEdit.getWindowToken(), 0);
        }
        textOptionsContainer.setVisibility(GONE);
        keyboardUp = false;
        if (listener() != null) {
            listener().onKeyboardAndOptionsClose();
        }
    }

    private IKeyboardController listener() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof IKeyboardController) {
                return (IKeyboardController) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void styleFontViews() {
        for (int i = 0; i < fontViews.size(); i++) {
            TextView view = fontViews.get(i);
            boolean selected = i == selectedFont;
            view.setTextColor(selected ? fontSelectedColor : fontPreviewColor);
            view.setBackgroundColor(selected ? fontSelectedBackgroundColor : Color.TRANSPARENT);
        }
    }

    private LinearLayout addRow(LinearLayout parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        parent.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        return row;
    }

    private void addColorRow(LinearLayout row, String label, final ColorType type) {
        row.addView(label(label), new LayoutParams(dp(72), LayoutParams.MATCH_PARENT));
        for (final int color : PALETTE) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(label + " colour " + String.format("#%06X", color & 0xFFFFFF));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == ColorType.FONT_COLOR) {
                        textColor = color;
                    } else {
                        outlineColor = color;
                    }
                    if (listener() != null) {
                        listener().colorSelected(color, type);
                    }
                }
            });
            LayoutParams params = new LayoutParams(dp(32), dp(32));
            params.setMargins(dp(4), 0, dp(4), 0);
            row.addView(swatch, params);
        }
    }

    /**
     * Sliders run from 0 to 100. Opacity sliders report the progress by user and the fraction
     * otherwise; the width slider reports the fraction both ways.
     */
    private void addSlider(LinearLayout parent, String label, int initial, final ColorType type, final boolean width) {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.addView(label(label), new LayoutParams(dp(110), LayoutParams.WRAP_CONTENT));
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        bar.setProgress(initial);
        bar.setContentDescription(label);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float fraction = progress / 100f;
                IKeyboardController l = listener();
                if (width) {
                    outlineWidth = fraction;
                    if (l != null) {
                        if (fromUser) {
                            l.outlineySeekBarProgressChangedByUser(fraction, type);
                        } else {
                            l.outlineySeekBarProgressChangedProgrammaticaly(fraction, type);
                        }
                    }
                    return;
                }
                if (type == ColorType.FONT_COLOR) {
                    textOpacity = fraction;
                } else {
                    outlineOpacity = fraction;
                }
                if (l != null) {
                    if (fromUser) {
                        l.opacitySeekBarProgressChangedByUser(progress, type);
                    } else {
                        l.opacitySeekBarProgressChangedProgrammaticaly(fraction, type);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        line.addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        parent.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
    }

    private TextView label(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(dp(8), 0, dp(8), 0);
        return label;
    }

    private static int withAlpha(int color, float opacity) {
        int alpha = (int) Math.min(255, opacity * 255);
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * What was chosen. mPosition: 0 left, 1 centre, 2 right.
     */
    public static class TextOptions {
        public int mPosition;
        public float textOpacity;
        public float outlineOpacity;
        public int textColor;
        public int outlineColor;
        public float outlineWidth;
    }

    public enum ColorType {
        FONT_COLOR, OUTLINE
    }

    public static class FontItem {
        /**
         * A style name or the asset path of the font file.
         */
        public String name;
        public Typeface typeface;

        public FontItem(String name, Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }

        String displayName() {
            String shown = name.substring(name.lastIndexOf('/') + 1);
            int dot = shown.lastIndexOf('.');
            return dot > 0 ? shown.substring(0, dot) : shown;
        }
    }

    public interface IKeyboardController {
        void onKeyboardUp();

        void keyPressed(String text);

        void colorSelected(int color, ColorType colorType);

        void opacitySeekBarProgressChangedProgrammaticaly(float progress, ColorType colorType);

        void opacitySeekBarProgressChangedByUser(int progress, ColorType colorType);

        void outlineySeekBarProgressChangedProgrammaticaly(float progress, ColorType colorType);

        void outlineySeekBarProgressChangedByUser(float progress, ColorType colorType);

        void onPositionChanged(int position);

        void fontSelected(FontItem fontItem);

        void fontSelected(String fontName);

        void onKeyboardAndOptionsClose();

        void onKeyboardWithoutOptionsClose();

        void keyboardMaxChanged(int keyboardHeight);
    }
}
