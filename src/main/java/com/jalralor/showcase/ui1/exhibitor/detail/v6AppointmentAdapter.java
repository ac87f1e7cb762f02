/*
 * Feeds appointment rows to a RecyclerView, building every row as a v6AppointmentViewHolder with
 * the single type fixed at construction, so viewType is ignored. Data arrives either as ready
 * MyAppointmentData or as bookings wrapped with one exhibitor. The click callback is handed to
 * each holder at bind time.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;

import java.util.ArrayList;
import java.util.List;

/**
 * Appointment rows (v6AppointmentViewHolder) of one row type.
 */
public class v6AppointmentAdapter extends RecyclerView.Adapter<v6AppointmentViewHolder> {

    public interface onItemClickCallBack {
        void onItemClick(AppointmentFeature.MyAppointmentData appointment);

        void onInfoClick(AppointmentFeature.MyAppointmentData appointment);

        void onMessageClick(AppointmentFeature.MyAppointmentData appointment);
    }

    private final Activity activity;
    private final int type;
    /**
     * Starts empty so getItemCount returns 0 before the first update.
     */
    private List<AppointmentFeature.MyAppointmentData> appointments = new ArrayList<>();
    private onItemClickCallBack onItemClickCallBack;

    public v6AppointmentAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public void updateData(List<AppointmentFeature.MyAppointmentData> appointments) {
        // A null list becomes empty. Otherwise the given list itself is kept, not copied, and
        // every row is redrawn.
        this.appointments = appointments == null ? new ArrayList<>() : appointments;
        notifyDataSetChanged();
    }

    /**
     * Bookings with one exhibitor, the exhibitor being the other party of each.
     */
    public void updateData(List<AppointmentBooking> bookings, Exhibitor exhibitor) {
        List<AppointmentFeature.MyAppointmentData> data = new ArrayList<>();
        // Only the final booking is flagged lastItem: three bookings give false, false, true.
        for (int i = 0; i < bookings.size(); i++) {
            data.add(new AppointmentFeature.MyAppointmentData(bookings.get(i), exhibitor, null, i == bookings.size() - 1));
        }
        updateData(data);
    }

    @NonNull
    @Override
    public v6AppointmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder gets the type passed to the constructor.
        return new v6AppointmentViewHolder(v6AppointmentViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent), type);
    }

    @Override
    public void onBindViewHolder(@NonNull v6AppointmentViewHolder holder, int position) {
        holder.bind(activity, appointments.get(position), onItemClickCallBack);
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }
}
