/*
 * Shows one Event in a dialog as a vertical list of rows. onCreateView unpacks the Event from the
 * SELECT_EVENT argument and fills the rootObjects field with an image, a name separator, a date
 * row and an address. When there is a description, it also adds an "About" section. onViewCreated
 * then binds that same list to an AmazingAdapter2, so the list must be filled before the view is
 * created. The nested row classes carry the data for each row kind, and each sets a fixed
 * objectId.
 */
package com.jalralor.showcase.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Address;
import com.jalralor.showcase.obj.Separator;
import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.parent.DetailDialogFragment;
import com.jalralor.showcase.zz.AmazingAdapter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.parceler.Parcels;

public class EventDetailFragment extends DetailDialogFragment implements AmazingAdapter2.AdapterCallback {

    /**
     * Argument key under which callers store the Event, wrapped by Parceler, for Parcels.unwrap to
     * read back.
     */
    public static final String SELECT_EVENT = "SELECT_EVENT";
    private RecyclerView listView;
    /**
     * Shared between onCreateView, which fills it, and onViewCreated, which hands it to the
     * adapter.
     */
    private List<RootObject> rootObjects = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rows are added to a list that lives in a field, and the list is rebuilt on each
        // onCreateView of the same instance.
        rootObjects.clear();
        // With no arguments, or no Event under the key, the list stays empty and the empty-state
        // text is shown instead.
        if (getArguments() != null) {
            Event event = Parcels.unwrap(getArguments().getParcelable(SELECT_EVENT));

            if (event != null) {
                Address address = new Address();
                address.setAddress1(event.getVenue());
                address.setCity(event.getCity());
                address.setState(event.getState());

                // The order of these adds is the order in which rows appear on screen.
                rootObjects.add(new FullImage(event.getImageUrl(getActivity()), event.getShowName() + " Image ", false));
                rootObjects.add(new Separator(event.getShowName()));
                rootObjects.add(new About(event.getDisplayDate()));
                rootObjects.add(address);

                // getDescription normalizes line endings and returns "" for null. A null
                // description therefore skips the whole About section, and LargeText never
                // receives null from here.
                if (!TextUtils.isEmpty(event.getDescription())) {
                    rootObjects.add(new Separator("About"));
                    rootObjects.add(new LargeText(event.getDescription()));
                }
            }
        }


        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        listView = view.findViewById(R.id.listView_detail_fragment);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        TextView emptyView = view.findViewById(R.id.textView_empty_detail_fragment);

        // Only the empty-state visibility depends on the rows here; the list gets its adapter
        // later, in onViewCreated.
        if (rootObjects.size() == 0) {
            emptyView.setText("Shows Not Found");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        // Throws NullPointerException when the fragment has no activity, before any adapter is
        // built.
        Objects.requireNonNull(activity);
        AmazingAdapter2 adapter = new AmazingAdapter2(activity, this.rootObjects, this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onMethodCallback(RootObject rootObject) {
    }

    /**
     * Row data for a full-width image: a URL, accessibility text and a shadow flag fixed at
     * construction, plus a settable maxLengthWidth flag that starts false.
     */
    public static class FullImage extends RootObject {

        private String imageUrl;
        private String contentDescription;
        private boolean shadow;

        public FullImage(String imageUrl, String contentDescription, boolean shadow) {
            this.imageUrl = imageUrl;
            this.objectId = 26;
            this.contentDescription = contentDescription;
            this.shadow = shadow;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
        }

        public boolean isShadow() {
            return shadow;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        private boolean maxLengthWidth = false;

        public boolean isMaxLengthWidth() {
            return maxLengthWidth;
        }

        public void setMaxLengthWidth(boolean maxLengthWidth) {
            this.maxLengthWidth = maxLengthWidth;
        }
    }

    /**
     * A null text becomes "", so getText and removeTagPWithTagBr never see null.
     */
    public static class About extends RootObject {
        private String text;

        public About(String text) {
            if (text == null) {
                this.text = "";
            } else {
                this.text = text;
            }
            this.objectId = 998;
        }

        public String getText() {
            return text;
        }

        /**
         * Inserts <br/> after each closing paragraph tag, then trims. For example,
         * "<p>a</p><p>b</p>" becomes "<p>a</p><br/><p>b</p><br/>".
         */
        public String removeTagPWithTagBr() {
            return text.replace("</p>", "</p><br/>").trim();
        }

    }

    /**
     * Stores the text it is given as is, without the null guard that About applies.
     */
    public static class LargeText extends RootObject {
        private String text;

        public LargeText(String text) {
            this.text = text;
            this.objectId = 995;
        }

        public String getText() {
            return text;
        }
    }
}
