/*
 * Feeds a RecyclerView with filters, showing each one's name and thumbnail and marking the
 * selected one. A tap on a row stores that row's filter as the selection, tells the listener, and
 * rebinds every row so only rows whose filter equals the selection show as selected.
 * selectPosition sets the selection the same way but does not call the listener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.faceeditor.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜列表选择
 */
public class FilterAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<Filter> filters = new ArrayList<>();
    private OnFilterSelectedListener listener;
    /**
     * Null until a tap or selectPosition. It is matched with equals, so any row whose filter
     * equals it is drawn as selected.
     */
    private Filter selectedFilter;
    
    public interface OnFilterSelectedListener
    {
        public void onFilterSelected(int position, Filter filter);
    }
    
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView filterItemView;
        
        public FilterViewHolder(View itemView) {
            super(itemView);
            filterItemView = (FilterListItemView) itemView;
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterAdapter(Context context, List<Filter> filters, OnFilterSelectedListener listener) {
        super();
        this.context = context;
        // The given list replaces the default empty one; if it is null, getItemCount reports 0
        // rows.
        this.filters = filters;
        this.listener = listener;
    }
    
    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        // The root of filter_item must be a FilterListItemView, because the holder constructor
        // casts it.
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_item, null));
    }
    
    public void bindHolder(FilterViewHolder holder, final int position) {
        holder.filterItemView.setFilterName(filters.get(position).getName());
        holder.filterItemView.setFilterThumb(filters.get(position).getThumbnail());
        holder.filterItemView.setTag(filters.get(position));
        // The view id is set to the adapter position at bind time.
        holder.filterItemView.setId(position);
        holder.filterItemView.setFilter(filters.get(position));
        
        // Rows are recycled, so an unselected row must clear its cover explicitly or it could keep
        // a highlight from an earlier binding.
        if (null != selectedFilter && selectedFilter.equals(filters.get(position))) {
            holder.filterItemView.showSelected();
        } else {
            holder.filterItemView.hideCover();
        }
        
        holder.filterItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is read from the tag set during binding, while the listener gets the
                // position captured at that binding.
                selectedFilter = (Filter) v.getTag();
                // alert the listener
                if (listener != null) {
                    listener.onFilterSelected(position, selectedFilter);
                }
                // Rebinding every row moves the highlight from the old selection to the new one.
                notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }
    
    public void selectPosition(int position)
    {
        // An out-of-range position throws from List.get.
        selectedFilter = filters.get(position);
        notifyDataSetChanged();
    }
}
