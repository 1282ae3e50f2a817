// Stand-in for the Facebook SDK 3.x GraphObject: the JSON object of a Graph reply.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; the SDK's GraphObject is an interface.
 */
public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
