/*
 * Lists the 26 transition choices as square icons sized to the height of the EditorActivity
 * footer, marking the chosen one and reporting taps. A cell's position doubles as its transition
 * id: getTransitionIcon maps it to a drawable name, and currentPosition, seeded from the id passed
 * in, decides which cell shows its selection mark. On a tap, the holder's listener first calls the
 * supplied ListViewClickListener with the view and position, then moves the mark through
 * setCurrentPosition, which refreshes the old and new cells.
 */
package com.ixtedex.slide.show.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;

import java.util.ArrayList;

public class TransitionsAdapter extends RecyclerView.Adapter<TransitionsAdapter.UniversalHolder> {

    public interface ListViewClickListener {
        void listViewClickListener(View view, int position);
    }

    /**
     * The only view type; types holds it once per item, so the item count comes from the size of
     * types.
     */
    private static final int ELEMENT = 0;

    private ArrayList<Integer> types;
    private int transitionCount;
    /**
     * Index of the marked cell, which is also the chosen transition id.
     */
    public int currentPosition;
    private Context context;
    private FrameLayout.LayoutParams mParams;
    private ListViewClickListener itemClickListener;

    /**
     * context must be an EditorActivity whose footer has already been laid out; before layout
     * getHeight() returns 0, and the cells would get zero size.
     */
    public TransitionsAdapter(Context context, int currentTransId, ListViewClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;

        int columnHeight = ((EditorActivity) context).footer.getHeight();
        mParams = new FrameLayout.LayoutParams(columnHeight, columnHeight);

        // Because position and id coincide, the current transition id directly selects its cell.
        currentPosition = currentTransId;

        types = new ArrayList<>();
        // Must match the cases 0..25 in getTransitionIcon. Raising it without adding cases gives the
        // extra items the fade icon from the default branch.
        transitionCount = 26;
        getItemsTypes();
    }

