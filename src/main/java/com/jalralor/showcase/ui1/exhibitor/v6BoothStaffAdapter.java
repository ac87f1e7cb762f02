/*
 * Binds a list of BoothStaff to the shared attendee and booth staff row holder. There is one row
 * type, and the click callback is fixed at construction.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Booth staff rows of an exhibitor.
 */
public class v6BoothStaffAdapter extends RecyclerView.Adapter<AttendeeAndBoothStaffViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(BoothStaff boothStaff);
    }

    private List<BoothStaff> boothStaffList = new ArrayList<>();
    private final onItemClickCallBack onItemClickCallBack;

    public v6BoothStaffAdapter(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public void updateData(List<BoothStaff> boothStaffs) {
        // Null becomes an empty list. Otherwise the given list is kept by reference, and every row
        // is redrawn.
        boothStaffList = boothStaffs == null ? new ArrayList<>() : boothStaffs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AttendeeAndBoothStaffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttendeeAndBoothStaffViewHolder(AttendeeAndBoothStaffViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeeAndBoothStaffViewHolder holder, int position) {
        // Every row gets false as the holder's second argument, along with the same callback.
        holder.bind(boothStaffList.get(position), false, onItemClickCallBack);
    }

    @Override
    public int getItemCount() {
        return boothStaffList.size();
    }
}
