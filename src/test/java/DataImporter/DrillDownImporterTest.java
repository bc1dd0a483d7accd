package DataImporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		assumeTrue("sqlite4java has no native library for " + System.getProperty("os.arch"),
				System.getProperty("os.arch").equals("amd64"));
		File in = tmp.newFile("in.json");
		File out = new File(tmp.getRoot(), "out.sqlite");
		Files.write(in.toPath(), ("{\"pricing_drilldown\":{\"2019\":{\"Honda\":{\"Accord\":{\"Sport\":["
				+ "{\"country\":\"USA\",\"style_name\":\"Sport 4dr Sedan\",\"vin_style_eid\":\"190104\",\"vin_patterns\":[\"1HGCV1F3_KA******\"]},"
				+ "{\"country\":\"CAN\",\"style_name\":\"Sport 4dr Sedan\",\"vin_style_eid\":\"190105\",\"vin_patterns\":[\"1HGCV1F3_KA******\"]}"
				+ "]}}}}}").getBytes(StandardCharsets.UTF_8));

		DrillDownImporter.main(in.getPath(), out.getPath());

		SQLiteConnection db = new SQLiteConnection(out);
		db.openReadonly();
		try {
			assertEquals("[29]", rows(db, "PRAGMA user_version"));
			assertEquals("[1|2019]", rows(db, "SELECT _id, _label FROM style_category WHERE _parent_id IS NULL"));
			assertEquals("[2019, Honda, Accord, Sport]", rows(db, "WITH RECURSIVE p(id, label) AS "
					+ "(SELECT _id, _label FROM style_category WHERE _parent_id IS NULL UNION ALL SELECT _id, _label FROM style_category, p "
					+ "WHERE _parent_id = p.id AND _eid IS NULL) SELECT label FROM p"));
			assertEquals("[190104|USA|Sport 4dr Sedan, 190105|CAN|Sport 4dr Sedan]",
					rows(db, "SELECT _eid, _country, _label FROM style_category WHERE _parent_id = 4 ORDER BY _id"));
			String vin = "1HGCV1F39KA012345";
			String prefix = new StringBuilder(vin.substring(0, 10)).replace(8, 9, "_").toString();
			assertEquals("[190104, 190105]", rows(db, "SELECT c._eid FROM vin_pattern p, style_category_vin_pattern j, style_category c "
					+ "WHERE p._prefix = ? AND j._vin_pattern_id = p._id AND c._id = j._style_category_id ORDER BY c._id", prefix));
			assertEquals("[1HGCV1F3_KA******]", rows(db, "SELECT _pattern FROM vin_pattern"));
		} finally {
			db.dispose();
		}
	}

	private static String rows(SQLiteConnection db, String sql, String... args) throws Exception {
		SQLiteStatement st = db.prepare(sql);
		try {
			for (int i = 0; i < args.length; i++) {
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
