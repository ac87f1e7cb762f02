/*
 * Builds the detail screen for one exhibitor that arrives as a JSON intent extra. onCreate parses
 * it, fills in its description and contact from the show database, and loads its grouped survey
 * answers. It then adds ExhibitorDetailFragment, which reads everything back through the public
 * getters. The other public queries run again on every call and are not cached. They share the
 * private query helper and the current show key, so selectedExhibitor must be set first. A
 * database failure is only printed: the exhibitor stays unchanged or the list comes back short,
 * and the screen keeps running.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.obj.Contact;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorDisplaySetup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one exhibitor passed in as JSON; loads its description, contact (booth record's name and
 * email) and answers, and serves its booth staff, sub-exhibitors and sponsored sessions to
 * ExhibitorDetailFragment.
 */
public class ExhibitorDetailActivity extends DetailActivity {

    /**
     * Intent extra key whose value must be an Exhibitor serialized as Gson JSON.
     */
    public static final String EXHIBITOR_JSON = "EXHIBITOR_JSON";

    /**
     * The loaders change this same instance, so the fragment sees the description and contact set
     * here.
     */
    Exhibitor selectedExhibitor;
    private ExhibitorDisplaySetup exhibitorDisplaySetup;
    private List<Survey> surveys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing comes first because every later load reads the exhibitor's key id.
        selectedExhibitor = new Gson().fromJson(getIntent().getStringExtra(EXHIBITOR_JSON), Exhibitor.class);
        exhibitorDisplaySetup = new ExhibitorDisplaySetup(getApplicationContext());
        // Both loads finish synchronously before the fragment is added, so the exhibitor and its
        // surveys are already filled in when the fragment reads them.
        loadDescriptionAndContact();
        surveys = loadSurveys();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ExhibitorDetailFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button behaves like back. The item still goes on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public Exhibitor getSelectedExhibitor() {
        return selectedExhibitor;
    }

