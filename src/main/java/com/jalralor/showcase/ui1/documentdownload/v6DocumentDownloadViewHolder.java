/*
 * Binds one row of the document list: it shows the title and passes taps on the row to the
 * callback given in bind. For one fixed client key it also enlarges the title's minimum size.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class v6DocumentDownloadViewHolder extends RecyclerView.ViewHolder {

    private TextView documentTextView;

    public v6DocumentDownloadViewHolder(View itemView) {
        super(itemView);

        documentTextView= itemView.findViewById(R.id.textView_view_document);
    }

    public void bind(DocumentDownload document, v6DocumentDownloadAdapter.onItemClickCallBack onItemClickCallBack){
        TextViewUtilsKt.displayIfNotNull(document.getDocsTitle(),documentTextView);

        // For a single fixed client key the title gets a minimum size of 50 dp in both directions,
        // converted to pixels for the screen; at density 2.0, for example, that is 100 px.
        if(KeyKeeper.getInstance(itemView.getContext().getApplicationContext()).getClientKey().equalsIgnoreCase("BA9169FE-6282-47F9-B765-CBA15651FB5B")){
            final float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, itemView.getResources().getDisplayMetrics());
            documentTextView.setMinHeight((int) scale);
            documentTextView.setMinWidth((int) scale);
        }

        // A new listener is set on each bind, so a recycled row reports the document it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(document);
            }
        });

    }

    /**
     * Inflates a row without attaching it, since the RecyclerView adds row views to the parent
     * itself.
     */
    public static View easyInflater(LayoutInflater inflater , ViewGroup parent){
        return inflater.inflate(R.layout.view_document, parent, false);

    }
}
