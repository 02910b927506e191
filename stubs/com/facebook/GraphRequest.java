// Stand-in for the Facebook SDK's GraphRequest: newMeRequest written `a(AccessToken, c_2)` with its
// GraphJSONObjectCallback written `GraphRequest.c_2`, setParameters written `a(Bundle)`, executeAsync
// written `j()`; newGraphPathRequest with Callback serves "me/friends" paging for FriendsActivity. The
// stand-in Graph answers from FacebookStandIn's account and friends; replies arrive on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    /** GraphJSONObjectCallback.onCompleted(JSONObject, GraphResponse). */
    public interface c_2 {
        void a(JSONObject object, j response);
    }

    public interface Callback {
        void onCompleted(j response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    /** newMeRequest(AccessToken, GraphJSONObjectCallback). */
    public static GraphRequest a(AccessToken accessToken, final c_2 callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(j response) {
                if (callback != null) {
                    callback.a(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /** setParameters(Bundle). */
    public void a(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** executeAsync(): answers on the main looper. */
    public void j() {
        final j response = FacebookStandIn.answer(accessToken, graphPath, parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
