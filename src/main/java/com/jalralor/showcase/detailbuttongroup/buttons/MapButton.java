/*
 * Offers a map action for an exhibitor. It is enabled only when the exhibitor has a booth number.
 * A click pins that booth on the floor-plan screen and opens it, after walking the floor plans
 * from FloorPlanDataSet and querying the show database for an active inventory row with this booth
 * under each plan. The matching plan's key goes into the FLOOR_PLAN_KEY_ID extra.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.floorplan.FloorPlan3Activity;
import com.jalralor.showcase.floorplan.FloorPlanDataSet;
import com.jalralor.showcase.floorplan.FloorPlanObject;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.List;

public class MapButton extends CustomButton {
    /**
     * Read once at construction; isEnable and the query use this copy, while onButtonClick's guard
     * and pin re-read the exhibitor's booth.
     */
    private final String booth;
    private final Exhibitor exhibitor;
    private final Activity activity;

    public MapButton(Exhibitor exhibitor, Activity activity) {
        super(activity.getApplicationContext());
        this.exhibitor = exhibitor;
        this.activity = activity;
        this.booth = exhibitor.getBooth();
        defaltImage = R.drawable.nav;
        label = "Map";
    }

    public boolean isEnable() {
        return !TextUtils.isEmpty(booth);
    }

    public void onButtonClick() {
        if (!TextUtils.isEmpty(exhibitor.getBooth())) {
            FloorPlan3Activity.setPin(activity.getApplicationContext(), exhibitor.getBooth());
            Intent intent = new Intent(activity, FloorPlan3Activity.class);
            List<FloorPlanObject> floorPlanObjects = FloorPlanDataSet.getFloorPlans(activity.getApplicationContext());
            // With no floor plans the extra is set to an empty string; when plans exist but none
            // match, no extra is added at all.
            if (floorPlanObjects.size() == 0) {
                intent.putExtra("FLOOR_PLAN_KEY_ID", "");
            } else {
                // Pick the floor plan that contains the exhibitor's booth
                for (FloorPlanObject key : floorPlanObjects) {
                    Cursor p = null;
                    try {
                        String query = "select * from SHOW_DB.inv_mast " +
                                "where inv_mast.show_id = ? and " +
                                "inv_mast.parent_key = ? and " +
                                "inv_mast.type = 619 and " +
                                "inv_mast.sub_type in (1,2,66,55,56) and " +
                                "inv_mast.active = 1 and " +
                                "inv_mast.custom_text1 IS NOT NULL and " +
                                "inv_mast.status in (1,2) and " +
                                "inv_mast.booth_no = ? ";
                        // Placeholders bind the current show key, this plan's key as parent and
                        // the booth, in that order. Each match overwrites the extra, so when
                        // several plans match, the last one in the list wins.
                        p = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query,
                                new String[]{KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey(),
                                        key.getKeyId(), booth});
                        if (p.getCount() > 0) {
                            if (p.moveToFirst()) {
                                intent.putExtra("FLOOR_PLAN_KEY_ID", key.getKeyId());
                            }
                        }
                    } catch (Exception e) {
                        // A failed query for one plan is logged and the loop moves on to the next
                        // plan.
                        e.printStackTrace();
                    } finally {
                        if (p != null) {
                            p.close();
                        }
                    }
                }
            }
            // The floor-plan screen starts whether or not any plan matched.
            activity.startActivity(intent);
        }
    }
}
