/*
 * Binds a mixed list of SessionObject rows to header and session views, choosing the view type
 * from isHeader. The bookmarked key set is loaded from Bookmark according to netCode at
 * construction and reloaded by updateBookmarkedHash. updateData swaps in a new list and header
 * mode. Session rows show the formatted day and times, room and venue, code, a cancelled label and
 * a bookmark icon, and they report taps to the optional callback.
 */
package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Session rows and their day/time header rows (SessionObject.isHeader) in one list, with the
 * bookmarked ones marked.
 */
public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_SESSION = 1;

    private final Context context;
    /**
     * Chooses which bookmark set is loaded; see loadBookmarks.
     */
    private final int netCode;
    private List<SessionObject> sessionObjects = new ArrayList<>();
    private String headerType;
    private HashSet<String> bookmarkedHash;
    private onItemClickCallBack onItemClickCallBack;

    public interface onItemClickCallBack {
        void onItemClick(SessionObject sessionObject);
    }

    public SessionAdapter(Activity activity, int netCode) {
        this.context = activity.getApplicationContext();
        this.netCode = netCode;
        bookmarkedHash = loadBookmarks();
    }

    private HashSet<String> loadBookmarks() {
        // 46 and 47 select the meeting and poster session sets; every other value uses session
        // bookmarks.
        if (netCode == 46) return Bookmark.Meeting.getAllFromDb(context);
        if (netCode == 47) return Bookmark.PosterSession.getAllFromDb(context);
        return Bookmark.Session.getAllFromDb(context);
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Returns the field itself, not a copy; updateBookmarkedHash replaces the field with whatever
     * loadBookmarks returns.
     */
    public HashSet<String> getBookmarkedHash() {
        return bookmarkedHash;
    }

    /**
     * Rereads the bookmarks from the database and redraws every row, since any row's icon may
     * change.
     */
    public void updateBookmarkedHash() {
        bookmarkedHash = loadBookmarks();
        notifyDataSetChanged();
    }

    /**
     * Null shows an empty list; headerType "DAY" or "TIME" picks the text of header rows.
     */
    public void updateData(List<SessionObject> sessionObjects, String headerType) {
        // The given list is kept by reference, not copied.
        this.sessionObjects = sessionObjects == null ? new ArrayList<>() : sessionObjects;
        this.headerType = headerType;
        notifyDataSetChanged();
    }

    public List<SessionObject> getCurrentSessionObjects() {
        return sessionObjects;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows and sessions share one list, so the type is read per position.
        return sessionObjects.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_SESSION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
        }
        return new SessionViewHolder(inflater.inflate(R.layout.view_holder_v6_session, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SessionObject session = sessionObjects.get(position);
        // Header text depends on headerType; a session row is marked when its key is in the
        // bookmark set.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(session.getHeaderText(headerType)));
        } else {
            ((SessionViewHolder) holder).bind(session, bookmarkedHash.contains(session.getSessionKeyId()));
        }
    }

    @Override
    public int getItemCount() {
        return sessionObjects.size();
    }

    /**
     * Inner, not static, because bind reads the adapter's context and current callback.
     */
    class SessionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView time;
        private final TextView location;
        private final TextView code;
        private final TextView cancelled;
        private final ImageView bookmark;

        SessionViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.session_title_tv);
            time = itemView.findViewById(R.id.session_time_tv);
            location = itemView.findViewById(R.id.session_location_tv);
            code = itemView.findViewById(R.id.session_code_tv);
            cancelled = itemView.findViewById(R.id.session_cancelled_tv);
            bookmark = itemView.findViewById(R.id.session_bookmark_iv);
        }

        void bind(SessionObject session, boolean bookmarked) {
            title.setText(session.getSessionTitle());
            // Follows the phone's 12- or 24-hour setting on every bind.
            int hourFormat = DateFormat.is24HourFormat(context) ? Formatter.FULL_HOURS_TWENTY_FOUR : Formatter.FULL_HOURS_TWELVE;
            String start = Formatter.formatDateTime(session.getSessionStartTime(), hourFormat);
            String end = Formatter.formatDateTime(session.getSessionEndTime(), hourFormat);
            String day = Formatter.formatDateTime(session.getSessionStartTime(), Formatter.EEE_MMM_d);
            // Formatter signals a bad time with 'error'. A bad start gives an empty line, and a
            // bad end drops the ' - end' part, leaving the day, two spaces and the start.
            time.setText("error".equals(start) ? "" : day + "  " + start + ("error".equals(end) ? "" : " - " + end));
            // Room and venue are joined with ', ', and the line is hidden when both are empty.
            List<String> place = new ArrayList<>();
            if (!TextUtils.isEmpty(session.getSessionRoom())) place.add(session.getSessionRoom());
            if (!TextUtils.isEmpty(session.getSessionVenue())) place.add(session.getSessionVenue());
            location.setText(TextUtils.join(", ", place));
            location.setVisibility(place.isEmpty() ? View.GONE : View.VISIBLE);
            code.setText(session.getSessionCode());
            code.setVisibility(TextUtils.isEmpty(session.getSessionCode()) ? View.GONE : View.VISIBLE);
            cancelled.setVisibility(session.isCanceled() ? View.VISIBLE : View.GONE);
            bookmark.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
            // Accessibility services read the short description out for the whole row.
            itemView.setContentDescription(session.getSessionDescriptionShort());
            itemView.setOnClickListener(v -> {
                // The callback is read at click time, so one set after binding still applies, and
                // a null callback ignores taps.
                if (onItemClickCallBack != null) onItemClickCallBack.onItemClick(session);
            });
        }
    }
}
