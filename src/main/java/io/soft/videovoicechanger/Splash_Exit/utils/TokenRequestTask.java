/*
 * Posts this app's id to a fixed promotion endpoint on a background thread and records in
 * AppConfig whether the server accepted it. doInBackground sends the request and reads the reply;
 * onPostExecute then runs through handleResult, which adds nothing. Every failure is only logged,
 * so the caller learns the outcome only through the stored "token" flag.
 */
package io.soft.videovoicechanger.Splash_Exit.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TokenRequestTask extends AsyncTask<String, String, Void> {

    private String url = "http://api.promo-server.example/api/promotion.AppList/Gstore/tools";
    Context context;
    InputStream responseStream = null;
    JSONObject responseJson = null;
    /**
     * Set from the HTTP reply but not used by the shown code after that.
     */
    int statusCode;

    public TokenRequestTask(Context context) {
        this.context = context;
    }



    @Override
    protected Void doInBackground(String... params) {
        return requestToken(params);

    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);

    }

    protected Void requestToken(String... params) {
        // At least one argument must be passed to execute, because params[0] is read before the
        // try block.
        Log.i("Token", params[0]);
        HttpPost request = new HttpPost(url);
        HttpClient httpclient = new DefaultHttpClient();
        try {

            List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
            nameValuepairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
            nameValuepairs.add(new BasicNameValuePair("device_token", "DEMO"));

            // The body is form-encoded as app_id and device_token fields.
            request.setEntity(new UrlEncodedFormEntity(nameValuepairs));
            HttpResponse response = httpclient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();

            responseStream = null;
            String json = "";
            try {

                responseStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder builder = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a multi-line body is joined into one string; JSON
                // still parses, since line breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);

                    System.out.println(builder);
                }
                responseStream.close();
                json = builder.toString();
                // A body that is not a JSON object throws here, is logged as "Fail 2", and leaves
                // the stored flag unchanged.
                responseJson = new JSONObject(json);

                Log.e("token: ", " " + responseJson);
                // Remember that the server accepted the token
                if (responseJson != null) {
                    if (responseJson.getBoolean("status")) {
                        // Only a true status writes the flag; a false status writes nothing, so an
                        // earlier true value remains.
                        AppConfig.save(context, "token", true);
                    }
                }

            } catch (Exception e) {
                Log.e("Fail 2", e.toString());
            }

        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
        } finally {
            // Closes the connection and its stream on every path
            httpclient.getConnectionManager().shutdown();
        }

        return null;

    }

    /**
     * Calls AsyncTask's default onPostExecute, which does nothing.
     */
    protected void handleResult(Void result) {
        super.onPostExecute(result);
    }

}
