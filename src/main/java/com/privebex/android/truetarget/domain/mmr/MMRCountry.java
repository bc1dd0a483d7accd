/*
 * Describes one country with its id, its name and its list of MMRRegion entries. Every read of the
 * regions in this class goes through getMmrRegions, which sorts the stored list by region name in
 * place. As a result, the display array and both lookups see the regions in alphabetical order.
 */
package com.privebex.android.truetarget.domain.mmr;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MMRCountry implements Serializable {

    @JsonProperty("name")
    private String countryName;

    @JsonProperty("id")
    private String countryId;

    @JsonProperty("regions")
    private List<MMRRegion> mmrRegions;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Sorts the field itself on every call. The list must be non-null, and every region must have
     * a non-null name.
     */
    public List<MMRRegion> getMmrRegions() {
        Collections.sort(mmrRegions, new CustomComparator());
        return mmrRegions;
    }

    public void setMmrRegions(List<MMRRegion> mmrRegions) {
        this.mmrRegions = mmrRegions;
    }

    public String[] getMmrRegionsDisplayList() {
        List<String> regionNames = new ArrayList<String>();
        for(MMRRegion region : getMmrRegions()) {
            regionNames.add(region.getName());
        }
        String[] out = new String[regionNames.size()];
        for(int i=0; i< regionNames.size(); i++) {
            out[i] = regionNames.get(i);
        }
        return out;
    }

    public MMRRegion getRegionForName(String name) {
        for(MMRRegion mmrRegion : getMmrRegions()) {
            if(mmrRegion.getName().equals(name)) return mmrRegion;
        }
        return null;
    }

    /**
     * Returns the region whose id matches. If none does, it falls back to the region with id NA,
     * or to null. For example, ids NE, NA and SE with a request for W return the NA region.
     */
    public MMRRegion getRegionForID(String id) {
        MMRRegion regionNA = null;
        for(MMRRegion mmrRegion : getMmrRegions()) {
            if(mmrRegion.getId().equals("NA")) {
                regionNA = mmrRegion;
            }
            if(mmrRegion.getId().equals(id)) return mmrRegion;
        }
        return regionNA;
    }

    /**
     * Orders regions by name with String.compareTo, which is case-sensitive, so uppercase names
     * sort before lowercase ones.
     */
    public class CustomComparator implements Comparator<MMRRegion> {
        @Override
        public int compare(MMRRegion o1, MMRRegion o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