    private void getItemsTypes() {
        // Clearing first makes repeat calls rebuild the list rather than append to it.
        types.clear();

        for (int i = 0; i < transitionCount; i++) {
            types.add(ELEMENT);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every entry is ELEMENT, and onCreateViewHolder does not look at viewType.
        return types.get(position);
    }

    @NonNull
    @Override
    public TransitionsAdapter.UniversalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transition, parent, false);
        // Builds the ViewHolder subclass, since UniversalHolder's own setData does nothing.
        return new TransitionsAdapter.ViewHolder(view);
    }

    private void setCurrentPosition(int position) {
        // notifyItemChanged only schedules a rebind; when it runs, currentPosition already holds
        // the new value, so the old cell hides its mark.
        notifyItemChanged(currentPosition);

        currentPosition = position;
        notifyItemChanged(currentPosition);
    }


    @Override
    public int getItemCount() {
        // After getItemsTypes this equals transitionCount.
        return types != null ? types.size() : 0;
    }

    @Override
    public void onBindViewHolder(TransitionsAdapter.UniversalHolder holder, int position) {
        holder.setData(position);
    }

    /**
     * Maps a position to its icon by drawable name; ids outside 0..25 take the fade icon, and a
     * name with no matching drawable yields 0.
     */
    private int getTransitionIcon(int id) {
        switch (id) {
            case 0:
                return context.getResources()
                        .getIdentifier("transition_icon_circle", "drawable", context.getPackageName());
            case 1:
                return context.getResources()
                        .getIdentifier("transition_icon_diamonds", "drawable", context.getPackageName());
            case 2:
                return context.getResources()
                        .getIdentifier("transition_icon_down", "drawable", context.getPackageName());
            case 3:
                return context.getResources()
                        .getIdentifier("transition_icon_down_move", "drawable", context.getPackageName());
            case 4:
                return context.getResources()
                        .getIdentifier("transition_icon_fade", "drawable", context.getPackageName());
            case 5:
                return context.getResources()
                        .getIdentifier("transition_icon_heart", "drawable", context.getPackageName());
            case 6:
                return context.getResources()
                        .getIdentifier("transition_icon_hexagon", "drawable", context.getPackageName());
            case 7:
                return context.getResources()
                        .getIdentifier("transition_icon_left", "drawable", context.getPackageName());
            case 8:
                return context.getResources()
                        .getIdentifier("transition_icon_left_move", "drawable", context.getPackageName());
            case 9:
                return context.getResources()
                        .getIdentifier("transition_icon_right", "drawable", context.getPackageName());
            case 10:
                return context.getResources()
                        .getIdentifier("transition_icon_right_move", "drawable", context.getPackageName());
            case 11:
                return context.getResources()
                        .getIdentifier("transition_icon_skip", "drawable", context.getPackageName());
            case 12:
                return context.getResources()
                        .getIdentifier("transition_icon_square", "drawable", context.getPackageName());
            case 13:
                return context.getResources()
                        .getIdentifier("transition_icon_star", "drawable", context.getPackageName());
            case 14:
                return context.getResources()
                        .getIdentifier("transition_icon_sun", "drawable", context.getPackageName());
            case 15:
                return context.getResources()
                        .getIdentifier("transition_icon_triangle", "drawable", context.getPackageName());
            case 16:
                return context.getResources()
                        .getIdentifier("transition_icon_up", "drawable", context.getPackageName());
            case 17:
                return context.getResources()
                        .getIdentifier("transition_icon_up_move", "drawable", context.getPackageName());
            case 18:
                return context.getResources()
                        .getIdentifier("transition_icon_zoom_in", "drawable", context.getPackageName());
            case 19:
                return context.getResources()
                        .getIdentifier("transition_icon_zoom_out", "drawable", context.getPackageName());
            case 20:
                return context.getResources()
                        .getIdentifier("transition_icon_book_open_top", "drawable", context.getPackageName());
            case 21:
                return context.getResources()
                        .getIdentifier("transition_icon_book_open_right", "drawable", context.getPackageName());
            case 22:
                return context.getResources()
                        .getIdentifier("transition_icon_book_open_left", "drawable", context.getPackageName());
            case 23:
                return context.getResources()
                        .getIdentifier("transition_icon_book_open_bottom", "drawable", context.getPackageName());
            case 24:
                return context.getResources()
                        .getIdentifier("transition_icon_checkers_close_vertical", "drawable", context.getPackageName());
            case 25:
                return context.getResources()
                        .getIdentifier("transition_icon_checkers_close_horizontal", "drawable", context.getPackageName());
            default:
                return context.getResources()
                        .getIdentifier("transition_icon_fade", "drawable", context.getPackageName());
        }
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {

        UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {

        }
    }

    public class ViewHolder extends UniversalHolder {
        private ImageView preview;
        private ImageView selection;

        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View base) {
            preview = base.findViewById(R.id.preview);
            selection = base.findViewById(R.id.selection);

            // Gives each cell the square built in the constructor from the footer height.
            if (mParams != null) {
                base.setLayoutParams(mParams);
            }
        }

        public void setData(int position) {
            // The position is used directly as the transition id.
            preview.setImageResource((getTransitionIcon(position)));
            itemView.setTag(position);
            itemView.setOnClickListener(mOnClickListener);
            // GONE rather than INVISIBLE, so an unmarked cell's selection view takes no space.
            if (position == currentPosition) {
                selection.setVisibility(View.VISIBLE);
            } else {
                selection.setVisibility(View.GONE);
            }
        }

        /**
         * Each holder has its own listener; it reads the position from the tag set in setData.
         */
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                // The external listener runs before the mark moves, so during the callback
                // currentPosition still holds the previous choice.
                if (itemClickListener != null) {
                    itemClickListener.listViewClickListener(v, position);
                }
                setCurrentPosition(position);
            }
        };
    }
}
