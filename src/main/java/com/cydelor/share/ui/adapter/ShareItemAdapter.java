/*
 * Supplies a list widget with one view per entry of ShareItem.sortedValues(), which is read once
 * in the constructor. Each view shows the item's icon and name, and setShowLabel can hide the
 * name.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

public class ShareItemAdapter extends BaseAdapter {

	private Context context = null;
	private ShareItem []items = null;
	private boolean showLabel = true;
	public ShareItemAdapter(Context context){
		this.context = context;
		this.items =ShareItem.sortedValues();
		Log.d("ShareItemAdapter", ""+this.items.length);
	}
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}
	

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh view and ignores convertView, so no earlier row view is
		// reused.
		View itemView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
		ImageView imgv = (ImageView) itemView.findViewById(R.id.icon_image);
		imgv.setImageResource(items[position].getIcon());
		TextView txtv = (TextView) itemView.findViewById(R.id.icon_txt);
		txtv.setText(items[position].getName());
		// showLabel is read only when a view is built. A change through setShowLabel affects only
		// later getView calls, because the adapter sends no data-change notification.
		if(!showLabel) {
			txtv.setVisibility(View.GONE);
		}
		return itemView;
	}
}
