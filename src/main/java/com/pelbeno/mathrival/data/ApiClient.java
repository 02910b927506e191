package com.pelbeno.mathrival.data;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelbeno.mathrival.models.GameplayRecording;
import com.pelbeno.mathrival.rest.GameRecordingApi;
import com.pelbeno.mathrival.rest.models.BaseRestModel;
import com.pelbeno.mathrival.util.Logger;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the recording server. Its address is the system property "mathrival.api.url"
 * (default http://localhost:8089/) and its key the property "mathrival.api.key" (default
 * "local"); both are read on every call.
 */
public class ApiClient {

    /**
     * Callbacks of enqueued calls run on the main thread, as they do on a device.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Each callback is posted to the main looper through a new Handler.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static GameRecordingApi createApiClient() {
        // A new Retrofit is built on every call, so a changed property applies to the next call.
        String baseUrl = System.getProperty("mathrival.api.url", "http://localhost:8089/");
        // Retrofit rejects a base URL that does not end in "/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(GameRecordingApi.class);
    }

    public static String getApiKey() {
        return System.getProperty("mathrival.api.key", "local");
    }

    /**
     * Uploads the recording as JSON through addRecord, in the background. The score is part of
     * the recording; the first argument is not used (every caller passes false).
     */
    public static void submitRecording(boolean unused, String userKey, int score, int appVersion,
                                       GameplayRecording recording) {
        // The recording goes to addRecord as one JSON string. The score is not sent on its own.
        String recordingJson = new Gson().toJson(recording);
        createApiClient().addRecord(getApiKey(), userKey, appVersion, recordingJson)
                .enqueue(new Callback<BaseRestModel>() {
                    @Override
                    public void onResponse(Call<BaseRestModel> call, Response<BaseRestModel> response) {
                        BaseRestModel body = response.body();
                        // A non-2xx answer has a null body and is logged with only its HTTP code.
                        if (body == null || !body.isSuccess) {
                            Logger.log("submitRecording rejected: HTTP " + response.code()
                                    + (body != null ? " " + body.errorMessage : ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseRestModel> call, Throwable t) {
                        // Network failures are only logged; the call is not retried.
                        Logger.log("submitRecording failed: " + t);
                    }
                });
    }
}
