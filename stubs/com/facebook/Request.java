// Stand-in for the Facebook SDK 3.x Request: the Graph API can't be reached here, so a request reads the
// reply for its graph path from a Graph replacement whose base URL (file: or http:, on this machine) is
// the system property facebook.graph.url, e.g. <base>/fql, in the background, and calls back on the main
// thread. With no open session or no readable reply the Response has no GraphObject.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class Request {

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        // Parameters and method are ignored, unlike the SDK, which sends them.
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static void executeBatchAsync(final Request... requests) {
        new AsyncTask<Void, Void, Response[]>() {
            @Override
            protected Response[] doInBackground(Void... params) {
                Response[] responses = new Response[requests.length];
                for (int i = 0; i < requests.length; i++) {
                    responses[i] = new Response(requests[i].readGraphObject());
                }
                return responses;
            }

            @Override
            protected void onPostExecute(Response[] responses) {
                for (int i = 0; i < requests.length; i++) {
                    requests[i].callback.onCompleted(responses[i]);
                }
            }
        }.execute();
    }

    private GraphObject readGraphObject() {
        String baseUrl = System.getProperty("facebook.graph.url");
        if (session == null || !session.isOpened() || baseUrl == null) {
            return null;
        }
        try (InputStream in = new URL(baseUrl + graphPath).openStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new GraphObject(new JSONObject(scanner.hasNext() ? scanner.next() : ""));
        } catch (Exception e) {
            // A failure gives no error object, unlike the SDK's Response.
            return null;
        }
    }
}
