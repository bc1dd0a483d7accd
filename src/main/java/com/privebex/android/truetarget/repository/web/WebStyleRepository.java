/*
 * decodeVin asks the server for the VIN's styles and passes the JSON array to
 * importArrayCategories. It then answers from dbStyleRepository whether or not the server replied.
 * The import writes through StyleDBConnectionMgr, opening and closing a connection for each lookup
 * or insert. Styles are looked up by eid first, so one already stored is only linked to the
 * pattern again. Every other method delegates to dbStyleRepository unchanged.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privebex.android.database.StyleDB;
import com.privebex.android.database.StyleDBConnectionMgr;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VINPattern;
import com.privebex.android.truetarget.repository.RemoteStyleRepository;
import com.privebex.android.truetarget.repository.db.DbStyleRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes VINs on the server and imports the styles it returns into the local style DB
 * (year > make > model > trim > style, the style row carrying the vin_style_eid and the VIN's
 * pattern), from where every lookup is then answered.
 */
public class WebStyleRepository extends WebRepository implements RemoteStyleRepository {

	private static final String TAG = "WebStyleRepository";

	private final DbStyleRepository dbStyleRepository;
	private final StyleDBConnectionMgr styleDBConnectionMgr;

	public WebStyleRepository(Context context) {
		super(context);
		dbStyleRepository = new DbStyleRepository(context);
		styleDBConnectionMgr = StyleDBConnectionMgr.getInstance(context);
	}

	@Override
	public List<StyleCategory> decodeVin(String vin, String countryAbbreviation) {
		Log.v(TAG, "decodeVin Start");
		WebServiceRequest request = new WebServiceRequest("vin_style/pricing_drilldown_styles")
				.addParams("vin", vin, "country", countryAbbreviation, "exclude_trade", 1, "exclude_inventory", 1);
		WebServiceResponse response = webService.get(request);
		// A failed call imports nothing, so the local lookup returns whatever earlier imports
		// stored.
		if (response != null) {
			importArrayCategories(response.get("pricing_drilldown_styles"), vin);
		}
		Log.v(TAG, "decodeVin End");
		return dbStyleRepository.decodeVin(vin, countryAbbreviation);
	}

	/**
	 * Saves each style of a pricing_drilldown_styles array under its year, make, model and trim,
	 * creating the levels that are missing, and links it to the VIN's pattern.
	 */
	public void importArrayCategories(JsonNode styles, String vin) {
		// The pattern needs at least ten VIN characters. A shorter or null VIN, or a body that is
		// not an array, saves nothing.
		if (styles == null || !styles.isArray() || vin == null || vin.length() < 10) {
			return;
		}
		VINPattern pattern = new VINPattern();
		// Keeps the first ten characters with the ninth replaced by "_", so ABCDEFGHJK gives
		// ABCDEFGH_K; the prefix is the same text.
		pattern.setPattern(new StringBuilder(vin.substring(0, 10)).replace(8, 9, "_").toString());
		pattern.setPrefix(pattern.getPattern());
		// Saved before the loop so every style can be linked to it. If it gets no id, styles are
		// still stored but left unlinked.
		dbStyleRepository.saveVINPattern(pattern);

		for (JsonNode style : styles) {
			String eid = style.path("vin_style_eid").asText(null);
			// Missing names become "", so such levels are stored with empty labels rather than
			// skipped.
			String styleName = style.path("style_name").asText("");
			String trim = style.path("trim_name").asText("");
			// Without an eid the style cannot be found directly and is matched below by label and
			// parent only.
			StyleCategory category = eid == null ? null : findStyle(eid);
			if (category == null) {
				StyleCategory parent = null;
				// An empty trim makes the style name the fourth level, so style "Base" with no
				// trim is saved as "Base" under "Base".
				for (String label : new String[] { style.path("year").asText(""), style.path("make_name").asText(""),
						style.path("model_name").asText(""), trim.isEmpty() ? styleName : trim }) {
					parent = getOrCreateCategory(parent, label, null, null);
					// A failed level stops the walk, and the null parent then leaves this style
					// unsaved and unlinked.
					if (parent == null) {
						break;
					}
				}
				// Only the style level is saved with an eid and a country; the levels above carry
				// neither.
				category = parent == null ? null
						: getOrCreateCategory(parent, styleName, eid, style.path("country").asText(null));
			}
			if (category != null && pattern.getId() != null) {
				dbStyleRepository.saveStyleCategoryVINPattern(category, pattern);
			}
		}
	}

