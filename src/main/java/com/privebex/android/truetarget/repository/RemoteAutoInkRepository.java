/*
 * Declares two calls keyed by VIN. One returns an AutoInkForm, and the other takes such a form and
 * returns an AutoInkDescription.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.autoink.AutoInkDescription;
import com.privebex.android.truetarget.domain.autoink.AutoInkForm;

public interface RemoteAutoInkRepository {

    AutoInkForm getAutoInkForm(String vin);

    AutoInkDescription buildDescription(String vin, AutoInkForm autoInkForm);

}