    public ExhibitorDisplaySetup getExhibitorDisplaySetup() {
        return exhibitorDisplaySetup;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    /**
     * Read on each query rather than stored, so every query uses whatever show key KeyKeeper holds
     * at call time.
     */
    private String showKey() {
        return KeyKeeper.getInstance(getApplicationContext()).getShowKey();
    }

    /**
     * Passes null instead of an empty array when there are no bind arguments, as with the prebuilt
     * QueryLibrary strings.
     */
    private Cursor query(String sql, String... args) {
        return DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(sql, args.length == 0 ? null : args);
    }

    private void loadDescriptionAndContact() {
        // Only the first CRM row is used. With no row, the description keeps the value that came
        // in the JSON.
        try (Cursor cursor = query(QueryLibrary.ShowDb.with(this).getCrmDetail(selectedExhibitor))) {
            if (cursor.moveToFirst()) {
                selectedExhibitor.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try (Cursor cursor = query("select first_name, last_name, email from SHOW_DB.con_parent " +
                "where key_id = ? and show_id = ? and active = 1", selectedExhibitor.getKeyId(), showKey())) {
            // A contact is set only when the first matching row has a non-empty email (column 2).
            // A name without an email leaves the existing contact as it was.
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(2))) {
                selectedExhibitor.setContact(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exhibitor's answers grouped by question, in question order.
     */
    private List<Survey> loadSurveys() {
        // LinkedHashMap keeps questions in first-seen order, which is the query's
        // inv_mast.display_order. Answers keep inv_detail.display_order within each question.
        Map<String, Survey> byQuestion = new LinkedHashMap<>();
        String sql = "select inv_mast.title as question, inv_detail.title as answer_title, sur_detail.description " +
                "from SHOW_DB.sur_detail " +
                "join SHOW_DB.inv_detail on inv_detail.key_id = sur_detail.inv_dtl_key and inv_detail.active = 1 " +
                "join SHOW_DB.inv_mast on inv_mast.key_id = inv_detail.parent_key and inv_mast.active = 1 and inv_mast.type = 670 " +
                "where sur_detail.parent_key = ? and sur_detail.show_id = ? and sur_detail.active = 1 " +
                "order by inv_mast.display_order, inv_detail.display_order";
        try (Cursor cursor = query(sql, selectedExhibitor.getKeyId(), showKey())) {
            // Rows are grouped by question title text. For example, rows ("Size","Small"),
            // ("Size","Large"), ("Color","Red") give two surveys: Size with two answers and Color
            // with one. Questions with identical titles fold into one survey.
            while (cursor.moveToNext()) {
                String question = cursor.getString(0);
                Survey survey = byQuestion.get(question);
                if (survey == null) {
                    survey = new Survey();
                    survey.setTitle(question);
                    byQuestion.put(question, survey);
                }
                Survey.Answer answer = new Survey.Answer();
                answer.setTitle(cursor.getString(1));
                answer.setDescription(cursor.getString(2));
                survey.getAnswerList().add(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns a new list on every call. If the query fails, it holds only the questions read
        // before the failure.
        return new ArrayList<>(byQuestion.values());
    }

    /**
     * People registered as staff of this booth (con_parent 657 linked through custom_link1).
     */
    public List<BoothStaff> getAllBoothStaffs() {
        List<BoothStaff> staffs = new ArrayList<>();
        // Rows lacking a first or last name are dropped. The rest sort case-insensitively by last
        // name, then first name.
        String sql = "select key_id, parent_key, first_name, middle_name, last_name, credentials, title, company_name " +
                "from SHOW_DB.con_parent where custom_link1 = ? and show_id = ? and type = 657 and active = 1 " +
                "and first_name is not null and last_name is not null order by lower(last_name), lower(first_name)";
        try (Cursor cursor = query(sql, selectedExhibitor.getKeyId(), showKey())) {
            while (cursor.moveToNext()) {
                BoothStaff staff = new BoothStaff();
                // Column indices follow the select list order, so changing the query's columns
                // means changing these reads too.
                staff.setKeyId(cursor.getString(0));
                staff.setParentKey(cursor.getString(1));
                staff.setFirstName(cursor.getString(2));
                staff.setMiddleName(cursor.getString(3));
                staff.setLastName(cursor.getString(4));
                staff.setCredentials(cursor.getString(5));
                staff.setJobTitle(cursor.getString(6));
                staff.setCompanyName(cursor.getString(7));
                staffs.add(staff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return staffs;
    }

    /**
     * Columns are read by name, so the QueryLibrary query must return key_id, company_name,
     * booth_no and group_key. A missing column makes getColumnIndex give -1 and the read throw,
     * which ends the list at that row.
     */
    public List<Exhibitor> getSubExhibitorsFromDb() {
        List<Exhibitor> exhibitors = new ArrayList<>();
        try (Cursor cursor = query(QueryLibrary.ShowDb.with(this).findSubExhibitorsQuery(selectedExhibitor.getKeyId()))) {
            while (cursor.moveToNext()) {
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setKeyId(cursor.getString(cursor.getColumnIndex("key_id")));
                exhibitor.setName(cursor.getString(cursor.getColumnIndex("company_name")));
                exhibitor.setBooth(cursor.getString(cursor.getColumnIndex("booth_no")));
                exhibitor.setGroupKey(cursor.getString(cursor.getColumnIndex("group_key")));
                exhibitors.add(exhibitor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exhibitors;
    }

    /**
     * Sessions linked to this exhibitor as sponsor (inv_detail 671/9), with their first time slot.
     */
    public List<SessionObject> getSponsoredSessions() {
        List<SessionObject> sessions = new ArrayList<>();
        // The correlated subquery picks one class per session: the earliest custom_date1, with
        // undated classes last and ties broken by key_id. The room comes from that class's
        // custom_link1. The left joins keep sessions with no class, whose time and room are then
        // null.
        String sql = "select distinct inv_mast.key_id, inv_mast.parent_key, inv_mast.title, inv_mast.flag_cancelled, " +
                "class.custom_date1 as class_start, class.custom_date2 as class_end, room.title as room_name " +
                "from SHOW_DB.inv_detail as sponsor " +
                "join SHOW_DB.inv_mast on inv_mast.key_id = sponsor.parent_key and inv_mast.active = 1 and inv_mast.type = 671 " +
                "left join SHOW_DB.inv_detail as class on class.parent_key = inv_mast.key_id and class.active = 1 " +
                "and class.type = 671 and class.sub_type = 1 " +
                "and class.key_id = (select first_class.key_id from SHOW_DB.inv_detail as first_class " +
                "where first_class.parent_key = inv_mast.key_id and first_class.active = 1 " +
                "and first_class.type = 671 and first_class.sub_type = 1 " +
                "order by first_class.custom_date1 is null, first_class.custom_date1, first_class.key_id limit 1) " +
                "left join SHOW_DB.inv_detail as room on room.key_id = class.custom_link1 and room.type = 681 " +
                "where sponsor.link_key = ? and sponsor.show_id = ? and sponsor.active = 1 " +
                "and sponsor.type = 671 and sponsor.sub_type = 9 " +
                "group by inv_mast.key_id order by class.custom_date1, inv_mast.title";
        // group by inv_mast.key_id keeps one row per session even when several sponsor rows link
        // it to this exhibitor. SQLite sorts nulls first, so sessions without a dated class lead
        // the list.
        try (Cursor cursor = query(sql, selectedExhibitor.getKeyId(), showKey())) {
            while (cursor.moveToNext()) {
                SessionObject session = new SessionObject(cursor.getString(0));
                session.setSessionParentKey(cursor.getString(1));
                session.setSessionTitle(cursor.getString(2));
                // Any non-empty flag_cancelled value marks the session canceled.
                session.setCanceled(!TextUtils.isEmpty(cursor.getString(3)));
                session.setSessionStartTime(cursor.getString(4));
                session.setSessionEndTime(cursor.getString(5));
                session.setSessionRoom(cursor.getString(6));
                sessions.add(session);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions;
    }
}
