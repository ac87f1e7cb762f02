/*
 * Backs a RecyclerView with one flat list that mixes header entries and attendee entries, and
 * picks a header row or an attendee row from each entry's header flag. Bookmarked attendee keys
 * are read from the database into a set when the adapter is built, and again on
 * updateBookmarkedHash. Each attendee row is bound with whether its key is in that set. Each row
 * also receives the ClickCallBack held when it is bound, so setClickCallBack should run before
 * data arrives.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Attendee rows with letter header rows (header Attendees) and bookmark marks.
 */
public class v6AttendeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ATTENDEE = 1;

    public interface ClickCallBack {
        void onItemClick(Attendee attendee);

        void onRemoveItemClick(Attendee attendee);
    }

    private final Context context;
    private List<Attendee> attendeeList = new ArrayList<>();
    /**
     * Key ids of bookmarked attendees; an attendee row shows as bookmarked when its key id is in
     * this set.
     */
    private HashSet<String> bookmarkedHash;
    private ClickCallBack clickCallBack;

    public v6AttendeeAdapter(Activity activity) {
        // Only the application context is kept, so the adapter holds no reference to the activity
        // after construction.
        context = activity.getApplicationContext();
        bookmarkedHash = Bookmark.Attendee.getAllFromDb(context);
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void updateBookmarkedHash() {
        // Any number of bookmarks may have changed, so the set is reloaded and every row is
        // redrawn rather than single positions.
        bookmarkedHash = Bookmark.Attendee.getAllFromDb(context);
        notifyDataSetChanged();
    }

    public void updateData(List<Attendee> attendees) {
        // A null list becomes empty, so getItemCount returns 0. A non-null list is kept by
        // reference, not copied, so getCurrentAttendeeList hands back the caller's own list.
        attendeeList = attendees == null ? new ArrayList<>() : attendees;
        notifyDataSetChanged();
    }

    public List<Attendee> getCurrentAttendeeList() {
        return attendeeList;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and attendees share one list, so a position indexes either kind. An entry with
        // its header flag set gets type 0 and a header row.
        return attendeeList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ATTENDEE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
        }
        return new AttendeeAndBoothStaffViewHolder(AttendeeAndBoothStaffViewHolder.easyInflater(inflater, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Attendee attendee = attendeeList.get(position);
        // The holder class follows the view type chosen in onCreateViewHolder, so the cast in each
        // branch matches the entry at this position.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(attendee.getHeaderText()));
        } else {
            ((AttendeeAndBoothStaffViewHolder) holder).bind(attendee, bookmarkedHash.contains(attendee.getKeyId()), false, clickCallBack);
        }
    }

    @Override
    public int getItemCount() {
        return attendeeList.size();
    }
}
