/*
 * Shows a grid of previews of one bitmap, each rendered with one filter from CurveHelper, and
 * stores the filter whose preview is tapped in selectedFilter. selectedFilter stays null if the
 * dialog closes without a tap. onCreate binds the views, starts InitTask on the thread pool and
 * places the native ad. The task renders bitmaps and fills filters off the main thread, then
 * builds the FiltersAdapter on the main thread. dismiss recycles every preview once no task is
 * running.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.adapters.FiltersAdapter;
import com.ixtedex.slide.show.helpers.curves.CurveHelper;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterDialog extends NativeDialog
{
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.filters_title)
    ImageView filtersTitle;
    @BindView(R.id.done)
    ImageView done;
    @BindView(R.id.filterList)
    RecyclerView filterList;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.nativeContainerR)
    RelativeLayout nativeContainerR;
    public GPUImageFilter selectedFilter;

    /**
     * Previews in the same order as filters, so a grid position is also an index into filters.
     * dismiss sets this to null after recycling its contents.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    ArrayList<GPUImageFilter> filters;
    Bitmap bitmapForFilter;
    FiltersAdapter mAdapter;

    public FilterDialog(Activity activity, Bitmap bitmapForFilter)
    {
        super(activity);
        this.bitmapForFilter = bitmapForFilter;
    }

    public FiltersAdapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filters);
        // Must follow setContentView: the binding looks every view up in the window's decor view,
        // and each one is required.
        ButterKnife.bind(this);
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        mInitTask = new InitTask();
        // No parameters are passed and doInBackground ignores them. THREAD_POOL_EXECUTOR lets the
        // render run in parallel instead of waiting behind other tasks on AsyncTask's serial
        // executor.
        mInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);

        Guideline guideline10 =  findViewById(R.id.guideline10);
        showNative(guideline10, nativeContainerR);
    }

    InitTask mInitTask;

    // Renders a preview bitmap for every filter in the background
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans)
        {
            bitmaps.clear();

            CurveHelper curveHelper = new CurveHelper();
            filters = curveHelper.getFilters();

            GPUImage gpuImage = new GPUImage(mActivity);
            gpuImage.setImage(bitmapForFilter);
            try
            {
                // If the fourth of ten filters throws, the empty catch leaves three previews. The
                // grid then shows positions 0 to 2, which still map to filters 0 to 2.
                for (GPUImageFilter filter : filters)
                {
                    gpuImage.setFilter(filter);
                    bitmaps.add(gpuImage.getBitmapWithFilterApplied());
                }
            } catch (Exception e)
            {
            }
            // Runs after the loop whether or not a filter threw.
            gpuImage.deleteImage();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // Reached only when the task was not cancelled. After a cancel the adapter is never
            // built, which is why dismiss checks mAdapter for null.
            progress.setVisibility(View.GONE);
            mAdapter = new FiltersAdapter(mActivity, bitmaps, new FiltersAdapter.IOnFilterClickListener()
            {
                @Override
                public void onFilterClick(int position)
                {
                    // position indexes bitmaps, which lines up with filters for every preview that
                    // was made.
                    selectedFilter = filters.get(position);
                    dismiss();
                }
            });
            // Four columns, so ten previews lay out as rows of 4, 4 and 2.
            filterList.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
            filterList.setAdapter(mAdapter);
        }

        @Override
        protected void onCancelled(Boolean aBoolean)
        {
            super.onCancelled(aBoolean);
            // cancel on a task that has already finished returns false, so this second dismiss
            // goes past the early return and does the cleanup.
            if (!isShowing())
                dismiss();
        }
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // A running task still adds to bitmaps and renders from bitmapForFilter, so they are
        // freed only when it ends: its onCancelled calls dismiss() again.
        if (mInitTask != null && mInitTask.cancel(true))
            return;
        // The adapter is emptied before the bitmaps it displays are recycled.
        if (mAdapter != null)
            mAdapter.clearData();
        if (bitmaps != null)
        {
            for (int i = 0; i < bitmaps.size(); i++)
            {
                if (bitmaps.get(i) != null)
                    bitmaps.get(i).recycle();
            }
            bitmaps.clear();
        }
        bitmaps = null;
        if (filters != null)
            filters.clear();
        // The bitmap given to the constructor is recycled here, so it belongs to the dialog from
        // construction on and must not be drawn after close.
        if (bitmapForFilter != null)
            bitmapForFilter.recycle();
    }
}
