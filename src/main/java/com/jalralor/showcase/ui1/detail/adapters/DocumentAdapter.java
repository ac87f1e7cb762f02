/*
 * Shows a list of Doc items in a RecyclerView, one DetailDocViewHolder per item, filled by handing
 * each Doc and the held Activity to the holder's bind method. The list starts empty and is
 * replaced wholesale by updateData, which redraws everything. getItemCount reads whichever list is
 * current, so no rows appear until updateData supplies a non-empty list.
 */
package com.jalralor.showcase.ui1.detail.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.viewHolder.DetailDocViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(Speaker speaker);
    }

    private static final String TAG = "v6SpeakerAdapter";

    private Activity activity;
    private Context context;
    /**
     * Holds the caller's list reference as given by updateData; it is assigned, not copied.
     */
    private List<Doc> docs;

    public DocumentAdapter(Activity activity){
        this.docs = new ArrayList<>();
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates with the parent's context so rows pick up the parent's theme. viewType is
        // ignored, so every row is a DetailDocViewHolder.
        return new DetailDocViewHolder(DetailDocViewHolder.easyInflater(inflater,parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast on the next line holds because onCreateViewHolder only ever creates
        // DetailDocViewHolder instances.
        Doc doc = docs.get(position);
        ((DetailDocViewHolder) holder).bind(doc, activity);
    }


    public void updateData(List<Doc> docs){
        this.docs = docs;
        // Full refresh with no diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() { return docs.size(); }
}
