/*
 * Adapter that shows a list of collage templates, each bound into a CollageListItemView, with one
 * position highlighted as selected. Tapping an unlocked item moves the selection. Every tap is
 * forwarded to the item view, and then every row is redrawn so the old highlight clears.
 */
package com.torlanor.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageTemplate;

import java.util.ArrayList;
import java.util.List;

import com.camera360.selfieplus.R;

public class CollageAdapter extends RecyclerView.Adapter<CollageAdapter.CollageViewHolder> {
    private final Context context;

    private final CollageListItemView.OnItemClickListener itemClickListener;

    private final LayoutInflater inflater;

    /**
     * Replaced by the constructor argument. That argument may be null, which getItemCount treats
     * as empty.
     */
    private List<CollageTemplate> filters = new ArrayList<>();

    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(CollageViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CollageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so the view type is ignored.
        return createHolder(parent, viewType);

    }

    public static class CollageViewHolder extends RecyclerView.ViewHolder {

        CollageListItemView collageItemView;

        CollageViewHolder(View itemView) {
            super(itemView);
            collageItemView = (CollageListItemView) itemView.findViewById(R.id.collage_item_view);
        }
    }

    public CollageAdapter(Context context, List<CollageTemplate> filters,
                          int selectedIndex,
                          CollageListItemView.OnItemClickListener itemClickListener) {
        super();
        this.filters = filters;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.selectedIndex = selectedIndex;
    }

    /**
     * The second parameter receives onCreateViewHolder's viewType, whatever its name.
     */
    public CollageViewHolder createHolder(ViewGroup parent, int position) {
        return new CollageViewHolder(inflater.inflate(R.layout.collage_list_item, parent, false));
    }

    /**
     * Binds the template and the shared listener, tags the view with its template, and highlights
     * only selectedIndex. The click listener captures this bind's position.
     */
    public void bindItem(CollageViewHolder holder, final int position) {
        holder.collageItemView.setCollage(filters.get(position), itemClickListener);
        holder.collageItemView.setTag(filters.get(position));

        if (position == selectedIndex) {
            holder.collageItemView.getThumbView().setSelected(true);
        } else {
            holder.collageItemView.getThumbView().setSelected(false);
        }

        holder.collageItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked items keep the selection where it is but still get onItemClicked.
                if (!((CollageListItemView) v).isLocked()) {
                    selectedIndex = position;
                }
                ((CollageListItemView) v).onItemClicked();
                // Rebinds every row, so both the old and the new selected rows repaint their
                // highlight.
                CollageAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

}
