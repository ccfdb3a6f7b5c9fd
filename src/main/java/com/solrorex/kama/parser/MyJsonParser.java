/*
 * Parses a response body into a tree, takes the node under the given title from the root, and maps
 * it with Jackson to mClass or to an ArrayList of mClass. Both parse methods go through
 * getTitleNode, which subclasses can steer by overriding getJsonParserFromResponse. Every Jackson
 * IO failure is wrapped in JsonKamaException.
 */
package com.solrorex.kama.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrorex.kama.exceptions.JsonKamaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the value under a json title of the root object to one object or to a list of objects.
 */
public class MyJsonParser<ReturnType> {

    /**
     * Unknown JSON fields are ignored, so extra fields in a response do not make mapping fail.
     */
    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Class<ReturnType> mClass;

    public MyJsonParser(Class<ReturnType> clazz) {
        this.mClass = clazz;
    }

    /**
     * A parser over the raw response body. Subclasses may narrow it to a subtree.
     */
    protected JsonParser getJsonParserFromResponse(String responseString) throws JsonKamaException {
        try {
            return mObjectMapper.getFactory().createParser(responseString);
        } catch (IOException e) {
            throw new JsonKamaException(e);
        }
    }

    public ReturnType parseObject(String responseString, String jsonTitle) throws JsonKamaException {
        JsonNode node = getTitleNode(responseString, jsonTitle);
        try {
            // treeAsTokens replays the node that was already parsed, so the body is read as text
            // only once.
            return mObjectMapper.readValue(mObjectMapper.treeAsTokens(node), mClass);
        } catch (IOException e) {
            throw new JsonKamaException(e);
        }
    }

    /**
     * The value under the title must be an array. The result is a mutable ArrayList.
     */
    public List<ReturnType> parseList(String responseString, String jsonTitle) throws JsonKamaException {
        JsonNode node = getTitleNode(responseString, jsonTitle);
        if (!node.isArray()) {
            throw new JsonKamaException("Unexpected jsontitle. Not a list: " + jsonTitle);
        }
        try {
            // The collection type carries mClass at runtime, so each element becomes an mClass
            // instance rather than a generic map.
            return mObjectMapper.readValue(mObjectMapper.treeAsTokens(node),
                    mObjectMapper.getTypeFactory().constructCollectionType(ArrayList.class, mClass));
        } catch (IOException e) {
            throw new JsonKamaException(e);
        }
    }

    private JsonNode getTitleNode(String responseString, String jsonTitle) throws JsonKamaException {
        JsonNode root;
        try {
            root = mObjectMapper.readTree(getJsonParserFromResponse(responseString));
        } catch (IOException e) {
            throw new JsonKamaException(e);
        }
        // A missing title and an explicit null are both errors, so a parsed result is never null.
        JsonNode node = root == null ? null : root.get(jsonTitle);
        if (node == null || node.isNull()) {
            throw new JsonKamaException("Unexpected jsontitle. Not found: " + jsonTitle);
        }
        return node;
    }
}
