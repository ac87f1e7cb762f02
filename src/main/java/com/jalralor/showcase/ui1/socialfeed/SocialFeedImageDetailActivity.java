/*
 * Shows one post's picture with its like state and count, lets the user toggle a like in memory,
 * and returns the post to the caller. The post arrives as Gson JSON in the "post" extra and is
 * edited by the like button. Every exit goes through finishWith, which serialises it back: the
 * comment button, the close button and back. No network call is made here. "isLiked" is present
 * only when the final state differs from the starting one, so its absence means no change.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's picture full screen, with like and comment. The result carries the post ("post"), whether
 * to open the comments ("isComment") and, only when the user changed it, the new like ("isLiked").
 */
public class SocialFeedImageDetailActivity extends AppCompatActivity {

    public static final String EXTRA_POST = "post";
    public static final String EXTRA_IS_COMMENT = "isComment";
    public static final String EXTRA_IS_LIKED = "isLiked";

    private Post post;
    /**
     * Snapshot compared in finishWith; liking and then unliking returns to it, so no isLiked extra
     * is sent.
     */
    private boolean likedAtStart;
    private boolean liked;
    private String badgeId;
    private ImageView imageViewLike;
    private TextView textViewLikeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_feed_image_detail);
        post = new Gson().fromJson(getIntent().getStringExtra(EXTRA_POST), Post.class);
        KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
        badgeId = keyKeeper.getUserBadgeID();
        // Replaces a null likes list with an empty one, so the contains, add, remove and size
        // calls below need no null checks.
        if (post.getUserPosting().getLikesBy() == null) {
            post.getUserPosting().setLikesBy(new ArrayList<>());
        }
        // Both flags start equal, taken from whether the likes list already holds this badge.
        likedAtStart = liked = post.getUserPosting().getLikesBy().contains(badgeId);

        imageViewLike = findViewById(R.id.imageView_like);
        textViewLikeCount = findViewById(R.id.textView_like_count);
        // The picture loads only when the post has an entity with media; otherwise the image view
        // keeps whatever the layout gives it.
        if (post.getEntity() != null && post.getEntity().media != null) {
            Glide.with(this).load(post.getEntity().media.url).fitCenter().into((ImageView) findViewById(R.id.imageView_feed_image));
        }
        showLike();

        findViewById(R.id.linearLayout_like_button).setOnClickListener(v -> {
            // A user who isn't eligible gets PostViewHolder's not-eligible handling, and the like
            // state stays unchanged.
            if (!PostViewHolder.isEligibleForFunction(keyKeeper)) {
                PostViewHolder.preformNotEligibleForFunction(this, keyKeeper);
                return;
            }
            liked = !liked;
            List<String> likes = post.getUserPosting().getLikesBy();
            if (liked) {
                // The list changes together with the flag, so the count and the returned post
                // match the icon: with 3 likes, one tap gives 4 and a second tap gives 3.
                likes.add(badgeId);
            } else {
                // remove(Object) drops a single entry equal to this badge.
                likes.remove(badgeId);
            }
            showLike();
        });
        findViewById(R.id.linearLayout_comment_button).setOnClickListener(v -> finishWith(true));
        findViewById(R.id.imageView_close).setOnClickListener(v -> finishWith(false));
    }

    private void showLike() {
        imageViewLike.setImageResource(liked ? R.drawable.emoticon_selected : R.drawable.emoticon_unselected);
        int count = post.getUserPosting().getLikesBy().size();
        // count picks the plural form and also fills in the number shown.
        textViewLikeCount.setText(getResources().getQuantityString(R.plurals.feed_likes, count, count));
    }

    private void finishWith(boolean isComment) {
        // The post is always sent back, even when nothing changed.
        Intent data = new Intent().putExtra(EXTRA_POST, new Gson().toJson(post)).putExtra(EXTRA_IS_COMMENT, isComment);
        if (liked != likedAtStart) {
            data.putExtra(EXTRA_IS_LIKED, liked);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Back also goes through finishWith, so it returns RESULT_OK with the post, exactly like the
     * close button, rather than a cancel.
     */
    @Override
    public void onBackPressed() {
        finishWith(false);
    }
}
