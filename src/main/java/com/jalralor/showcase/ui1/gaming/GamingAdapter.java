package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The game description with the user's own points, then the leaders by rank with their points
 * and share of the possible points; a tap on a leader calls back.
 */
public class GamingAdapter extends RecyclerView.Adapter<GamingAdapter.GamingViewHolder> {
    private final Activity activity;
    private final List<LeadingBoardObj.Leader> leaders = new ArrayList<>();
    private String gameDescription = "";
    private String userPoints = "";
    private onLeaderButtonCallBack callBack;

    public GamingAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onLeaderButtonCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<LeadingBoardObj.Leader> leaders) {
        this.leaders.clear();
        this.leaders.addAll(leaders);
        notifyDataSetChanged();
    }

    public void updateGameDescription(String description) {
        activity.runOnUiThread(() -> {
            gameDescription = description == null ? "" : description;
            notifyDataSetChanged();
        });
    }

    public void updateUserPoints(String points) {
        activity.runOnUiThread(() -> {
            userPoints = points;
            notifyItemChanged(0);
        });
    }

    @NonNull
    @Override
    public GamingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GamingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_text_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GamingViewHolder holder, int position) {
        if (position == 0) {
            holder.title.setText(gameDescription);
            holder.detail.setText(userPoints);
            holder.detail.setVisibility(TextUtils.isEmpty(userPoints) ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        LeadingBoardObj.Leader leader = leaders.get(position - 1);
        String name = "";
        if (leader.getUser() != null && !leader.getUser().isEmpty()) {
            LeadingBoardObj.User user = leader.getUser().get(0);
            name = user.getFirst_name() + " " + user.getLast_name();
            if (!TextUtils.isEmpty(user.getCompany_name())) name += " (" + user.getCompany_name() + ")";
        }
        holder.title.setText(position + ". " + name);
        holder.detail.setText(String.format(Locale.US, "%.0f points (%.0f%%)", leader.getTotal_points(), leader.getPercentScore()));
        holder.detail.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            if (callBack != null) callBack.onLeaderClick(leader);
        });
    }

    @Override
    public int getItemCount() {
        return leaders.size() + 1;
    }

    public interface onLeaderButtonCallBack {
        void onLeaderClick(LeadingBoardObj.Leader leader);
    }

    static class GamingViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView detail;

        GamingViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_row_title);
            detail = itemView.findViewById(R.id.text_row_detail);
        }
    }
}
