/*
 * Binds one chat-thread row in a RecyclerView list. The constructor finds the child views once,
 * and bind fills them from a ChatObject and its latest MessageObject: avatar or logo, title,
 * last-message preview, unread marker and time. Because holders are reused, each branch sets the
 * views it touches. A click opens ConversationActivity, except for discussion groups with a start
 * and end date, where a time outside that window shows a dialog instead.
 */
package com.jalralor.showcase.messaging.messagingViewHolders;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralor.showcase.R;
import com.jalralor.showcase.messaging.MessagingHelper;
import com.jalralor.showcase.messaging.obj.ChatObject;
import com.jalralor.showcase.messaging.obj.MessageObject;
import com.jalralor.showcase.messaging.privateMessages.ConversationActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.dialogs.CustomOkDialog;
import com.jalralor.showcase.utils.DebouncedOnClickListener;
import com.jalralor.showcase.utils.DisplayTime;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

public class ChatThreadViewHolder extends RecyclerView.ViewHolder {
    View view;
    TextView textViewRecipientName;
    TextView textViewTimestamp;
    ImageView imageViewRecipientImage;
    TextView textViewLastMessage;
    ImageView imageViewReceivedIndicator;


//    constructor

    public ChatThreadViewHolder(View itemView) {
        super(itemView);
        view = itemView;

        // These lookups assume the row layout defines all five ids, because findViewById returns
        // null for any id that is absent.
        textViewRecipientName = view.findViewById(R.id.textView_recipient_name);
        textViewTimestamp = view.findViewById(R.id.textView_time);
        imageViewRecipientImage = view.findViewById(R.id.imageView_recipient_image);
        textViewLastMessage = view.findViewById(R.id.textView_last_message);
        imageViewReceivedIndicator = view.findViewById(R.id.imageView_received_indicator);
    }

//    bind

    public void bind(final Activity activity, final ChatObject chatObject, MessageObject latestMessage) {
        // KeyKeeper supplies the current user's key, which is used to skip the user's own avatar
        // and to test whether the latest message has been read.
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

//        image
        if (chatObject.getType().equals("private_chat")) {
            for (String s : chatObject.getParticipants()) {
                if (s != null && !s.equals(keyKeeper.getUserKey())) {
                    ImageUtils.getAndDisplayImage(activity.getApplicationContext(), imageViewRecipientImage, -1, s);
                }
            }
        } else {
            // Other chat types load their logo with Glide, which shows the placeholder drawable
            // until the load completes.
            String logo = chatObject.getLogo();

            Glide.with(activity).load(logo)
                    .placeholder(R.drawable.noface01)
                    .centerCrop()
                    .into(imageViewRecipientImage);
        }

//        title
        String title = MessagingHelper.getRecipientText(activity, chatObject);

        textViewRecipientName.setText(title);

        // Without a latest message, both text views are cleared, but the unread indicator keeps
        // whatever visibility it had before.
        if (latestMessage != null) {

            // The unread indicator shows only when the current user's key is absent from the
            // message's readers_array.
            if (latestMessage.getReadersArray().contains(KeyKeeper.getInstance(activity).getUserKey())) {
                imageViewReceivedIndicator.setVisibility(View.GONE);
            } else {
                imageViewReceivedIndicator.setVisibility(View.VISIBLE);
            }

            // The preview prefers decoded text, then an attachment label, else blank. URLDecoder
            // turns %XX escapes and '+' into characters and throws IllegalArgumentException on a
            // malformed escape.
            if (latestMessage.getMessage() != null && !latestMessage.getMessage().isEmpty()) {
                try {
                    textViewLastMessage.setText(URLDecoder.decode(latestMessage.getMessage(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (latestMessage.getImage() != null &&! latestMessage.getImage().isEmpty()) {
                textViewLastMessage.setText("Attachment: 1 image");
            } else {
                textViewLastMessage.setText("");
            }

            // The timestamp is passed to DisplayTime exactly as stored in MessageObject.
            String timeSince = DisplayTime.sinceCreated(latestMessage.getTimestamp());
            textViewTimestamp.setText(timeSince);

        } else {

            textViewLastMessage.setText("");
            textViewTimestamp.setText("");
        }

//        view on click
        view.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                boolean open = true;
                // Only discussion groups with both dates above zero are gated, and every other
                // chat opens. Example: with start 1000 and end 2000 ms, now 1500 opens, while 500
                // or 2500 shows the dialog. The strict before and after checks let a time equal to
                // either bound open.
                if(chatObject.getType().equalsIgnoreCase("discussion_group") && (chatObject.getStartDate() > 0 && chatObject.getEndDate() > 0)){
                    Date now = Calendar.getInstance().getTime();
                    Date startDate = new Date(chatObject.getStartDate());
                    Date endDate = new Date(chatObject.getEndDate());
                    //Is the chat available now?
                    open = now.before(startDate) || now.after(endDate) ? false : true;
                }
                if(open){
                    // The session key is the only extra that ConversationActivity receives.
                    Intent intent = new Intent(activity, ConversationActivity.class);
                    intent.putExtra("session_key", chatObject.getSession_key());
                    activity.startActivity(intent);
                } else{
                    String startDateFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getStartDate()+""), 11);
                    String endDateFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getEndDate()+""), 11);
                    String startTimeFormatted = "";
                    String endTimeFormatted = "";
                    // The time format code is picked from the device's 24-hour setting, and the
                    // date uses one fixed code.
                    if (DateFormat.is24HourFormat(activity.getApplicationContext())) {
                        startTimeFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getStartDate() + ""), 1);
                        endTimeFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getEndDate()+ ""), 1);
                    }else{
                        startTimeFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getStartDate() + ""), 0);
                        endTimeFormatted = Formatter.formatDateTime(String.valueOf(chatObject.getEndDate() + ""), 0);
                    }
                    String message = "Access is only available between " + startDateFormatted + " " + startTimeFormatted +
                            " and " + endDateFormatted +" " + endTimeFormatted;
                    new CustomOkDialog(activity, message).build().show();
                }
            }
        });
    }
}
