/*
 * A filter list entry for the editor. When selected, it shows the editor's cover drawable over the
 * item and keeps all other behaviour from FilterListItemView.
 */
package com.torlanor.photoeditor.editor;

import android.content.Context;
import android.view.View;

import com.melnetor.filter.FilterListItemView;

import com.camera360.selfieplus.R;

public class EditorFilterItemView extends FilterListItemView {

	public EditorFilterItemView(Context context) {
		super(context);
	}
	
	@Override
    public void showSelected()
    {
        coverView.setImageResource(R.drawable.filter_item_cover);
        coverView.setVisibility(View.VISIBLE);
    }
}
