/*
 * Base class for deserializers that read the current JSON value into a tree using the shared
 * mapper from Json.getMapper. The tree and the mapper are then handed to the subclass, which
 * builds the result.
 */
package com.privebex.android.truetarget.web;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

abstract public class JsonNodeDeserializer<T> extends JsonDeserializer<T> {
    @Override
    public T deserialize(JsonParser jsonparser, DeserializationContext ctxt) throws IOException {
        ObjectMapper mapper = Json.getMapper();
        return deserialize((JsonNode) mapper.readTree(jsonparser), mapper);
    }

    abstract protected T deserialize(JsonNode node, ObjectMapper mapper) throws IOException;
}
