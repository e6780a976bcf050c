package com.ixtedex.slide.show.customComponents;

import android.view.View;
import android.widget.TextView;

import com.ixtedex.slide.show.R;

/**
 * Drives the render progress overlay (R.id.renderHelper): shown with the percentage while the
 * video is written, hidden when it is done or cancelled.
 */
public class RenderHelper {
    private View mRoot;
    private TextView mProgressText;

    public RenderHelper(View root) {
        mRoot = root;
        // The root must contain R.id.renderProgressText.
        mProgressText = root.findViewById(R.id.renderProgressText);
    }

    /**
     * Shows the overlay with p percent. A negative value (progress not known yet) shows it without
     * a number.
     */
    public void updateProgress(int p) {
        mRoot.setVisibility(View.VISIBLE);
        mProgressText.setText(p < 0 ? "" : p + "%");
    }

    public void updateFinished() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        mRoot.setVisibility(View.GONE);
    }
}
