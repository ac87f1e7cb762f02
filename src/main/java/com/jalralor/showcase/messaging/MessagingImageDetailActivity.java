package com.jalralor.showcase.messaging;

import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalralor.showcase.R;

/**
 * A message's image (extra MESSAGE_IMAGE, Base64) on its own screen; a tap closes it.
 */
public class MessagingImageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging_image_detail);
        ImageView imageView = findViewById(R.id.imageView_message_detail);
        String image = getIntent().getStringExtra("MESSAGE_IMAGE");
        if (image != null && !image.isEmpty()) {
            Glide.with(this).asBitmap().load(Base64.decode(image, Base64.DEFAULT)).fitCenter().into(imageView);
        }
        imageView.setOnClickListener(v -> finish());
    }
}