	private StyleCategory findStyle(String eid) {
		try {
			// Closing in finally releases the connection even when the query throws; a thrown
			// error is returned as null and treated as not found.
			return styleDBConnectionMgr.getStyleDB().findFirst(styleDBConnectionMgr.getDataBaseConnection(),
					StyleCategory.class, "_eid = ?", eid);
		} catch (Exception e) {
			Log.e(TAG, "findStyle: " + e);
			return null;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
	}

	/**
	 * Finds the child of parent (a root category when parent is null) with this label, and eid for
	 * a style, or inserts it.
	 */
	private StyleCategory getOrCreateCategory(StyleCategory parent, String label, String eid, String country) {
		StyleDB db = styleDBConnectionMgr.getStyleDB();
		SQLiteDatabase connection = styleDBConnectionMgr.getDataBaseConnection();
		try {
			List<String> args = new ArrayList<String>();
			args.add(label);
			if (parent != null) {
				// Bind values follow the placeholder order built below: label, then parent id,
				// then eid.
				args.add(String.valueOf(parent.getId()));
			}
			if (eid != null) {
				args.add(eid);
			}
			// A root has a NULL parent, which "= ?" cannot match, so that case is written as IS
			// NULL with no bind value.
			String where = "_label = ? AND " + (parent == null ? "_parent_id IS NULL" : "_parent_id = ?")
					+ (eid == null ? "" : " AND _eid = ?");
			StyleCategory category = db.findFirst(connection, StyleCategory.class, where, args.toArray(new String[0]));
			if (category == null) {
				category = new StyleCategory();
				category.setParentId(parent == null ? null : parent.getId());
				category.setLabel(label);
				category.setEid(eid);
				category.setCountry(country);
				db.save(connection, category);
			}
			return category;
		} catch (Exception e) {
			Log.e(TAG, "getOrCreateCategory: " + e);
			return null;
		} finally {
			styleDBConnectionMgr.closeDataBaseConnection();
		}
	}

	@Override
	public void init() {
		dbStyleRepository.init();
	}

	@Override
	public boolean isInitialized() {
		return dbStyleRepository.isInitialized();
	}

	@Override
	public List<VINPattern> getMatchingPatterns(String vin) {
		return dbStyleRepository.getMatchingPatterns(vin);
	}

	@Override
	public boolean filterCategoriesForCountry(String country, List<StyleCategory> styleCategories) {
		return dbStyleRepository.filterCategoriesForCountry(country, styleCategories);
	}

	@Override
	public String getCategory(String eid) {
		return dbStyleRepository.getCategory(eid);
	}

	@Override
	public boolean getCategoriesAndPatterns(String country, StyleCategory styleCat) {
		return dbStyleRepository.getCategoriesAndPatterns(country, styleCat);
	}

	@Override
	public boolean getCategories(VINPattern vinPattern) {
		return dbStyleRepository.getCategories(vinPattern);
	}

	@Override
	public boolean getNeighborCategories(StyleCategory selectedStyle) {
		return dbStyleRepository.getNeighborCategories(selectedStyle);
	}

	@Override
	public boolean getAncestorCategories(StyleCategory selectedStyle) {
		return dbStyleRepository.getAncestorCategories(selectedStyle);
	}

	@Override
	public boolean isCategoriesAvailable(String country, StyleCategory styleCat) {
		return dbStyleRepository.isCategoriesAvailable(country, styleCat);
	}

	@Override
	public StyleCategory getRootCategory() {
		return dbStyleRepository.getRootCategory();
	}
}
