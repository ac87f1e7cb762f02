/*
 * Displays a floor plan as a zoomable tiled map. onCreate builds the custom action bar and the
 * status-bar spacer, adds an empty TileView and passes the floor plan key from the intent to
 * FloorPlan. setTileView then adds the detail levels, one tappable hot spot per booth and the
 * starting zoom. The pinned booth number is shared state kept in KeyKeeper: setPin writes it,
 * typing in the booth field writes it through afterTextChanged, and scrollToPin reads it back to
 * drop a pin and slide the map to that booth or to the map centre. Tapping a booth opens either a
 * hot-spot dialog or the detail page of the matching exhibitor.
 */
package com.jalralor.showcase.floorplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.List;
import java.util.Map;

/**
 * Shows one floor plan as a zoomable tile map with tappable booth regions and an optional pin on
 * the booth stored in KeyKeeper; a booth number typed in the booth field becomes the pin.
 */
public class FloorPlan3Activity extends AppCompatActivity implements TextWatcher {
    /**
     * Static and overwritten on each onCreate, so it holds the title of the most recently created
     * instance, "Floor Plan" when the intent lacks the "FloorPlanTitle" extra.
     */
    public static String FloorPlanTitle = "Floor Plan";
    /**
     * Boolean intent extra. When it is true, onCreate clears the pinned booth, so the plan opens
     * without a pin.
     */
    public static final String NAV = "NAV";
    private TileView tileView;
    /**
     * Maps an exhibitor group key to a custom booth label; getExhibitorByBooth reads it using the
     * group_key of the matched row.
     */
    Map<String, String> customBoothLabels;
    /**
     * Taken from floorPlan in setTileView and null until then, so updateScrollPointWith places no
     * pin before the map is set up.
     */
    private List<FloorPlanDataSet.Booth> booths;

    /**
     * Intent extra holding the floor plan key; onCreate passes an empty string to FloorPlan when
     * the extra is absent.
     */
    public static final String FLOOR_PLAN_KEY_ID = "FLOOR_PLAN_KEY_ID";

    private FloorPlan floorPlan = null;

    /**
     * Tile width and height in pixels, passed to every detail level that setTileView adds.
     */
    public static final int DEFAULT_TITLE_ZIE = 119;

