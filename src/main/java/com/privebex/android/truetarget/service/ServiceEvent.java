/*
 * Immutable value object: both fields are final and set only in the constructors. The one-argument
 * constructor delegates with a null message, so getMessage returns null for events that carry no
 * text.
 */
package com.privebex.android.truetarget.service;

/**
 * Event posted on the application's event bus: target names what happened (e.g. "Appraisal Sync
 * end"), message carries optional text such as sync progress.
 */
public class ServiceEvent {

    private final String target;
    private final String message;

    public ServiceEvent(String target) {
        this(target, null);
    }

    public ServiceEvent(String target, String message) {
        this.target = target;
        this.message = message;
    }

    public String getTarget() {
        return target;
    }

    public String getMessage() {
        return message;
    }
}
