/*
 * Feeds a list of filters into a RecyclerView, binding each row's name, thumbnail, selection
 * highlight and NEW badge, and reports taps to a FilterClickListener. The adapter keeps two pieces
 * of state: the selected filter and a semicolon-separated string of filter ids that still count as
 * new. A tap updates the selection and drops the tapped id from that string and from
 * AppUsageUtil's record. It then rebinds every row with notifyDataSetChanged, so the highlight
 * moves to the tapped row.
 */
package com.torlanor.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.util.AppUsageUtil;

import java.util.ArrayList;
import java.util.List;

import com.camera360.selfieplus.R;

/**
 * 图片滤镜展示RecyclerView适配器。
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {
    /**
     * Replaced by the constructor's list, which may be null; getItemCount treats a null list as
     * empty.
     */
    private List<Filter> filters = new ArrayList<>();
    private final Context context;
    private final FilterClickListener clickListener;
    private final LayoutInflater inflater;
    /**
     * Semicolon-separated ids of filters that still show the NEW badge, such as "a;b;c;". Binding
     * tests it with a substring contains, and removeNewFlag rewrites it.
     */
    private String newFilterIds;
    private Filter selectedFilter;  // 当前被选择的Filter

    public FilterListAdapter(Context context, List<Filter> filters, String newIds, FilterClickListener listener) {
        this.filters = filters;
        this.newFilterIds = newIds;
        this.clickListener = listener;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //在基类的onCreateViewHolder方法中加载布局文件，然后创建ViewHolder实例；onBindViewHolder方法对子View进行赋值
    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilterViewHolder(holder, position);
    }

    public FilterViewHolder onCreateFilterViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_list_item, parent, false));
    }

    /**
     * 对FilterListItemView进行设置
     * @param holder 要设置的ViewHolder
     * @param position Filter在适配器中的索引位置
     */
    public void bindFilterViewHolder(FilterViewHolder holder, int position) {
        // 在onBind中设置item相关效果
        // 相关方法具体实现在FilterListItemView中
        holder.filterView.setFilterName(filters.get(position).getName());
        holder.filterView.setFilterThumb(filters.get(position).getThumbnail());
        // The tag and id carry the filter and its position to the click listener, which reads them
        // back from the clicked view rather than from the position captured at bind time.
        holder.filterView.setTag(filters.get(position));
        holder.filterView.setId(position);
        holder.filterView.setFilter(filters.get(position));

        // 设置选中状态
        if (selectedFilter != null && selectedFilter.equals(filters.get(position))) {
            holder.filterView.showSelected();
        } else {
            holder.filterView.hideCover();
        }

        // 设置NEW标签
        if (newFilterIds.contains(filters.get(position).getId())) {
            holder.filterView.setAsNew();
        } else {
            holder.filterView.consumeNewFlag();
        }

        // 设置item的点击监听
        holder.filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFilter = (Filter) v.getTag();
                // 点击后隐藏new标签
                if (((FilterListItemView) v).consumeNewFlag()) {
                    removeNewFlag(selectedFilter.getId());
                    AppUsageUtil.removeNewFilter(context, selectedFilter.getId());
                }
                clickListener.onFilterClick(v.getId(), filters.get(v.getId()));
                // Rebinds every row, so the old highlight is cleared and the tapped row shows
                // showSelected.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (filters == null) ? 0 : filters.size();
    }

    /**
     * 设置选择的滤镜，通过滤镜在滤镜列表中的index
     * @param index
     */
    public void selectFilter(int index) {
        // The index must lie inside the list. The rebind then highlights that row as a tap would,
        // but without calling the click listener or clearing its NEW flag.
        selectedFilter = filters.get(index);
        notifyDataSetChanged();
    }

    /**
     * 将某个滤镜的标记为已使用状态
     * @param filterId
     */
    private void removeNewFlag(String filterId) {
        // Rebuilds the string without filterId and keeps a trailing separator: "a;b;c" with
        // filterId "b" gives "a;c;". An id that is not in the list leaves every id in place.
        String[] ids = newFilterIds.split(";");
        String newString = "";
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i].equals(filterId)) {
                newString += ids[i] + ";";
            }
        }
        newFilterIds = newString;
    }

    /**
     * 将filterItem封装成ViewHolder
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        FilterListItemView filterView;

        FilterViewHolder(View itemView) {
            super(itemView);
            // The root of filter_list_item must be a FilterListItemView, or this cast fails.
            filterView = (FilterListItemView) itemView;
        }
    }

    /**
     * 监听filter的点击事件
     */
    public interface FilterClickListener {
        void onFilterClick(int index, Filter filter);
    }
}
