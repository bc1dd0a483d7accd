/*
 * Request for vehicle relations that adds to BuySell2Request two flags, one for parent and one for
 * child relations, and a list of IIMContext entries.
 */
package com.privebex.android.truetarget.domain.iim;

import java.util.List;

public class IIMVehicleRelationRequest extends BuySell2Request {
    /**
     * Both flags default to false until set.
     */
    private boolean includeParent;
    private boolean includeChild;

    private List<IIMContext> listOfContexts;

    public boolean isIncludeParent() {
        return includeParent;
    }

    public void setIncludeParent(boolean includeParent) {
        this.includeParent = includeParent;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    public void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }

    public List<IIMContext> getListOfContexts() {
        return listOfContexts;
    }

    public void setListOfContexts(List<IIMContext> listOfContexts) {
        this.listOfContexts = listOfContexts;
    }
}
