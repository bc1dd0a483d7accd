// Stand-in for firebase-config (com.google.firebase.remoteconfig), not served by any registry.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
