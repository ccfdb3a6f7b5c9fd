/*
 * Unwraps a JSON envelope. The parser supplied by the superclass is read into a tree, its
 * top-level "response" member is picked out, and a new parser over only that member is returned. A
 * missing member, or any Jackson or IO failure, is rethrown as JsonKamaException.
 */
package com.solrorex.kama.parser;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrorex.kama.exceptions.JsonKamaException;

import java.io.IOException;

public class KamaJsonParser<ReturnType> extends MyJsonParser<ReturnType> {

    private final ObjectMapper mObjectMapper = new ObjectMapper();

    public KamaJsonParser(Class<ReturnType> clazz) {
        super(clazz);
    }

    @Override
    protected JsonParser getJsonParserFromResponse(String responseString) throws JsonKamaException {
        try {
            JsonParser jsonParser = super.getJsonParserFromResponse(responseString);
            JsonNode retVal = ((JsonNode) mObjectMapper.readTree(jsonParser)).get("response");
            // get returns null when the tree has no "response" member, so the envelope is rejected
            // here.
            if (retVal == null) {
                throw new JsonKamaException("Unexpected jsontitle. Not found: " + "response");
            }
            // traverse starts a fresh parser positioned over the extracted node only.
            return retVal.traverse();
        } catch (JsonParseException e) {
            // All three catch blocks wrap the exception the same way, since JsonParseException and
            // JsonProcessingException are both subclasses of IOException.
            throw new JsonKamaException(e);
        } catch (JsonProcessingException e) {
            throw new JsonKamaException(e);
        } catch (IOException e) {
            throw new JsonKamaException(e);
        }
    }
}
