/*
 * Shows a dialog with the image and text of one hot spot chosen on the floor plan. The hot spot
 * key arrives in the fragment arguments under SELECTED_HOT_SPOT. The floor plan key comes through
 * the constructor and survives recreation through the saved instance state. onCreateView looks the
 * hot spot up synchronously in the local database, takes its detail image URL from the image web
 * service helper, and binds both to the layout.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.parent.DetailDialogFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.squareup.picasso.Picasso;

public class HotSpotFragment extends DetailDialogFragment {
    public static final String SELECTED_HOT_SPOT = "SELECTED_HOT_SPOT";


    private TextView textViewHotSpot;
    private ImageView imageViewHotSpot;
    private static final String STATE_FLOOR_PLAN_KEY_ID = "STATE_FLOOR_PLAN_KEY_ID";
    /**
     * Restricts the hot spot lookup to one setup. When it is null or empty, the lookup spans every
     * setup of the show.
     */
    private String floorPlanKeyId;

    /**
     * Android recreates fragments through this no-argument constructor, which is why
     * floorPlanKeyId is restored from the saved state in onCreate.
     */
    public HotSpotFragment() {
    }

    public HotSpotFragment(String floorPlanKeyId) {
        this.floorPlanKeyId = floorPlanKeyId;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            floorPlanKeyId = savedInstanceState.getString(STATE_FLOOR_PLAN_KEY_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the key here lets onCreate read it back after recreation, when the one-argument
        // constructor is not called.
        outState.putString(STATE_FLOOR_PLAN_KEY_ID, floorPlanKeyId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_spot, container, false);

        Bundle bundle = getArguments();
        // The fragment must be given an arguments bundle holding this key before it is shown.
        String keyKey = bundle.getString(SELECTED_HOT_SPOT);
        // The database query runs on the calling thread and returns before any view is looked up
        // or bound.
        FloorPlanDataSet.HotSpot currentHotSpot = getHotSpot(keyKey);


        imageViewHotSpot = view.findViewById(R.id.imageView_hotSpot);
        textViewHotSpot = view.findViewById(R.id.textView_hotSpot);


        Picasso.get().load(currentHotSpot.getImageUrl()).into(imageViewHotSpot);
        textViewHotSpot.setText(currentHotSpot.getTitleAndDescription());

        Log.d("hot Title", String.valueOf(currentHotSpot.getTitleAndDescription()));
        // Log.d throws on a null message, so the values are passed through String.valueOf.
        Log.d("hot image", String.valueOf(currentHotSpot.getImageUrl()));



        return view;
    }

    /**
     * Returns a HotSpot object in every case. When no row matches or any exception is thrown, none
     * of its setters are called, so the return value alone does not show whether the lookup
     * succeeded.
     */
    FloorPlanDataSet.HotSpot getHotSpot(String hotSpotKey){
        FloorPlanDataSet.HotSpot hotSpot = new FloorPlanDataSet.HotSpot();
        Cursor cursor = null;

        String currentShowKey = KeyKeeper.getInstance(getActivity().getApplicationContext()).getShowKey();

        try {
            cursor = DatabaseHelper.getInstance(getActivity().getApplicationContext()).db.
                    rawQuery(FloorPlanQuery.getHotSpotInformation(currentShowKey, hotSpotKey, floorPlanKeyId), null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String link = cursor.getString(cursor.getColumnIndex("link_key"));

                    // The image URL is built by the web service helper from show and hot spot
                    // keys, not read from the row. Only title, description and link_key come from
                    // the cursor.
                    String url = ImageWebservices.getInstance(getActivity().getApplicationContext()).getHotSpotImageDetail(currentShowKey, hotSpotKey);

                    hotSpot.setImageUrl(url);
                    hotSpot.setDetailTitle(title);
                    hotSpot.setDetailDescription(description);
                    hotSpot.setLinkKey(link);


                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, and the null check covers rawQuery itself
            // throwing before cursor is assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return hotSpot;
    }
}
