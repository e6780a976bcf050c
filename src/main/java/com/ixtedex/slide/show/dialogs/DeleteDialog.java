package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.ixtedex.slide.show.R;

/**
 * Confirmation dialog showing a preview of the item. The caller reads isDeleted after dismissal.
 */
public class DeleteDialog extends Dialog {
    private Guideline guideline;
    private Guideline guideline6;
    private Guideline guideline9;
    private Guideline guideline10;
    private ImageView imageView3;
    private ImageView deleteTextView;
    private ImageView cancel;
    private ImageView delete;
    private ImageView preview;
    /**
     * Only the delete button sets this to true. Dismissing by back or outside touch leaves the
     * previous value, which starts as false.
     */
    public boolean isDeleted=false;


    private void findViews() {
        guideline = (Guideline) findViewById(R.id.guideline);
        guideline6 = (Guideline) findViewById(R.id.guideline6);
        guideline9 = (Guideline) findViewById(R.id.guideline9);
        guideline10 = (Guideline) findViewById(R.id.guideline10);
        imageView3 = (ImageView) findViewById(R.id.bg);
        deleteTextView = (ImageView) findViewById(R.id.deleteTextView);
        cancel = (ImageView) findViewById(R.id.cancel);
        delete = (ImageView) findViewById(R.id.delete);
        preview = (ImageView) findViewById(R.id.preview);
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
        preview.setImageBitmap(bitmapToShow);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleted=true;
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset explicitly so a reused dialog does not report an earlier delete.
                isDeleted=false;

                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
