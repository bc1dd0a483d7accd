/*
 * Lists AutoInkSnippets as their parsed text, trimmed and stripped of HTML markup, each with a
 * remove button. The remove button deletes that snippet from the list the caller passed in and
 * redraws the list. getList returns that same list, so callers see every removal. Rows are reused
 * through a ViewHolder stored as the view's tag.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.autoink.AutoInkSnippet;
import com.privebex.android.truetarget.viewholder.ViewHolder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DescriptionSnippetAdapter extends ArrayAdapter<AutoInkSnippet> {

	private List<AutoInkSnippet> autoInkSnippetList;
	private Context context;

	public DescriptionSnippetAdapter(Context context, List<AutoInkSnippet> autoInkSnippetList) {
		super(context, R.layout.description_save_item, R.id.desc_snippet, autoInkSnippetList);
		this.context = context;
		this.autoInkSnippetList = autoInkSnippetList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The text is trimmed here, and htmlStripper trims again after it collapses whitespace.
		String snippetText = autoInkSnippetList.get(position).getParsedSnippet().trim();
		final AutoInkSnippet autoInkSnippet = autoInkSnippetList.get(position);
		View view;
		if (convertView == null) {
			view = View.inflate(context, R.layout.description_save_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);

		} else {
			view = convertView;
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		TextView editTextView = holder.getTextView(R.id.desc_snippet);
		editTextView.setText(htmlStripper(snippetText));

		ImageButton btnRemove = holder.getImageButton(R.id.remove_snippet_button);
		// The listener holds the snippet object rather than its position, so a click still removes
		// the right item after earlier rows have been removed.
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Removed Description", Toast.LENGTH_SHORT).show();
				// The list was also passed to super, and ArrayAdapter keeps that reference, so the
				// adapter's count drops along with it before notifyDataSetChanged redraws.
				autoInkSnippetList.remove(autoInkSnippet);
				notifyDataSetChanged();
			}
		});

		return view;

	}

	public List<AutoInkSnippet> getList() {
		return autoInkSnippetList;
	}

	/**
	 * Drops tags whose name starts with a letter, then entities, then collapses whitespace. For
	 * example, "<b>Clean</b>&nbsp; car" becomes "Clean car". Null gives "".
	 */
	private String htmlStripper(String str) {
		String result = "";
		if (str != null) {
			// A letter must follow the optional slash, so text such as "a < b" or "<3" is kept.
			// CASE_INSENSITIVE lets lowercase tags match as well.
			Pattern pattern = Pattern.compile("</?[A-Z][^>]*>", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(str);
			result = matcher.replaceAll("");
			// Each entity is removed whole rather than converted, so "Tom &amp; Jerry" becomes
			// "Tom Jerry" once the whitespace is collapsed.
			result = result.replaceAll("&[^;]+;", "");
			result = result.replaceAll("\\s+", " ").trim();
		}
		return result;
	}
}
