/*
 * Shows the current tab's filter items as a vertical list with dividers. It gets the FilterAdapter
 * owned by FilterActivity, which swaps the adapter's data on tab changes, so the fragment wires
 * its RecyclerView only once.
 */
package com.jalralor.showcase.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

public class FilterFragment extends Fragment {
    private Activity activity;
    private RecyclerView sessionFilterRecyclerView;
    private FilterAdapter filterAdapter;

    /**
     * Leaves the adapter null, so a fragment built this way, as the framework does when restoring,
     * shows an empty list.
     */
    public FilterFragment() { }
    public FilterFragment(FilterAdapter filterAdapter) {
        this.filterAdapter =  filterAdapter;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity when onAttach got a context that is not an Activity.
        if(activity==null){
            this.activity = getActivity();
        }
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v6_session_filter, container, false);
        sessionFilterRecyclerView = v.findViewById(R.id.session_filter_rv);
        return v;
    }
    /**
     * The layout manager, divider and adapter are set here, after onCreateView has found the
     * RecyclerView.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        sessionFilterRecyclerView.setLayoutManager(linearLayoutManager);
        sessionFilterRecyclerView.addItemDecoration(new DividerItemDecoration(sessionFilterRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        sessionFilterRecyclerView.setAdapter(filterAdapter);
    }
}
