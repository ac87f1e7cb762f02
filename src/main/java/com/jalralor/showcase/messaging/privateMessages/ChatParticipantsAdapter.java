package com.jalralor.showcase.messaging.privateMessages;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.ui1.viewHolder.AttendeeAndBoothStaffViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a chat as attendee rows; cancellable rows offer removal.
 */
public class ChatParticipantsAdapter extends RecyclerView.Adapter<AttendeeAndBoothStaffViewHolder> {

    private final boolean cancellable;
    private final v6AttendeeAdapter.ClickCallBack clickCallBack;
    private List<Attendee> participants = new ArrayList<>();

    public ChatParticipantsAdapter(boolean cancellable, v6AttendeeAdapter.ClickCallBack clickCallBack) {
        this.cancellable = cancellable;
        this.clickCallBack = clickCallBack;
    }

    public void updateData(List<Attendee> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AttendeeAndBoothStaffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AttendeeAndBoothStaffViewHolder(AttendeeAndBoothStaffViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull AttendeeAndBoothStaffViewHolder holder, int position) {
        holder.bind(participants.get(position), false, cancellable, clickCallBack);
    }

    @Override
    public int getItemCount() {
        return participants.size();
    }
}
