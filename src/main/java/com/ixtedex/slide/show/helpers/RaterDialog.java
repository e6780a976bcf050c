/*
 * Shows a star rating dialog and turns a confirmed rating into one of two follow-ups, then records
 * it in the given preferences; the Later button only closes it. The stars start at initialRating
 * and move in steps of stepSize, and the store page is tried first through the market scheme, then
 * through the web store address.
 */
package com.ixtedex.slide.show.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.ixtedex.slide.show.R;

/**
 * Asks for 1 to 5 stars. A rating of at least minStarsForStore opens the app's store page, a lower
 * one starts an email to the feedback address (Constants.showFeedbackMail, which writes to
 * R.string.feedbackMail, the address the settings hand in). Either way the preferences keep that
 * the user rated.
 */
public class RaterDialog extends Dialog {
    public static final String KEY_RATED = "rater_rated";

    private final Activity activity;
    private final SharedPreferences pref;
    private final int initialRating;
    private final int stepSize;
    private final int minStarsForStore;

    public RaterDialog(Activity activity, SharedPreferences pref, int initialRating, int stepSize,
                       int minStarsForStore, String feedbackMail) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.pref = pref;
        this.initialRating = initialRating;
        this.stepSize = stepSize;
        this.minStarsForStore = minStarsForStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rater);
        final RatingBar stars = findViewById(R.id.raterStars);
        stars.setStepSize(stepSize);
        stars.setRating(initialRating);

        findViewById(R.id.raterRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's float value is rounded to whole stars, so with a step of 0.5 a rating
                // of 3.5 counts as 4 and 0.4 counts as 0.
                int rating = Math.round(stars.getRating());
                // No star picked yet.
                if (rating < 1) {
                    // Returning here keeps the dialog open and writes nothing, so the user can
                    // still pick a star.
                    return;
                }
                // With minStarsForStore 4, ratings 4 and 5 go to the store and 1 to 3 go to the
                // feedback mail.
                if (rating >= minStarsForStore) {
                    openStorePage();
                } else {
                    Constants.getInstance().showFeedbackMail(activity);
                }
                // KEY_RATED is stored only after a real choice; apply writes it in the background,
                // and the Later button leaves it unset.
                pref.edit().putBoolean(KEY_RATED, true).apply();
                dismiss();
            }
        });
        findViewById(R.id.raterLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // The market URI needs an app that handles it; when none is installed startActivity
            // throws, and the https page is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
