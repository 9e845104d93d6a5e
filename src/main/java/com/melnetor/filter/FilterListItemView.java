/*
 * One cell of a filter list: a thumbnail, a name that scrolls as a marquee, a cover image layered
 * over the thumbnail, a "new" badge, and the Filter object the cell stands for. The cover acts as
 * a tinted overlay, a selection mark or nothing, depending on which of showSelected, resetCover
 * and hideCover ran last.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FilterListItemView extends RelativeLayout {
	
	private Context context = null;
	
	private ImageView backgroundView = null;
	private TextView  nameView = null;
	private Filter filter = null;
	
	protected ImageView coverView = null;
	
	private boolean selected = false;
	private boolean isNew = false;
	public FilterListItemView(Context context) {
		super(context);
		
		this.context = context;
		initViews();
	}
	
	public FilterListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		initViews();
	}
	
	protected void initViews() {
		inflate(context, R.layout.item_filter_list, this);
		backgroundView = (ImageView)findViewById(R.id.iv_magic_cate_bk);
		nameView = (TextView)findViewById(R.id.tv_magic_cate_text);
	    nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	    // -1 makes the marquee repeat without end.
	    nameView.setMarqueeRepeatLimit(-1);
		coverView = (ImageView)findViewById(R.id.iv_magic_cate_cover);
	}
	
	public void setFilterThumb(Bitmap image) {
		if (image != null) {
			backgroundView.setImageBitmap(image);
			// Samples the pixel at (4, 4), so the thumbnail must be at least 5 by 5. Its RGB is
			// kept and its alpha set to 0xDD, so 0xFF336699 becomes the cover tint 0xDD336699.
			int color = image.getPixel(4, 4);
			color = 0xDD000000 | (color & 0xFFFFFF);
			coverView.setBackgroundColor(color);
		}
	};
	
	public void setFilterName(String name) {
	    
	    nameView.setText(name);
	}
	
	public String getFilterName() {
	    if(nameView != null){
	        return nameView.getText().toString();
	    }
	    return null;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public Filter getFilter() {
		return filter;
	}
	
	public void showSelected() {
		coverView.setVisibility(View.VISIBLE);
		coverView.setImageResource(R.drawable.filter_item_select);
	}
	
	public void resetCover() {
		coverView.setImageBitmap(null);
		coverView.setVisibility(View.VISIBLE);
	}
	
	public void hideCover() {
		coverView.setVisibility(View.GONE);
	}
	
	public void setAsNew() {
		isNew = true;
		View v = findViewById(R.id.iv_new_filter);
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only on the first call after setAsNew and hides the badge then. Later calls
	 * return false until setAsNew runs again.
	 */
	public boolean consumeNewFlag() {
		boolean result = false;
		if (isNew) {
			isNew = false;
			View v = findViewById(R.id.iv_new_filter);
			v.setVisibility(View.GONE);
			result = true;
		}
		return result;
	}
}
