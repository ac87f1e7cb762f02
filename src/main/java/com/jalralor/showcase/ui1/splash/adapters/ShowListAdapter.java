/*
 * RecyclerView adapter for a list of events in which some rows are headers, keeping only events
 * whose status matches one of the given codes. Each row's view type comes from Event.isHeader():
 * header rows bind only their header text, while event rows bind the whole event together with the
 * download and info callbacks. Those callbacks are fragments cast to the two nested interfaces.
 */
package com.jalralor.showcase.ui1.splash.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.viewHolder.EventViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShowListAdapter";
    private Context context;
    private Activity activity;
    private List<Event> eventList = new ArrayList<>();

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EVENT = 1;
    private static final int ITEM_VIEW_TYPE_NULL = -1;

    private onDownloadButtonCallBack onDownloadButtonCallBack;
    public interface onDownloadButtonCallBack {
        void onDownloadButtonClick(Event event);
    }
    private onInfoButtonCallBack onInfoButtonCallBack;

    public interface onInfoButtonCallBack {
        void onInfoButtonClick(Event event);
    }

    public ShowListAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public void setOnDownloadButtonCallBack(Fragment fragment) {
        // The cast throws ClassCastException when the fragment does not implement the interface.
        onDownloadButtonCallBack = (onDownloadButtonCallBack) fragment;
    }

    public void setOnInfoButtonCallBack(Fragment fragment) {
        onInfoButtonCallBack = (onInfoButtonCallBack) fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                viewHolder = new HeaderViewHolder(HeaderViewHolder.easyInflater(layoutInflater, parent));
                break;
            case ITEM_VIEW_TYPE_EVENT:
                viewHolder = new EventViewHolder(EventViewHolder.easyInflater(layoutInflater, parent));
                break;
            default:
                // Any other view type, including ITEM_VIEW_TYPE_NULL, gets a SafetyViewHolder.
                viewHolder = new SafetyViewHolder(SafetyViewHolder.easyInflater(layoutInflater, parent));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Event item = eventList.get(position);
        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                HeaderViewHolder.v6Header header = new HeaderViewHolder.v6Header(item.getHeaderText());
                headerViewHolder.bind(header);
                break;
            case ITEM_VIEW_TYPE_EVENT:
                EventViewHolder eventViewHolder = (EventViewHolder) holder;
                eventViewHolder.bind(item, onDownloadButtonCallBack, onInfoButtonCallBack, activity);
                break;
            // Rows of other types are left unbound.
            default:
                break;
        }
    }

    /**
     * Keeps an event when its status string equals any code, so with statusArrays {1, 3} an event
     * with status "3" stays and one with "2" is dropped; a repeated code adds the matching event
     * twice, and a null status throws. The filtered list replaces the old one and the whole list
     * is redrawn.
     */
    public void updateData(List<Event> list, int[] statusArrays) {
        List<Event> updatedList = new ArrayList<>();
        for (Event event : list) {
            for (int status : statusArrays) {
                if (event.getStatus().equals(String.valueOf(status))) {
                    updatedList.add(event);
                }
            }
        }
        eventList = updatedList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (eventList == null) return ITEM_VIEW_TYPE_NULL;
        return eventList.get(position).isHeader() ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_EVENT;
    }
}
