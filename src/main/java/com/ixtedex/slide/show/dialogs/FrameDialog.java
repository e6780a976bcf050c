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
import com.ixtedex.slide.show.adapters.FramesAdapter;
import com.ixtedex.slide.show.helpers.ResourcesHelper;

import java.util.ArrayList;

/**
 * Grid of frames to lay over the slideshow, starting with "no frame". A tap goes to the activity
 * through FramesAdapter's IOnFramesClickListener, which dismisses this dialog.
 */
public class FrameDialog extends NativeDialog
{
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.frames_title)
    ImageView framesTitle;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.frameList)
    RecyclerView frameList;
    @BindView(R.id.nativeContainerR)
    RelativeLayout nativeContainerR;

    public FrameDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_frames);
        ButterKnife.bind(this);
        // Done only closes the dialog; a frame is applied by tapping it in the grid.
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // Item i holds the number i: 0 is no frame and i > 0 is "frame_<i>", up to the first
        // missing drawable. FramesAdapter needs the value to equal the position.
        ArrayList<Integer> frames = new ArrayList<>();
        frames.add(0);
        // The first gap ends the list. With frame_1 to frame_3 and frame_5 present but no frame_4,
        // the list is 0..3.
        while (ResourcesHelper.getRes("frame_" + frames.size(), mActivity) != 0)
            frames.add(frames.size());
        frameList.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
        frameList.setAdapter(new FramesAdapter(mActivity, frames));

        Guideline guideline10 = findViewById(R.id.guideline10);
        showNative(guideline10, nativeContainerR);
    }
}
