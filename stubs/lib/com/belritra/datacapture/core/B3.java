package com.belritra.datacapture.core;

// Stands in for the data-capture SDK's log receiver (an SDK class that isn't in the tree; the SDK itself is a device engine).
public interface B3 {
    void storeLog(String message);
}
