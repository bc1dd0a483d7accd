package com.privebex.android;

import android.content.Context;

import com.privebex.android.helper.DealerHelper;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;

public class BookSettingsHelper {

	private DealerHelper dealerHelper;

	public BookSettingsHelper(Context context) {
		dealerHelper = new DealerHelper(context);
	}
	
	/**
	 * Returns whether the book passed in is selected in books settings
	 * 
	 * @param name
	 * @return true if book is selected
	 */
	public boolean isSelectedInBooksSettings(String name){
		// Matching is by substring, so a book counts if its name contains the given name. The
		// first such book that is also selected returns true.
		for (ReorderValuationBookSourcesList book : ReorderValuationBookSourcesList.getBooksObjectsInOrder(dealerHelper.getDealerCountry())) {
			if (book.getName().contains(name) && book.isSelected()) {
				return true;
			}
		}
		return false;
	}
}
