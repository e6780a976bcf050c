package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.StickersAdapter;
import com.ixtedex.slide.show.helpers.ResourcesHelper;

import java.util.ArrayList;

/**
 * Grid of the bundled stickers. A tap goes to the activity through StickersAdapter's
 * IOnStickerClickListener, which dismisses this dialog.
 */
public class StickersDialog extends NativeDialog
{
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.stickers_title)
    ImageView stickersTitle;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.stickerList)
    RecyclerView stickerList;
    @BindView(R.id.nativeContainerR)
    RelativeLayout nativeContainerR;

    public StickersDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stickers);
        ButterKnife.bind(this);
        // Done closes the dialog without picking a sticker.
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Item k shows the drawable "sticker_<k+1>"; the list runs up to the first missing one.
        ArrayList<Integer> stickers = new ArrayList<>();
        // Values start at 0 while names start at 1. The first gap ends the list, and without
        // sticker_1 the grid is empty.
        while (ResourcesHelper.getRes("sticker_" + (stickers.size() + 1), mActivity) != 0)
            stickers.add(stickers.size());
        stickerList.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
        // The adapter gets the activity, which is its click listener.
        stickerList.setAdapter(new StickersAdapter(mActivity, stickers));

        Guideline guideline10 = findViewById(R.id.guideline10);
        showNative(guideline10, nativeContainerR);
    }
}
