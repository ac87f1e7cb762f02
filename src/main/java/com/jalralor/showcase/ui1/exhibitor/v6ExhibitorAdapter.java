/*
 * Shows a flat list that mixes header entries with exhibitor entries, so the caller must place the
 * headers in the list itself. Bookmark state is a set of exhibitor key ids read from the database
 * at construction and reread only by updateBookmarkedHash. An exhibitor row shows the name, a
 * "Booth: " line unless the booth is empty, and the custom booth label when the constructor flag
 * allows it. It also shows a bookmark icon.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.utils.TextViewUtilsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Exhibitor list with letter (or booth) header rows, bookmark marks and, when the show displays
 * booth groups, each booth's custom label.
 */
public class v6ExhibitorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EXHIBITOR = 1;

    public interface onItemClickCallBack {
        void onItemClick(Exhibitor exhibitor);
    }

    private final Context context;
    private final boolean displayBoothGroup;
    private List<Exhibitor> exhibitorList = new ArrayList<>();
    /**
     * Holds exhibitor key ids. A row shows the icon when its exhibitor's key id is in this set.
     */
    private HashSet<String> bookmarkedHash;
    private onItemClickCallBack onItemClickCallBack;

    public v6ExhibitorAdapter(Activity activity, boolean displayBoothGroup) {
        context = activity.getApplicationContext();
        this.displayBoothGroup = displayBoothGroup;
        bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(context);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public HashSet<String> getBookmarkedHash() {
        return bookmarkedHash;
    }

    public void updateBookmarkedHash() {
        // Call this after bookmarks change elsewhere, since the set is otherwise a snapshot. All
        // rows are redrawn.
        bookmarkedHash = Bookmark.Exhibitor.getAllFromDb(context);
        notifyDataSetChanged();
    }

    public void updateData(List<Exhibitor> exhibitors) {
        // A null list becomes empty. Otherwise the given list itself is kept.
        exhibitorList = exhibitors == null ? new ArrayList<>() : exhibitors;
        notifyDataSetChanged();
    }

    public List<Exhibitor> getCurrentSpeakerList() {
        return exhibitorList;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type follows isHeader, and onCreateViewHolder picks the holder class from it.
        return exhibitorList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_EXHIBITOR;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
        }
        return new ExhibitorViewHolder(inflater.inflate(R.layout.view_holder_v6_exhibitor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Exhibitor exhibitor = exhibitorList.get(position);
        // The holder class matches the view type chosen in getItemViewType, so only header entries
        // reach HeaderViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(exhibitor.getHeaderText()));
        } else {
            ((ExhibitorViewHolder) holder).bind(exhibitor);
        }
    }

    @Override
    public int getItemCount() {
        return exhibitorList.size();
    }

    private class ExhibitorViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView booth;
        private final TextView boothLabel;
        private final ImageView bookmarked;

        ExhibitorViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_exhibitor_name);
            booth = itemView.findViewById(R.id.tv_exhibitor_booth);
            boothLabel = itemView.findViewById(R.id.tv_exhibitor_booth_label);
            bookmarked = itemView.findViewById(R.id.imageView_bookmark_exhibitor);
        }

        void bind(final Exhibitor exhibitor) {
            name.setText(exhibitor.getName());
            // A row with no booth hides the booth line with GONE; other rows get the "Booth: "
            // prefix.
            if (exhibitor.isEmptyBooth()) {
                booth.setVisibility(View.GONE);
            } else {
                TextViewUtilsKt.displayIfNotNull("Booth: " + exhibitor.getBooth(), booth);
            }
            // The label shows only when the show displays booth groups and the exhibitor has a
            // non-empty label. Otherwise GONE also clears any label left on a recycled row.
            if (displayBoothGroup && !TextUtils.isEmpty(exhibitor.getCustomBoothLabel())) {
                TextViewUtilsKt.displayIfNotNull(exhibitor.getCustomBoothLabel(), boothLabel);
            } else {
                boothLabel.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // exhibitor is bookmarked.
            bookmarked.setVisibility(bookmarkedHash.contains(exhibitor.getKeyId()) ? View.VISIBLE : View.INVISIBLE);
            // The listener is set on every bind because holders are recycled across different
            // exhibitors.
            itemView.setOnClickListener(v -> onItemClickCallBack.onItemClick(exhibitor));
        }
    }
}
