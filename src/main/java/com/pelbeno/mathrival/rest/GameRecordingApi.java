/*
 * Retrofit interface for a recording service with three calls: fetch a user's stored recording,
 * post a new one, and fetch one involving an opponent. Every call sends an apikey query parameter
 * and a no-cache header.
 */
package com.pelbeno.mathrival.rest;

import com.pelbeno.mathrival.rest.models.BaseRestModel;
import com.pelbeno.mathrival.rest.models.GameRecordingRestModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GameRecordingApi {

    /**
     * Returns the envelope with the recording in its data field; bestScore is sent as a plain int.
     */
    @Headers({"Cache-Control: no-cache"})
    @GET("getRecord.php")
    Call<GameRecordingRestModel> getRecord(
            @Query("apikey") String apikey
            ,@Query("userKey") String userKey
            ,@Query("bestScore") int bestScore
    );

    /**
     * userKey and appVersion travel in the query string, while the recording JSON goes in the
     * form-encoded body. FormUrlEncoded needs at least one Field parameter.
     */
    @Headers({"Cache-Control: no-cache"})
    @FormUrlEncoded
    @POST("addRecord.php")
    Call<BaseRestModel> addRecord(
            @Query("apikey") String apikey
            ,@Query("userKey") String userKey
            ,@Query("appVersion") int appVersion
            ,@Field("recordingJson") String recording
    );

    /**
     * Uses the same endpoint as getRecord and differs only by the extra opKey query parameter.
     */
    @Headers({"Cache-Control: no-cache"})
    @GET("getRecord.php")
    Call<GameRecordingRestModel> getOpponentRecord(
            @Query("apikey") String apikey
            ,@Query("userKey") String userKey
            ,@Query("opKey") String opKey
            ,@Query("bestScore") int bestScore
    );
}
