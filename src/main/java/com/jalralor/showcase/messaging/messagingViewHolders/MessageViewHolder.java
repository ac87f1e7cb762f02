/*
 * Binds one chat message: an optional Base64 image, optional URL-encoded text, the author's
 * avatar, and a line with the sender and time of day. The caller's ClickHandler is wired to taps
 * on the image and to long presses on the row. Messages whose sender key matches the current
 * user's key from KeyKeeper show only the time.
 */
package com.jalralor.showcase.messaging.messagingViewHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageViewMessage;
    private final TextView textViewMessage;
    private final TextView textViewSenderAndTime;
    private final ImageView imageViewAuthorImage;

    public MessageViewHolder(View view) {
        super(view);

        imageViewMessage = view.findViewById(R.id.imageView_message);
        textViewMessage = view.findViewById(R.id.textView_message);
        textViewSenderAndTime = view.findViewById(R.id.textView_sender_and_time);
        imageViewAuthorImage = view.findViewById(R.id.imageView_author_image);
    }

    /**
     * A null messageObject leaves every view as the previous bind left it. Otherwise getSender()
     * must be non-null, because its key is read without a check below.
     */
    public void bind(final Activity activity, final MessageObject messageObject, final ClickHandler clickHandler) {
        if (messageObject != null) {

            if (!TextUtils.isEmpty(messageObject.getImage())) {

                imageViewMessage.setVisibility(View.VISIBLE);

                // Glide.with rejects a destroyed activity, so in that case the load is skipped
                // even though the image view is made visible.
                if(!activity.isDestroyed() && !activity.isFinishing()){
                    // Base64.decode throws IllegalArgumentException on malformed input. Glide
                    // decodes the resulting bytes as a bitmap.
                    byte[] rgba = Base64.decode(messageObject.getImage(), Base64.DEFAULT);

                    Glide.with(activity).asBitmap().load(rgba).into(imageViewMessage);
                }

                if (messageObject.getMessage() != null && !messageObject.getMessage().isEmpty()) {
                    textViewMessage.setVisibility(View.VISIBLE);
                    try {
                        textViewMessage.setText(URLDecoder.decode(messageObject.getMessage(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    textViewMessage.setVisibility(View.GONE);
                }

                // The tap listener is attached only in the image branch. The text-only branch
                // hides the image view instead.
                imageViewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onImageClick(messageObject);
                    }
                });

            } else {

                // This null check lets a layout without the image view take the text-only path.
                if (imageViewMessage != null) {
                    imageViewMessage.setVisibility(View.GONE);
                }

                if (messageObject.getMessage() != null && !messageObject.getMessage().isEmpty()) {
                    textViewMessage.setVisibility(View.VISIBLE);
                    try {
                        textViewMessage.setText(URLDecoder.decode(messageObject.getMessage(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    textViewMessage.setVisibility(View.GONE);
                }
            }

//        Sender and timestamp
            ImageUtils.getAndDisplayImage(activity.getApplicationContext(), imageViewAuthorImage, -1, messageObject.getSender().getKeyId());

            textViewSenderAndTime.setVisibility(View.VISIBLE);
            String timeString;
            // Multiplying by 1000L makes the product a long. For example, 1,700,000,000 seconds
            // times 1000 would overflow an int. A zero or negative timestamp shows N/A.
            if (messageObject.getTimestamp() > 0) {
                //Convert the timestamp from seconds to milliseconds
                long mSecs = messageObject.getTimestamp() * 1000L;
                timeString = DisplayTime.hourOfDay(activity, mSecs);
            } else {
                timeString = "N/A";
            }

//            update UI
//        for messages from others, display the sender name
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

            // The sender key is compared with the current user's key. Other senders' lines read
            // name, a filled circle, then the time.
            if (messageObject.getSender().getKeyId().equals(keyKeeper.getUserKey())) {
                textViewSenderAndTime.setText(timeString);
            } else {
                String senderName = messageObject.getSender().getName();
                textViewSenderAndTime.setText(senderName + " \u25CF " + timeString);
            }

            // Returning true consumes the long press, so no ordinary click follows.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickHandler.onLongClick(messageObject);
                    return true;
                }
            });
        }
    }

    /**
     * This interface is implemented by the caller that binds messages, so that it can react to
     * image taps and long presses.
     */
    public interface ClickHandler {
        void onImageClick(MessageObject messageObject);

        void onLongClick(MessageObject messageObject);
    }
}
