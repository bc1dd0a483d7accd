package com.privebex.android.truetarget.repository;

import com.fasterxml.jackson.databind.JsonNode;

public interface RemoteZipValidationRepository {

    /**
     * Returns the raw JsonNode, so the caller does the parsing.
     */
    JsonNode validateZip(String zipCode);

}