    View fakeStatusBar;
    View customActionBar;
    TextView customActionBarHomeTitle;
    TextView customActionBarPlannerTitle;
    TextView customActionBarEventTitle;
    ImageView customActionBarRightButton;
    ImageView customActionBarBackButton;
    /**
     * Booth number input. This activity is its TextWatcher, so every edit stores a new pin and
     * scrolls the map again.
     */
    EditText editTextBoothPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floor_plan);

        String appKey = KeyKeeper.getInstance(this).getApplicationKey();

        // Loaded here so that the exhibitor lookup after a booth tap can attach a custom booth
        // label.
        customBoothLabels = new CustomBoothLabels(getApplicationContext()).get();

        // Records an analytics event with the application key. setTileView records another one
        // through the static execute.
        new AnalyticTrackFunction(this, appKey, 6).execute();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Floor Plan");
        }

        if (getActionBar() != null) {
            getActionBar().setTitle("Floor Plan");
        }

        fakeStatusBar = findViewById(R.id.fake_status_bar);
        customActionBar = findViewById(R.id.view_custom_action_bar);

        // Also overwrites the static FloorPlanTitle, which then holds this instance's title.
        FloorPlanTitle = getFloorTitle();

        customActionBarHomeTitle = customActionBar.findViewById(R.id.textView_title_custom_action_bar_home);
        customActionBarPlannerTitle = customActionBar.findViewById(R.id.textView_title_custom_action_bar_planner);
        customActionBarEventTitle = customActionBar.findViewById(R.id.textView_title_custom_action_bar_event_meeting);
        customActionBarRightButton = customActionBar.findViewById(R.id.right_button_two_custom_action_bar);

        // Only the home-style title is shown. The planner and event titles, the right button and
        // the back button further down are hidden.
        customActionBarPlannerTitle.setVisibility(View.GONE);
        customActionBarEventTitle.setVisibility(View.GONE);
        customActionBarRightButton.setVisibility(View.GONE);

        customActionBarHomeTitle.setText(FloorPlanTitle);
        customActionBarHomeTitle.setContentDescription("Floor Plan Tab");

        customActionBarBackButton = customActionBar.findViewById(R.id.imageView_backButton_custom_action_bar);
        customActionBarBackButton.setVisibility(View.GONE);

        editTextBoothPin = findViewById(R.id.editTextBoothPin);
        editTextBoothPin.addTextChangedListener(this);

        //Status bar
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            // API 19–20 only. The block for API 21 and up clears this flag again and paints the
            // status bar transparent instead.
            setTranslucentStatusFlag(true);
        }

        // Lets the content extend under the status bar. fakeStatusBar, sized below to the status
        // bar height, keeps the action bar from sitting beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            setTranslucentStatusFlag(false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //Getting the status bar and setting the correct height
        fakeStatusBar.getLayoutParams().height = getStatusBarHeight();
        // The height was changed on the existing LayoutParams object, so a layout pass must be
        // requested for it to apply. If getStatusBarHeight returns 0, the spacer collapses.
        fakeStatusBar.requestLayout();

        //Status bar and custom action bar color
        Theme theme = Theme.getInstance(getApplicationContext());
        fakeStatusBar.setBackgroundColor(theme.getThemeColorTop());
        customActionBar.setBackgroundColor(theme.getThemeColorTop());
        RelativeLayout layout = findViewById(R.id.tileview_container);
        // Created here but only configured once setTileView runs.
        tileView = new TileView(this);

        //Clear pinned booth when opened from navigation
        if (isNavItem()) {
            // Runs before FloorPlan is built, so a later scrollToPin finds no pinned booth and
            // centres the map.
            setPin(this, null);
        }

        layout.addView(tileView);

        Intent intent = getIntent();
        String floorPlanKeyId = "";
        if (intent.hasExtra(FLOOR_PLAN_KEY_ID)) {
            floorPlanKeyId = intent.getStringExtra(FLOOR_PLAN_KEY_ID);
        }
        floorPlan = new FloorPlan(getApplicationContext(), this, floorPlanKeyId);
        floorPlan.initial();
    }

    //Set TileView
    void setTileView(String floorPlanKeyId) {

        // Returns without work once onDestroy has nulled tileView, so a late call after teardown
        // does nothing.
        if (tileView == null) {
            return;
        }

        //Set TileView Size
        tileView.setSize(FloorPlan.MAX_WIDTH, FloorPlan.MAX_HEIGHT);
        // Tiles are drawn through NewBitmapProvider, which wraps floorPlan. Each detail level
        // added below passes its file path as the level data.
        tileView.setBitmapProvider(new NewBitmapProvider(floorPlan));

        //Set Map Level(s)
        List<FloorPlan.MapLevel> list = floorPlan.getMapLevelList();

        for (FloorPlan.MapLevel m : list) {
            // The tiles of each level sit under the floor plan's folder prefix joined with the
            // level's own path.
            String filePath = floorPlan.getFloorPlanFolderPrefix() + m.getFilePath();
            tileView.addDetailLevel(m.getDetailScale(), filePath, DEFAULT_TITLE_ZIE, DEFAULT_TITLE_ZIE);
        }

        //Add Booth(s)
        for (final FloorPlanDataSet.Booth booth : floorPlan.getBoothList()) {
            HotSpot hotSpot = new HotSpot();
            // The clip area is the size of the first map level's base bitmap. Region.setPath clips
            // the booth outline to it, so booth paths are in that bitmap's coordinates and any
            // part outside it is dropped. get(0) requires at least one map level.
            Region viewBounds = new Region(0, 0, floorPlan.getMapLevelList().get(0).getBaseBitmap().getWidth(), floorPlan.getMapLevelList().get(0).getBaseBitmap().getHeight());
            Region boothBounds = new Region();
            boothBounds.setPath(booth.getPath(), viewBounds);

            // The booth is stored as the tag, while the listener below captures it directly.
            hotSpot.setTag(booth);
            hotSpot.set(boothBounds);

            // add a tap listener to know when a Booth is tapped
            hotSpot.setHotSpotTapListener(new HotSpot.HotSpotTapListener() {
                @Override
                public void onHotSpotTap(com.qozix.tileview.hotspots.HotSpot hotSpot, int x, int y) {
                    // HotSpot booths open a dialog keyed by this floor plan. Every other booth
                    // looks up an exhibitor by its booth number.
                    if (booth instanceof FloorPlanDataSet.HotSpot) {
                        navigateToHotSpotPageWith(FloorPlan3Activity.this, (FloorPlanDataSet.HotSpot) booth, floorPlanKeyId);
                    } else {
                        navigateToExhibitorDetailPageWith(booth);
                    }
                }
            });

            tileView.addHotSpot(hotSpot);
        }

        // Kept so that updateScrollPointWith can find the text point of a booth later.
        booths = floorPlan.getBoothList();

        tileView.setShouldScaleToFit(false);
        tileView.setBackgroundColor(Color.WHITE);
        // Starts at scale 0 with the FIT minimum mode, so the plan first appears fitted to the
        // view; the scale limits cap zoom at 4x.
        tileView.setScale(0f);
        tileView.setShouldRenderWhilePanning(true);
        tileView.setScaleLimits(0f, 4f);
        tileView.setTransitionsEnabled(true);
        // Default marker offset: each marker shifts left by half its width and up by three
        // quarters of its height. addPin passes null anchors, so this default applies to the pin.
        tileView.setMarkerAnchorPoints(-0.5f, -0.75f);
        tileView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);

        // Pins and frames the stored booth, or centres the map when no booth matches.
        scrollToPin();

        AnalyticTrackFunction.execute(this, "", "", 6);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops tile rendering while the screen is hidden; onResume starts it again.
        tileView.pause();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (tileView != null) {
            tileView.resume();

            // Reads the pinned booth again, because the public static setPin can change it while
            // this screen is paused.
            scrollToPin();
        }
    }

    //Get updated booth coordinate
    public PointF updateScrollPointWith(String boothNumber) {
        // Fallback is the map centre; for example, a width of 1000 and a height of 800 give (500,
        // 400). scrollToPin treats this point as "no booth found".
        PointF updatePointF = new PointF(FloorPlan.MAX_WIDTH / 2.0f, FloorPlan.MAX_HEIGHT / 2.0f);

        if (TextUtils.isEmpty(boothNumber)) {
            return updatePointF;
        }

        if (booths != null) {
            // There is no early exit. Every booth whose number equals the input gets a pin, and
            // the last match decides the returned point.
            for (FloorPlanDataSet.Booth booth : booths) {
                if (!TextUtils.isEmpty(boothNumber) && !TextUtils.isEmpty(booth.getBoothNumber())) {
                    if (booth.getBoothNumber().equals(boothNumber) && booth.getPointForText() != null) {
                        // The pin goes 30 right of and 60 above the booth's text point, while the
                        // scroll target is the point itself; for example, text at (400, 300) puts
                        // the pin at (430, 240).
                        addPin(booth.getPointForText().x + 30, booth.getPointForText().y - 60, -.9f, -.9f);
                        updatePointF.set(booth.getPointForText().x, booth.getPointForText().y);
                    }
                }
            }
        }

        return updatePointF;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear any memory used and stop threads
        setPin(this, null);
        // The stored pin was just cleared, so the next visit starts unpinned. Nulling tileView
        // makes setTileView, onResume and any frame runnable already posted skip their work.
        tileView.destroy();
        tileView = null;
    }

    public static class CustomItem {
        private String description;
        private boolean checked;
        private RectF bounds;
    }

    //Navigate to Hot Spot Page
    private void navigateToHotSpotPageWith(final Activity activity, final FloorPlanDataSet.HotSpot hotSpot, final String floorPlanKeyId) {
        // The floor plan key goes in through the constructor, and the hot spot's booth key through
        // the SELECTED_HOT_SPOT argument.
        HotSpotFragment dialogFragment = new HotSpotFragment(floorPlanKeyId);

        Bundle args = new Bundle();
        args.putString("SELECTED_HOT_SPOT", hotSpot.getBoothKey());
        dialogFragment.setArguments(args);

        FragmentManager fm = getSupportFragmentManager();
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "Dialog Fragment");
    }

    //Navigate to Exhibitor Detail
    private void navigateToExhibitorDetailPageWith(FloorPlanDataSet.Booth booth) {
        if (!TextUtils.isEmpty(booth.getBoothNumber())) {
            Exhibitor exhibitor = getExhibitorByBooth(booth.getBoothNumber());
            if (exhibitor != null) {
                exhibitor.openDetailActivity(this);
            }
        }
    }

    //Find Exhibitor
    Exhibitor getExhibitorByBooth(String boothNumber) {
        // Returns null when no row matches or the query throws. Otherwise it fills only the key,
        // name and booth, plus a custom booth label when the row's group key has an entry in
        // customBoothLabels.
        Exhibitor exhibitor = new Exhibitor();
        Cursor cursor = null;
        try {
            DatabaseHelper dbHelp = DatabaseHelper.getInstance(getApplicationContext());
            String query = QueryLibrary.ShowDb.with(this).findExhibitorsByBoothNumberQuery(boothNumber);
            cursor = dbHelp.db.rawQuery(query, null);
            // Only the first row is read when several exhibitors share the booth number.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                exhibitor.setKeyId(cursor.getString(cursor.getColumnIndex("key_id")));
                exhibitor.setName(cursor.getString(cursor.getColumnIndex("company_name")));
                exhibitor.setBooth(cursor.getString(cursor.getColumnIndex("booth_no")));
                String exhGroupKey = cursor.getString(cursor.getColumnIndex("group_key"));
                if (!TextUtils.isEmpty(exhGroupKey) && customBoothLabels.containsKey(exhGroupKey)) {
                    exhibitor.setCustomBoothLabel(customBoothLabels.get(exhGroupKey));
                }
            } else {
                exhibitor = null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            exhibitor = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exhibitor;
    }

    //Slide to center with scale
    public void frameTo(final double x, final double y, final float scale) {
        if (null == tileView) {
            return;
        }

        // Posted so the slide runs on the UI thread after any pending layout. tileView is checked
        // again because onDestroy may null it before the runnable runs.
        tileView.post(new Runnable() {
            @Override
            public void run() {
                if (tileView != null) {
                    tileView.slideToAndCenterWithScale(x, y, scale);
                }
            }
        });
    }

    //Add Pin
    private void addPin(double x, double y, float anchorX, float anchorY) {
        ImageView pin = new ImageView(this);
        pin.setImageResource(R.drawable.pin_yellow);
        // The fixed id lets scrollToPin find and remove the earlier pin before a new one is added.
        pin.setId(R.id.markerview_id);
        tileView.addMarker(pin, x, y, null, null);
    }

    //set Pin
    public static void setPin(Context context, String boothNumber) {
        // Static, so other screens can set the pin before starting this activity. Null clears it,
        // and the value is kept in the application-wide KeyKeeper.
        Context appContext = context.getApplicationContext();
        KeyKeeper keeper = KeyKeeper.getInstance(appContext);
        keeper.setPinnedBooth(boothNumber);
    }

    //Get Pinned Booth
    private String getAssignedBooth() {
        Context appContext = this.getApplicationContext();
        KeyKeeper keeper = KeyKeeper.getInstance(appContext);
        return keeper.getPinnedBooth();
    }

    //isNavItem
    private boolean isNavItem() {
        return this.getIntent() != null && this.getIntent().getBooleanExtra(NAV, false);
    }

    //set Translucent Status Flag
    private void setTranslucentStatusFlag(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // Sets or clears only the translucent-status bit and keeps the other window flags;
                // setAttributes applies the change.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    //Get Status Bar Height
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension status_bar_height by name; the result is 0 when the
        // resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public EditText getEditTextBoothPin() {
        return editTextBoothPin;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    //afterTextChanged
    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit overwrites the stored pin. Clearing the field stores an empty value, which
        // scrollToPin treats like no pin and centres the map.
        setPin(this, editable.toString());
        scrollToPin();
    }

    private void scrollToPin() {
        // The earlier pin is removed before updateScrollPointWith adds one for the current booth.
        if(findViewById(R.id.markerview_id) != null) {
            tileView.removeMarker(findViewById(R.id.markerview_id));
        }

        PointF defaultCenter = new PointF(FloorPlan.MAX_WIDTH / 2, FloorPlan.MAX_HEIGHT / 2);
        PointF assignedAddressPointF = updateScrollPointWith(getAssignedBooth());

        // Scale is 0.25 when no booth matched, because the point equals the centre, and 2 when one
        // did; for example, booth text at (400, 300) slides there at 2x.
        float scale = assignedAddressPointF.equals(defaultCenter) ? 0.25f : 2f;

        frameTo(assignedAddressPointF.x, assignedAddressPointF.y, scale);
    }

    private String getFloorTitle() {
        String title = "Floor Plan";

        if (getIntent() != null && getIntent().hasExtra("FloorPlanTitle")) {
            title = getIntent().getStringExtra("FloorPlanTitle");
        }

        return title;
    }
}
