/*
 * Requests an ad list from AppConfig.baseUrl with Volley, caches the raw reply under "ads_json"
 * and returns parsed AdItem objects to the caller. The Context passed to requestAds must implement
 * AdListCallback, since every outcome is delivered by casting it and calling onAdsLoaded. A null
 * list stands for any failure: a network error, a reply whose "status" is false, or a malformed
 * entry.
 */
package io.soft.videovoicechanger.Splash_Exit.pubads;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;

public class AdListLoader {

    AdListCallback listener;

    /**
     * Reads application_name, application_link, icon_link, banner and desc from each element. One
     * bad element makes the whole result null; an empty array gives an empty list.
     */
    public ArrayList<AdItem> parseAds(JSONArray data){

        ArrayList<AdItem> ads = new ArrayList<>();

        try {
            for (int n=0;n<data.length();n++){
                AdItem ad = new AdItem();
                ad.setApplicationName(data.getJSONObject(n).getString("application_name"));
                ad.setApplicationLink(data.getJSONObject(n).getString("application_link"));
                ad.setIconLink(data.getJSONObject(n).getString("icon_link"));
                // For a banner value "b.png" the stored link is AppConfig.imageBaseUrl + "b.png".
                ad.setBannerLink(AppConfig.imageBaseUrl + data.getJSONObject(n).getString("banner"));
                ad.setDescription(data.getJSONObject(n).getString("desc"));
                ads.add(ad);
            }

        } catch (Exception e){
            return null;
        }

        return ads;
    }


    /**
     * URL is baseUrl + type + "/" + appId, fetched with GET and an empty JSON body.
     */
    public void requestAds(final Context context,String type){
        try {

            RequestQueue queue = Volley.newRequestQueue(context);

            String url = AppConfig.baseUrl + type + "/" + AppConfig.appId;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url,new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponseads",response.toString());
                                if(response != null){
                                    // Cached before the status check, so a reply with status false
                                    // is still stored.
                                    AppConfig.save(context,"ads_json",response.toString());
                                    // getBoolean throws when "status" is missing, which sends
                                    // control to the catch and a null result.
                                    if(response.getBoolean("status")){
                                        JSONArray data = response.getJSONArray("data");

                                        if(data != null){
                                            // The cast fails unless the requesting context
                                            // implements AdListCallback.
                                            listener = (AdListCallback) context;
                                            listener.onAdsLoaded(parseAds(data));
                                        } else {
                                            listener = (AdListCallback) context;
                                            listener.onAdsLoaded(null);
                                        }
                                    } else {
                                        listener = (AdListCallback) context;
                                        listener.onAdsLoaded(null);
                                    }

                                } else {
                                    listener = (AdListCallback) context;
                                    listener.onAdsLoaded(null);
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                                listener = (AdListCallback) context;
                                listener.onAdsLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                        // Error details are dropped here; the caller only sees null.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener = (AdListCallback) context;
                            listener.onAdsLoaded(null);
                        }
                    });

            queue.add(request);
        } catch (Exception e){
            e.printStackTrace();
            listener = (AdListCallback) context;
            listener.onAdsLoaded(null);
        }
    }

    /**
     * Called once per requestAds call, with null on any failure.
     */
    public interface AdListCallback {
        void onAdsLoaded( ArrayList<AdItem> adItems );
    }
}
