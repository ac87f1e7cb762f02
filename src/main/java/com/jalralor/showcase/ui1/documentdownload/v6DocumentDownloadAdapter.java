/*
 * Adapter over a list that updateData replaces as a whole. Each bind passes the row's
 * DocumentDownload and the current click callback to the view holder, which wires the tap.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.DocumentDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the show's document list; a tap goes to the callback.
 */
public class v6DocumentDownloadAdapter extends RecyclerView.Adapter<v6DocumentDownloadViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(DocumentDownload documentDownload);
    }

    private final Activity activity;
    /**
     * Starts empty, so getItemCount is 0 until updateData supplies a list; the list passed in is
     * kept as given, not copied.
     */
    private List<DocumentDownload> documents = new ArrayList<>();
    private onItemClickCallBack onItemClickCallBack;

    public v6DocumentDownloadAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback is read at bind time, so rows bound before it is set keep the old value until
     * they are rebound.
     */
    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    @NonNull
    @Override
    public v6DocumentDownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new v6DocumentDownloadViewHolder(v6DocumentDownloadViewHolder.easyInflater(LayoutInflater.from(activity), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull v6DocumentDownloadViewHolder holder, int position) {
        holder.bind(documents.get(position), onItemClickCallBack);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public void updateData(List<DocumentDownload> documents) {
        this.documents = documents;
        // Signals a full data change, so every visible row is rebound and gets the callback again.
        notifyDataSetChanged();
    }
}
