/*
 * Lists floor plans in a RecyclerView, one title row per FloorPlanObject, and opens
 * FloorPlan3Activity with the key id of the tapped plan. updateData replaces the whole list and
 * redraws it, while the holder sets the title, the row size and the click handler each time a row
 * is bound.
 */
package com.jalralor.showcase.floorplan;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.TextViewUtilsKt;

import java.util.List;

public class FloorPlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * Set only by updateData, which must run before the RecyclerView asks for the item count or
     * binds a row.
     */
    private List<FloorPlanObject> floorPlans;

    public FloorPlanListAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new FloorPlanListViewHolder(FloorPlanListViewHolder.easyInflater(inflater, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FloorPlanObject floorPlan = floorPlans.get(position);

        ((FloorPlanListViewHolder) holder).bind(activity, floorPlan);
    }

    @Override
    public int getItemCount() {
        return floorPlans.size();
    }

    public void updateData(List<FloorPlanObject> floorPlans) {
        this.floorPlans = floorPlans;

        // Redraws every row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    // Holder
    private static class FloorPlanListViewHolder extends RecyclerView.ViewHolder {
        private final TextView floorPlanTitleTextView;

        public FloorPlanListViewHolder(@NonNull View itemView) {
            super(itemView);

            floorPlanTitleTextView = itemView.findViewById(R.id.floor_plan_title_tv);
        }

        public void bind(final Activity activity, FloorPlanObject floorPlan) {
            TextViewUtilsKt.displayIfNotNull(floorPlan.getTitle(), floorPlanTitleTextView);

            // For one specific client key, rows get a minimum height and width of 50dp, converted
            // to pixels for the display density; for example, 50dp at density 2.0 is 100 pixels.
            if (KeyKeeper.getInstance(itemView.getContext().getApplicationContext()).getClientKey().equalsIgnoreCase("BA9169FE-6282-47F9-B765-CBA15651FB5B")) {
                float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, itemView.getResources().getDisplayMetrics());
                floorPlanTitleTextView.setMinHeight((int) pixels);
                floorPlanTitleTextView.setMinWidth((int) pixels);
            }

            // The listener is replaced on every bind, so a recycled row always opens the plan it
            // now shows. No NAV extra is sent, so the stored pin is kept.
            itemView.setOnClickListener(view -> {
                Intent intent = new Intent(activity, FloorPlan3Activity.class);
                intent.putExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID, floorPlan.getKeyId());

                activity.startActivity(intent);
            });
        }

        /**
         * Inflates without attaching, because RecyclerView adds the row to its parent itself.
         */
        public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.view_floor_plan_item, parent, false);
        }
    }
}
