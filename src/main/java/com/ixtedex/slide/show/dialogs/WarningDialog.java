/*
 * Shows a warning whose text depends on the type passed in and lets the user pick video or photo;
 * each choice stores VIDEO or PHOTO in myType and dismisses the dialog. myType is public so that
 * outside code can read the choice after the dialog closes, and it stays 0 if the dialog closes
 * any other way. onCreate also hands a guideline and a container to NativeDialog.showNative.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.R;

public class WarningDialog extends NativeDialog {
    public static final int VIDEO = 1;
    public static final int PHOTO = 2;
    /**
     * CROP has the same value as VIDEO. onCreate compares type only with CROP, so any other value,
     * FILTER included, shows the filters text.
     */
    static int CROP = 1;
    public static int FILTER = 0;
    private ImageView video, photo;
    private int type;
    public int myType;

    private void findViews() {
        video = findViewById(R.id.video);
        photo = findViewById(R.id.photo);
    }

    public WarningDialog(Activity mActivity, int type) {
        super(mActivity);
        this.type = type;
        // mActivity is inherited, and onCreate uses it to look up the text color.
        this.mActivity = mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning);
        findViews();
        //Setup elements
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myType = VIDEO;
                dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myType = PHOTO;
                dismiss();
            }
        });
        TextView textView = findViewById(R.id.text);
        textView.setTextColor(ContextCompat.getColor(mActivity,R.color.applyPopupTextColor));

        if (type == CROP) {
            textView.setText(getContext().getString(R.string.warning_text_crop));
        } else {
            textView.setText(getContext().getString(R.string.warning_text_filters));
        }

        showNative(findViewById(R.id.guideline10), findViewById(R.id.nativeContainerR));
    }
}
