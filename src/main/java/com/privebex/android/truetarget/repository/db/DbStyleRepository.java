package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.StyleDB;
import com.privebex.android.database.StyleDBConnectionMgr;
import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.domain.DrillDownStyles;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VINPattern;
import com.privebex.android.truetarget.repository.StyleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every public method takes the connection from the style DB manager and closes it in a finally
 * block, so no connection is held between calls.
 */
public class DbStyleRepository extends DbRepository implements StyleRepository {

	private static final String TAG = "DbStyleRepository";

	private static final String STYLE_CATEGORY_VIN_PATTERN_TABLE = "style_category_vin_pattern";
	private static final String ALL_CHILDREN = "ALL";
	private final StyleDBConnectionMgr styleDBConnectionMgr;
	private final SharedPreferences preferences;

	public DbStyleRepository(Context context) {
		super(context);
		preferences = new Prefs(context).getPreferences();
		this.styleDBConnectionMgr = StyleDBConnectionMgr.getInstance(context);
	}

	@Override
	public boolean isInitialized() {
		// This reads the same preference key that init() sets, so the flag stays true across app
		// restarts.
		return preferences.getBoolean("styledb.initd", false);
	}

	@Override
	public void init() {

		StyleDB db = styleDBConnectionMgr.getStyleDB();
		if (db != null && db.getReadableDatabase() != null) {

			// The reset runs only when a readable database exists. The flag below is set even when
			// no database was available.
			db.reset();

			db.getReadableDatabase().close();
		}
		styleDBConnectionMgr.closeDataBaseConnection();

		preferences.edit().putBoolean("styledb.initd", true).apply();
	}

