/*
 * Binds a list of products to rows that each show an image and a name, and reports a tap on a row
 * to the callback given at construction. Products arrive through updateData, which redraws all
 * rows.
 */
package com.jalralor.showcase.ui1.mobiledashboard;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the dashboard's "Top 5 Products" card: product image and name.
 */
public class v6Top5ProductsAdapter extends RecyclerView.Adapter<v6Top5ProductsAdapter.ProductViewHolder> {
    private final Activity activity;
    private final onItemClickCallBack onItemClickCallBack;
    /**
     * Starts empty, so the card shows no rows before the first updateData.
     */
    private List<Product> products = new ArrayList<>();

    public interface onItemClickCallBack {
        void onItemClick(Product product);
    }

    public v6Top5ProductsAdapter(Activity activity, onItemClickCallBack onItemClickCallBack) {
        this.activity = activity;
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public void updateData(List<Product> products) {
        // The list is kept by reference; a null list would make getItemCount throw.
        this.products = products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_holder_v6_top5_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.nameTextView.setText(product.getName());
        // Recycled rows keep their last image, so every bind must set one. A product with no image
        // URL gets the default icon directly, and a loading image shows that icon until the
        // download completes.
        if (TextUtils.isEmpty(product.getImage())) {
            holder.imageView.setImageResource(R.drawable.default_menu_icon);
        } else {
            Picasso.get().load(product.getImage()).placeholder(R.drawable.default_menu_icon).into(holder.imageView);
        }
        // The listener is replaced on each bind, so a recycled row always reports the product it
        // currently shows.
        holder.itemView.setOnClickListener((View v) -> onItemClickCallBack.onItemClick(product));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Holds the image and name views found once per row, so binds avoid repeated findViewById
     * calls.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameTextView;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_top5_product);
            nameTextView = itemView.findViewById(R.id.tv_top5_product_name);
        }
    }
}
