/*
 * Renders a detail screen's RootObject rows and reports a tap on any row through AdapterCallback.
 * getItemViewType returns the row's objectId, so onCreateViewHolder receives that number to choose
 * a layout. onBindViewHolder switches on it again to cast the row and fill the view. Unknown ids
 * get a SafetyViewHolder that shows nothing but still forwards clicks.
 */
package com.jalralor.showcase.zz;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.EventDetailFragment;
import com.jalralor.showcase.obj.Address;
import com.jalralor.showcase.obj.Separator;
import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.ui1.viewHolder.HeaderViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail rows by RootObject.objectId: full image (26), about (998), large text (995), separator and
 * address.
 */
public class AmazingAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FULL_IMAGE = 26;
    private static final int ABOUT = 998;
    private static final int LARGE_TEXT = 995;

    private final Activity activity;
    private final List<RootObject> rootObjects;
    private final AdapterCallback callback;

    /**
     * Receives the tapped row's object; the adapter itself never changes the list.
     */
    public interface AdapterCallback {
        void onMethodCallback(RootObject rootObject);
    }

    public AmazingAdapter2(Activity activity, List<RootObject> rootObjects, AdapterCallback callback) {
        this.activity = activity;
        // The list reference is kept, not copied, so the owner's changes appear after a notify
        // call.
        this.rootObjects = rootObjects;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case FULL_IMAGE:
                return new RowViewHolder(inflater.inflate(R.layout.view_amazing_image, parent, false));
            case ABOUT:
            case LARGE_TEXT:
            // Address.OBJECT_ID and Separator.OBJECT_ID are case labels, so they are compile-time
            // constants and must differ from 26, 998 and 995.
            case Address.OBJECT_ID:
                // About, large-text and address rows share one layout whose root must be a
                // TextView, because binding casts itemView to TextView.
                return new RowViewHolder(inflater.inflate(R.layout.view_amazing_text, parent, false));
            case Separator.OBJECT_ID:
                return new HeaderViewHolder(HeaderViewHolder.easyInflater(inflater, parent));
            default:
                return new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater, parent));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RootObject rootObject = rootObjects.get(position);
        switch (rootObject.objectId) {
            case FULL_IMAGE:
                // A row with id 26 must be an EventDetailFragment.FullImage, and the image
                // layout's root must be an ImageView, or these casts throw ClassCastException.
                EventDetailFragment.FullImage fullImage = (EventDetailFragment.FullImage) rootObject;
                ImageView imageView = (ImageView) holder.itemView;
                imageView.setContentDescription(fullImage.getContentDescription());
                Picasso.get().load(fullImage.getImageUrl()).into(imageView);
                break;
            case ABOUT:
                ((TextView) holder.itemView).setText(Html.fromHtml(((EventDetailFragment.About) rootObject).removeTagPWithTagBr()));
                break;
            case LARGE_TEXT:
                ((TextView) holder.itemView).setText(((EventDetailFragment.LargeText) rootObject).getText());
                break;
            case Address.OBJECT_ID:
                ((TextView) holder.itemView).setText(addressText((Address) rootObject));
                break;
            case Separator.OBJECT_ID:
                ((HeaderViewHolder) holder).bind(new HeaderViewHolder.v6Header(((Separator) rootObject).getText()));
                break;
            default:
                break;
        }
        // Every row gets this listener, unknown ones included. It captures this position's object,
        // so a reused holder forwards the row it was last bound to.
        holder.itemView.setOnClickListener(v -> callback.onMethodCallback(rootObject));
    }

    /**
     * Empty fields are skipped. Example: address1 "1 Main St", city "Austin" and an empty state
     * give two lines, 1 Main St and Austin. Adding state TX makes the second line Austin, TX, and
     * all fields empty give an empty string.
     */
    private String addressText(Address address) {
        List<String> lines = new ArrayList<>();
        List<String> cityState = new ArrayList<>();
        if (!TextUtils.isEmpty(address.getAddress1())) {
            lines.add(address.getAddress1());
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            cityState.add(address.getCity());
        }
        if (!TextUtils.isEmpty(address.getState())) {
            cityState.add(address.getState());
        }
        if (!cityState.isEmpty()) {
            lines.add(TextUtils.join(", ", cityState));
        }
        return TextUtils.join("\n", lines);
    }

    @Override
    public int getItemCount() {
        return rootObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using objectId as the view type means holders are recycled only between rows of the same
        // kind.
        return rootObjects.get(position).objectId;
    }

    private static class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) {
            super(itemView);
        }
    }
}
