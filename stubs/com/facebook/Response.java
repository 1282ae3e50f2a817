// Stand-in for the Facebook SDK 3.x Response: the reply of a Request, with no GraphObject when it failed.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + "}";
    }
}
