/*
 * Writes a small pricing_drilldown JSON file, runs DrillDownImporter.main on it to produce an
 * SQLite file, then opens that file with sqlite4java and checks the result through SQL. The rows
 * helper renders each query as one bracketed list of pipe-joined columns, so every check is a
 * single string comparison. TemporaryFolder removes both files after the test.
 */
package DataImporter;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteStatement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DrillDownImporterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importsTreeAndPatterns() throws Exception {
		File in = tmp.newFile("in.json");
		File out = new File(tmp.getRoot(), "out.sqlite");
		// The tree runs year, make, model, trim, with two styles under the LE trim that share one
		// VIN pattern.
		Files.write(in.toPath(), ("{\"pricing_drilldown\":{\"2020\":{\"Toyota\":{\"RAV4\":{\"LE\":["
				+ "{\"country\":\"USA\",\"style_name\":\"LE FWD\",\"vin_style_eid\":\"VS-RAV4-20-LE\",\"vin_patterns\":[\"2T3H1RFV_LC******\"]},"
				+ "{\"country\":\"CAN\",\"style_name\":\"LE FWD\",\"vin_style_eid\":\"VS-RAV4-20-LE-CA\",\"vin_patterns\":[\"2T3H1RFV_LC******\"]}"
				+ "]}}}}}").getBytes(StandardCharsets.UTF_8));

		DrillDownImporter.main(in.getPath(), out.getPath());

		SQLiteConnection db = new SQLiteConnection(out).open(false);
		try {
			// The importer is expected to stamp schema version 29 into user_version.
			assertEquals("[29]", rows(db, "PRAGMA user_version"));
			assertEquals("[1|2020]", rows(db, "SELECT _id, _label FROM style_category WHERE _parent_id IS NULL"));
			// The recursive query walks down from the root only through rows with a null _eid, so
			// it lists the path 2020, Toyota, RAV4, LE and stops before the style rows.
			assertEquals("[2020, Toyota, RAV4, LE]", rows(db, "WITH RECURSIVE p(id, label) AS "
					+ "(SELECT _id, _label FROM style_category WHERE _parent_id IS NULL UNION ALL SELECT _id, _label FROM style_category, p "
					+ "WHERE _parent_id = p.id AND _eid IS NULL) SELECT label FROM p"));
			// The LE node gets _id 4 after ids 1 to 3 for the levels above it. Its two style rows
			// keep input order.
			assertEquals("[VS-RAV4-20-LE|USA|LE FWD, VS-RAV4-20-LE-CA|CAN|LE FWD]",
					rows(db, "SELECT _eid, _country, _label FROM style_category WHERE _parent_id = 4 ORDER BY _id"));
			String vin = "2T3H1RFV1LC041276";
			// For 2T3H1RFV1LC041276 the first ten characters are 2T3H1RFV1L, and replacing index 8
			// gives 2T3H1RFV_L, the value the _prefix column is queried with.
			String prefix = new StringBuilder(vin.substring(0, 10)).replace(8, 9, "_").toString();
			assertEquals("[VS-RAV4-20-LE, VS-RAV4-20-LE-CA]", rows(db, "SELECT c._eid FROM vin_pattern p, style_category_vin_pattern j, style_category c "
					+ "WHERE p._prefix = ? AND j._vin_pattern_id = p._id AND c._id = j._style_category_id ORDER BY c._id", prefix));
			// Only one vin_pattern row exists, so the shared pattern is stored once and linked to
			// both styles through style_category_vin_pattern.
			assertEquals("[2T3H1RFV_LC******]", rows(db, "SELECT _pattern FROM vin_pattern"));
		} finally {
			db.dispose();
		}
	}

	private static String rows(SQLiteConnection db, String sql, String... args) throws Exception {
		SQLiteStatement st = db.prepare(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				// sqlite4java numbers bind parameters from 1, hence i + 1.
				st.bind(i + 1, args[i]);
			}
			List<String> rows = new ArrayList<String>();
			while (st.step()) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < st.columnCount(); c++) {
					row.append(c == 0 ? "" : "|").append(st.columnString(c));
				}
				rows.add(row.toString());
			}
			return rows.toString();
		} finally {
			st.dispose();
		}
	}
}
