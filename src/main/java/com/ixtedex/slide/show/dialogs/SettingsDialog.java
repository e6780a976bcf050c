/*
 * Lets the user set the slideshow's total length and the length of each transition with two seek
 * bars, and writes them back into the Slideshow singleton when done is pressed. onCreate inflates
 * the layout and binds the views, then setSeekBars derives a minimum total from the number of
 * image and non-image elements, so the duration bar's progress is an offset from that minimum.
 * Moving the duration bar updates the seconds label, the transition bar's range and the
 * per-network indicators, and tapping a network icon caps the bar. The done handler turns both
 * bars back into a transition duration and an image duration shared by all images.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.GalleryActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.LoadingManagerNEW;
import com.ixtedex.slide.show.helpers.PreferencesManager;
import com.ixtedex.slide.show.helpers.RaterDialog;
import com.ixtedex.slide.show.helpers.share.ShareManager;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;

public class SettingsDialog extends Dialog implements View.OnClickListener {
    private ImageView done,
            instagram, viber, whatsapp, twitter,
            instagramSelect, twitterSelect, viberSelect, whatsappSelect,
            rateApp, sendFeedback, shareApp, moreApps, withdrawI, privacyPolicy;
    private SeekBar seekBarDuration, seekBarTransition;
    private TextView secondsDuration;
    private TextView transitionDuration;
    private Activity mActivity;
    /**
     * Counted by setSeekBars and reused by the done handler; every element that is not an
     * ImagePreview counts as a transition.
     */
    private int imageCount;
    private int transitionCount;

    private void findViews() {
        done = findViewById(R.id.done);
        instagram = findViewById(R.id.instagram);
        instagramSelect = findViewById(R.id.instagramSelect);
        twitter = findViewById(R.id.twitter);
        twitterSelect = findViewById(R.id.twitterSelect);
        viber = findViewById(R.id.viber);
        viberSelect = findViewById(R.id.viberSelect);
        whatsapp = findViewById(R.id.whatsapp);
        whatsappSelect = findViewById(R.id.whatsappSelect);
        secondsDuration = findViewById(R.id.secondsDuration);
        seekBarDuration = findViewById(R.id.seekBarDuration);
        transitionDuration = findViewById(R.id.transitionDuration);
        seekBarTransition = findViewById(R.id.seekBarTransition);
        rateApp = findViewById(R.id.rateApp);
        sendFeedback = findViewById(R.id.sendFeedback);
        shareApp = findViewById(R.id.shareApp);
        moreApps = findViewById(R.id.moreApps);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        withdrawI = findViewById(R.id.withdrawI);
    }

    public SettingsDialog(Activity activity) {
        super(activity, R.style.Dialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        // Views exist only after setContentView, so findViews must follow it and come before
        // anything that touches a view field.
        findViews();
        secondsDuration.setTypeface(GalleryActivity.typeface);
        secondsDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTextColor(ContextCompat.getColor(mActivity, R.color.applyPopupTextColor));
        transitionDuration.setTypeface(GalleryActivity.typeface);
        // setSeekBars reads the Slideshow singleton, so each newly created dialog starts from the
        // current stored durations.
        setSeekBars();
        setClickListeners();
        // These icons get their own listeners instead of the debounced onClick, so tapping one
        // only caps the duration bar.
        viber.setOnClickListener(on180SecondRestriction);
        whatsapp.setOnClickListener(on180SecondRestriction);
        instagram.setOnClickListener(on60SecondRestriction);
        twitter.setOnClickListener(on30SecondRestriction);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = mActivity.getString(R.string.privacyPolicyURL);
                // An empty URL string disables the link, and any exception from starting the
                // viewer, such as no app handling the intent, is swallowed.
                if (url.length() > 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                    }catch(Exception ignored){

                    }
                }
            }
        });

        // The handler casts the host activity to CMSMain.CMSMainInterface, so the activity must
        // implement it or the click throws ClassCastException.
        if(CMSMain.shouldShowWithdraw()) {
            withdrawI.setVisibility(View.VISIBLE);
            withdrawI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadingManagerNEW.getInstance().withdrawConcent(mActivity, (CMSMain.CMSMainInterface) mActivity);
                }
            });
        }else {
            withdrawI.setVisibility(View.GONE);
        }
    }

    /**
     * Caps the duration bar's progress at 179000. Progress is an offset from minValue, so the
     * absolute total becomes 179000 plus minValue. When the value changes, setProgress fires the
     * change listener, which refreshes the label and indicators.
     */
    private View.OnClickListener on180SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (seekBarDuration.getProgress() > 179000) {
                seekBarDuration.setProgress(179000);
            }
        }
    };
    /**
     * Same cap with a 59000 progress ceiling.
     */
    private View.OnClickListener on60SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (seekBarDuration.getProgress() > 59000) {
                seekBarDuration.setProgress(59000);
            }
        }
    };
    /**
     * Same cap with a 29000 progress ceiling.
     */
    private View.OnClickListener on30SecondRestriction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (seekBarDuration.getProgress() > 29000) {
                seekBarDuration.setProgress(29000);
            }
        }
    };


    private boolean firstInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            firstInit = false;
        }
    }

    /**
     * Listeners are attached before each setProgress call so that the stored starting values also
     * update the labels, the indicators and the transition bar's range.
     */
    private void setSeekBars() {
        imageCount = 0;
        transitionCount = 0;
        for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
            if (slideshowElement instanceof ImagePreview) {
                imageCount += 1;
            } else {
                transitionCount += 1;
            }
        }
        secondsDuration.setText("1");
        // Minimum total in ms: one second per image plus a small fraction per transition. For 3
        // images and 2 transitions this is 3000.284, and the bar's max becomes 239000 - 3000 =
        // 236000, so the absolute total can reach about 239 s.
        minValue = imageCount * 1000 + transitionCount * 0.142f;
        seekBarDuration.setMax(239000 - (int) minValue);

        seekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                // Rebuilds the absolute total from the offset progress. The transition bar,
                // counted in tenths of a second, gets one step per seven seconds of total and at
                // least 1; a 14000 ms total gives a max of 2.
                int total = (int) (progress + minValue);
                seekBarTransition.setMax(Math.max(total / 7000, 1));
                // The extra 1000 ms only affects the seconds label and the share-limit checks
                // below. Less 1 ms, the label is the total rounded up to a whole second, as the
                // initial label shows it: an absolute 29500 shows as 30, and 30000 as 30.
                total += 1000;
                secondsDuration.setText(String.valueOf((total - 1) / 1000));

                // Each indicator tests the label-adjusted total: above 30 s twitter, above 60 s
                // instagram, and above 180 s viber and whatsapp switch to the unselected drawable.
                if (total > 30000) {
                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {
                    twitterSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }

                if (total > 60000) {
                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {
                    instagramSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }

                if (total > 180000) {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("unselected_share", "drawable", getContext().getPackageName()));
                } else {
                    viberSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                    whatsappSelect.setImageResource(getContext().getResources().getIdentifier("selected_share", "drawable", getContext().getPackageName()));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Current total from the stored durations, rounded up to a whole second. With 3 images at
        // 2000 ms and 2 transitions at 500 ms it is 7000; a total of 6500 would become 7000.
        int total = (int) (Slideshow.getInstance().getImageDuration() * imageCount + Slideshow.getInstance().getTransitionDuration() * transitionCount);
        if (total % 1000 != 0) {
            total = (total / 1000) * 1000 + 1000;
        }
        // Back to offset progress: 7000 - 3000.284 truncates to 3999. A total below minValue gives
        // a negative value, which SeekBar clamps to 0.
        seekBarDuration.setProgress((int) (total - minValue));
        // Replaces the label the listener just wrote with the larger of the minimum in whole
        // seconds and the rounded total; in the example max(4, 7) shows 7.
        secondsDuration.setText(String.valueOf(Math.max((int) ((minValue + 1000) / 1000), (total / 1000))));

        // The transition bar counts tenths of a second, and its max always leaves room for the
        // stored transition duration: 500 ms needs 5 steps.
        seekBarTransition.setMax(Math.max(Slideshow.getInstance().getTransitionDuration() / 100, total / 7000));
        seekBarTransition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 5 shows as 0.5 seconds.
                float duration = progress / 10f;
                transitionDuration.setText(String.valueOf(duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarTransition.setProgress(Slideshow.getInstance().getTransitionDuration() / 100);
    }

    private void setClickListeners() {
        done.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        sendFeedback.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        moreApps.setOnClickListener(this);
    }

    /**
     * Time of the last accepted click; onClick drops any click that comes within one second of it.
     */
    private long mLastClickTime = 0;
    /**
     * Minimum total duration in ms, set by setSeekBars; the duration bar's progress is measured
     * from it.
     */
    private float minValue;

    @Override
    public void onClick(View v) {
        // Stops a quick double tap from applying done twice or opening two rating or share
        // screens.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.done:
                // Absolute total in ms from the offset progress. Dividing and then multiplying by
                // 1000 leaves the value unchanged apart from float rounding, so 3999 + 3000.284
                // gives 6999.
                int duration = (int) ((seekBarDuration.getProgress() + minValue) / 1000f * 1000f);
                // Stored first because the next line subtracts it: 5 steps become 500 ms.
                Slideshow.getInstance().setTransitionDuration(seekBarTransition.getProgress() * 100);
                duration = duration - (transitionCount * Slideshow.getInstance().getTransitionDuration());
                // The rest is shared equally by the images: 6999 - 2 * 500 = 5999, so each of 3
                // images gets about 1999.67 ms.
                Slideshow.getInstance().setImageDuration((float) duration / imageCount);
                // Existing Transition elements take the new value so that they match the
                // singleton's transition duration.
                for (SlideshowElement slideshowElement : Slideshow.getInstance().elements) {
                    if (slideshowElement instanceof Transition) {
                        ((Transition) slideshowElement).duration = Slideshow.getInstance().transitionDuration;
                    }
                }
                dismiss();
                break;
            case R.id.moreApps:
                // Searches the store for the publisher named in resources, but only if some
                // installed app resolves the market URI; otherwise the click does nothing.
                Uri uri = Uri.parse("market://search?q=pub:" + mActivity.getString(R.string.moreApps));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                if (goToMarket.resolveActivity(mActivity.getPackageManager()) != null) {
                    mActivity.startActivity(goToMarket);
                }
                break;
            case R.id.rateApp:
                PreferencesManager preferencesManager = PreferencesManager.getInstance(mActivity);
                RaterDialog rateDialog = new RaterDialog(mActivity, preferencesManager.getPref(), 0, 1, 4, mActivity.getString(R.string.feedbackMail));
                rateDialog.show();
                rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                break;
            case R.id.sendFeedback:
                Constants.getInstance().showFeedbackMail(mActivity);
                break;
            case R.id.shareApp:
                // The singleton is first set up with the link and with the share text followed by
                // the tags, and is then asked to share.
                ShareManager.getInstance().initShareManagerForSharingText(mActivity, mActivity.getString(R.string.shareLink), mActivity.getString(R.string.shareText) + " " + mActivity.getString(R.string.shareTags), "");
                ShareManager.getInstance().shareViaSocialNetworks();
                break;
        }
    }
}
