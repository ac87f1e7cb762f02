/*
 * Fills one social feed row from a Post and turns its clicks into calls on
 * SocialFeedAdapter.onItemClickCallBack, each tagged with a SocialFeedListFragment action constant
 * and a position. bind must run for each row shown: it loads the avatar and post image, sets
 * message, time, counts and author name, and, when showActions is set, prepares the flag or
 * three-dot icon and the like toggle. Flag and like state lives in the view tags (1 off, 2 on) and
 * in the post's own problems and likesBy lists, which the click listeners change in place before
 * calling back. Profile, comment, flag and like clicks must first pass isEligibleForFunction;
 * otherwise preformNotEligibleForFunction shows a toast.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.FeedValues;
import com.jalralor.showcase.feed.obj.Entity;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.feed.obj.UserPosting;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Conversion;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.ImageUtils;
import com.jalralor.showcase.utils.IncreaseTouchableArea;
import com.jalralor.showcase.utils.Toasts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class PostViewHolder extends RecyclerView.ViewHolder {


    private TextView textViewMessage;
    private TextView textViewComment;
    private TextView textViewLikes;
    private TextView textViewUserName;
    private TextView textViewTime;
    private ImageView imageViewPostImage;
    private ImageView imageViewUserIcon;
    private ImageView imageViewFlagIcon;
    private ImageView imageViewLikeIcon;
    private LinearLayout linearLayoutCommentButton;
    private LinearLayout linearLayoutLikeButton;
    private RelativeLayout relativeLayoutCommentLikeCount;
    private TextView textViewCommentCount;
    private TextView textViewSeparatorDot;
    private TextView textViewLikeCount;
    /**
     * Set on each bind and read by the profile and comment listeners when clicked, whereas the
     * flag, like, three-dot and image listeners report the position captured when bind ran.
     */
    private int recyclerViewPosition;


    /**
     * Looks up every child view once per holder so bind only changes content; the ids come from
     * the layout that easyInflater inflates.
     */
    public PostViewHolder(View itemView) {
        super(itemView);

        textViewMessage = itemView.findViewById(R.id.textView_message);
        textViewComment = itemView.findViewById(R.id.textView_comments);
        textViewLikes = itemView.findViewById(R.id.textView_likes);
        textViewUserName = itemView.findViewById(R.id.textView_userName);
        textViewTime = itemView.findViewById(R.id.textView_time);
        imageViewPostImage = itemView.findViewById(R.id.imageView_postImage);
        imageViewUserIcon = itemView.findViewById(R.id.imageView_userImage);
        imageViewFlagIcon = itemView.findViewById(R.id.imageView_flag);
        imageViewLikeIcon = itemView.findViewById(R.id.imageView_like);
        linearLayoutCommentButton = itemView.findViewById(R.id.linearLayout_comment_button);
        linearLayoutLikeButton = itemView.findViewById(R.id.linearLayout_like_button);
        relativeLayoutCommentLikeCount = itemView.findViewById(R.id.relativeLayout_comment_like_count);
        textViewCommentCount = itemView.findViewById(R.id.textView_comment_count);
        textViewSeparatorDot = itemView.findViewById(R.id.textView_separator_dot);
        textViewLikeCount = itemView.findViewById(R.id.textView_like_count);
    }

    /**
     * Because a recycled holder still shows the previous post, most branches below set visibility,
     * text or images on both sides of each check. userBadgeId is the current user's badge; it
     * decides which icons appear selected and whether the post is the user's own.
     */
    public void bind(final Activity activity, final Post post,
                     final FeedValues feedValues, boolean showActions,
                     final String userBadgeId, SocialFeedAdapter.onItemClickCallBack onItemClickCallBack, int position) {

        final Context context = itemView.getContext();
        recyclerViewPosition = position;


        // Effectively-final alias of postLikes so the like listener can capture it; it is assigned
        // only when likesBy is non-null.
        final List<String> finalLikes;

        /* Enlarges the touchable area of the like, comment and flag buttons. */
        linearLayoutLikeButton = (LinearLayout) (new IncreaseTouchableArea()).change(linearLayoutLikeButton, 200);
        linearLayoutCommentButton = (LinearLayout) (new IncreaseTouchableArea()).change(linearLayoutCommentButton, 200);
        imageViewFlagIcon = (ImageView) (new IncreaseTouchableArea()).change(imageViewFlagIcon, 75);

        // A missing avatar URL loads the bundled placeholder instead, so a recycled row does not
        // keep the last author's picture.
        if(post.getUserImageUrl() != null) {
            ImageUtils.getAndDisplayImage(activity.getApplicationContext(), imageViewUserIcon, -1, post.getUserImageUrl());
        }else{
            Picasso.get().load(R.drawable.noface01).fit().centerCrop().into(imageViewUserIcon);
        }


        if(post.getCreated()!= 0) {
            // A created value of 0 is taken as unknown, and the time label is then not set.
            String formattedTime = DisplayTime.sinceCreated(post.getCreated());
            textViewTime.setText(formattedTime);
        }

        if(post.getEntity() != null){
            Entity entity = post.getEntity();

            if (entity.message != null) {
                // unescapeJava turns escape sequences stored in the text into characters, so a
                // message holding a backslash followed by n shows a line break.
                textViewMessage.setText(StringEscapeUtils.unescapeJava(entity.message));
            }else{
                textViewMessage.setText("");
            }

            if (entity.media != null) {

                if (entity.media.url != null) {
                    imageViewPostImage.setVisibility(View.VISIBLE);

                    Glide.with(itemView.getContext())
                            .load(post.getEntity().media.url)
                            .fitCenter()
                            .centerCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageViewPostImage);

                    if (entity.media.size != null) {
                        // media.size is a comma-separated string whose first part goes through
                        // DipToPx. For "300,200", 300 is converted and, if the result is narrower
                        // than the screen width from feedValues, it becomes the exact image width;
                        // otherwise the image fills the parent. A first part that is not a number
                        // throws NumberFormatException out of bind.
                        String sizes[] = post.getEntity().media.size.split(",");

                        float widthDevice = feedValues.getScreenWidth();
                        float widthImageSize = (new Conversion()).DipToPx(context, Float.parseFloat(sizes[0]));
                        if (widthImageSize < widthDevice) {
                            imageViewPostImage.getLayoutParams().width = (int) widthImageSize;
                        } else {
                            imageViewPostImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                    } else {
                        imageViewPostImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                } else {
                    imageViewPostImage.setVisibility(View.GONE);
                }

            } else {
                imageViewPostImage.setVisibility(View.GONE);
                // Resetting the width here keeps a narrow width from an earlier post off this row.
                imageViewPostImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        } else {
            textViewMessage.setText("");
            imageViewPostImage.setVisibility(View.GONE);
        }

        List<String> postLikes = null;

        if(post.getUserPosting() != null) {
            UserPosting up = post.getUserPosting();

            // The count row appears when at least one list has entries, with the separator dot
            // only when both do; if either list is null the row is hidden and the dot is not
            // touched.
            if (up.getCommentsBy() != null && up.getLikesBy() != null) {

                if (up.getCommentsBy().size() > 0 && up.getLikesBy().size() > 0) {
                    relativeLayoutCommentLikeCount.setVisibility(View.VISIBLE);
                    textViewSeparatorDot.setVisibility(View.VISIBLE);
                } else if (up.getCommentsBy().size() > 0 || up.getLikesBy().size() > 0) {
                    relativeLayoutCommentLikeCount.setVisibility(View.VISIBLE);
                    textViewSeparatorDot.setVisibility(View.GONE);
                } else {
                    textViewSeparatorDot.setVisibility(View.GONE);
                    relativeLayoutCommentLikeCount.setVisibility(View.GONE);
                }

            } else {
                relativeLayoutCommentLikeCount.setVisibility(View.GONE);
            }

            if (post.getUserPosting().getLikesBy() != null) {
                // postLikes stays null when likesBy is null, and that later disables the like
                // button.
                postLikes = post.getUserPosting().getLikesBy();
                updateLikeColumnUi(postLikes, textViewLikeCount);

            }

            if (up.getCommentsBy() != null) {
                List<?> comments = up.getCommentsBy();
                // Wording follows the count: 3 gives "3 Comments", 1 gives "1 Comment" and 0 hides
                // the label; a null list leaves the label as it was.
                if (comments.size() > 1) {
                    textViewCommentCount.setVisibility(View.VISIBLE);
                    textViewCommentCount.setText(comments.size() + " Comments");
                } else if (comments.size() > 0) {
                    textViewCommentCount.setVisibility(View.VISIBLE);
                    textViewCommentCount.setText(comments.size() + " Comment");
                } else {
                    textViewCommentCount.setVisibility(View.GONE);
                }
            }

            String name = "";

            // The name is the trimmed first name plus the trimmed last name, so "Ann" and "Lee"
            // give "Ann Lee". With no first name the last name stands alone, and "User" remains
            // only when both are empty. Because the check compares against "User", a first name of
            // exactly "User" with last name "Lee" also shows just "Lee".
            if (!TextUtils.isEmpty(post.getUserPosting().getUser().getFirstName())) {
                name = post.getUserPosting().getUser().getFirstName().trim();
            } else {
                name = "User";
            }



            if (!TextUtils.isEmpty(post.getUserPosting().getUser().getLastName())) {
                if (!name.equals("User")) {
                    name += " " + post.getUserPosting().getUser().getLastName().trim();
                } else {
                    name = post.getUserPosting().getUser().getLastName().trim();
                }
            }

            textViewUserName.setText(name);

        }else{
            // Without a user posting there is no author data, so the name is blanked and the likes
            // label gets its plain text.
            textViewLikes.setText("like");
            textViewUserName.setText("");
            // Loading the placeholder drawable clears any avatar left from a previous post.
            Picasso.get().load(R.drawable.noface01).fit().centerCrop().into(imageViewUserIcon);
            relativeLayoutCommentLikeCount.setVisibility(View.GONE);
        }

        if(showActions) {

            // A null problems list is replaced by a fresh one, which the flag listener fills and
            // writes back with setProblems so the post keeps it.
            final List<String> flags = post.getProblems() != null ? post.getProblems() : new ArrayList<String>();

                if (post.getUserPosting() != null && post.getUserPosting().getUser() != null) {
                    // A post whose author badge equals userBadgeId is the user's own and gets the
                    // three-dot menu instead of a flag.
                    if (post.getUserPosting().getUser().getBadgeId().equals(userBadgeId)){
                        Picasso.get().load(R.drawable.three_dots).into(imageViewFlagIcon);
                        imageViewFlagIcon.setOnClickListener(onItemClickCallBack);

                        // Clicks reach onItemClick with WHAT_ACTION_THREE_DOT and the bind-time
                        // position; unlike the flag and like actions, no eligibility check runs
                        // first.
                        imageViewFlagIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_THREE_DOT, position);
                            }
                        });

                    }else {
                        // A null problems list is treated as empty, so the flag tag is set on
                        // every bind.
                        if (flags.contains(userBadgeId)) {
                            // Tag 2 marks the post as flagged by this user and tag 1 as not
                            // flagged; the listener below reads the tag rather than the list to
                            // decide which way to toggle.
                            Picasso.get().load(R.drawable.flag_selected).into(imageViewFlagIcon);
                            imageViewFlagIcon.setTag(2);
                        } else {
                            Picasso.get().load(R.drawable.flag_unselected).into(imageViewFlagIcon);
                            imageViewFlagIcon.setTag(1);
                        }
                        imageViewFlagIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

                                // Eligibility is checked at click time, so a login or badge change
                                // after bind takes effect without rebinding.
                                if (isEligibleForFunction(keyKeeper)) {

                                    // Icon, tag and list are switched before the callback, so the
                                    // row shows the new state at once. For example, a first click
                                    // on tag 1 adds userBadgeId to flags and reports
                                    // WHAT_ACTION_REPORT_SPAMMED, and a second click removes it
                                    // and reports WHAT_ACTION_REPORT_SPAMMED_NO_MORE.
                                    if (imageViewFlagIcon.getTag().equals(1)) {
                                        Picasso.get().load(R.drawable.flag_selected).into(imageViewFlagIcon);
                                        imageViewFlagIcon.setTag(2);
                                        flags.add(userBadgeId);
                                        onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED, position);
                                    } else {
                                        Picasso.get().load(R.drawable.flag_unselected).into(imageViewFlagIcon);
                                        imageViewFlagIcon.setTag(1);
                                        flags.remove(userBadgeId);
                                        onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_REPORT_SPAMMED_NO_MORE, position);
                                    }

                                    post.setProblems(flags);
                                } else {
                                    preformNotEligibleForFunction(activity, keyKeeper);
                                }
                            }
                        });
                    }
                }

                final LinearLayout finalLinearLayoutLikeButton= linearLayoutLikeButton;
                // The like button gets a listener only when likesBy is non-null; otherwise its
                // listener is cleared.
                if (postLikes != null) {
                    // Like state follows the same tag scheme as the flag: 2 when userBadgeId is
                    // already in likesBy, 1 otherwise.
                    if (postLikes.contains(userBadgeId)) {
                        Picasso.get().load(R.drawable.emoticon_selected).into(imageViewLikeIcon);
                        finalLinearLayoutLikeButton.setTag(2);
                    } else {
                        Picasso.get().load(R.drawable.emoticon_unselected).into(imageViewLikeIcon);
                        finalLinearLayoutLikeButton.setTag(1);
                    }

                    // finalLikes is the post's own likesBy list, so the add and remove below
                    // change the post directly, and setLikesBy then hands the same list back.
                    finalLikes = postLikes;

                    linearLayoutLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyKeeper keyKeeper = KeyKeeper.getInstance(context);

                            if (isEligibleForFunction(keyKeeper)) {

                                // A like adds the badge and recounts, so a post with 1 like shows
                                // "2 likes" before WHAT_ACTION_LIKES is reported. An unlike
                                // removes the badge held by KeyKeeper and reports
                                // WHAT_ACTION_LIKES_NO_MORE.
                                if (finalLinearLayoutLikeButton.getTag().equals(1)) {
                                    Picasso.get().load(R.drawable.emoticon_selected).into(imageViewLikeIcon);
                                    finalLinearLayoutLikeButton.setTag(2);
                                    finalLikes.add(userBadgeId);
                                    post.getUserPosting().setLikesBy(finalLikes);
                                    updateLikeColumnUi(post.getUserPosting().getLikesBy(), textViewLikeCount);
                                    onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_LIKES, position);
                                } else {
                                    Picasso.get().load(R.drawable.emoticon_unselected).into(imageViewLikeIcon);
                                    finalLinearLayoutLikeButton.setTag(1);
                                    finalLikes.remove(keyKeeper.getUserBadgeID());
                                    post.getUserPosting().setLikesBy(finalLikes);
                                    updateLikeColumnUi(post.getUserPosting().getLikesBy(), textViewLikeCount);
                                    onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_LIKES_NO_MORE, position);
                                }
                            } else {
                                preformNotEligibleForFunction(activity, keyKeeper);
                            }
                        }
                    });
                } else {
                    // Icon and tag are still reset here so a recycled row drops a selected like
                    // left from the previous post.
                    Picasso.get().load(R.drawable.emoticon_unselected).into(imageViewLikeIcon);
                    finalLinearLayoutLikeButton.setTag(1);
                    linearLayoutLikeButton.setOnClickListener(null);
                }
        }


        // Image taps go straight to the callback with the bind-time position and no eligibility
        // check.
        imageViewPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE, position);
            }
        });


        // Avatar and name both open the author's profile.
        addSeeWriterProfileOnClickListener(imageViewUserIcon, activity, post, onItemClickCallBack);
        addSeeWriterProfileOnClickListener(textViewUserName, activity, post, onItemClickCallBack);

        // The comment button and both count labels, including the like count, trigger the comment
        // action rather than the like toggle.
        addPostCommentOnClickListener(linearLayoutCommentButton, activity, post, onItemClickCallBack);
        addPostCommentOnClickListener(textViewCommentCount, activity, post, onItemClickCallBack);
        addPostCommentOnClickListener(textViewLikeCount, activity, post, onItemClickCallBack);
    }

    private void updateLikeColumnUi(List<String> likes, TextView textViewLikeCount){
        // Wording follows the count: 2 gives "2 likes", 1 gives "1 like" and 0 hides the label;
        // likes must not be null since its size is read directly.
        if (likes.size() > 1) {
            textViewLikeCount.setVisibility(View.VISIBLE);
            textViewLikeCount.setText(likes.size() + " likes");
        } else if (likes.size() > 0) {
            textViewLikeCount.setVisibility(View.VISIBLE);
            textViewLikeCount.setText(likes.size() + " like");
        } else {
            textViewLikeCount.setVisibility(View.GONE);
        }
    }


    private void addSeeWriterProfileOnClickListener(View view, final Activity activity, final Post post, final SocialFeedAdapter.onItemClickCallBack onItemClickCallBack){

        // The position is read from recyclerViewPosition at click time, so it reflects the latest
        // bind of this holder.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

                if (isEligibleForFunction(keyKeeper)) {
                    onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_SEE_PROFILE, recyclerViewPosition);
                } else {
                    preformNotEligibleForFunction(activity, keyKeeper);
                }
            }
        });

    }

    private void addPostCommentOnClickListener(View view, final Activity activity, final Post post, final SocialFeedAdapter.onItemClickCallBack onItemClickCallBack){

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

                if (isEligibleForFunction(keyKeeper)) {
                    onItemClickCallBack.onItemClick(post, SocialFeedListFragment.WHAT_ACTION_COMMENT_A_POST, recyclerViewPosition);
                } else {
                    preformNotEligibleForFunction(activity, keyKeeper);
                }
            }
        });

    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent){

        // attachToRoot is false because RecyclerView attaches the item view itself; parent only
        // supplies layout parameters.
        return inflater.inflate(R.layout.view_holder_v6_post,parent, false);
    }

    /* For all functions on this feature a user must be logged in with a badge ID */

    public static boolean isEligibleForFunction(KeyKeeper keyKeeper){

        // A badge counts only if it is non-empty and not "0", so a logged-in user whose badge is
        // "0" is not eligible.
        boolean userIsLoggedIn = keyKeeper.isUserLoggedIn();
        boolean userHasBadgeId = false;

        String badgeId = keyKeeper.getUserBadgeID();

        if(!TextUtils.isEmpty(badgeId) && !badgeId.equals("0")){
            userHasBadgeId = true;
        }

        if(userIsLoggedIn && userHasBadgeId){
            return true;
        }else{
            return false;
        }
    }

    public static void preformNotEligibleForFunction(Activity activity, KeyKeeper keyKeeper){
         // Repeats the eligibility checks to pick the message: a user who is not logged in gets
         // notLoggedIn, a logged-in user without a usable badge gets noFeatureAccess, and an
         // eligible user sees nothing.
         boolean userIsLoggedIn = keyKeeper.isUserLoggedIn();
         boolean userHasBadgeId = false;

         String badgeId = keyKeeper.getUserBadgeID();

         if(!TextUtils.isEmpty(badgeId) && !badgeId.equals("0")){
             userHasBadgeId = true;
         }

        if(!userIsLoggedIn){
            Toasts.notLoggedIn(activity);
        }else if(!userHasBadgeId){
            Toasts.noFeatureAccess(activity);
        }
    }
}
