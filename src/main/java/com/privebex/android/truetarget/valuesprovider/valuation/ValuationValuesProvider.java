/*
 * Base for the valuation page providers: holds the Valuation they read when building pages and
 * passes the context up to BaseValuesProvider.
 */
package com.privebex.android.truetarget.valuesprovider.valuation;

import android.content.Context;

import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.valuesprovider.BaseValuesProvider;

public abstract class ValuationValuesProvider extends BaseValuesProvider {

    protected Valuation valuation;

    protected ValuationValuesProvider(Context context, Valuation valuation) {
        super(context);
        this.valuation = valuation;
    }

}
