/*
 * Feeds a RecyclerView from one flat list of Speaker items in which some entries are section
 * headers, picking a header or speaker row from each item's isHeader flag. The set of bookmarked
 * speaker key ids is loaded from the database when the adapter is built and again in
 * updateBookmarkedHash, and each speaker row is bound with its membership in that set plus the
 * shared click callback. updateData swaps in a new list and redraws every row.
 */
package com.jalralor.showcase.ui1.individual.speaker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SpeakerViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class v6SpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_SPEAKER = 1;
    private static final int ITEM_VIEW_TYPE_NULL = -1;

    private static final String TAG = "v6SpeakerAdapter";

    private List<Speaker> speakerList = new ArrayList<>();
    private onItemClickCallBack onItemClickCallBack;
    /**
     * Speaker key ids that are bookmarked; it is read at bind time, so after bookmarks change
     * updateBookmarkedHash must be called for rows to reflect it.
     */
    private HashSet<String> bookmarkedHash = new HashSet<>();

    public v6SpeakerAdapter(Activity activity) {
        // Holds the application context rather than the activity, and reuses it for later bookmark
        // reloads.
        context = activity.getApplicationContext();
        bookmarkedHash = Bookmark.Speaker.getAllFromDb(context);
    }

    public List<Speaker> getCurrentSpeakerList(){
        return speakerList;
    }

    public interface onItemClickCallBack {
        void onItemClick(Speaker speaker);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    private boolean isBookmarked(String sessionKeyDd) {
        return bookmarkedHash.contains(sessionKeyDd);
    }

    public void updateBookmarkedHash() {
        bookmarkedHash = Bookmark.Speaker.getAllFromDb(context);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER: {
                viewHolder = new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
                break;
            }
            case ITEM_VIEW_TYPE_SPEAKER: {
                viewHolder = new SpeakerViewHolder(SpeakerViewHolder.easyInflater(inflater, parent));
                break;
            }
            default: {
                // Any unrecognised view type gets a SafetyViewHolder, which onBindViewHolder
                // leaves unbound.
                viewHolder = new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater, parent));
                break;
            }

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // The item is fetched for every position, but only header and speaker holders are bound
        // with it.
        Speaker speaker = speakerList.get(position);

        switch (itemViewType) {
            case ITEM_VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind(new HeaderViewHolder.v6Header(speaker.getHeaderText()));
                break;
            case ITEM_VIEW_TYPE_SPEAKER:
                SpeakerViewHolder speakerViewHolder = (SpeakerViewHolder) holder;
                speakerViewHolder.bind(speaker, isBookmarked(speaker.getKeyId()), onItemClickCallBack);
                break;
        }

    }

    public void updateData(List<Speaker> speakerList) {
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show up here.
        this.speakerList = speakerList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return speakerList == null ? 0 : speakerList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (speakerList == null)
            return ITEM_VIEW_TYPE_NULL;

        return speakerList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_SPEAKER;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes whenever items are inserted or
        // moved.
        return position;
    }
}
