/*
 * Robolectric tests that drive the social feed in HomeActivity against the stub server. They cover
 * listing, posting with an image, liking, flagging, deleting, opening the poster, loading more at
 * the bottom, empty and offline states, comments, and likes from image detail. Each test opens the
 * sample show first, and most sign in before opening the feed. Server state is checked separately
 * from the UI through serverPost, which pages through the feed the way the app does. Unique post
 * texts built from System.nanoTime keep posts made by different tests apart. Asynchronous results
 * are awaited with waitFor, whose lambdas return null until their condition holds.
 */
package com.jalralor.showcase;

import static com.jalralor.showcase.TestShows.current;
import static com.jalralor.showcase.TestShows.idle;
import static com.jalralor.showcase.TestShows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.ui1.CameraPreviewActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedImageDetailActivity;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedListFragment;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedPostRetrieveSubRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedSendPostSubRoutine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

/** Social feed against the stub's feed: list, new post, like, flag, delete, detail, paging. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * The signed-in user's key: likes and flags on the server list it, and it is also used as the
     * con_parent order number.
     */
    private static final String ANNA = "100001";
    private static final String KEYNOTE = "Great opening keynote in Hall A!";
    private static final String BOOTH = "Stop by booth 201 for a live sensor demo at 3pm.";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers Picasso's content provider so image loading can start under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TestShows.openSampleShow(context);
    }

    @Test
    public void feedShowsPostsANewPostAppearsAndALikeChangesItsCount() throws Exception {
        signIn();
        // Opening the feed waits until the first posts are loaded.
        HomeActivity home = openFeed();
        RecyclerView list = list(home);
        assertTrue(messages(list).contains(BOOTH));
        // The image URL of the booth post on the server is a bare key rather than a full link.
        assertEquals("A77E0000-0000-4000-8000-000000000005", serverPost(BOOTH).getUserImageUrl());
        assertEquals(View.GONE, current(home).requireView().findViewById(R.id.no_posts_layout).getVisibility());

        current(home).requireView().findViewById(R.id.cv_posting_function).performClick();
        // The posting button starts the add-post screen for a result, with the three-dot request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SocialFeedListFragment.WHAT_ACTION_THREE_DOT, started.requestCode);
        Intent toAdd = started.intent;
        FeedAddPostActivity add = Robolectric.buildActivity(FeedAddPostActivity.class, toAdd).setup().get();
        // A unique text tells this post apart from ones left on the stub server by other tests.
        String text = "Feed test post " + System.nanoTime();
        ((TextView) add.findViewById(R.id.editText_post_message)).setText(text);
        add.findViewById(R.id.button_add_image).performClick();
        Intent toGallery = shadowOf(add).getNextStartedActivityForResult().intent;
        // A real 40x30 PNG in the cache directory stands for the picture picked from the gallery.
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file path as the gallery result should show the image preview.
        shadowOf(add).receiveResult(toGallery, Activity.RESULT_OK, new Intent().putExtra(CameraPreviewActivity.PICTURE_PATH, picture.getPath()));
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_post_image).getVisibility());
        add.findViewById(R.id.button_rotate_image).performClick();
        add.findViewById(R.id.button_send_post).performClick();
        // Sending closes the add screen, and its result is then handed back to home by hand.
        assertTrue(add.isFinishing());
        shadowOf(home).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> messages(list).contains(text) ? true : null);
        // The newest post is listed first.
        assertEquals(text, messages(list).get(0));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_postImage).getVisibility());
        TextView likeCount = row.findViewById(R.id.textView_like_count);
        // The like count is hidden at zero likes; one like shows "1 like", and unliking hides it
        // again.
        assertEquals(View.GONE, likeCount.getVisibility());
        row.findViewById(R.id.linearLayout_like_button).performClick();
        assertEquals("1 like", likeCount.getText().toString());
        // Each like toggle is checked on the server as well, waiting for the background request to
        // land.
        waitFor(() -> serverPost(text).getUserPosting().getLikesBy().contains(ANNA) ? true : null);
        row.findViewById(R.id.linearLayout_like_button).performClick();
        assertEquals(View.GONE, likeCount.getVisibility());
        waitFor(() -> serverPost(text).getUserPosting().getLikesBy().isEmpty() ? true : null);
    }

    @Test
    public void onlySignedInUsersWithABadgeMayPostOrLike() {
        // Not signed in yet: posting opens nothing and shows the not-logged-in toast.
        HomeActivity home = openFeed();
        RecyclerView list = list(home);
        current(home).requireView().findViewById(R.id.cv_posting_function).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(context.getString(R.string.kernel_toast_not_logged_in), ShadowToast.getTextOfLatestToast());

        signIn();
        // Clearing the con_parent order number that held this user's key takes away feature access
        // for the signed-in user.
        DatabaseHelper.getInstance(context).db.execSQL("update SHOW_DB.con_parent set order_number = null where order_number = ?", new Object[]{ANNA});
        // Resets toasts so the next check sees only the toast from the like.
        ShadowToast.reset();
        View row = rowOf(list, BOOTH);
        row.findViewById(R.id.linearLayout_like_button).performClick();
        assertEquals(context.getString(R.string.kernel_toast_no_feature_access), ShadowToast.getTextOfLatestToast());
        current(home).requireView().findViewById(R.id.cv_posting_function).performClick();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void ownPostsCanBeDeletedOthersFlaggedAndTheirPosterOpened() throws Exception {
        signIn();
        String text = "Delete me " + System.nanoTime();
        // The post is made directly through the sub-routine before the feed opens, so the first
        // load already lists it.
        assertNotNull(SocialFeedSendPostSubRoutine.socialFeedSendPostSubRoutine(context, token(),
                new FeedAddPostActivity.PendingPost(null, 0, "Anna", "Berg", ANNA, text)));
        HomeActivity home = openFeed();
        RecyclerView list = list(home);

        rowOf(list, BOOTH).findViewById(R.id.imageView_flag).performClick();
        // Flagging another user's post shows a confirmation and adds the user to the post's
        // problem list on the server.
        AlertDialog flagged = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("The post in question will be reviewed and removed if deemed inappropriate",
                ((TextView) flagged.findViewById(android.R.id.message)).getText().toString());
        assertTrue(serverPost(BOOTH).getProblems().contains(ANNA));
        flagged.dismiss();
        rowOf(list, BOOTH).findViewById(R.id.imageView_flag).performClick();
        // Flagging the same post again is a toggle; the wait is for a dialog other than the first.
        AlertDialog unflagged = waitFor(() -> ShadowDialog.getLatestDialog() != flagged ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("The post in question will no longer be reviewed for inappropriate content",
                ((TextView) unflagged.findViewById(android.R.id.message)).getText().toString());
        assertFalse(serverPost(BOOTH).getProblems().contains(ANNA));

        int before = list.getAdapter().getItemCount();
        // On the user's own post, the flag icon opens an options list whose first item is Delete.
        rowOf(list, text).findViewById(R.id.imageView_flag).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", options.getListView().getAdapter().getItem(0).toString());
        shadowOf(options.getListView()).performItemClick(0);
        // After Delete, the row leaves the list at once and the post is then gone from the server.
        idle();
        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertFalse(messages(list).contains(text));
        waitFor(() -> serverPost(text) == null ? true : null);

        // Tapping the poster's name opens their attendee detail screen.
        rowOf(list, BOOTH).findViewById(R.id.textView_userName).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(AttendeeDetailActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void theListPagesAtTheBottomAndShowsNoPostsOrTheOfflineDialog() throws Exception {
        // The next feed request fails, so the feed opens empty and the no-posts layout shows.
        StubServer.failNext("SocialFeed/posts");
        HomeActivity failed = openFeed(false);
        waitFor(() -> current(failed).requireView().findViewById(R.id.no_posts_layout).getVisibility() == View.VISIBLE ? true : null);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, resuming shows the offline dialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        current(failed).onResume();
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet connectivity detected. Please make sure you have internet access and try again",
                ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, resuming loads the posts and hides the no-posts layout.
        current(failed).onResume();
        waitFor(() -> list(failed).getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(View.GONE, current(failed).requireView().findViewById(R.id.no_posts_layout).getVisibility());
        int shown = list(failed).getAdapter().getItemCount();
        // A failed reload keeps the rows already shown and reports the failure with a toast.
        StubServer.failNext("SocialFeed/posts");
        current(failed).onResume();
        waitFor(() -> "Could not load the feed".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(shown, list(failed).getAdapter().getItemCount());

        signIn();
        // Nine new posts together with the existing ones make more than one page.
        for (int i = 0; i < 9; i++) {
            SocialFeedSendPostSubRoutine.socialFeedSendPostSubRoutine(context, token(),
                    new FeedAddPostActivity.PendingPost(null, 0, "Anna", "Berg", ANNA, "Paging " + i));
        }
        HomeActivity home = openFeed();
        RecyclerView list = list(home);
        // The first page holds 10 rows; scrolling to the last one loads the next page.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() > 10 ? true : null);
        List<String> all = messages(list);
        // No post is listed twice after the pages are joined.
        assertEquals(all.size(), new HashSet<>(all).size());
        assertTrue(all.contains("Badge picked up, coffee in hand. Who else is here early?"));
    }

    @Test
    public void postDetailListsAndAddsCommentsAndImageDetailLikes() {
        signIn();
        HomeActivity home = openFeed();
        RecyclerView list = list(home);
        // The comment button opens post detail for a result.
        rowOf(list, KEYNOTE).findViewById(R.id.linearLayout_comment_button).performClick();
        Intent toDetail = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FeedDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, toDetail).setup().get();
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        assertTrue(texts(comments, R.id.textView_comment).contains("Agreed, very inspiring."));
        String comment = "Nice " + System.nanoTime();
        ((TextView) detail.findViewById(R.id.editText_comment)).setText(comment);
        detail.findViewById(R.id.button_send_comment).performClick();
        waitFor(() -> texts(comments, R.id.textView_comment).contains(comment) ? true : null);
        // The new comment is shown under the signed-in user's full name, and detail reports
        // RESULT_OK.
        assertTrue(texts(comments, R.id.textView_userName).contains("Anna Berg"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The like state from earlier tests is unknown, so the check is only that tapping like in
        // image detail flips it.
        boolean likedBefore = serverPost(KEYNOTE).getUserPosting().getLikesBy().contains(ANNA);
        rowOf(list, KEYNOTE).findViewById(R.id.imageView_postImage).performClick();
        Intent toImage = shadowOf(home).getNextStartedActivityForResult().intent;
        SocialFeedImageDetailActivity image = Robolectric.buildActivity(SocialFeedImageDetailActivity.class, toImage).setup().get();
        image.findViewById(R.id.linearLayout_like_button).performClick();
        image.findViewById(R.id.imageView_close).performClick();
        shadowOf(home).receiveResult(toImage, Activity.RESULT_OK, shadowOf(image).getResultIntent());
        waitFor(() -> serverPost(KEYNOTE).getUserPosting().getLikesBy().contains(ANNA) != likedBefore ? true : null);
    }

    private void signIn() {
        TestShows.signIn("anna.berg@example.com");
    }

    private HomeActivity openFeed() {
        return openFeed(true);
    }

    /**
     * Pass false when the first load is expected to fail, so it does not wait for rows.
     */
    private HomeActivity openFeed(boolean withPosts) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs pending main-looper work before and after navigating, so the feed fragment is
        // attached when checked.
        idle();
        home.navigate(HomeActivity.NET_CODE_SOCIAL_FEED, "Social Feed", null);
        idle();
        assertTrue(current(home) instanceof SocialFeedListFragment);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;
        RecyclerView list = list(home);
        if (withPosts) waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        return home;
    }

    private String token() throws Exception {
        return new SecurityTokenRoutine(context).findToken();
    }

    /** The post with this message as the server has it now, or null. */
    private Post serverPost(String message) {
        // Starts at position -1, and each later request starts one below the last post's position.
        // For example, a page ending at position 42 is followed by a request from 41. An empty
        // page ends the search with null.
        try {
            String token = token();
            int position = -1;
            while (true) {
                List<Post> page = SocialFeedPostRetrieveSubRoutine.getPostsFrom(context, token, position);
                if (page.isEmpty()) return null;
                for (Post post : page) {
                    if (message.equals(post.getEntity().message)) return post;
                }
                position = page.get(page.size() - 1).getPosition() - 1;
            }
        } catch (Exception e) {
            // Checked failures become AssertionError, so this can be called inside waitFor
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private static RecyclerView list(HomeActivity home) {
        return current(home).requireView().findViewById(R.id.rv_social_feeds);
    }

    private static List<String> messages(RecyclerView list) {
        return texts(list, R.id.textView_message);
    }

    /** The texts of one view in every row, binding rows off screen too. */
    private static List<String> texts(RecyclerView list, int id) {
        // Creates and binds a fresh holder for every adapter position instead of reading attached
        // rows, so rows off screen are read too.
        idle();
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row showing this message, scrolled into view (paging on while it is not loaded). */
    private static View rowOf(RecyclerView list, String message) {
        int index;
        // Each time the message is not among the loaded rows, scrolls to the last row and waits
        // for the count to grow, then looks again.
        while ((index = messages(list).indexOf(message)) < 0) {
            int count = list.getAdapter().getItemCount();
            list.scrollToPosition(count - 1);
            waitFor(() -> list.getAdapter().getItemCount() > count ? true : null);
        }
        list.scrollToPosition(index);
        // Scrolls to the row and idles so a bound view holder exists at that position.
        idle();
        return list.findViewHolderForAdapterPosition(index).itemView;
    }
}
