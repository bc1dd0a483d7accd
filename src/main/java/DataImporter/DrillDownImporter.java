/*
 * Builds a fresh SQLite database from a JSON tree of style categories. main runs a fixed sequence:
 * createDb recreates the file with three tables, importCategories parses the "pricing_drilldown"
 * object into a StyleCategory tree, saveCategories writes it depth-first, and indexDb adds
 * indexes. Nested objects become group categories, and arrays become leaf styles carrying VIN
 * patterns. savePatterns shares the static patternIds map, so each distinct pattern text gets one
 * vin_pattern row that may be linked to many categories.
 */
package DataImporter;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteStatement;
import com.privebex.android.truetarget.domain.StyleCategory;
import com.privebex.android.truetarget.domain.VINPattern;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DrillDownImporter {
	private static final int VERSION = 29;
	
	/**
	 * Maps full pattern text to its vin_pattern _id. It is static and never cleared, so it is only
	 * valid for the single database one run creates.
	 */
	private static Map<String, Long> patternIds = new HashMap<String, Long>();

	public static void main(String ... args) throws Exception {
		// Needs an input and an output path; any further arguments are ignored.
		if (args.length < 2) {
			System.err.printf("usage: StyleImporter in.json out.sqlite");
			System.exit(1);
		}
		
		File input = new File(args[0]);
		File output = new File(args[1]);
		
		System.err.println("creating db...");
		//--- create the output database
		SQLiteConnection connection = createDb(output);

		System.err.println("importing style categories...");
		//--- import the style categories
		List<StyleCategory> categories = importCategories(input);

		System.err.println("saving style categories to db...");
		//--- save the style categories to the db
		saveCategories(connection, null, categories);

		System.err.println("indexing db...");
		//--- index the db
		indexDb(connection);
		
		System.err.println("complete.");
		
		connection.dispose();
	}
	
	private static SQLiteConnection createDb(File output) throws Exception {
		// The old file is removed so the CREATE TABLE statements below start on an empty database.
		if (output.exists())
			output.delete();
		
		SQLiteConnection connection = new SQLiteConnection(output);
		// true lets SQLite create the file if it does not exist.
		connection.open(true);

		//--- android metadata
		connection.exec("CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');");
		String sql = "INSERT INTO android_metadata VALUES ('en_US');";
		connection.exec(sql);
		
		//--- create tables
		StringBuilder sb = new StringBuilder();
		
		sb.setLength(0);
		sb.append("CREATE TABLE style_category (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("_parent_id INTEGER, ");
		sb.append("_eid TEXT, ");
		sb.append("_country TEXT, ");
		sb.append("_label TEXT);");
		connection.exec(sb.toString());

		sb.setLength(0);
		sb.append("CREATE TABLE style_category_vin_pattern (");
		sb.append("_style_category_id INTEGER,");
		sb.append("_vin_pattern_id INTEGER);");
		connection.exec(sb.toString());

		sb.setLength(0);
		sb.append("CREATE TABLE vin_pattern (");
		sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("_prefix TEXT, ");
		sb.append("_pattern TEXT);");
		connection.exec(sb.toString());
		
		//--- set the db version
		connection.exec(String.format("PRAGMA user_version = %s;", VERSION));
		
		return connection;
	}
	
	private static List<StyleCategory> importCategories(File input) throws Exception {
		ObjectMapper mapper = new ObjectMapper();

		//--- open the input file
		JsonNode rootNode = mapper.readTree(new FileReader(input));

		// If the key is absent, get returns null and the size() call in importObjectCategories
		// throws.
		JsonNode outerNode = rootNode.get("pricing_drilldown");
		
		return importObjectCategories(outerNode);
	}
	
	private static List<StyleCategory> importObjectCategories(JsonNode outerNode) {
		List<StyleCategory> categories = new ArrayList<StyleCategory>(outerNode.size());

		//--- these are grouped by label
		for (Iterator<String> innerIt = outerNode.fieldNames(); innerIt.hasNext(); ) {
			String level2Key = innerIt.next();
			
			// Empty keys are skipped along with their whole subtree.
			if (level2Key.equals(""))
				continue;
			
			//--- parse the node
			StyleCategory cat = new StyleCategory();
			cat.setLabel(level2Key);
			
			JsonNode level2Node = outerNode.get(level2Key);
			// A scalar value is neither object nor array, so its category gets no child list set
			// here.
			if (level2Node.isObject()) {
				cat.setCategories(importObjectCategories(level2Node));
			} else if (level2Node.isArray()) {
				cat.setCategories(importArrayCategories(level2Node));
			}
			
			categories.add(cat);
		}
		
		return categories;
	}
	
	private static List<StyleCategory> importArrayCategories(JsonNode level2Node) {
		List<StyleCategory> categories = new ArrayList<StyleCategory>(level2Node.size());
		
		for (JsonNode node : level2Node) {		
			StyleCategory cat = new StyleCategory();
			// A missing country, style_name or vin_style_eid field throws outside the try below
			// and aborts the whole import.
			cat.setCountry(node.get("country").textValue());
			cat.setLabel(node.get("style_name").textValue());
			cat.setEid(node.get("vin_style_eid").textValue());
			
			try {
				// Any failure while reading patterns drops the entire style, not just the bad
				// pattern. Examples are a missing vin_patterns field, a non-text entry, or a
				// pattern shorter than 10 characters.
				cat.setPatterns(importVinPatterns(node.get("vin_patterns")));
				categories.add(cat);
			} catch (Exception e) {
				//--- styles whose VIN patterns can't be read are skipped
			}
		}
		
		return categories;
	}
	
	private static List<VINPattern> importVinPatterns(JsonNode vinPatternsNode) {
		List<VINPattern> patterns = new ArrayList<VINPattern>(vinPatternsNode.size());
		
		for (JsonNode patternNode : vinPatternsNode) {
			VINPattern pattern = new VINPattern();
			pattern.setPattern(patternNode.textValue());
			// The prefix is the first 10 characters, e.g. "ABCDEFGHIJKLMNOP" gives "ABCDEFGHIJ";
			// substring throws on shorter patterns.
			pattern.setPrefix(pattern.getPattern().substring(0, 10));
			
			patterns.add(pattern);
		}
		
		return patterns;
	}
	
	private static void saveCategories(SQLiteConnection connection, Long parentID, List<StyleCategory> categories) throws Exception {
		for (StyleCategory cat : categories) {	
			// parentID is null for top-level categories, which stores NULL in _parent_id.
			cat.setParentId(parentID);

			SQLiteStatement statement = connection.prepare("INSERT INTO style_category (_parent_id, _eid, _country, _label) VALUES(?, ?, ?, ?);");
			
			if (cat.getParentId() != null)
				statement.bind(1, cat.getParentId());
			else 
				statement.bindNull(1);
			
			if (cat.getEid() != null)
				statement.bind(2, cat.getEid());
			else
				statement.bindNull(2);
			
			if (cat.getCountry() != null)
				statement.bind(3, cat.getCountry());
			else
				statement.bindNull(3);
			
			// The label is bound without a null check, unlike the three optional columns above.
			statement.bind(4, cat.getLabel());
			statement.stepThrough();
			
			statement.dispose();

			// The new AUTOINCREMENT _id must be read now, before the recursive calls below insert
			// more rows and change the last insert id.
			cat.setId(connection.getLastInsertId());
			
			// Depth-first order means a parent row is always inserted before its children, so
			// parents get smaller ids.
			saveCategories(connection, cat.getId(), cat.getCategories());
			savePatterns(connection, cat.getId(), cat.getPatterns());
		}
	}
	
	private static void savePatterns(SQLiteConnection connection, Long styleCategoryID, List<VINPattern> patterns) throws Exception {
		for (VINPattern pattern : patterns) {
			// Deduplication is keyed on the full pattern text; the prefix plays no part.
			Long patternID = patternIds.get(pattern.getPattern());
			
			if (patternID == null) {
				//--- create the pattern
				SQLiteStatement statement = connection.prepare("INSERT INTO vin_pattern (_prefix, _pattern) VALUES(?, ?);");
				statement.bind(1, pattern.getPrefix());
				statement.bind(2, pattern.getPattern());
				statement.stepThrough();
				
				statement.dispose();
				
				patternID = connection.getLastInsertId();
				patternIds.put(pattern.getPattern(), patternID);
			}

			//--- attach the pattern to the style category
			SQLiteStatement statement = connection.prepare("INSERT INTO style_category_vin_pattern (_style_category_id, _vin_pattern_id) VALUES(?, ?);");
			statement.bind(1, styleCategoryID);
			statement.bind(2, patternID);
			statement.stepThrough();
			
			statement.dispose();
		}
	}
	
	private static void indexDb(SQLiteConnection connection) throws Exception {
		connection.exec("CREATE INDEX style_eid ON style_category(_eid);");
		connection.exec("CREATE INDEX style_parent_id ON style_category(_parent_id);");
		
		// Supports lookups by the 10-character prefix stored in _prefix.
		connection.exec("CREATE INDEX pattern_prefix ON vin_pattern(_prefix);");

		connection.exec("CREATE INDEX style_pattern_vin_pattern_id ON style_category_vin_pattern(_vin_pattern_id);");
		connection.exec("CREATE INDEX style_pattern_style_category_id ON style_category_vin_pattern(_style_category_id);");
	}
}
