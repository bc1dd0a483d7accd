/*
 * Shows text snippets as rows, each with markup stripped and a checkbox whose state is kept in
 * SharedPreferences rather than in the adapter. One preference key per snippet, built from the
 * trimmed text and eid, is read by getView to set the box and flipped by the box's click listener.
 * getList returns the same list the adapter displays.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BooksSnippetAdapter extends ArrayAdapter<String> {

	private Context context;
	
	private List<String> booksList;
	
	/**
	 * Appended to every preference key, so the same snippet keeps a separate selection for each
	 * eid.
	 */
	private String eid;
			
	private SharedPreferences preferences;

	public BooksSnippetAdapter(Context context, List<String> values, String eid) {
		super(context, R.layout.books_settings_item, R.id.desc_snippet, values);
		this.context = context;
		this.booksList = values;
		this.eid = eid;
		
		// Mode 0 is Context.MODE_PRIVATE, and other code reading these selections must use the
		// same file name.
		preferences = context.getSharedPreferences("BooksSelectionActivity", 0);
		
		
	}
	
    @Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		
    	final String snippetStr = booksList.get(position).trim();
    	final String snippetStrTmp = booksList.get(position);
    	
		if (rowView == null) {
			rowView = View.inflate(context, R.layout.books_settings_item, null);
			rowView.setTag(new ViewHolder(rowView));
		}

		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.getTextView(R.id.desc_snippet).setText(htmlStripper(snippetStr));
		
		// A key that was never written reads as true, so every snippet starts selected until it is
		// unchecked.
		holder.getCheckBox(R.id.remove_snippet_button).setChecked(preferences.getBoolean("books."+"selected"+snippetStr+eid, true));
		
		holder.getCheckBox(R.id.remove_snippet_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
				// Flips the stored flag instead of reading the checkbox, which the click has
				// already toggled on screen. For example, a new snippet reads true and is written
				// false.
				if (preferences.getBoolean("books."+"selected"+snippetStr+eid, true)) {
					preferences.edit()
					.putBoolean("books."+"selected"+snippetStr+eid, false).apply();
				} else {
					preferences.edit()
					.putBoolean("books."+"selected"+snippetStr+eid, true).apply();
				}
			}
		});
		

		return rowView;
	}
    
    /**
	 * Returns the list of book snippets
	 * 
	 * 
	 * @return list of snippets
	 */
	public List<String> getList() {
		return booksList;
	}
	
	/**
	 * Returns "" for null. Tags and entities are deleted, not decoded, and whitespace is
	 * collapsed. Example: "<b>Hi</b>&nbsp;  there" becomes "Hi there".
	 */
	private String htmlStripper(String description) {
		if (description == null)
			return "";

		// Only a "<" or "</" followed by a letter counts as a tag, so text such as "a <5" is kept.
		String htmlTagPattern = "</?[A-Z][^>]*>";
		Pattern pattern = Pattern.compile(htmlTagPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(description);

		String newSource = matcher.replaceAll("");
		newSource = newSource.replaceAll("&[^;]+;", "");
		newSource = newSource.replaceAll("\\s+", " ");
		newSource = newSource.trim();

		return newSource;
	}
	
	}
