/*
 * Robolectric tests for floor plans: the plan list in HomeActivity, booth taps and fill colours on
 * a FloorPlan3Activity map, the pinned booth and booth search, hot-spot dialogs, and the room
 * finder opening PinDropActivity. Two shadows are installed for every test. MeasuringPaint gives
 * text widths that depend on text size, and FillRecordingCanvas records the bounds and colour of
 * each filled path so a point on the plan can be mapped back to the colour drawn there. Points are
 * given in the plan's 1024-unit canvas space and converted to bitmap pixels through MAP_SCALE,
 * then to screen pixels with the TileView scale and scroll.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.floorplan.FloorPlan3Activity;
import com.jalralor.showcase.floorplan.FloorPlanListFragment;
import com.jalralor.showcase.locationfinder.PinDropActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.customviews.CustomPinDropView;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.qozix.tileview.TileView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Both shadows replace Paint and Canvas behaviour for every test in this class, not only the
 * colour test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FloorPlanTest.FillRecordingCanvas.class, FloorPlanTest.MeasuringPaint.class})
public class FloorPlanTest {

    // Key of the Exhibit Hall plan, the first entry in the list.
    private static final String HALL_A = "F100A000-0000-4000-8000-000000000001";
    /** Canvas 1024 units wide drawn on a 4200 px wide level bitmap. */
    private static final float MAP_SCALE = 4200f / 1024f;

    /** Text width grows with the text size (the default shadow measures every size alike). */
    @Implements(Paint.class)
    public static class MeasuringPaint extends ShadowPaint {
        @Implementation
        @Override
        protected float measureText(String text) {
            // About 0.6 of the text size per character; "Booth" at size 20 measures 5 × 20 × 0.6 =
            // 60.
            return text.length() * getTextSize() * 0.6f;
        }
    }

    /** Records the fill colour of every path drawn on a canvas, with the path's bounds. */
    @Implements(Canvas.class)
    public static class FillRecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Parallel lists: the bounds and colour at the same index belong to one path. They are
         * static, so they collect across canvases and tests until cleared. Both are guarded by the
         * lock on BOUNDS.
         */
        static final List<RectF> BOUNDS = new ArrayList<>();
        static final List<Integer> COLORS = new ArrayList<>();

        @Implementation
        @Override
        protected void drawPath(Path path, Paint paint) {
            super.drawPath(path, paint);
            // Only filled paths are recorded, so stroked outlines do not hide the colour of the
            // area they surround.
            if (paint.getStyle() == Paint.Style.FILL) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                synchronized (BOUNDS) {
                    BOUNDS.add(bounds);
                    COLORS.add(paint.getColor());
                }
            }
        }

        static Integer fillAt(float x, float y) {
            synchronized (BOUNDS) {
                // Searches newest first, so the path drawn last over a point, which is the one
                // seen on top, wins.
                for (int i = BOUNDS.size() - 1; i >= 0; i--) {
                    // Converts canvas units to bitmap pixels before testing the recorded bounds.
                    if (BOUNDS.get(i).contains(x * MAP_SCALE, y * MAP_SCALE)) {
                        return COLORS.get(i);
                    }
                }
            }
            // Null when no filled path covers the point.
            return null;
        }
    }

    private Context context;

    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void homeMenuListsThePlansAndATapOpensTheMapWithItsBooths() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_FLOOR_PLANS, "Floor Plans", null);
        // Runs the fragment transaction so the list fragment is in the container.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertTrue(String.valueOf(shown), shown instanceof FloorPlanListFragment);
        RecyclerView list = shown.requireView().findViewById(R.id.rv_floor_plans);
        // Plans are listed in this order, with each row a TextView.
        assertEquals("Exhibit Hall", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Level 2 Meeting Rooms", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(0).performClick();
        Intent toMap = shadowOf(home).getNextStartedActivity();
        assertEquals(HALL_A, toMap.getStringExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID));

        FloorPlan3Activity map = openMap(toMap);
        // Point 120,125 in canvas units lies on booth 101.
        tap(map, 120, 125);
        Intent toExhibitor = shadowOf(map).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), toExhibitor.getComponent().getClassName());
        // The exhibitor is passed as JSON text in the intent.
        assertTrue(toExhibitor.getStringExtra("EXHIBITOR_JSON"), toExhibitor.getStringExtra("EXHIBITOR_JSON").contains("Northwind Labs"));
    }

    @Test
    public void boothsAreFilledByStatusAndGroupColour() {
        synchronized (FillRecordingCanvas.BOUNDS) {
            // Clears fills left by earlier maps, so only this plan's drawing is searched.
            FillRecordingCanvas.BOUNDS.clear();
            FillRecordingCanvas.COLORS.clear();
        }
        openMap(new Intent(context, FloorPlan3Activity.class).putExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID, HALL_A));
        // plan colours (inv_mast 619/11): sold 198,40,40; available 46,125,50; reserved 21,101,192
        assertEquals(android.graphics.Color.rgb(198, 40, 40), (int) FillRecordingCanvas.fillAt(120, 125)); // 101: exhibitor, sold
        assertEquals(android.graphics.Color.rgb(46, 125, 50), (int) FillRecordingCanvas.fillAt(675, 125)); // 103: free
        assertEquals(android.graphics.Color.rgb(21, 101, 192), (int) FillRecordingCanvas.fillAt(795, 125)); // 104: status 2
        assertEquals(android.graphics.Color.rgb(0, 137, 123), (int) FillRecordingCanvas.fillAt(260, 305)); // 302: group's available
        assertEquals(android.graphics.Color.rgb(21, 101, 192), (int) FillRecordingCanvas.fillAt(400, 305)); // 303: reserved, group's reserved
    }

    @Test
    public void pinnedBoothIsFramedSearchMovesThePinAndNavigationClearsIt() {
        // A booth pinned before the map opens is framed with a marker at scale 2.
        FloorPlan3Activity.setPin(context, "101");
        FloorPlan3Activity map = openMap(new Intent(context, FloorPlan3Activity.class).putExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID, HALL_A));
        TileView tileView = tileView(map);
        assertNotNull(map.findViewById(R.id.markerview_id));
        assertEquals(2f, tileView.getScale(), 0.001f);
        // The view centre sits at canvas x 60 (60 × 4.1016 ≈ 246 px on the bitmap), within 2 px.
        assertEquals(60 * MAP_SCALE, centreX(tileView), 2);

        EditText search = map.findViewById(R.id.editTextBoothPin);
        // Typing a booth number stores it as the pinned booth and recentres the map on it at
        // canvas x 740.
        search.setText("104");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("104", KeyKeeper.getInstance(context).getPinnedBooth());
        assertEquals(740 * MAP_SCALE, centreX(tileView), 2);

        FloorPlan3Activity fromMenu = openMap(new Intent(context, FloorPlan3Activity.class)
                .putExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID, HALL_A).putExtra(FloorPlan3Activity.NAV, true));
        assertNull(KeyKeeper.getInstance(context).getPinnedBooth());
        assertNull(fromMenu.findViewById(R.id.markerview_id));
        assertEquals(0.25f, tileView(fromMenu).getScale(), 0.001f);
    }

    @Test
    public void hotSpotTapShowsItsDialog() {
        FloorPlan3Activity map = openMap(new Intent(context, FloorPlan3Activity.class).putExtra(FloorPlan3Activity.FLOOR_PLAN_KEY_ID, HALL_A));
        // Point 910,130 in canvas units is the Info Desk hot spot.
        tap(map, 910, 130);
        // The dialog is found through the tag it is shown with.
        DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertNotNull(dialog);
        TextView text = dialog.requireView().findViewById(R.id.textView_hotSpot);
        assertEquals("Info Desk\nAsk us anything: maps, badges, lost and found.", text.getText().toString());
    }

    @Test
    public void locationFinderShowsTheRoomMapAndOpensItFullScreen() throws Exception {
        File mapFile = new File(context.getCacheDir(), "room_map.png");
        // A real 400x300 PNG for the room map, with the pin at 120,80 inside it.
        try (FileOutputStream out = new FileOutputStream(mapFile)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain AppCompatActivity is enough to host the custom view.
        Activity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        CustomPinDropView finder = new CustomPinDropView(host);
        CustomPinDropView.SessionRoomFinderObj room = new CustomPinDropView.SessionRoomFinderObj();
        room.setLabel("Room 101");
        room.setMapFile(mapFile);
        room.setPinLocation(new PointF(120, 80));
        finder.setContent(host, room);
        assertEquals(View.VISIBLE, finder.findViewById(R.id.pin_view).getVisibility());

        // Tapping the header image opens the map full screen, with the room label as the title.
        finder.findViewById(R.id.cv_header_image_button).performClick();
        Intent fullScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(PinDropActivity.class.getName(), fullScreen.getComponent().getClassName());
        PinDropActivity pinDrop = Robolectric.buildActivity(PinDropActivity.class, fullScreen).setup().get();
        assertEquals("Room 101", pinDrop.getSupportActionBar().getTitle().toString());
    }

    private FloorPlan3Activity openMap(Intent intent) {
        ActivityController<FloorPlan3Activity> controller = Robolectric.buildActivity(FloorPlan3Activity.class, intent).setup();
        // Waits until the TileView knows its base width, meaning the plan has loaded, then idles
        // so layout and scroll are settled.
        TestShows.waitFor(() -> tileView(controller.get()).getBaseWidth() > 0 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static TileView tileView(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.tileview_container);
        // Returns the first TileView child of the container, or fails if there is none.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TileView) {
                return (TileView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no TileView");
    }

    private static float centreX(TileView tileView) {
        // Divides the on-screen centre by the scale to give bitmap pixels. For example, scroll 0,
        // width 1000 and scale 2 give 250.
        return (tileView.getScrollX() + tileView.getWidth() / 2f) / tileView.getScale();
    }

    /** Taps the map at a point given in floor-plan canvas units. */
    private static void tap(Activity activity, float x, float y) {
        TileView tileView = tileView(activity);
        // Canvas units to bitmap pixels, then to view pixels. For example, x 120 at scale 2 and
        // scroll 0 is 120 × 4.1016 × 2 ≈ 984 px.
        float screenX = x * MAP_SCALE * tileView.getScale() - tileView.getScrollX();
        float screenY = y * MAP_SCALE * tileView.getScale() - tileView.getScrollY();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap.
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screenX, screenY, 0));
        // Runs main-looper tasks due within 500 ms, so a tap handled after a short delay has fired
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
