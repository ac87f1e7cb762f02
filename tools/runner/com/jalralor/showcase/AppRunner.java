/*
 * Drives the app under Robolectric as one long test: a polling loop idles the main looper, follows
 * activities the current one starts, returns finished ones to a back stack with their results,
 * prints each changed screen with a PNG, and applies queued taps one per pass. The loop keeps the
 * current activity, the back deque and the request-code map as local state. describe, tap and
 * scrollLists all walk the decor view tree. describe lays that tree out first, so the text it
 * reads and the drawing in snapshot both see real sizes.
 */
package com.jalralor.showcase;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.ui1.splash.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * The program's host for a run from the command line (README): starts the launcher activity under
 * Robolectric against the running stub server, starts each activity the app asks for (a finished
 * one returns to the one below it, with its result), taps the buttons named in -Dtaps (comma
 * separated, in order; lists are scrolled to reach them; "#id" taps a view by its id, "#id=text"
 * types into it), and prints each screen (activity, fragments, visible texts, the dialog open over
 * it) with a PNG of it in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * Counts saved screenshots across the whole run; it is pre-incremented, so the first file is
     * numbered 01.
     */
    private int screen;

    @Test
    public void run() throws Exception {
        // Blank entries and surrounding spaces are dropped, so taps "a, ,b" gives [a, b] and an
        // unset property gives an empty list.
        List<String> taps = new ArrayList<>();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.trim().isEmpty()) taps.add(tap.trim());
        }
        // Providers are created before the launcher activity is built, so they already exist when
        // it starts.
        startProviders();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The runSeconds property, 60 by default, bounds wall-clock time; the loop stops then even
        // if taps remain.
        long seconds = Long.getLong("runSeconds", 60);
        long end = System.currentTimeMillis() + seconds * 1000;
        String last = "";
        Deque<Activity> back = new ArrayDeque<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        // Each pass does one thing: switch to a started activity, go back from a finished one, or
        // print and try the next tap; continue restarts the pass without sleeping.
        while (System.currentTimeMillis() < end) {
            // Runs queued main-looper work, so posted tasks and started intents are visible before
            // the checks below.
            shadowOf(getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            // Intents without an explicit component are ignored, since no class can be built for
            // them.
            if (next != null && next.intent.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // A finishing activity is not pushed, so going back later skips it.
                if (!current.isFinishing()) back.push(current);
                current = Robolectric.buildActivity(cls, next.intent).setup().get();
                // The request code is kept under the new activity and read back when that activity
                // finishes.
                requestCodes.put(current, next.requestCode);
                last = "";
                continue;
            }
            // A finishing activity with nothing below it stays current and keeps being described
            // until time runs out.
            if (current.isFinishing() && !back.isEmpty()) {
                // As on a device, a finished screen returns to the one below it, with its result if that asked for one.
                Activity finished = current;
                current = back.pop();
                // A plain startActivity is recorded with code -1, so only real for-result starts
                // get onActivityResult.
                int requestCode = requestCodes.getOrDefault(finished, -1);
                if (requestCode >= 0) {
                    shadowOf(current).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                last = "";
                continue;
            }
            String shown = describe(current);
            // Output and a PNG come only when the description changes; last is reset to "" on each
            // switch, so every new screen prints at least once.
            if (!shown.equals(last)) {
                System.out.println(shown);
                snapshot(current);
                last = shown;
            }
            // Taps are used strictly in order; one whose target is not found stays at the head and
            // is retried on the next pass, and later taps wait behind it.
            if (!taps.isEmpty() && tap(current, taps.get(0))) {
                System.out.println("[tap] " + taps.remove(0));
                continue;
            }
            // Lists are only scrolled while taps remain, so that a row below the first screen can
            // come into view.
            if (!taps.isEmpty()) scrollLists(current.getWindow().getDecorView());
            // Paces polling to at most about five passes a second when nothing happened.
            Thread.sleep(200);
        }
    }

    /** As the device does on start, creates the content providers the manifest declares. */
    private void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers == null) return;
        for (android.content.pm.ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
    }

    private String describe(Activity activity) {
        // Builds a header such as "=== MainActivity | HomeFragment", naming the activity and then
        // each attached fragment.
        StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                out.append(" | ").append(f.getClass().getSimpleName());
            }
        }
        out.append('\n');
        View root = activity.getWindow().getDecorView();
        // Measures and lays out at full display size before texts runs. Without this step the
        // decor view could still be 0x0 when snapshot sizes its bitmap.
        layout(root);
        texts(root, out);
        Dialog dialog = shownDialog(activity);
        if (dialog != null) {
            out.append("  [dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private void layout(View root) {
        android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
    }

    private void texts(View view, StringBuilder out) {
        // isShown is false if this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Each text is trimmed and its newlines become spaces, so it prints as one line
                // indented by two spaces.
                out.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private boolean tap(Activity activity, String text) {
        Dialog dialog = shownDialog(activity);
        BiPredicate<View, String> find = text.startsWith("#") ? this::byId : this::click;
        // Reads as (dialog found) || (activity found): an open dialog is searched first, and the
        // activity is still searched if the dialog lacks the target.
        return dialog != null && find.test(dialog.getWindow().getDecorView(), text) || find.test(activity.getWindow().getDecorView(), text);
    }

    /** "#name" taps the shown view with that id; "#name=text" types the text into it. */
    private boolean byId(View root, String tap) {
        // The limit of 2 keeps later "=" in the text, so "#name=a=b" types "a=b", and "#name="
        // sets empty text.
        String[] parts = tap.substring(1).split("=", 2);
        View view = root.findViewById(root.getResources().getIdentifier(parts[0], "id", root.getContext().getPackageName()));
        if (view == null || !view.isShown()) return false;
        // Typing sets the text directly and performs no click.
        if (parts.length > 1) ((TextView) view).setText(parts[1]);
        else view.performClick();
        return true;
    }

    /** The latest dialog while it shows over this screen; one opened over a screen since left went with it, as on a device. */
    private Dialog shownDialog(Activity activity) {
        // Only the most recently created dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        // Unwraps context wrappers, such as a themed wrapper, until an Activity or a plain Context
        // is reached.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A dialog whose context leads to no Activity is treated as belonging to every screen.
        return context instanceof Activity && context != activity ? null : dialog;
    }

    private boolean click(View view, String text) {
        if (!view.isShown()) return false;
        // Matches the whole trimmed text without regard to case, so "ok" taps a view showing "OK".
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            View target = view;
            // Climbs to the nearest clickable ancestor, for example a clickable row around a
            // label.
            while (target != null && !target.isClickable()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            // If no ancestor is clickable, the search goes on through the rest of the tree.
            if (target != null) return target.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first search in child order: the first matching view wins.
                if (click(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Scrolls each shown list a screen further, as a person would to reach a row below the first screen. */
    private void scrollLists(View view) {
        if (!view.isShown()) return;
        // Each list scrolls by its own height. Nested lists are visited too and scroll as well.
        if (view instanceof RecyclerView) view.scrollBy(0, view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) scrollLists(group.getChildAt(i));
        }
    }

    private void snapshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // Uses the size set by describe's layout. A zero size throws here and is caught below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // A third saved screen showing SplashActivity becomes 03-SplashActivity.png, in a
            // directory relative to the working directory.
            File file = new File(dir, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  [png] " + file);
        } catch (Throwable e) {
            System.out.println("  [png] not drawn: " + e);
        }
    }
}
