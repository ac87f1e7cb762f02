/*
 * Shows a vertical list of floor plans. The list is given at construction, the RecyclerView is
 * found in onCreateView, and onViewCreated sets a linear layout, dividers and a
 * FloorPlanListAdapter filled with that list. The hosting activity is taken in onAttach, with
 * getActivity as a fallback in onCreate, and passed to the adapter so rows can start
 * FloorPlan3Activity.
 */
package com.jalralor.showcase.floorplan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;

import java.util.ArrayList;
import java.util.List;

public class FloorPlanListFragment extends BottomNavLinkedFragment {
    private Activity activity;
    private RecyclerView floorPlanRecyclerView;

    /**
     * Fixed at construction. With the no-argument constructor it is empty and the list shows no
     * rows.
     */
    private final List<FloorPlanObject> floorPlans;

    public FloorPlanListFragment(List<FloorPlanObject> floorPlans) {
        super();

        this.floorPlans = floorPlans;
    }

    /**
     * Empty-list constructor, the form used when the framework recreates a fragment; a recreated
     * fragment therefore starts with no plans.
     */
    public FloorPlanListFragment() {
        this(new ArrayList<FloorPlanObject>());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The context is checked before the cast, and onCreate falls back to getActivity when it
        // was not an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floor_plan_list, container, false);

        floorPlanRecyclerView = view.findViewById(R.id.rv_floor_plans);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floorPlanRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        floorPlanRecyclerView.addItemDecoration(new DividerItemDecoration(floorPlanRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        FloorPlanListAdapter adapter = new FloorPlanListAdapter(activity);
        floorPlanRecyclerView.setAdapter(adapter);

        // The adapter receives this fragment's list itself, so the rows show the list as it stands
        // at this point.
        adapter.updateData(floorPlans);
    }
}
