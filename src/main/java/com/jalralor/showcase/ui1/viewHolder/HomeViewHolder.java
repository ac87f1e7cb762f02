/*
 * Binds a home menu entry to a row of title and icon and forwards row taps to the adapter's
 * callback. The context is captured once in the constructor and reused to build icon URLs. Getters
 * expose the views and the context to callers.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.squareup.picasso.Picasso;

public class HomeViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    ImageView imageView;
    Context context;

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_home_item, parent, false);
    }

    public HomeViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        imageView = itemView.findViewById(R.id.imageView_view_home_item);
        textView = itemView.findViewById(R.id.textViewItem_view_home_item);
    }

    public void bind(final HomeItem homeItem, final HomeAdapter.onItemClickCallBack onItemClickCallBack) {
        TextViewUtilsKt.displayIfNotNull(homeItem.getTitle(), textView);
        itemView.setOnClickListener((View v) -> onItemClickCallBack.onItemClick(homeItem));
        // Planner items with their own icon URL load that URL directly. Every other item,
        // including a planner item without a URL, loads the menu icon URL built from its key id.
        // Both paths show the default icon while loading.
        if (homeItem.isPlannerIcon() && !TextUtils.isEmpty(homeItem.getIconUrl())) {
            Picasso.get()
                    .load(homeItem.getIconUrl())
                    .placeholder(R.drawable.default_menu_icon)
                    .into(imageView);
        } else {
            // This path is capped at 64x64: onlyScaleDown shrinks larger images but leaves smaller
            // ones at their own size.
            Picasso.get()
                    .load(ImageWebservices.getInstance(context).getHomeMenuIconImageUrl(homeItem.getKeyId()))
                    .placeholder(R.drawable.default_menu_icon)
                    .resize(64, 64)
                    .onlyScaleDown()
                    .into(imageView);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public Context getContext() {
        return context;
    }
}
