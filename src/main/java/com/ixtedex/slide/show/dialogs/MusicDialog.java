/*
 * Lists music choices through MusicAdapter. On Done, the selected item becomes the app-wide
 * current music and is loaded into MusicController. Items bundled as assets are first copied out
 * by ToSDCardMover, and the dialog closes only when that copy reports completion; any other item
 * is set and the dialog closes at once. A row asking for device music requests storage permission
 * through the host EditorActivity, then launches MusicPickerActivity for a result delivered to
 * that activity.
 */
package com.ixtedex.slide.show.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.MusicAdapter;
import com.ixtedex.slide.show.customComponents.MusicPickerActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.ToSDCardMover;
import com.ixtedex.slide.show.models.music.MusicFromAssets;
import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

public class MusicDialog extends NativeDialog
{
    private ImageView done;
    private RecyclerView musicList;
    private RelativeLayout nativeContainerR;

    MusicAdapter mAdapter;

    /**
     * Needs setContentView first, or each lookup returns null.
     */
    private void findViews()
    {
        done = findViewById(R.id.done);
        musicList = findViewById(R.id.musicList);
        nativeContainerR = findViewById(R.id.nativeContainerR);
    }

    public MusicDialog(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music);
        findViews();

        mAdapter = new MusicAdapter(mActivity, new MusicAdapter.ListViewClickListener()
        {
            @Override
            public void listViewClickListener(View view, int position)
            {

            }

            // Casts mActivity to EditorActivity, so the dialog must be built with that activity
            // whenever this row can be used. 122 is the request code handed to checkPermision.
            @Override
            public void requestMusicFromDevice()
            {

                ((EditorActivity) mActivity).checkPermision(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        122,
                        mActivity.getString(R.string.permission_storage),
                        mActivity.getString(R.string.no_storage_permission),
                        new MasterActivity.IPermissionInterface()
                        {
                            @Override
                            public void permissionAllowed()
                            {
                                Intent i = new Intent(mActivity, MusicPickerActivity.class);
                                // Picks a single file only: no folder creation and no directory
                                // selection, starting in the Music folder of external storage.
                                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                                i.putExtra(AbstractFilePickerActivity.EXTRA_MODE, FilePickerFragment.MODE_FILE);
                                i.putExtra(AbstractFilePickerActivity.EXTRA_START_PATH,
                                        Environment.getExternalStorageDirectory().getPath() + "/Music");
                                // Request code 27 identifies this pick in the activity's
                                // onActivityResult.
                                mActivity.startActivityForResult(i, 27);
                            }

                            @Override
                            public void permissionDenied()
                            {

                            }
                        });
            }
        });
        musicList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        musicList.setAdapter(mAdapter);

        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The adapter's selection becomes currentMusic before its type is checked. The
                // singleton therefore changes even while an asset copy is still pending.
                Constants.getInstance().currentMusic = mAdapter.getMusicFileBySelectedItem();
                if (Constants.getInstance().currentMusic instanceof MusicFromAssets)
                {
                    // Bundled music is copied out of the assets before it can be played
                    final MusicFromAssets music = (MusicFromAssets)Constants.getInstance().currentMusic;
                    // The dialog stays open until the listener below runs.
                    ToSDCardMover toSDCardMover = new ToSDCardMover(mActivity, music.nameInAsset);
                    toSDCardMover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
                    toSDCardMover.setTaskCompleteListener(new ToSDCardMover.TaskCompleteListener()
                    {
                        @Override
                        public void onLoadFromAssetsComplete(String musicFilePath)
                        {
                            // Uses the cache folder path plus the asset name instead of the path
                            // the listener receives. A row tapped while the copy ran has made
                            // its own song the current music, so this one is not set then.
                            music.path = getCacheFolderPath(mActivity) + "/" + music.nameInAsset;
                            if (Constants.getInstance().currentMusic == music)
                                MusicController.getInstance().setMusicFile(music);
                            dismiss();
                        }
                    });
                }
                else
                {
                    // Any kind other than MusicFromAssets is handed to the controller as is, with
                    // no copy.
                    MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                    dismiss();
                }
            }
        });


        Guideline guideline5 =  findViewById(R.id.guideline5);
        showNative(guideline5, nativeContainerR);
    }


    /**
     * Makes the list rebind every row from the adapter's current data.
     */
    public void refresh(){
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
        // Playback is paused however the dialog closes, including right after either Done path
        // loads a file.
        MusicController.getInstance().pauseMusic();
    }

    /**
     * Returns the folder Android/data/<package name>/files under external storage, creating it
     * when absent. For package p on storage root R this is R/Android/data/p/files. The path is
     * returned whether or not mkdirs succeeds.
     */
    public static String getCacheFolderPath(Context context)
    {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" +
                context.getPackageName() + File.separator + "files");
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
