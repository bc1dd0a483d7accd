/*
 * Contract for a paged values source: page views by position, page count, and remembered
 * selection.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.view.View;

public interface ValuesProvider {

    public View getPage(int position);

    public int getSelectedPageIndex();

    public void setSelectedPageIndex(int position);

    public int getCount();

}
