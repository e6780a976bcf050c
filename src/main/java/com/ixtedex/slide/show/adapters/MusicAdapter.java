/*
 * Lists music choices for the editor: row 0 opens the device music picker, row 1 means "No music",
 * then come the cropped songs from Constants and then the bundled asset songs. The selected row
 * and the current MusicFile are kept in the Constants singleton, which other code shares. A tap
 * stores the new row, refreshes the old and new rows, pauses MusicController, resolves the file
 * with getMusicFileBySelectedItem and plays it. Asset songs play only after ToSDCardMover has
 * copied them. The number of rows is fixed when the adapter is built.
 */
package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.GalleryActivity;
import com.ixtedex.slide.show.dialogs.MusicDialog;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.ResourcesHelper;
import com.ixtedex.slide.show.helpers.ToSDCardMover;
import com.ixtedex.slide.show.models.music.MusicFile;
import com.ixtedex.slide.show.models.music.MusicFromAssets;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.UniversalHolder> {
    /**
     * Used only by row 0. It has no one-second guard, and it does nothing, not even pausing, when
     * no ListViewClickListener was given.
     */
    View.OnClickListener onPhoneFileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                MusicController.getInstance().pauseMusic();
                itemClickListener.requestMusicFromDevice();
            }
        }
    };
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            int itemPosition = (int) v.getTag();
            // The old position is read before it is overwritten, so both the old and the new row
            // can be refreshed.
            int preValue = Constants.getInstance().currentMusicPosition;
            Constants.getInstance().currentMusicPosition = itemPosition;
            notifyItemChanged(preValue);
            notifyItemChanged(Constants.getInstance().currentMusicPosition);
            MusicController.getInstance().pauseMusic();
            // Row 1 ("No music") resolves to null, and that null reaches
            // MusicController.setMusicFile in the else branch.
            Constants.getInstance().currentMusic = getMusicFileBySelectedItem();
            if (Constants.getInstance().currentMusic instanceof MusicFromAssets) {
                // Asset songs are copied to the cache folder before they can be played
                final MusicFromAssets music = (MusicFromAssets) Constants.getInstance().currentMusic;
                ToSDCardMover mover = new ToSDCardMover(context, music.nameInAsset);
                // Runs on the shared thread pool, so the copy does not block the UI thread.
                mover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                // The listener is set after the task has started; play only begins when the copy
                // finishes, and the cached path is rebuilt from the asset name. A row chosen
                // while the copy ran stays the current music, so this song then does not play.
                mover.setTaskCompleteListener(new ToSDCardMover.TaskCompleteListener() {
                    @Override
                    public void onLoadFromAssetsComplete(String path) {
                        music.path = MusicDialog.getCacheFolderPath(context) + "/" + music.nameInAsset;
                        if (Constants.getInstance().currentMusic != music) return;
                        MusicController.getInstance().setMusicFile(music);
                        MusicController.getInstance().playSong();
                    }
                });
            } else {
                MusicController.getInstance().setMusicFile(Constants.getInstance().currentMusic);
                MusicController.getInstance().playSong();
            }
        }
    };
    private int songTitleColor;
    private int songSubtitleColor;
    private FrameLayout.LayoutParams mParams;
    private ListViewClickListener itemClickListener;
    /**
     * The only view type, so every row uses item_music and the same holder.
     */
    private static final int ELEMENT = 0;
    private ArrayList<Integer> types;
    private Context context;
    /**
     * Asset song count plus cropped song count, read once in the constructor.
     */
    private int songCount;

    public MusicAdapter(Context context, ListViewClickListener clickListener) {
        this.context = context;
        this.itemClickListener = clickListener;
        // The context must be an EditorActivity, or this cast throws ClassCastException. Rows take
        // the footer's height, which is 0 if the footer has not been laid out yet.
        int height = ((EditorActivity) context).footer.getHeight();
        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        this.songTitleColor = ContextCompat.getColor(context, R.color.songTitleColor);
        this.songSubtitleColor = ContextCompat.getColor(context, R.color.songSubtitleColor);
        types = new ArrayList<>();
        try {
            // If counting the assets fails, songCount stays 0 and only the two fixed rows are
            // listed.
            songCount = ResourcesHelper.countFilesFromAssets(context, "songs") + Constants.getInstance().croppedMusics.size();
        } catch (Exception ignored) {

        }

        getItemsTypes();
    }

    /**
     * Private and called only from the constructor, so songs added to croppedMusics later are not
     * counted until a new adapter is made.
     */
    private void getItemsTypes() {
        types.clear();
        // Two fixed rows: "Add music" and "No music"
        types.add(ELEMENT);
        types.add(ELEMENT);
        int count = 0;
        // Adds one row per song, giving 2 + songCount rows in all.
        for (int i = 0; i < songCount; i++) {
            types.add(ELEMENT);
            count++;
            if (count == songCount)
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always ELEMENT.
        return types.get(position);
    }

    @NonNull
    @Override
    public UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching. findViews then replaces the layout params
        // with mParams when it is set.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return types != null ? types.size() : 0;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Maps the selected row to a file. Rows 0 and 1 give null, rows 2 up to 1 + cropped count give
     * cropped songs, and later rows give asset songs numbered from 1. For example, with 2 cropped
     * songs, row 3 gives croppedMusics[1], and row 5 gives 5 - 1 - 2 = 2, so "Background Music 2"
     * from "song_2.mp3".
     */
    public MusicFile getMusicFileBySelectedItem() {
        if (Constants.getInstance().currentMusicPosition <= 1) return null;
        if (Constants.getInstance().currentMusicPosition - 2 < Constants.getInstance().croppedMusics.size()) {
            return Constants.getInstance().croppedMusics.get(Constants.getInstance().currentMusicPosition - 2);
        } else {
            MusicFromAssets musicFile = new MusicFromAssets();
            musicFile.name = "Background Music " + (Constants.getInstance().currentMusicPosition - 1 - Constants.getInstance().croppedMusics.size());
            musicFile.artist = UIApplication.getApplicationName(context);
            musicFile.nameInAsset = "song_" + (Constants.getInstance().currentMusicPosition - 1 - Constants.getInstance().croppedMusics.size()) + ".mp3";
            return musicFile;
        }
    }

    private long mLastClickTime = 0;

    public class UniversalHolder extends RecyclerView.ViewHolder {
        public UniversalHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing; ViewHolder overrides it for every row.
         */
        public void setData(int position) {

        }
    }

    public interface ListViewClickListener {
        void listViewClickListener(View itemView, int position);

        void requestMusicFromDevice();
    }

    public class ViewHolder extends UniversalHolder {
        private ImageView check;
        private TextView musicDes;
        private TextView musicName;

        public ViewHolder(View view) {
            super(view);
            findViews(view);
        }

        private void findViews(View itemView) {
            musicName = itemView.findViewById(R.id.musicName);
            check = itemView.findViewById(R.id.check);
            musicDes = itemView.findViewById(R.id.musicDes);
            if (mParams != null)
                itemView.setLayoutParams(mParams);

            // Fonts and colours are set once per holder, not on every bind.
            musicName.setTypeface(GalleryActivity.typeface);
            musicDes.setTypeface(GalleryActivity.typeface);
            musicName.setTextColor(songTitleColor);
            musicDes.setTextColor(songSubtitleColor);
        }

        @Override
        public void setData(int position) {
            // Row 0 gets no tag and its own listener, so mOnClickListener never sees position 0.
            if (position == 0) {
                musicDes.setVisibility(View.VISIBLE);
                musicName.setText("Add music");
                musicDes.setText("from your music library");
                check.setImageResource(R.drawable.add_song);
                itemView.setOnClickListener(onPhoneFileClickListener);
            } else {
                if (position == 1) {
                    musicDes.setVisibility(View.VISIBLE);
                    musicName.setText("No music");
                    musicDes.setText("just video");
                } else {
                    musicDes.setVisibility(View.INVISIBLE);
                    int croppedIndex = position - 2;
                    if (croppedIndex < Constants.getInstance().croppedMusics.size()) {
                        musicName.setText(Constants.getInstance().croppedMusics.get(croppedIndex).name);
                        musicDes.setText(Constants.getInstance().croppedMusics.get(croppedIndex).desc);
                    } else {
                        // Uses the same numbering as getMusicFileBySelectedItem, so the label
                        // matches the asset file that plays when the row is chosen.
                        musicName.setText("Background Music " + (position - 1 - Constants.getInstance().croppedMusics.size()));
                    }
                }
                if (Constants.getInstance().currentMusicPosition == position) {
                    check.setImageResource(R.drawable.checkbox_checked);
                } else {
                    check.setImageResource(R.drawable.checkbox_unchecked);
                }
                // mOnClickListener reads this tag as the selected row.
                itemView.setTag(position);
                itemView.setOnClickListener(mOnClickListener);
            }
        }
    }
}
