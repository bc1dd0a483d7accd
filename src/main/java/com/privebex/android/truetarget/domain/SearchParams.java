/*
 * A plain holder whose two fields start null until set. The keywords array is stored as given, so
 * later changes the caller makes to that array show through here.
 */
package com.privebex.android.truetarget.domain;

/**
 * Local vehicle search: the keywords to match and, when set, the only user whose appraisals count.
 */
public class SearchParams {

    private String[] keywords;
    private String userEid;

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public String getUserEid() {
        return userEid;
    }

    public void setUserEid(String userEid) {
        this.userEid = userEid;
    }
}
