/*
 * Lists the shows of one saved show listing file, with a header row each time the start month
 * changes. newInstance stores the file name in the arguments. onCreateView reads the name, loads
 * the shows through JsonUtil.getShows and keeps only those whose status is allowed, adding beta in
 * debug builds. It then hands the list with headers to ShowListAdapter. The adapter calls back
 * into this fragment: the download button goes to ShowListingDataBroker, and the info button opens
 * EventDetailFragment with the show.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.BuildConfig;
import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.EventDetailFragment;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.ui1.splash.adapters.ShowListAdapter;
import com.jalralor.showcase.utils.JsonUtil;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows of a saved show listing, under one header per start month; beta shows only in debug builds.
 */
public class ShowListFragment extends Fragment implements ShowListAdapter.onDownloadButtonCallBack, ShowListAdapter.onInfoButtonCallBack {

    private static final String ARG_SHOW_FILE = "ARG_SHOW_FILE";
    /**
     * These are the allowed statuses; hasStatus compares each one, as its decimal string, with
     * Event.getStatus().
     */
    private static final int[] RELEASE_STATUSES = {Event.STATUS_PRODUCTION, Event.STATUS_UPCOMING};
    private static final int[] DEBUG_STATUSES = {Event.STATUS_BETA, Event.STATUS_PRODUCTION, Event.STATUS_UPCOMING};

    /**
     * The file name goes into the fragment arguments, which Android restores when it re-creates
     * the fragment, so the name outlives this instance.
     */
    public static ShowListFragment newInstance(String showFile) {
        ShowListFragment fragment = new ShowListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SHOW_FILE, showFile);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_show_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        ShowListAdapter adapter = new ShowListAdapter(requireActivity());
        adapter.setOnDownloadButtonCallBack(this);
        adapter.setOnInfoButtonCallBack(this);
        recyclerView.setAdapter(adapter);

        // Debug builds also list beta shows.
        int[] statuses = BuildConfig.DEBUG ? DEBUG_STATUSES : RELEASE_STATUSES;
        // getShows gives an empty list when the file is missing or unreadable, and that leads to
        // the empty text below.
        List<Event> shows = JsonUtil.getShows(requireContext(), requireArguments().getString(ARG_SHOW_FILE));
        adapter.updateData(withMonthHeaders(shows, statuses), statuses);
        // The empty text shows when the adapter holds nothing, for example when no show has an
        // allowed status, because withMonthHeaders then adds no header either.
        view.findViewById(R.id.tv_show_list_empty).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Builds the adapter list in input order. A synthetic header Event goes in before a show
     * whenever its start month differs from the previous kept show's month, so headers only group
     * consecutive runs. Months Jan, Jan, Feb, Jan give headers Jan, Feb, Jan. A skipped show does
     * not break a run: Jan, (skipped) Mar, Jan gives one header.
     */
    private List<Event> withMonthHeaders(List<Event> shows, int[] statuses) {
        List<Event> list = new ArrayList<>();
        // Starts as null, so the first kept show always gets a header, since equals(null) is
        // false.
        String lastMonth = null;
        for (Event show : shows) {
            if (!hasStatus(show, statuses)) {
                continue;
            }
            String month = show.getStartMonthYear();
            if (!month.equals(lastMonth)) {
                Event header = new Event();
                header.setHeader(true);
                header.setHeaderText(month);
                // The header takes the status of the first show under it.
                header.setStatus(show.getStatus());
                list.add(header);
                lastMonth = month;
            }
            list.add(show);
        }
        return list;
    }

    /**
     * Matches when the show's status string equals the decimal form of an allowed status. For
     * example, status 3 matches "3" but not "03" or " 3".
     */
    private boolean hasStatus(Event show, int[] statuses) {
        for (int status : statuses) {
            if (String.valueOf(status).equals(show.getStatus())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDownloadButtonClick(Event event) {
        // A new ShowListingDataBroker is made on each click and given the activity along with the
        // show.
        new ShowListingDataBroker(requireContext()).download(event, requireActivity());
    }

    @Override
    public void onInfoButtonClick(Event event) {
        // The show goes into the arguments, wrapped by Parceler, under
        // EventDetailFragment.SELECT_EVENT. The dialog is shown through the fragment manager this
        // fragment belongs to.
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EventDetailFragment.SELECT_EVENT, Parcels.wrap(event));
        fragment.setArguments(arguments);
        fragment.show(getParentFragmentManager(), "EventDetailFragment");
    }
}
