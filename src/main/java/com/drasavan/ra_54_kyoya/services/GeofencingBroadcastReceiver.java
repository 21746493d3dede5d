/*
 * Handles geofence transition broadcasts by passing each intent to a new AsyncTask, so onReceive
 * returns at once. For each enter or exit transition, the task posts the app keys, the stored
 * member code and the triggering geofence's request id to the geofence push endpoint through
 * SendServer. When the server answers with result "0" and is_notification "1", the task broadcasts
 * a JSON payload to GeofenceReceiver. Error events and other transition types produce no request.
 */
package com.drasavan.ra_54_kyoya.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.GeofenceReceiver;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;
import com.drasavan.ra_54_kyoya.SendServer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofencingBroadcastReceiver extends BroadcastReceiver{
    private final Handler handler = new Handler();
    /**
     * Set by the background task on each run rather than from onReceive's context.
     */
    private Context cntxt;

    private SendServer sendServer = null;

    private static final String TAG = "GeofencingBroadcastReceiver";
    private FileManager filemanager = null;

    /**
     * Each broadcast gets its own task; postData is built once per task and reused for every
     * triggering fence, with only "c" replaced.
     */
    private class EnterAndExitToGeofencingTask extends AsyncTask<Intent, Void, Void> {
        private HashMap<String, String> postData;



        protected void onPreExecute(){

        }

        protected Void doInBackground(Intent... params){

            // The application context stays valid after onReceive has returned, which this
            // background work needs.
            cntxt = RepeatAppApplication.getContext();

            filemanager = new FileManager(cntxt);

            String member_code = null;

            postData = new HashMap<String, String>();
            postData.put("a", cntxt.getString(R.string.a));
            postData.put("b", cntxt.getString(R.string.b));

            // The member code is the first line of the stored file; key "d" is left out when the
            // file is missing or that line is null.
            if (filemanager.fileExists(cntxt.getString(R.string.geo_member_code))) {

                member_code = filemanager.getStringToText(cntxt.getString(R.string.geo_member_code)).get(0);
                if (member_code != null) {
                    postData.put("d", member_code);
                }
            }

            // "e" and "f" are constant fields sent with every request from this receiver.
            postData.put("e", "b");

            postData.put("f", "a");


            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(params[0]);

            // Null events and events that report an error are dropped without any request.
            if (geofencingEvent != null){
                if (!geofencingEvent.hasError()) {
                    // Get the transition type.
                    int geofenceTransition = geofencingEvent.getGeofenceTransition();

                    // Test that the reported transition was of interest.
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                            geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                        // Get the geofences that were triggered. A single event can trigger
                        // multiple geofences.
                        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                        // Each fence gets its own SendServer call on this background thread;
                        // entering two overlapping fences sends two requests that differ only in
                        // "c".
                        for (Geofence fence : triggeringGeofences){

                            String request_id = fence.getRequestId();

                            postData.put("c", request_id);

                            sendServer = new SendServer(cntxt, cntxt.getString(R.string.xml_geofence_push), postData);

                            HashMap<String, String> g_data = sendServer.getGeofenceResult();

                            // An empty result map means there is nothing to notify for this fence.
                            if(g_data.size() >0) {
                                String result = g_data.get("result");
                                String msg = g_data.get("msg");
                                String geo_code = g_data.get("geo_index");
                                String colors = g_data.get("color");
                                String is_notification = g_data.get("is_notification");
                                // A notification is sent only when result is exactly "0" and
                                // is_notification is exactly "1".
                                if(result != null && result.equals("0")){
                                    if(is_notification != null && is_notification.equals("1")){
                                        Intent shortcutIntent = new Intent(cntxt, GeofenceReceiver.class);
                                        try {
                                            // The payload carries action "UPDATE_STATUS", "colors"
                                            // and "msg" (taken from geo_index) only when they are
                                            // non-empty, the server message as "alert", and a
                                            // fixed sound file name.
                                            JSONObject jsonO = new JSONObject();
                                            jsonO.put("action", "UPDATE_STATUS");

                                            if(colors != null && !colors.equals("")){
                                                jsonO.put("colors", colors);
                                            }

                                            if(geo_code != null && !geo_code.equals("")){
                                                jsonO.put("msg", geo_code);
                                            }

                                            jsonO.put("alert", msg);
                                            jsonO.put("sound", "ra.mp3");

                                            // If building the JSON throws, the extra is never
                                            // added, but the broadcast below is still sent without
                                            // it.
                                            shortcutIntent.putExtra(
                                                    "com.parse.Data",
                                                    jsonO.toString()
                                            );

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // The broadcast is explicit, addressed to the
                                        // GeofenceReceiver class.
                                        cntxt.sendBroadcast(shortcutIntent);

                                    }
                                }
                            }
                        }

                    }

                }
            }


            return null;
        }

        protected void onPostExecute(Void result){

        }
    }

    @Override
    public void onReceive(Context context, Intent intent){

        // Null intents are ignored.
        if(intent != null){
            EnterAndExitToGeofencingTask task = new EnterAndExitToGeofencingTask();
            task.execute(intent);
        }

    }
}
