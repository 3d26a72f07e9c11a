/*
 * Fetches a JSON app list for a given type from AppConfig.baseUrl with Volley, caches the raw
 * reply through AppConfig.save and hands the parsed list back to the caller. The caller passes a
 * Context that must also implement AppListCallback, because every outcome (success, bad reply,
 * network error or setup failure) is reported by casting that context and calling onAppsLoaded.
 * Failure is always signalled by a null list, never by an exception. Both request methods also
 * copy privacy_link and ac_link into static AppConfig fields, so other screens read them only
 * after a successful reply.
 */
package io.soft.videovoicechanger.Splash_Exit.loader;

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
import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;

public class AppListLoader {

    /**
     * Reassigned from the context each time a result is delivered, so it holds whichever caller
     * got the last result.
     */
    AppListCallback listener;

    /**
     * Builds one AppInfo per element from the keys application_name, application_link and
     * icon_link. Any missing key or non-object element discards the whole list and returns null
     * instead of a partial one; for example, three entries where the second lacks icon_link yield
     * null. An empty array yields an empty list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray data){

        ArrayList<AppInfo> apps = new ArrayList<>();

        try {
            for (int n=0;n<data.length();n++){
                AppInfo app = new AppInfo();
                app.setApplicationName(data.getJSONObject(n).getString("application_name"));
                app.setApplicationLink(data.getJSONObject(n).getString("application_link"));
                app.setIconLink(data.getJSONObject(n).getString("icon_link"));
                apps.add(app);
            }

        } catch (Exception e){
            return null;
        }

        return apps;
    }

    /**
     * Sends a GET with an empty JSON body and reports through onAppsLoaded. isExitList picks the
     * cache key and is passed back unchanged so one callback can tell the splash list from the
     * exit list.
     */
    public void requestConfig(final Context context,String type, boolean isExitList){
        try {

            RequestQueue queue = Volley.newRequestQueue(context);

            // For type "splash" the URL is baseUrl + "splash/" + appId, so baseUrl is expected to
            // end with a slash.
            String url = AppConfig.baseUrl + type + "/" + AppConfig.appId;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash",response.toString());
                                if (response != null) {
                                    if(!isExitList) {


                                        // The raw reply is cached before any key is read, so a
                                        // reply that later fails parsing is still saved.
                                        AppConfig.save(context, "splash_json", response.toString());

                                    }else {
                                        AppConfig.save(context, "exit_json", response.toString());
                                    }

                                    // getString throws when a key is missing, which skips the list
                                    // and reports null through the catch below.
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");

                                    // getJSONArray throws rather than returning null when "data"
                                    // is absent, so that case also ends in the catch.
                                    JSONArray data = response.getJSONArray("data");

                                    if (data != null) {
                                        // The cast fails unless the context passed in implements
                                        // AppListCallback.
                                        listener = (AppListCallback) context;
                                        listener.onAppsLoaded(parseApps(data),isExitList);
                                    }

                                } else {
                                    listener = (AppListCallback) context;
                                    listener.onAppsLoaded(null, isExitList);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppListCallback) context;
                                listener.onAppsLoaded(null, isExitList);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures, timeouts and non-JSON bodies arrive here and are
                            // reported as a null list.
                            Log.e("Error", "Error: " + error.getMessage());
                            listener = (AppListCallback) context;
                            listener.onAppsLoaded(null, isExitList);
                        }
                    });

            queue.add(request);
        } catch (Exception e){
            e.printStackTrace();
            listener = (AppListCallback) context;
            listener.onAppsLoaded(null, isExitList);
        }
    }



    /**
     * Same flow as requestConfig, except the reply is always cached under "splash_json2" whatever
     * isExitList is. The flag is only echoed back to the callback.
     */
    public void requestSplashConfig(final Context context,String type, boolean isExitList){
        try {

            RequestQueue queue = Volley.newRequestQueue(context);

            String url = AppConfig.baseUrl + type + "/" + AppConfig.appId;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash",response.toString());
                                if (response != null) {

                                    AppConfig.save(context, "splash_json2", response.toString());

                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");

                                    JSONArray data = response.getJSONArray("data");

                                    if (data != null) {
                                        listener = (AppListCallback) context;
                                        listener.onAppsLoaded(parseApps(data),isExitList);
                                    }

                                } else {
                                    listener = (AppListCallback) context;
                                    listener.onAppsLoaded(null, isExitList);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppListCallback) context;
                                listener.onAppsLoaded(null, isExitList);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error", "Error: " + error.getMessage());
                            listener = (AppListCallback) context;
                            listener.onAppsLoaded(null, isExitList);
                        }
                    });

            queue.add(request);
        } catch (Exception e){
            e.printStackTrace();
            listener = (AppListCallback) context;
            listener.onAppsLoaded(null, isExitList);
        }
    }


    /**
     * A null list means the request or parsing failed; an empty list means the server sent no
     * entries.
     */
    public interface AppListCallback {
        void onAppsLoaded(ArrayList<AppInfo> list, boolean isExitList );
    }
}
