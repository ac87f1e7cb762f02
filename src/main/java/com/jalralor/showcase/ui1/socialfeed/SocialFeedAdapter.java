/*
 * Binds a list of Posts to PostViewHolder rows, passing each one the shared FeedValues, the
 * signed-in badge ID, the click callback and its position. updateData replaces the list and
 * rereads the badge ID before a full refresh. updatePostIfDifferent swaps in a single post coming
 * back from the image detail screen when its like state changed there. The adapter holds the
 * caller's list, not a copy.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.feed.FeedValues;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/** The feed's posts, one PostViewHolder each. */
public class SocialFeedAdapter extends RecyclerView.Adapter<PostViewHolder> {

    private final Activity activity;
    private final FeedValues feedValues;
    private List<Post> posts = new ArrayList<>();
    /**
     * Reread on each updateData, so rows judge "liked by me" against the badge stored at the last
     * refresh.
     */
    private String userBadgeId = "";
    /**
     * Stays null until setOnItemClickCallBack is called, and is passed to every bind as it is.
     */
    private onItemClickCallBack callBack;

    public SocialFeedAdapter(Activity activity) {
        this.activity = activity;
        feedValues = new FeedValues(activity);
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<Post> posts) {
        // Keeps the given list itself; updatePostIfDifferent later writes into this same list.
        this.posts = posts;
        userBadgeId = KeyKeeper.getInstance(activity.getApplicationContext()).getUserBadgeID();
        notifyDataSetChanged();
    }

    /** Takes the post returned by the image detail when its like by this user differs from the row's. */
    public void updatePostIfDifferent(Post post, boolean isLiked) {
        for (int i = 0; i < posts.size(); i++) {
            Post row = posts.get(i);
            // Matches by post ID, skipping rows without an ID.
            if (row.getId() != null && row.getId().equals(post.getId())) {
                // The row counts as liked when its likesBy list holds this badge; a missing user
                // posting or likes list counts as not liked.
                boolean rowLiked = row.getUserPosting() != null && row.getUserPosting().getLikesBy() != null
                        && row.getUserPosting().getLikesBy().contains(userBadgeId);
                // Only a changed like replaces the row: a row not liked by this badge plus isLiked
                // true is replaced and redrawn, while equal states leave the row untouched.
                if (rowLiked != isLiked) {
                    // Copies the row's poster picture URL onto the incoming post before replacing,
                    // so the redrawn row keeps its picture.
                    post.setUserImageUrl(row.getUserImageUrl());
                    posts.set(i, post);
                    notifyItemChanged(i);
                }
                // Stops at the first matching ID whether or not the row was replaced.
                return;
            }
        }
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(PostViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
        holder.bind(activity, posts.get(position), feedValues, true, userBadgeId, callBack, position);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Extends View.OnClickListener, so a single object serves both plain view clicks and
     * onItemClick with a post, an action and its row position.
     */
    public interface onItemClickCallBack extends View.OnClickListener {
        void onItemClick(Post post, int action, int recyclerViewPosition);
    }
}
