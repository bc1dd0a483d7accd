/*
 * Loads dealer and group lookups as maps from name to eid. getDealerGroups lists the groups
 * returned for a dealer, naming each by its display name or, failing that, its group name.
 * getGroupDealers lists the dealers in a group by dealership name. Both methods return an empty
 * map, never null, when the response or the expected JSON array is missing.
 */
package com.privebex.android.truetarget.repository.web;

import android.content.Context;
import android.util.Log;

import com.privebex.android.truetarget.repository.RemoteDealerRepository;
import com.privebex.android.truetarget.web.WebServiceRequest;
import com.privebex.android.truetarget.web.WebServiceResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.HashMap;
import java.util.Map;

public class WebDealerRepository extends WebRepository implements RemoteDealerRepository {

    private static final String TAG = "WebDealerRepository";

    public WebDealerRepository(Context context) {
        super(context);
    }

    @Override
    public Map<String, String> getDealerGroups(String dealerEid) {
        Log.v(TAG, "getDealerGroups Start");

        WebServiceRequest request =
                new WebServiceRequest("dealer/" + encodeEid(dealerEid) + "/groups");
        request.setIsNewUrlVersion(true);
        WebServiceResponse response = webService.get(request, true);
        Map<String, String> groupList = new HashMap<>();
        if (response == null) {
            return groupList;
        }

        // Groups sit under dealer_groups.groups. If either level is missing, or if groups is not
        // an array, the result is the empty map.
        JsonNode dealerGroups = response.get("dealer_groups");
        if(dealerGroups == null) {
            return groupList;
        }
        JsonNode groups = dealerGroups.get("groups");
        if(groups != null && groups.isArray()) {
            ArrayNode groupArray = (ArrayNode)groups;
            for(int i=0; i<groupArray.size(); i++) {
                // Keys are names, so two groups with the same name keep only the last one read.
                // For example, A→"g1" followed by A→"g2" leaves {A: "g2"}.
                groupList.put(getGroupName(groupArray.get(i)), groupArray.get(i).get("group_eid").textValue());
            }
        } else {
            return groupList;
        }

        Log.v(TAG, "getDealerGroups End");
        return groupList;
    }

    /**
     * Uses group_display_name when it holds text. A missing field, or a non-text value whose
     * textValue is null, falls back to group_name. For example, {"group_display_name": null,
     * "group_name": "North"} gives "North".
     */
    protected String getGroupName(JsonNode group) {
        JsonNode displayName = group.get("group_display_name");
        if(displayName == null || displayName.textValue() == null) {
            return group.get("group_name").textValue();
        }
        return displayName.textValue();
    }

    @Override
    public Map<String, String> getGroupDealers(String groupEid) {
        Log.v(TAG, "getGroupDealers Start");

        WebServiceRequest request =
                new WebServiceRequest("group/" + encodeEid(groupEid) + "/dealers");
        request.setIsNewUrlVersion(true);
        WebServiceResponse response = webService.get(request, true);
        Map<String, String> dealerList = new HashMap<>();
        if (response == null) {
            return dealerList;
        }

        JsonNode dealers = response.get("dealers");
        if(dealers == null || !dealers.isArray()) {
            return dealerList;
        }

        ArrayNode dealerArray = (ArrayNode)dealers;
        for(int i=0; i<dealerArray.size(); i++) {
            // As with groups, dealerships that share a name collapse to the last eid read.
            dealerList.put(dealerArray.get(i).get("dealership_name").textValue(), dealerArray.get(i).get("dealer_eid").textValue());
        }
        Log.v(TAG, "getGroupDealers End");

        return dealerList;
    }
}
