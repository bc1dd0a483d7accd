/*
 * Loads the bundled disclosure JSON as a string and turns parts of an already parsed tree into
 * disclosure lists. Callers first call loadJSONFromAsset, parse the text into a JsonNode
 * themselves, then pass that root to the page getters. The getters all share readDisclosures and
 * the mapper from Json.
 */
package com.privebex.android.helper;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.privebex.android.truetarget.AppraisalDisclosuresActivity;
import com.privebex.android.truetarget.MvdaDisclosuresActivity;
import com.privebex.android.truetarget.domain.AppraisalDisclosureObject;
import com.privebex.android.truetarget.web.Json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Canadian disclosure questions bundled in assets/ca_disclosures.json: "Page1" holds the
 * provincial (MVDA) options, "Page2" the vehicle history questions ("VehicleHistory") and the
 * declarations ("Disclosures"). The lists come back as ArrayLists with nothing answered yet.
 */
public class DisclosureJsonParserHelper {
    private static final String DISCLOSURES_ASSET = "ca_disclosures.json";

    private final Context context;

    /**
     * Both constructors keep only the activity as a Context, so the helper can be built from
     * either disclosure screen.
     */
    public DisclosureJsonParserHelper(AppraisalDisclosuresActivity activity) {
        this.context = activity;
    }

    public DisclosureJsonParserHelper(MvdaDisclosuresActivity activity) {
        this.context = activity;
    }

    public String loadJSONFromAsset() throws IOException {
        String json = IOUtils.readAssetsFile(context, DISCLOSURES_ASSET);
        // readAssetsFile logs and returns null on failure, and turning that into an IOException
        // gives callers a single error path.
        if (json == null) {
            throw new IOException("Unable to read " + DISCLOSURES_ASSET);
        }
        return json;
    }

    public List<AppraisalDisclosureObject> getPage1Disclosures(JsonNode root) throws IOException {
        return readDisclosures(root.get("Page1"));
    }

    public List<AppraisalDisclosureObject> getPage2Disclosures(JsonNode root) throws IOException {
        // path() yields a missing node instead of null when "Page2" is absent, so the chained get
        // cannot throw a NullPointerException here.
        return readDisclosures(root.path("Page2").get("Disclosures"));
    }

    public List<AppraisalDisclosureObject> getPage2VehicleHistory(JsonNode root) throws IOException {
        return readDisclosures(root.path("Page2").get("VehicleHistory"));
    }

    private List<AppraisalDisclosureObject> readDisclosures(JsonNode node) throws IOException {
        // The anonymous TypeReference keeps the generic element type, so Jackson knows to build
        // AppraisalDisclosureObject elements into an ArrayList.
        return Json.getMapper().readerFor(new TypeReference<ArrayList<AppraisalDisclosureObject>>() {
        }).readValue(node);
    }
}
