/*
 * Shows the social feed as a paged RecyclerView list with pull-to-refresh, loads another page when
 * the list is scrolled to its end, and handles the per-item actions the adapter reports. Every
 * load goes through loadSocialFeedFromAwsWebservices, which starts a RetrieveSocialFeedFromAws
 * task whose pre and post delegates run on the UI thread and update the spinner, postsListMemory,
 * lastPostPositionRetrieved and the empty-state layout. A position of -1 replaces the held list,
 * and any other position appends the fetched page. The currentCallingState flag drops, rather than
 * queues, a load asked for while another is running. Like, flag and send calls run on plain
 * threads and post their UI updates back through runOnUiThread.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.feed.FeedFragment;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.utils.AttendeeFromBadge;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.InternetHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class SocialFeedListFragment extends BottomNavLinkedFragment
        implements SocialFeedAdapter.onItemClickCallBack {

    // Requesting code for returning result from feed's comment activity
    private static final int FEED_COMMENT_REQUEST_CODE = 1;

    private CustomViewAddPost customViewAddPost;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noPostsLayout;
    /**
     * Posts held across pages; a full reload replaces this reference with the fetched list, a page
     * load appends to it, and the same list is handed to the adapter after each load.
     */
    private List<Post> postsListMemory = new ArrayList<>();
    private SocialFeedAdapter socialFeedAdapter;

    /**
     * True from the start of a load until its result has been handled, or until the no-internet
     * dialog is shown.
     */
    private boolean currentCallingState = false;

    /**
     * The getPosition() value of the last held post, or 0 when nothing is held; the scroll
     * listener asks for the page at this value minus one.
     */
    private int lastPostPositionRetrieved = 0;
    /**
     * Adapter position of the item last clicked, stored by onItemClick; deletePost removes the
     * held post at this index and handleReturnFromFeedImageDetail passes it on.
     */
    private int recyclerViewPosition = 0;

    private Activity activity;

    /**
     * Action codes the adapter passes to onItemClick; WHAT_ACTION_THREE_DOT also serves as the
     * request code when the add-post screen is started.
     */
    public static final int WHAT_ACTION_THREE_DOT = 300;
    public static final int WHAT_ACTION_COMMENT_A_POST = 400;
    public static final int WHAT_ACTION_LIKES = 500;
    public static final int WHAT_ACTION_LIKES_NO_MORE = 550;
    public static final int WHAT_ACTION_REPORT_SPAMMED = 600;
    public static final int WHAT_ACTION_REPORT_SPAMMED_NO_MORE = 650;
    public static final int WHAT_ACTION_SEE_PROFILE = 700;
    public static final int WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE = 800;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; onCreate falls back to getActivity() if none was
        // stored here.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_v6_social_feed, container, false);
        customViewAddPost = (CustomViewAddPost) rootView.findViewById(R.id.cv_posting_function);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_social_feeds);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_feed);
        noPostsLayout = (RelativeLayout) rootView.findViewById(R.id.no_posts_layout);

        // The adapter is built with the activity stored in onAttach or onCreate, and this fragment
        // receives its item clicks.
        socialFeedAdapter = new SocialFeedAdapter(activity);

        socialFeedAdapter.setOnItemClickCallBack(this);
        recyclerView.setAdapter(socialFeedAdapter);

        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tapping the add-post view checks connectivity first and then FeaturePermission, and
        // opens the add-post screen only if both pass.
        customViewAddPost.setOnClickListener((v) -> {
            if (!InternetHelper.isInternetAccessible(activity)) {
                Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            } else {
                FeaturePermission featurePermission = new FeaturePermission(
                        getContext());
                if (featurePermission.check(true)) {
                    Intent intent = new Intent(getActivity(), FeedAddPostActivity.class);
                    FragmentActivity activity1 = Objects.requireNonNull(getActivity());
                    // Started through the host activity, so that activity's onActivityResult gets
                    // the result, not this fragment's.
                    activity1.startActivityForResult(intent, WHAT_ACTION_THREE_DOT);
                }
            }
        });

        // Pull-to-refresh asks for a full reload.
        swipeRefreshLayout.setOnRefreshListener(() ->
                loadSocialFeedFromAwsWebservices(-1));

        recyclerView.addOnScrollListener(scrollListener());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty-state view is hidden before the reload, and the load callback shows it again
        // if the feed is still empty.
        if (noPostsLayout.getVisibility() == View.VISIBLE) {
            noPostsLayout.setVisibility(View.GONE);
        }
        // Each resume reloads the whole feed and replaces the held list.
        loadSocialFeedFromAwsWebservices(-1);
    }

    /**
     * A position of -1 means a full reload; any other value is passed as the page start to
     * SocialFeedPostRetrieveSubRoutine.getPostsFrom.
     */
    private void loadSocialFeedFromAwsWebservices(final int position) {

        // The flag lets only one fetch run at a time.
        if(!currentCallingState) {
            currentCallingState = true;

            if (!InternetHelper.isInternetAccessible(activity)) {
                new AlertDialog.Builder(activity).setTitle("Error")
                        .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                // The flag is cleared here so that a later call can retry once a connection
                // exists.
                currentCallingState = false;
            } else {
                 new RetrieveSocialFeedFromAws(
                         activity.getApplicationContext(),
                         position,
                         () -> {
                            // The spinner is only turned on for full reloads; this delegate runs
                            // in onPreExecute on the UI thread.
                            if (position == -1) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                         },
                         result -> {
                            // Also stops a pull-to-refresh spinner that was showing when a page
                            // load finished.
                            if (position == -1 || swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (result == null) {
                                // The fetch failed, so the posts already held are kept.
                                Toast.makeText(activity, "Could not load the feed",
                                        Toast.LENGTH_LONG).show();
                                // A failed full reload sets result to the current list, so the
                                // assignment below keeps it; a failed page load appends nothing.
                                result = position == -1 ? postsListMemory : new ArrayList<>();
                            }
                            if (position == -1) {
                                postsListMemory = result;
                            } else {
                                postsListMemory.addAll(result);
                            }
                            // The flag is cleared before the views are updated, so the next scroll
                            // or refresh can start a load.
                            currentCallingState = false;
                            if (postsListMemory.size() < 1) {
                                lastPostPositionRetrieved = 0;
                                if (noPostsLayout.getVisibility() == View.GONE) {
                                    noPostsLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // For example, if the last held post has position 40, the next
                                // end-of-list scroll asks for position 39.
                                lastPostPositionRetrieved =
                                        postsListMemory.get(postsListMemory.size() - 1).getPosition();
                                if (noPostsLayout.getVisibility() == View.VISIBLE) {
                                    noPostsLayout.setVisibility(View.GONE);
                                }
                            }
                            // The adapter always gets the whole held list, not just the new page.
                            socialFeedAdapter.updateData(postsListMemory);
                         }
                 ).execute();
            }
        }
    }

    /**
     * A two-item dialog in which only index 0, Delete, acts; Cancel just closes it.
     */
    private void openPostOptions(final Post post) {
        if (post != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(new CharSequence[]
                    {"Delete", "Cancel"}, (dialog, which) -> {
                            if (which == 0) {
                                deletePost(post);
                            }
                        });
            builder.show();
        }
    }

    /**
     * The server-side delete goes through a new FeedFragment instance, and the local removal uses
     * the index stored by the preceding onItemClick rather than searching for the post.
     */
    private void deletePost(final Post post) {
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.deletePost(post, getActivity());
        postsListMemory.remove(recyclerViewPosition);
        socialFeedAdapter.notifyDataSetChanged();
    }

    /**
     * Fires on each scroll event once the list cannot scroll further down; while a load is
     * running, the currentCallingState check drops the extra calls.
     */
    private RecyclerView.OnScrollListener scrollListener() {
            return new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // false = not scrollable (down), so the end of the list was reached
                    if (!recyclerView.canScrollVertically(1)) {
                        // When nothing is held, lastPostPositionRetrieved is 0, so this passes -1
                        // and triggers a full reload instead of a page load.
                        loadSocialFeedFromAwsWebservices(lastPostPositionRetrieved - 1);
                    }
                }
            };
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

    @Override
    public void onItemClick(final Post post,
                            final int action, final int recyclerViewPosition) {
        // Stored before the switch so that later deletes and image-detail returns refer to this
        // item.
        this.recyclerViewPosition = recyclerViewPosition;

        // Get current security token
        final SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(this.activity);

        switch (action) {
            // Unknown action codes are ignored.
            default:
                return;
            case WHAT_ACTION_THREE_DOT:
                openPostOptions(post);
                return;
            case WHAT_ACTION_COMMENT_A_POST: {
                final Intent intent = new Intent(this.activity, FeedDetailActivity.class);
                // The post goes to the comment screen as JSON under "POST"; because the fragment's
                // own startActivityForResult is used, the result comes back to onActivityResult
                // here.
                intent.putExtra("POST", new Gson().toJson(post, Post.class));
                startActivityForResult(intent, FEED_COMMENT_REQUEST_CODE);
                return;
            } case WHAT_ACTION_LIKES:
            case WHAT_ACTION_LIKES_NO_MORE:{
                // Like and unlike share this branch, and the boolean marks an unlike; the adapter
                // is refreshed on the UI thread only after the call returns without an exception,
                // and failures are only printed.
                new Thread(() -> {
                    try {
                        SocialFeedPostLikeSubRoutine.likePostById(this.activity,
                                securityTokenRoutine.findToken(), post,
                                action == WHAT_ACTION_LIKES_NO_MORE);
                        this.activity.runOnUiThread(() ->
                                socialFeedAdapter.notifyDataSetChanged());

                    } catch (IOException | JSONException ex) {
                        ex.printStackTrace();
                    }
                }).start();
                return;
            } case WHAT_ACTION_REPORT_SPAMMED_NO_MORE:
            case WHAT_ACTION_REPORT_SPAMMED:{
                // Flag and unflag share this branch, and the boolean marks an unflag; nothing in
                // the UI changes afterwards.
                new Thread(() -> {
                    try {
                        SocialFeedPostFlagSubRoutine.flagPostById(this.activity,
                                securityTokenRoutine.findToken(),
                                post.getId(), action == WHAT_ACTION_REPORT_SPAMMED_NO_MORE);

                    } catch (IOException | JSONException ex) {
                        ex.printStackTrace();
                    }
                }).start();
                return;
            } case WHAT_ACTION_SEE_PROFILE:{
                // When the access feature denies access, nothing happens; a null attendee from the
                // badge lookup shows a private-profile toast.
                if (new AttendeeProfileAccessFeature(this.activity)
                        .hasAttendeeListAccess()) {
                    final Attendee attendee = (Attendee) AttendeeFromBadge
                            .get(post.getUserPosting().getUser().getBadgeId(),
                                    this.activity, false);
                    if (attendee == null) {
                        Toast.makeText(activity, "Private profile",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        attendee.openDetailActivity(this.activity);
                    }
                }
                return;
            }
            case WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE:{
                final Intent intent = new Intent(this.activity,
                        SocialFeedImageDetailActivity.class);
                intent.putExtra("post", new Gson().toJson(post));
                FragmentActivity activity1 = Objects.requireNonNull(getActivity());
                // Started through the host activity with request code 200, so the result goes to
                // that activity, which can report back through handleReturnFromFeedImageDetail.
                activity1.startActivityForResult(intent, 200);
                return;
            }
        }
    }

    /**
     * A null isLiked leaves the like state unchanged, while true or false sends a like or unlike
     * through onItemClick and then updates the adapter's copy of the post; isComment opens the
     * comment screen, using the position stored by the earlier click.
     */
    public void handleReturnFromFeedImageDetail(
            final String postJson,
            final boolean isComment, final Boolean isLiked) {
        final Post post = new Gson().fromJson(postJson, Post.class);
        if (isLiked != null) {
            if (isLiked) {
                onItemClick(post, WHAT_ACTION_LIKES, recyclerViewPosition);
            } else {
                onItemClick(post, WHAT_ACTION_LIKES_NO_MORE, recyclerViewPosition);
            }
            socialFeedAdapter.updatePostIfDifferent(post, isLiked);
        }

        if (isComment) {
            onItemClick(post, WHAT_ACTION_COMMENT_A_POST, recyclerViewPosition);
        }
    }

    public void sendPendingPost(final String pendingPostJson) {
        // The dialog is created before the worker thread starts, and only shown and dismissed
        // through runOnUiThread.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        new Thread(() -> {

            activity.runOnUiThread(() -> {
                progressDialog.setMessage("loading");
                progressDialog.show();
            });

            Post returnPost = null;
            final FeedAddPostActivity.PendingPost pendingPost =
                    new Gson().fromJson(pendingPostJson,
                            FeedAddPostActivity.PendingPost.class);
            SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
            try {
                // Any IO or JSON error is printed and leaves returnPost null, which leads to the
                // failure toast below.
                returnPost = SocialFeedSendPostSubRoutine
                        .socialFeedSendPostSubRoutine(activity,
                                securityTokenRoutine.findToken(), pendingPost);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            final Post finalReturnPost = returnPost;
            activity.runOnUiThread(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (finalReturnPost != null) {
                            // After a successful send, the new post appears through a full reload
                            // rather than by inserting the returned Post.
                            loadSocialFeedFromAwsWebservices(-1);
                        } else {
                            Toast.makeText(activity, "Could not send the post",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the comment screen refreshes the list; other request codes are not
        // handled here.
        if(requestCode == FEED_COMMENT_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){
                socialFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    // Pre and Post executors

    public static class RetrieveSocialFeedFromAws extends AsyncTask<Void, Void, List<Post>> {

        /**
         * A weak reference, so the task does not keep the context alive; get() can return null
         * once it has been collected.
         */
        private final WeakReference<Context> contextWeakReference;
        private final SocialFeedListFragment.RetrieveSocialFeedFromAws.AsyncPre preDelegate;
        private final SocialFeedListFragment.RetrieveSocialFeedFromAws.AsyncPost postDelegate;
        /**
         * The page start passed to getPostsFrom, with -1 for a full reload.
         */
        private final int position;

        public RetrieveSocialFeedFromAws(final Context context,
                                         final int position,
                                         final SocialFeedListFragment.RetrieveSocialFeedFromAws.AsyncPre preDelegate,
                                         final SocialFeedListFragment.RetrieveSocialFeedFromAws.AsyncPost postDelegate) {
            this.contextWeakReference = new WeakReference<>(context);
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts.
            preDelegate.processStart();
        }

        /**
         * Any IO or JSON failure yields null, so the caller can tell it apart from an empty feed.
         */
        @Override
        protected List<Post> doInBackground(Void... voids) {
            // Starts as an empty list and is replaced by whatever getPostsFrom returns.
            List<Post> posts = new ArrayList<>();
            final SecurityTokenRoutine securityTokenRoutine
                    = new SecurityTokenRoutine(contextWeakReference.get());
            try {
                final String token = securityTokenRoutine.findToken();
                posts = SocialFeedPostRetrieveSubRoutine.getPostsFrom(
                        contextWeakReference.get(), token, position);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                posts = null;
            }
            return posts;
        }


        @Override
        protected void onPostExecute(List<Post> result) {
            // Runs on the UI thread and passes the result, null on failure, to the delegate.
            postDelegate.processFinish(result);
        }

        /**
         * Each delegate interface has a single method, so callers can pass lambdas.
         */
        public interface AsyncPre {
            void processStart();
        }

        public interface AsyncPost {
            void processFinish(List<Post> result);
        }
    }
}
