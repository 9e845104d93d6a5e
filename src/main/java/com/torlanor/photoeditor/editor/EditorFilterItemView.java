package com.torlanor.photoeditor.editor;

import android.content.Context;
import android.view.View;

import com.melnetor.filter.FilterListItemView;

import pre.gg.os.R;

/**
 * Filter list item for the editor. It shows its own selected cover image.
 */
public class EditorFilterItemView extends FilterListItemView {

	public EditorFilterItemView(Context context) {
		super(context);
	}
	
	@Override
    public void showSelected()
    {
        coverView.setImageResource(R.attr.voiceIcon);
        coverView.setVisibility(View.VISIBLE);
    }
}
