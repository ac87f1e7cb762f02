/*
 * Shows a single feed post, drawn with the list's own PostViewHolder, above a RecyclerView of its
 * comments, and lets the user comment on it, like it or flag it. The post arrives as Gson JSON in
 * the POST extra and is kept in the post field. showPost redraws both the header and the comment
 * list from that field. Commenting, liking and flagging run on plain background threads that fetch
 * a security token and call the feed server. Only a comment replaces the post with the server's
 * reply and redraws it on the UI thread. Every such change sets RESULT_OK so the caller knows to
 * refresh.
 */
package com.jalralor.showcase.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.Utils.Utils;
import com.jalralor.showcase.feed.obj.Comment;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.PostViewHolder;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedAdapter;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedListFragment;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedPostFlagSubRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedPostLikeSubRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One post (extra POST, Gson Post) with its comments and a box to add one; RESULT_OK once changed. */
public class FeedDetailActivity extends AppCompatActivity implements SocialFeedAdapter.onItemClickCallBack {

    /**
     * Replaced as a whole after a successful comment. showPost reads it on the UI thread, and the
     * comment thread reads it for the post id.
     */
    private Post post;
    private PostViewHolder postViewHolder;
    private final CommentAdapter commentAdapter = new CommentAdapter();
    private EditText editTextComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        post = new Gson().fromJson(getIntent().getStringExtra("POST"), Post.class);
        editTextComment = findViewById(R.id.editText_comment);

        FrameLayout container = findViewById(R.id.post_container);
        postViewHolder = new PostViewHolder(PostViewHolder.easyInflater(getLayoutInflater(), container));
        container.addView(postViewHolder.itemView);

        RecyclerView recyclerView = findViewById(R.id.rv_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(commentAdapter);
        showPost();

        findViewById(R.id.button_send_comment).setOnClickListener(v -> sendComment());
    }

    private void showPost() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
        // Binds with this activity as the item-click callback, so like, flag and comment taps on
        // the header arrive in onItemClick.
        postViewHolder.bind(this, post, new FeedValues(this), true, keyKeeper.getUserBadgeID(), this, 0);
        // A post with no userPosting or no comment list shows an empty list instead of failing.
        List<Comment> comments = post.getUserPosting() != null && post.getUserPosting().getCommentsBy() != null
                ? post.getUserPosting().getCommentsBy() : new ArrayList<>();
        commentAdapter.comments = new Utils().setCommentUserImageUrls(comments, this);
        // A full refresh is needed because the list is swapped directly on the adapter's field.
        commentAdapter.notifyDataSetChanged();
    }

    private void sendComment() {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
        // Users who are not eligible are handed to PostViewHolder's not-eligible handling, and
        // nothing is sent.
        if (!PostViewHolder.isEligibleForFunction(keyKeeper)) {
            PostViewHolder.preformNotEligibleForFunction(this, keyKeeper);
            return;
        }
        String text = editTextComment.getText().toString().trim();
        // Blank or all-space text is dropped without any message.
        if (TextUtils.isEmpty(text)) return;
        // OkHttp's execute blocks, so the request runs on a new thread and every view change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                String token = new SecurityTokenRoutine(this).findToken();
                // The comment action URL is built from the post id and the user's badge id.
                String url = new SocialFeedsUrlBuilder(this).socialFeedsFeature()
                        .postAction("comment", post.getId(), keyKeeper.getUserBadgeID()).build();
                JSONObject body = new JSONObject().put("firstName", keyKeeper.getUserFirstName())
                        .put("lastName", keyKeeper.getUserLastName()).put("comment", text);
                Request request = new Request.Builder().url(url)
                        .method("POST", RequestBody.create(body.toString(), MediaType.parse("application/json")))
                        .addHeader("Authorization", "Bearer " + token)
                        .build();
                // A new OkHttpClient is built for each call, and try-with-resources closes the
                // response.
                try (Response response = new OkHttpClient().newBuilder().build().newCall(request).execute()) {
                    // The body is read before the status check. An unsuccessful reply returns
                    // without changing anything or showing an error.
                    String reply = response.body().string();
                    if (!response.isSuccessful()) return;
                    Post updated = new Gson().fromJson(reply, Post.class);
                    runOnUiThread(() -> {
                        // The current post's avatar URL is copied onto the replacement before the
                        // swap.
                        updated.setUserImageUrl(post.getUserImageUrl());
                        post = updated;
                        editTextComment.setText("");
                        setResult(RESULT_OK);
                        showPost();
                    });
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onItemClick(Post post, int action, int recyclerViewPosition) {
        // The post parameter shadows the field, so the like and flag calls below use the post the
        // holder passed in.
        switch (action) {
            case SocialFeedListFragment.WHAT_ACTION_COMMENT_A_POST:
                // Tapping comment on the header only moves focus to the comment box.
                editTextComment.requestFocus();
                return;
            case SocialFeedListFragment.WHAT_ACTION_LIKES:
            case SocialFeedListFragment.WHAT_ACTION_LIKES_NO_MORE:
            case SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED:
            case SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED_NO_MORE:
                // RESULT_OK is set before the request runs, so the caller refreshes even if the
                // request later fails.
                setResult(RESULT_OK);
                new Thread(() -> {
                    try {
                        String token = new SecurityTokenRoutine(this).findToken();
                        if (action == SocialFeedListFragment.WHAT_ACTION_LIKES
                                || action == SocialFeedListFragment.WHAT_ACTION_LIKES_NO_MORE) {
                            // The boolean is true only for WHAT_ACTION_LIKES_NO_MORE; the flag
                            // call below follows the same pattern with
                            // WHAT_ACTION_REPORT_SPAMMED_NO_MORE.
                            SocialFeedPostLikeSubRoutine.likePostById(this, token, post,
                                    action == SocialFeedListFragment.WHAT_ACTION_LIKES_NO_MORE);
                        } else {
                            SocialFeedPostFlagSubRoutine.flagPostById(this, token, post.getId(),
                                    action == SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED_NO_MORE);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }).start();
                return;
            default:
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Minimal adapter for the comment rows; showPost replaces its list rather than editing it.
     */
    private static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {
        private List<Comment> comments = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_feed_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Comment comment = comments.get(position);
            // A missing first or last name becomes empty, and trim removes the leftover space. A
            // comment with no user shows an empty name.
            String name = comment.getUser() == null ? "" : ((comment.getUser().getFirstName() == null ? "" : comment.getUser().getFirstName())
                    + " " + (comment.getUser().getLastName() == null ? "" : comment.getUser().getLastName())).trim();
            holder.name.setText(name);
            holder.text.setText(comment.getComment());
            // A created value of 0 is treated as unknown and shows no time.
            holder.time.setText(comment.getCreated() != 0 ? DisplayTime.sinceCreated(comment.getCreated()) : "");
            // Rows without an avatar key get the default face image directly.
            if (TextUtils.isEmpty(comment.getUserImageKeyId())) {
                holder.image.setImageResource(R.drawable.noface01);
            } else {
                ImageUtils.getAndDisplayImage(holder.image.getContext(), holder.image, R.drawable.noface01, comment.getUserImageKeyId());
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;
            final TextView text;
            final TextView time;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView_userImage);
                name = itemView.findViewById(R.id.textView_userName);
                text = itemView.findViewById(R.id.textView_comment);
                time = itemView.findViewById(R.id.textView_time);
            }
        }
    }
}
