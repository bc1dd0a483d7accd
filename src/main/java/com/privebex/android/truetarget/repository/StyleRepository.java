/*
 * Declares the style lookup contract: initialization with a status check, decoding a VIN into
 * style categories for a dealerEid, finding matching VIN patterns, and loaders for categories
 * around a selected style that report success as a boolean. It also exposes a category lookup by
 * name and the root category.
 */
package com.privebex.android.truetarget.repository;

import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VINPattern;

import java.util.List;

/**
 * Repository interface for style operations.
 */
public interface StyleRepository {

	public void init();

	public boolean isInitialized();

	public List<StyleCategory> decodeVin(String vin, String dealerEid);

	public List<VINPattern> getMatchingPatterns(String vin);

	public boolean filterCategoriesForCountry(String dealerEid,
			List<StyleCategory> styleCategories);

	public String getCategory(String categoryName);

	public boolean getCategoriesAndPatterns(String dealerEid,
			StyleCategory styleCat);

	public boolean getCategories(VINPattern vinPattern);

	public boolean getNeighborCategories(StyleCategory selectedStyle);

	public boolean getAncestorCategories(StyleCategory selectedStyle);

	public boolean isCategoriesAvailable(String dealerEid,
			StyleCategory styleCat);

	public StyleCategory getRootCategory();

}
