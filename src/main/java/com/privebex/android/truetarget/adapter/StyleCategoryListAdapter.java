/*
 * Lists style categories using ArrayAdapter's default row binding. Each row's text is the
 * category's toString(), shown in the style list item layout, whose root must be a TextView.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.StyleCategory;

import java.util.List;

public class StyleCategoryListAdapter extends ArrayAdapter<StyleCategory> {
	
	public StyleCategoryListAdapter(Context context, List<StyleCategory> categoryList) {
        super(context, R.layout.style_list_item, categoryList);
    }
}
