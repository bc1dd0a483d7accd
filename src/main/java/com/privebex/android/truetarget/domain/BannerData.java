/*
 * An immutable pair of a banner flag and its text, both fixed at construction; no getter checks or
 * changes them, so a null message is returned as given.
 */
package com.privebex.android.truetarget.domain;

/**
 * Banner state read from remote config: whether it is enabled and the text to show.
 */
public class BannerData {

    private final boolean enabled;
    private final String message;

    public BannerData(boolean enabled, String message) {
        this.enabled = enabled;
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getMessage() {
        return message;
    }
}
