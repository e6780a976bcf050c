/*
 * Shows a bitmap and asks the user to confirm deleting it, reporting the answer through the public
 * isDeleted flag, which the caller reads after the dialog is dismissed.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.ixtedex.slide.show.R;

public class DeleteDialog extends Dialog {
    private Guideline guideline;
    private Guideline guideline6;
    private Guideline guideline9;
    private Guideline guideline10;
    private ImageView bg;
    private ImageView deleteTextView;
    private ImageView cancel;
    private ImageView delete;
    private ImageView preview;
    /**
     * Stays false unless the delete button was pressed; closing by back or any other way leaves it
     * false.
     */
    public boolean isDeleted=false;


    private void findViews() {
        guideline = findViewById(R.id.guideline);
        guideline6 = findViewById(R.id.guideline6);
        guideline9 = findViewById(R.id.guideline9);
        guideline10 = findViewById(R.id.guideline10);
        bg = findViewById(R.id.bg);
        deleteTextView = findViewById(R.id.deleteTextView);
        cancel = findViewById(R.id.cancel);
        delete = findViewById(R.id.delete);
        preview = findViewById(R.id.preview);
    }

    public DeleteDialog(Context mContext, Bitmap bitmapToShow) {
        super(mContext, R.style.Dialog);
        this.bitmapToShow = bitmapToShow;
    }
    Bitmap bitmapToShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_delete);
        findViews();
        // The bitmap is shown as given; the dialog neither scales nor recycles it.
        preview.setImageBitmap(bitmapToShow);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so an OnDismissListener already sees the final value.
                isDeleted=true;
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleted=false;

                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        // Adds nothing to Dialog.dismiss.
        super.dismiss();
    }

}
