/*
 * Builds a dashboard of three card lists: the next sessions, the trending sessions and the
 * trending products. Once the view exists, an AsyncTask fetches two raw text responses from web
 * endpoints on a background thread. Its pre-callback shows loading state, and its post-callback
 * fills all three cards on the main thread. The trending-session text is turned into a local
 * database query, and the product text is parsed directly into Product objects. The shared
 * `activity` field is the Context for every database call, animation, adapter and navigation step.
 */
package com.jalralor.showcase.ui1.mobiledashboard;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Product;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorListFragment;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.utils.AnimationUtils;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class v6MobileDashboardFragment extends BottomNavLinkedFragment {

    /**
     * The three card views are assigned in onCreateView, and the task callbacks dereference them,
     * so the task must not start before the view is inflated.
     */
    private CustomDetailCardRecyclerView trendingSessionsView;
    private CustomDetailCardRecyclerView whatIsNextSessionsView;
    private CustomDetailCardRecyclerView trendingProductsView;

    /**
     * Host activity, taken from onAttach or, failing that, from getActivity() in onCreate; it is
     * also handed to the task, which keeps it only weakly.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Only set when the attached context really is an Activity; otherwise it stays null
            // until the fallback in onCreate.
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the case where onAttach received a non-Activity context.
        if(activity == null){
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v6_mobile_dashboard, container,false);

        trendingSessionsView = v.findViewById(R.id.cv_top_5_sessions);
        // Hide-if-empty is turned off only on the two trending cards, the ones that show an error
        // message when their list comes back empty; the "What is Next" card keeps its default.
        trendingSessionsView.setHideIfEmpty(false);
        whatIsNextSessionsView = v.findViewById(R.id.cv_what_is_next_sessions);
        trendingProductsView = v.findViewById(R.id.cv_top_5_products);
        trendingProductsView.setHideIfEmpty(false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two callbacks are anonymous inner classes, so they hold this fragment and its card
        // views even though the task class itself is static and holds the activity weakly.
        GetTrendingItemResult asyncTask = new GetTrendingItemResult(activity, new GetTrendingItemResult.AsyncPre() {
            @Override
            public void processStart() {
                trendingSessionsView.getProgressBar().setVisibility(View.VISIBLE);
                // The "What is Next" card is hidden while loading and only made visible again in
                // updateWhatIsNextUi.
                whatIsNextSessionsView.setVisibility(View.GONE);
                trendingProductsView.getProgressBar().setVisibility(View.VISIBLE);
            }
        }, new GetTrendingItemResult.AsyncPost() {
            @Override
            public void processFinish(GetTrendingItemResult.TrendingItems trending) {

                // "What is Next" reads only the local database and does not use the trending data,
                // but it is still refreshed only after both network responses arrive.
                updateWhatIsNextUi();
                updateTop5SessionsUi(trending);
                updateTop5ProductsUi(trending);

            }
        });
        // Every call to onViewCreated starts a new task; nothing cancels an earlier one.
        asyncTask.execute();
    }

    private void updateWhatIsNextUi() {

        //----------- What is next ---------------
        // Fade Out Loading View
        AnimationUtils.exitFadeOut(whatIsNextSessionsView.getProgressBar(), activity);
        // Visibility is set explicitly right after the animation helper is called, so the final
        // state does not depend on that helper.
        whatIsNextSessionsView.getProgressBar().setVisibility(View.GONE);

        //Enter Fade In Updated view
        AnimationUtils.enterFadeIn(whatIsNextSessionsView, activity);
        whatIsNextSessionsView.setVisibility(View.VISIBLE);

        // Runs from onPostExecute, so this database read and the one below happen on the main
        // thread.
        List<SessionObject> sessions = getWhatIsNext();

        // The title is passed as literal text; tapping a session opens its detail screen through
        // the SessionObject itself.
        whatIsNextSessionsView.loadAsSessions(activity, "What is Next", sessions, new SessionAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(SessionObject obj) {
                obj.openDetailActivity(activity);
            }
        });
    }

    private void updateTop5SessionsUi(GetTrendingItemResult.TrendingItems trending) {

        //----------- Top 5 Sessions  ---------------
        // Fade Out Loading View
        AnimationUtils.exitFadeOut(trendingSessionsView.getProgressBar(), activity);
        // Same loading-to-content switch as the "What is Next" card, applied to the trending
        // sessions card.
        trendingSessionsView.getProgressBar().setVisibility(View.GONE);

        //Enter Fade In Updated view
        AnimationUtils.enterFadeIn(trendingSessionsView, activity);

        // Load the trending sessions from the database
        List<SessionObject> sessions = getTrendingSession(trending);

        // The list is loaded even when empty, so any earlier content is replaced before the error
        // message is shown.
        trendingSessionsView.loadAsSessions(activity, "Top 5 Sessions", sessions, new SessionAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(SessionObject obj) {
                obj.openDetailActivity(activity);
            }
        });


        // An empty list can come from a failed request (the body becomes ""), from a query that
        // matched nothing, or from a swallowed database exception; all three show the same
        // message.
        if(sessions.isEmpty()) {
            trendingSessionsView.getErrorMessageTextView().setText("Problem displaying trending session.\n\n"
                    + "This could be a temporary problem.\nPlease come back later ");
            trendingSessionsView.getErrorMessageTextView().setVisibility(View.VISIBLE);
            AnimationUtils.enterFadeIn(trendingSessionsView, activity);
        }


    }

    private void updateTop5ProductsUi(GetTrendingItemResult.TrendingItems trending) {

        //----------- Top 5 Products  ---------------
        // Fade Out Loading View
        AnimationUtils.exitFadeOut(trendingProductsView.getProgressBar(), activity);
        // Hides the products progress bar that processStart made visible.
        trendingProductsView.getProgressBar().setVisibility(View.GONE);

        //Enter Fade In Updated view
        AnimationUtils.enterFadeIn(trendingProductsView, activity);

        // Products need no database lookup; every field shown on the card comes straight from the
        // response text.
        List<Product> products = getTop5Products(trending.getTrendingProducts());

        trendingProductsView.loadAsProducts(activity, "Top 5 Products", products, new v6Top5ProductsAdapter.onItemClickCallBack() {

            @Override
            public void onItemClick(Product product) {

                // Opens the exhibitor list with this product's key as the only pre-sort key,
                // titled with the product name.
                Fragment fragment = new v6ExhibitorListFragment();
                Bundle bundle = new Bundle();
                ArrayList<String> exhibitorKeys = new ArrayList<>();
                exhibitorKeys.add(product.getKey());
                bundle.putStringArrayList("ARGS_PRE_SORT_KEYS", exhibitorKeys);
                fragment.setArguments(bundle);
                deepLevelNavigate(fragment, product.getName());

                // The toast is shown in addition to the navigation.
                Toast.makeText(activity, product.getName(), Toast.LENGTH_SHORT).show();
            }
        });

        // Same empty-list handling as the sessions card, with the same message text.
        if(products.isEmpty()) {
            trendingProductsView.getErrorMessageTextView().setText("Problem displaying trending session.\n\n"
                    + "This could be a temporary problem.\nPlease come back later ");
            trendingProductsView.getErrorMessageTextView().setVisibility(View.VISIBLE);
            AnimationUtils.enterFadeIn(trendingProductsView, activity);
        }
    }

    // Entries are separated by "|", fields within an entry by "^" (key, name, image)
    private List<Product> getTop5Products(String trendInfo) {

        // Example: "k1^Pen^p.png|k2^Cup" gives one Product (k1, Pen, p.png); "k2^Cup" has only two
        // fields and is dropped. No count limit is applied, so every entry with three fields is
        // kept.
        List<Product> products = new ArrayList<>();

        // Null or empty input returns an empty list, which triggers the error message in
        // updateTop5ProductsUi.
        if (!TextUtils.isEmpty(trendInfo)) {

            // Both delimiters are regex metacharacters (alternation and start anchor), so they
            // must be escaped for String.split.
            String splitRegEx1 = "\\|";
            String[] sections = trendInfo.split(splitRegEx1);

            for (String productData : sections) {

                String splitRegEx2 = "\\^";
                String[] groups = productData.split(splitRegEx2);

                // String.split drops trailing empty strings, so "k3^Pen^" becomes two fields and
                // is skipped; fields after the third are ignored.
                if (groups.length >= 3) {

                    String key = groups[0];
                    String name = groups[1];
                    String img = groups[2];

                    products.add(new Product(
                            TextUtils.isEmpty(key) ? "" : key,
                            TextUtils.isEmpty(name) ? "" : name,
                            TextUtils.isEmpty(img) ? "" : img
                    ));
                }
            }
        }

        return products;
    }

    /**
     * Builds the "What is Next" list from a query that depends on the child-session flag, keeping
     * only rows that have both a start and an end time. Any exception is printed and the rows
     * collected so far are returned.
     */
    private List<SessionObject> getWhatIsNext() {

        List<SessionObject> objects = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The flag is read first because it changes the text of the query built on the next
            // line.
            boolean isHideSession = shouldHideChildSessions();

            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(DashboardQuery.getDashBoardWhatIsNextQuery(activity, isHideSession), null);

            // moveToFirst guards the do-while loop, which would otherwise read a row before
            // checking that one exists.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String flag_cancelled = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                    String classStart = cursor.getString(cursor.getColumnIndex("class_start"));
                    String classEnd = cursor.getString(cursor.getColumnIndex("class_end"));
                    String venue = cursor.getString(cursor.getColumnIndex("venue"));
                    String roomKey = cursor.getString(cursor.getColumnIndex("room_key"));
                    String room = cursor.getString(cursor.getColumnIndex("room"));
                    String roomLevel = cursor.getString(cursor.getColumnIndex("room_level"));
                    String sessionCode = cursor.getString(cursor.getColumnIndex("session_code"));
                    String creditTypes = cursor.getString(cursor.getColumnIndex("session_credits"));


                    // Rows without a start or end time are skipped instead of being turned into
                    // sessions with blank times.
                    if (!TextUtils.isEmpty(classStart) && !TextUtils.isEmpty(classEnd)) {

                        SessionObject object = new SessionObject(key);
                        // Any non-empty value in the cancel flag column counts as canceled; null
                        // or "" means active.
                        boolean isCanceled = !TextUtils.isEmpty(flag_cancelled);
                        object.setSessionTitle(title);
                        object.setSessionStartTime(classStart);
                        object.setSessionEndTime(classEnd);
                        object.setSessionVenue(venue);
                        object.setSessionRoomKey(roomKey);
                        object.setSessionRoom(room);
                        object.setSessionLevel(roomLevel);
                        object.setCanceled(isCanceled);
                        object.setSessionCode(sessionCode);
                        object.setSessionCredit(creditTypes);
                        objects.add(object);

                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Returns a partial list rather than throwing, so the card shows whatever rows were
            // read before the failure.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }

        return objects;
    }

    /**
     * Returns true only when the first row of the flag query has a section_text2 value containing
     * the substring "hide_child_sessions". Any error or missing row gives false.
     */
    private boolean shouldHideChildSessions() {

        boolean shouldHideChildSessions = false;
        Cursor cursor = null;
        String query = QueryLibrary.ShowDb.with(activity.getApplicationContext()).shouldHideChildSessions();
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, null);
            // Only the first row is looked at; additional rows are ignored.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                String section_text2 = cursor.getString(cursor.getColumnIndex("section_text2"));

                if (section_text2 != null && section_text2.contains("hide_child_sessions")) {
                    shouldHideChildSessions = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shouldHideChildSessions;
    }

    /**
     * Maps rows exactly as getWhatIsNext does, but with no time filter and no child-session flag,
     * keeping the order in which the query returns rows. The raw trending-session text is passed
     * unparsed into the query builder.
     */
    private List<SessionObject> getTrendingSession(GetTrendingItemResult.TrendingItems trending) {

        List<SessionObject> objects = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity).db.rawQuery(
                    DashboardQuery.getTop5TrendingSessions(activity, trending.getTrendingSessions()),
                    null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String flag_cancelled = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                    String classStart = cursor.getString(cursor.getColumnIndex("class_start"));
                    String classEnd = cursor.getString(cursor.getColumnIndex("class_end"));
                    String venue = cursor.getString(cursor.getColumnIndex("venue"));
                    String roomKey = cursor.getString(cursor.getColumnIndex("room_key"));
                    String room = cursor.getString(cursor.getColumnIndex("room"));
                    String roomLevel = cursor.getString(cursor.getColumnIndex("room_level"));
                    String sessionCode = cursor.getString(cursor.getColumnIndex("session_code"));
                    String creditTypes = cursor.getString(cursor.getColumnIndex("session_credits"));

                    SessionObject object = new SessionObject(key);
                    boolean isCanceled = !TextUtils.isEmpty(flag_cancelled);
                    object.setSessionTitle(title);
                    object.setSessionStartTime(classStart);
                    object.setSessionEndTime(classEnd);
                    object.setSessionVenue(venue);
                    object.setSessionRoomKey(roomKey);
                    object.setSessionRoom(room);
                    object.setSessionLevel(roomLevel);
                    object.setCanceled(isCanceled);
                    object.setSessionCode(sessionCode);
                    object.setSessionCredit(creditTypes);
                    objects.add(object);


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return objects;
    }


    /**
     * Static nested class, so it holds no implicit reference to the fragment; it holds the
     * activity weakly and its callbacks strongly. onPreExecute and onPostExecute run on the main
     * thread, and doInBackground runs on a worker thread.
     */
    public static class GetTrendingItemResult extends AsyncTask<Void, Void, GetTrendingItemResult.TrendingItems> {

        private final WeakReference<Activity> activityWeakReference;
        private final AsyncPre preDelegate;
        private final AsyncPost postDelegate;

        /**
         * Private constructor, so the task is built only from within the fragment.
         */
        private GetTrendingItemResult(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The pre-callback runs before doInBackground, so the loading state is in place before
            // either request starts.
            preDelegate.processStart();
        }

        public interface AsyncPre {
            void processStart();
        }

        /**
         * Turns an IOException into an empty string, so a network failure reaches the UI as an
         * empty list rather than an exception.
         */
        private String getResultWithThisUrl(String url) {
            String resultString = "";
            Server server = new Server();

            try {
                resultString = server.run(url);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(TrendingItems trendingItems) {
            // Passes the result object on as received; its two strings may be empty but are set
            // whenever doInBackground completes.
            postDelegate.processFinish(trendingItems);
        }

        @Override
        protected TrendingItems doInBackground(Void... voids) {
            // The two requests run one after the other: sessions first, then products.
            TrendingItems trendingItems = new TrendingItems();

            // Both URLs come from the TextWebservices singleton, created with the application
            // context rather than the activity.
            String sessionUrl = TextWebservices.getInstance(activityWeakReference.get().getApplicationContext()).getTrendingSessionResult();
            String productUrl = TextWebservices.getInstance(activityWeakReference.get().getApplicationContext()).getTrendingExhibitorProduct();

            String sessionTrending = getResultWithThisUrl(sessionUrl);
            String productTrending = getResultWithThisUrl(productUrl);

            trendingItems.setTrendingProducts(productTrending);
            trendingItems.setTrendingSessions(sessionTrending);
            return trendingItems;
        }


        public interface AsyncPost {
            void processFinish(GetTrendingItemResult.TrendingItems trendingItems);
        }

        /**
         * Carries the two raw response bodies from the worker thread to the main-thread callback;
         * they are parsed only in the fragment.
         */
        static class TrendingItems {

            private String trendingSessions;
            private String trendingProducts;

            String getTrendingSessions() {
                return trendingSessions;
            }

            void setTrendingSessions(String trendingSessions) {
                this.trendingSessions = trendingSessions;
            }

            String getTrendingProducts() {
                return trendingProducts;
            }

            void setTrendingProducts(String trendingProducts) {
                this.trendingProducts = trendingProducts;
            }
        }

    }

}
