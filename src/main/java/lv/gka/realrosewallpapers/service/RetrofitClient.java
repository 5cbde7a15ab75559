/*
 * Declares the server's HTTP GET endpoints for Retrofit. Each method's parameters become
 * query-string values on the relative script path, and the returned Call does nothing until it is
 * executed or enqueued.
 */
package lv.gka.realrosewallpapers.service;

import java.util.List;

import lv.gka.realrosewallpapers.model.GalleryPictureJSON;
import lv.gka.realrosewallpapers.model.VoteDataJSON;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitClient {

    @GET("getphoto.php")
    Call<GalleryPictureJSON> getWallpaperData(
        @Query("photo_id") String photoID,
        @Query("api_key") String apiKey
    );

    /**
     * Uses the same script as getWallpaperData, but selects the picture by random_flag instead of
     * a photo id. cache_id carries whatever int the caller supplies.
     */
    @GET("getphoto.php")
    Call<GalleryPictureJSON> getRandomWallpaper(
            @Query("random_flag") String randomFlag,
            @Query("api_key") String apiKey,
            @Query("cache_id") int cacheId
    );

    /**
     * offset is an int while results_per_page is passed as a string. The response is a JSON array
     * of pictures.
     */
    @GET("photos.php")
    Call<List<GalleryPictureJSON>> getWallpapers(
            @Query("offset") int offset,
            @Query("results_per_page") String resultsPerPage,
            @Query("keyword") String keyword,
            @Query("api_key") String apiKey
    );

    /**
     * Submitting a vote and looking one up both return VoteDataJSON. time_stamp is sent exactly as
     * the caller supplies it.
     */
    @GET("submitvote.php")
    Call<VoteDataJSON> submitVote(
            @Query("user_id") String userId,
            @Query("item_id") String itemId,
            @Query("score") String score,
            @Query("source_table") String sourceTable,
            @Query("api_key") String apiKey,
            @Query("time_stamp") String timeStamp
    );

    @GET("getvote.php")
    Call<VoteDataJSON> getUserVote(
            @Query("user_id") String userId,
            @Query("item_id") String itemId,
            @Query("source_table") String sourceTable,
            @Query("api_key") String apiKey,
            @Query("time_stamp") String timeStamp
    );

}