	/**
	 * Get root StyleCategory (_Family).
	 * @return StyleCategory Root
     */
	@Override
	public StyleCategory getRootCategory() {
		Log.v(TAG, "getRootCategory Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		StyleCategory rootCategory = new StyleCategory();
		try {
			// Long.MIN_VALUE marks this synthetic root. getCategoriesAndPatterns checks for it to
			// tell top-level categories apart from deeper ones.
			rootCategory.setId(Long.MIN_VALUE);

			List<StyleCategory> categories = db.find(styleDBConnectionMgr.getDataBaseConnection(),
					StyleCategory.class, "_parent_id IS NULL", null, null, null, "_label DESC", null);
			// When the query returns null, the root comes back with no child list set.
			if (categories != null) {
				for (StyleCategory category : categories) {
					category.setParent(rootCategory);
				}

				rootCategory.setCategories(categories);
			}

			Log.v(TAG, "getRootCategory End");
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getRootCategory: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return rootCategory;
	}

	/**
	 * Check if the selected StyleCategory has Children.
	 * @param country Country Identifier.
	 * @param category Child StyleCategory to Check for Children.
	 * @return True if the selected style has children.
     */
	@Override
	public boolean isCategoriesAvailable(String country, StyleCategory category) {
		boolean flag = false;
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			String id = String.valueOf(category.getId());
			flag = db.exists(styleDBConnectionMgr.getDataBaseConnection(), StyleCategory.class,
					"_parent_id = ? AND _country = ?", id, country);
		} catch (Exception e) {
			Log.e(TAG, "isCategoriesAvailable: " + e);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}

		return flag;
	}

	/**
	 * Get StyleCategories and, if they exist, VINPatterns from Parent
	 * StyleCategory.
	 *
	 * @param country Country Identifier.
	 * @param category Parent StyleCategory
	 * @return True if Success, false if not.
	 */
	@Override
	public boolean getCategoriesAndPatterns(String country, StyleCategory category) {
		return getCategoriesAndPatterns(country, category, ALL_CHILDREN);
	}

	/**
	 * categoryName "ALL" keeps every child, and the grandchild filter defaults to "ALL" as well.
	 */
	public boolean getCategoriesAndPatterns(
			String country, StyleCategory category, String categoryName) {
		return getCategoriesAndPatterns(country, category, categoryName, ALL_CHILDREN);
	}

	public boolean getCategoriesAndPatterns(
			String country, StyleCategory category, String categoryName, String grandChildName) {
		Log.v(TAG, "getCategoriesAndPatterns Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			String id = String.valueOf(category.getId());
			List<StyleCategory> categories = db.find(
					styleDBConnectionMgr.getDataBaseConnection(),
					StyleCategory.class,
					"_parent_id = ? AND (_country = ? OR _country IS NULL)",
					new String [] { id, country },
					null,
					null,
					"_label",
					null);
			List<StyleCategory> childCategories = new ArrayList<>();
			for (StyleCategory cat : categories) {
				// Remove StyleCategory without a label
				if (cat.getLabel().equals("null") || cat.getLabel().isEmpty()) {
					// Labels that are empty or hold the literal text "null" are skipped before the
					// name filter runs.
					continue;
				}

				// The name match ignores case, while categoryForLabel matches case-sensitively.
				if (categoryName.equals(ALL_CHILDREN) || cat.getLabel().equalsIgnoreCase(categoryName)) {
					cat.setParent(category);
					// Children of a category directly under the root are kept as they are. Deeper
					// levels recurse one step, using grandChildName as the child filter, and then
					// prune.
					if (category.getParent() != null && category.getParent().getId() != Long.MIN_VALUE) {
						if (cat.getId() != null && cat.getCategories().isEmpty()) {
							getCategoriesAndPatterns(country, cat, grandChildName);
						}

						// After the recursion, a child survives only if it has a country or has
						// children of its own.
						if ((cat.getCountry() != null && !cat.getCountry().isEmpty())
								|| (cat.getCategories() != null && !cat.getCategories().isEmpty())) {
							childCategories.add(cat);
						}
						continue;
					}

					childCategories.add(cat);
				}
			}
			category.setCategories(childCategories);

			// Patterns are looked up through the join table by the parent category's id, not by
			// the children's ids.
			List<VINPattern> patterns = db.findThroughJoin(
					VINPattern.class,
					STYLE_CATEGORY_VIN_PATTERN_TABLE,
					"_vin_pattern_id = vin_pattern._id AND _style_category_id = ?",
					id);
			category.setPatterns(patterns);
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getCategoriesAndPatterns: " + iae);
			// Returns false only for IllegalArgumentException. Other exceptions propagate after
			// the connection is closed.
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}

		return true;
	}

	/**
	 * Filters the metadata tree by country.
	 *
	 * @param country Country we want to filter
	 * @param categories categories we want to filter based on country parameter passed
	 *
	 * @return true if operation was successful else false
	 */
	@Override
	public boolean filterCategoriesForCountry(
			String country, List<StyleCategory> categories) {
		try {
			SQLiteDatabase databaseConnection = styleDBConnectionMgr.getDataBaseConnection();
			Set<StyleCategory> categoriesToRemove = new HashSet<>();

			for (StyleCategory styleCategory : categories ) {
				if (!categoryHasLeafForCountry(databaseConnection, country, styleCategory)) {
					categoriesToRemove.add(styleCategory);
				}
			}

			// Removal is deferred to this second loop so that the list is not changed while it is
			// being iterated.
			for (StyleCategory styleCategory : categoriesToRemove ) {
				categories.remove(styleCategory);
			}
		} catch (Exception e) {
			Log.e(TAG, "filterCategoriesForCountry: " + e);
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	/**
	 * Depth-first search that stops at the first leaf found. A child with no country is treated as
	 * matching any country.
	 */
	private boolean categoryHasLeafForCountry(
			SQLiteDatabase databaseConnection, String country, StyleCategory category) {
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		List<StyleCategory> children = db.find(
				databaseConnection,
				StyleCategory.class,
				"_parent_id = ? AND (_country = ? OR _country IS NULL)",
				new String[]{String.valueOf(category.getId()), country},
				null,
				null,
				null,
				null);
		for (StyleCategory childCategory : children) {
			if (isLeafCategory(childCategory)) {
				return true;
			} else if (categoryHasLeafForCountry(databaseConnection, country, childCategory)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A leaf is a category with a non-empty eid.
	 */
	private boolean isLeafCategory(StyleCategory styleCategory) {
		return styleCategory.getEid() != null && !styleCategory.getEid().isEmpty();
	}

	/**
	 * Get Parent StyleCategory// Family from each Child StyleCategory.
	 *
	 * @param category StyleCategory to retrieve Parent Category from
	 * @return True if success, false if not.
	 */
	@Override
	public boolean getAncestorCategories(StyleCategory category) {
		Log.v(TAG, "getAncestorCategories Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			while (true) {
				if (category.getParentId() != null) {
					StyleCategory parentCategory = db.findFirst(styleDBConnectionMgr.getDataBaseConnection(),StyleCategory.class,
							"_id = ?",
							String.valueOf(category.getParentId()));
					if (parentCategory != null) {
						category.setParent(parentCategory);
						category = parentCategory;
					} else {
						break;
					}
				} else {
					Log.v(TAG, "getAncestorCategories End");
					return true;
				}
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getAncestorCategories: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return false;
	}

	/**
	 * Get StyleCategory under VINPattern.
	 * @param pattern VINPattern to get StyleCategories for.
	 * @return True if success, false if not.
	 */
	@Override
	public boolean getCategories(VINPattern pattern) {
		Log.v(TAG, "getCategories Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			String id = String.valueOf(pattern.getId());
			List<StyleCategory> categories = db.findThroughJoin(StyleCategory.class,
					STYLE_CATEGORY_VIN_PATTERN_TABLE,
					"_style_category_id = style_category._id AND _vin_pattern_id = ? AND style_category._label != 'null'",
					id);
			pattern.setCategories(categories);
			Log.v(TAG, "getCategories End");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getCategories: " + e);
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	/**
	 * Get Style Categories from a list of DrillDownStyles.
	 *
	 * @param drillDownStyles List of DrillDownStyles.
	 * @return List of StyleCategories
     */
	public List<StyleCategory> getCategoriesByEid(List<DrillDownStyles> drillDownStyles) {
		List<StyleCategory> categories = new ArrayList<StyleCategory>();
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			for (DrillDownStyles ds : drillDownStyles) {
				List<StyleCategory> category = db.find(styleDBConnectionMgr.getDataBaseConnection(), StyleCategory.class, "_eid = ?", ds.getVinStyleEid());
				if (category != null && !category.isEmpty()) {
					categories.addAll(category);
				}
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getCategoriesByEid: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return categories;
	}

	/**
	 * Get all Matching VINPatterns for the Full VIN.
	 *
	 * @param vin Full VIN of Vehicle.
	 * @return List of Matching VINPatterns.
	 */
	@Override
	public List<VINPattern> getMatchingPatterns(String vin) {
		Log.v(TAG, "getMatchingPatterns Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			// A null VIN or one shorter than 10 characters returns an empty list without querying.
			if (vin != null && vin.length() >= 10) {
				StringBuilder prefix = new StringBuilder(vin);
				// Keeps the first 10 characters and puts '_' at index 8. For example,
				// "1HGCM82633A004352" becomes "1HGCM826_3". The query uses "=", so the stored
				// prefix must contain the '_' itself.
				prefix.delete(10, vin.length()).replace(8, 9, "_");

				return db.find(styleDBConnectionMgr.getDataBaseConnection(), VINPattern.class, "_prefix = ?", prefix.toString());
			}
			Log.v(TAG, "getMatchingPatterns End");
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getMatchingPatterns: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return Collections.emptyList();
	}

	/**
	 * Get all StyleCategories with a valid EID (the bottom tier of the StyleCategory hierarchy).
	 *
	 * @param vin Full VIN of Vehicle.
	 * @param country Country Identifier.
	 * @return List of all possible StyleCategories for the Vehicle's VIN.
     */
	@Override
	public List<StyleCategory> decodeVin(String vin, String country) {
		return decodeVin(vin, country, true);
	}

	/**
	 * When exclusiveRange is true, each matched style is widened to all categories that share its
	 * parent. When false, only the directly matched styles are returned.
	 */
	public List<StyleCategory> decodeVin(String vin, String country, boolean exclusiveRange) {
		Log.v(TAG, "decodeVin Start");

		List<StyleCategory> decodedCategories = new ArrayList<StyleCategory>();
		List<VINPattern> patterns = getMatchingPatterns(vin);
		for (VINPattern pattern : patterns) {
			getCategories(pattern);
			decodedCategories.addAll(pattern.getCategories());
		}

		// Duplicates from several patterns or shared parents are merged only as far as
		// StyleCategory's equality allows.
		HashSet<StyleCategory> minCategories = new HashSet<StyleCategory>();
		List<StyleCategory> styles;
		if (exclusiveRange) {
			for (StyleCategory style : decodedCategories) {
				getNeighborCategories(style);
				minCategories.addAll(style.getCategories());
			}
		} else {
			minCategories.addAll(decodedCategories);
		}
		styles = new ArrayList<StyleCategory>(minCategories);
		// The list is sorted before country filtering, and removal keeps the sorted order.
		styles.sort(new StyleCategory.SortComparator());

		// Remove StyleCategories with wrong region/country.
		Set<StyleCategory> stylesToRemove = new HashSet<StyleCategory>();
		// A null or empty country skips the filter. Otherwise the country must match ignoring
		// case, and styles with no country are dropped.
		if (country != null && !country.isEmpty()) {
			for (StyleCategory style : styles) {
				if (style.getCountry() == null || !style.getCountry().equalsIgnoreCase(country)) {
					stylesToRemove.add(style);
				}
			}

			for (StyleCategory style : stylesToRemove) {
				styles.remove(style);
			}
		}

		Log.v(TAG, "decodeVin End");

		return styles;
	}

	/**
	 * Get all StyleCategories that share the same StyleCategory Parent.
	 * @param category StyleCategory to get Neighbor StyleCategories for.
     */
	@Override
	public boolean getNeighborCategories(StyleCategory category) {
		Log.v(TAG, "getNeighborCategories Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			// A null parent id becomes the text "null" in the query argument.
			String parentId = String.valueOf(category.getParentId());
			List<StyleCategory> categories = db.find(
					styleDBConnectionMgr.getDataBaseConnection(),
					StyleCategory.class,
					"_parent_id = ?",
					new String [] { parentId },
					null,
					null,
					"_label",
					null);
			// The category's own child list is replaced with its siblings. decodeVin relies on
			// this.
			category.setCategories(categories);
			Log.v(TAG, "getNeighborCategories End");

			if (categories != null && !categories.isEmpty()) {
				return true;
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getNeihborCategories: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return false;
	}

	/**
	 * Get the Label of a StyleCategory with the given EID.
	 *
	 * @param eid EID to get StyleCategory label for.
	 * @return Label of StyleCategory.
     */
	@Override
	public String getCategory(String eid) {
		Log.v(TAG, "getCategory Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		try {
			StyleCategory category = db.findFirst(styleDBConnectionMgr.getDataBaseConnection(), StyleCategory.class, "_eid = ?", eid);
			Log.v(TAG, "getCategory End");
			if (category != null) {
				return category.getLabel();
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getCategory: " + e);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		// Returns null both when no row matches and when the query throws.
		return null;
	}

	/**
	 * Exact, case-sensitive match; the first category with that label wins. Returns null if there
	 * is none.
	 */
	private StyleCategory categoryForLabel(List<StyleCategory> categories, String label) {
		for (StyleCategory category : categories) {
			if (category.getLabel().equals(label)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Retrieves a category for year, make, model, and trim provided.
	 * If category is not available, it creates a new trim category.
	 *
	 * @param country Country we want to retrieve the trim category for
	 * @param year Year we want to retrieve the trim category for
	 * @param make Make we want to retrieve the trim category for
	 * @param model Model we want to retrieve the trim category for
	 * @param trim category Trim we want to retrieve the trim category for
	 * @return StyleCategory available or new one created
	 */
	public StyleCategory getTrimCategoryForYearMakeModelTrim(
			String country, String year, String make, String model, String trim) {
		Log.v(TAG, "getCategoryForYearMakeModelTrim Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();

		StyleCategory result = null;
		try {

			// Walks the tree year → make → model → trim, loading each level filtered by the next
			// label.
			StyleCategory styleCategory = categoryForLabel(getRootCategory().getCategories(), year);
			if (styleCategory != null) {
				// Get VINPatterns and StyleCategories for Year.
				getCategoriesAndPatterns(country, styleCategory, make);

				StyleCategory makeCategory = categoryForLabel(styleCategory.getCategories(), make);
				if (makeCategory != null) {
					// The make is not directly under the root, so each matching model is expanded
					// with the trim filter and kept only if it has a country or children.
					getCategoriesAndPatterns(country, makeCategory, model, trim);

					StyleCategory modelCategory = categoryForLabel(makeCategory.getCategories(), model);
					if (modelCategory != null) {

						getCategoriesAndPatterns(country, modelCategory, trim);
						result = categoryForLabel(modelCategory.getCategories(), trim);

						if (result == null) {

							// A missing trim is created with only its label and parent set, then
							// written to the database.
							result = new StyleCategory();
							result.setLabel(trim);
							result.setParentId(modelCategory.getId());
							result.setParent(modelCategory);

							// The connection is requested again here because the nested lookups
							// above closed theirs.
							db.sync(styleDBConnectionMgr.getDataBaseConnection(), result);
						}
					}
				}
			}
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "getTrimCategoryForYearMakeModelTrim: " + iae);
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return result;
	}

	/**
	 * Persists a StyleCategory in the local db.
	 *
	 * @param category Style category to be saved
	 * @return true if operation is successful else false
	 */
	public boolean saveStyleCategory(StyleCategory category) {
		Log.v(TAG, "saveStyleCategory Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();
		SQLiteDatabase dataBase = styleDBConnectionMgr.getDataBaseConnection();

		try {
			db.sync(dataBase, category);
		} catch (Exception e) {
			Log.e("Saving StyleCategory", e.toString() + e);
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG, "saveStyleCategory End");
		}
		return true;
	}

	/**
	 * Persists a VINPattern in the local db.
	 *
	 * @param pattern Pattern to be synced with the local db
	 * @return true if operations is successful else false
	 */
	public boolean saveVINPattern(VINPattern pattern) {
		Log.v(TAG, "saveVINPattern Start");
		StyleDB db = styleDBConnectionMgr.getStyleDB();
		SQLiteDatabase dataBase = styleDBConnectionMgr.getDataBaseConnection();

		try {
			db.sync(dataBase, pattern);
		} catch (Exception e) {
			Log.e("Saving VINPattern", e.toString() + e);
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG, "saveVINPattern End");
		}
		return true;
	}

	/**
	 * Syncs a Join between a StyleCategory and a VINPattern.
	 *
	 * @param category StyleCategory to be synced
	 * @param pattern TrueTarget Vin Pattern to sync with StyleCategory
	 * @return true if operation is successful
	 */
	public boolean saveStyleCategoryVINPattern(StyleCategory category, VINPattern pattern) {
		String [] columns = { "_style_category_id", "_vin_pattern_id" };

		StyleDB db = styleDBConnectionMgr.getStyleDB();
		SQLiteDatabase dataBase = styleDBConnectionMgr.getDataBaseConnection();

		try {
			// A null id on either object throws inside the try block and makes this method return
			// false.
			db.sync(dataBase,
					STYLE_CATEGORY_VIN_PATTERN_TABLE,
					columns,
					category.getId().toString(),
					pattern.getId().toString());
		} catch (Exception e) {
			Log.e("Saving Style-Pattern", e.toString() + e);
			return false;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
		return true;
	}

	/**
	 * Deletes a StyleCategory on the local db.
	 *
	 * @param category StyleCategory to delete
     */
	public void deleteStyleCategory(StyleCategory category) {
		StyleDB db = styleDBConnectionMgr.getStyleDB();
		SQLiteDatabase dataBase = styleDBConnectionMgr.getDataBaseConnection();

		try {
			// Failures are only logged. The caller gets no indication of whether the delete
			// happened.
			db.delete(dataBase, category);
		} catch (Exception e) {
            Log.e("Deleting Style-Pattern", e.toString() + e);
        } finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
	}
}
