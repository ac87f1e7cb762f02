/*
 * Shows home menu items in a list, picking a row layout from each item's net code: 36 and 53 get a
 * rotating banner holder, every other code gets the standard item holder. updateData swaps in the
 * whole list, and getItemViewType picks the view type that both onCreateViewHolder and
 * onBindViewHolder switch on. The click callback is set separately and passed into each holder's
 * bind, so it must be set before rows are bound for clicks to reach anyone.
 */
package com.jalralor.showcase.ui1.home.homemenu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.ui1.viewHolder.BannerRotationViewHolder;
import com.jalralor.showcase.ui1.viewHolder.HomeViewHolder;
import com.jalralor.showcase.ui1.viewHolder.SafetyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShowListAdapter";

    /**
     * Set through setOnItemClickCallBack and handed to every bind call; null until then.
     */
    public onItemClickCallBack onItemClickCallBack;
    /**
     * Starts empty, so getItemCount returns 0 before updateData is called.
     */
    private List<HomeItem> homeItems = new ArrayList<>();
    private Context context;
    private Activity activity;

    private static final int ITEM_VIEW_TYPE_NULL = -1;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_EVENT = 1;

    private static final int ITEM_VIEW_TYPE_BANNER_1 = 100;
    private static final int ITEM_VIEW_TYPE_BANNER_2 = 150;
    private static final int ITEM_VIEW_TYPE_ITEM = 200;

    /**
     * act must be non-null; the application context is kept, while the activity itself is passed
     * on to banner holders.
     */
    public HomeAdapter(Activity act) {
        this.activity = act;
        this.context = act.getApplicationContext();
    }

    public interface onItemClickCallBack {
        void onItemClick(HomeItem homeItem);
    }

    /**
     * The fragment must implement onItemClickCallBack, or this cast throws ClassCastException.
     */
    public void setOnItemClickCallBack(Fragment fragment) {
        this.onItemClickCallBack = (onItemClickCallBack) fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 200 builds a HomeViewHolder, 100 and 150 share a BannerRotationViewHolder, and any
        // other type falls through to a SafetyViewHolder.
        switch (viewType) {
            case ITEM_VIEW_TYPE_ITEM: {
                return new HomeViewHolder(HomeViewHolder.easyInflater(inflater, parent));
            }
            case ITEM_VIEW_TYPE_BANNER_1:
            case ITEM_VIEW_TYPE_BANNER_2: {
                return new BannerRotationViewHolder(BannerRotationViewHolder.easyInflater(inflater, parent), activity);
            }
            default: {
                return new SafetyViewHolder(SafetyViewHolder.easyInflater(inflater, parent));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same position so the cast below matches the holder
        // onCreateViewHolder built; holders of any other type are left unbound.
        int viewType = getItemViewType(position);
        HomeItem homeItem = homeItems.get(position);

        switch (viewType) {
            case ITEM_VIEW_TYPE_ITEM: {
                ((HomeViewHolder) holder).bind(homeItem, onItemClickCallBack);
                break;
            }
            case ITEM_VIEW_TYPE_BANNER_1:
            case ITEM_VIEW_TYPE_BANNER_2: {
                ((BannerRotationViewHolder)holder).bind(homeItem, onItemClickCallBack);
                break;
            }
        }
    }

    /**
     * Keeps the given list reference rather than a copy and rebinds every row; a null list would
     * make getItemCount throw.
     */
    public void updateData(List<HomeItem> homeItem) {
        this.homeItems = homeItem;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return homeItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: net code 36 gives type 100, 53 gives 150, and any other value, such as 12,
        // gives 200.
        int netCode = homeItems.get(position).getNetCode();

        if (netCode == 36) return ITEM_VIEW_TYPE_BANNER_1;
        else if (netCode == 53) return ITEM_VIEW_TYPE_BANNER_2;

        return ITEM_VIEW_TYPE_ITEM;
    }
}
