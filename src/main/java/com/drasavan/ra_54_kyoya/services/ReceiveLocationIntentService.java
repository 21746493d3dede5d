/*
 * IntentService that turns each geofence ENTER or EXIT event into a request to the server and,
 * when the reply asks for it, a broadcast to GeofenceReceiver. The constructor fills the shared
 * postData map once with fixed entries and, if the member-code file exists, the member code.
 * onHandleIntent then sets entry "c" to each triggering geofence's request id and sends the whole
 * map through SendServer. A reply with result "0" and is_notification "1" is repackaged as a JSON
 * string in the com.parse.Data extra of the broadcast.
 */
package com.drasavan.ra_54_kyoya.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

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

public class ReceiveLocationIntentService extends IntentService {

    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    private static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    private static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    private static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";

    private Context context = RepeatAppApplication.getContext();
    private HashMap<String, String> postData = null;
    private SendServer sendServer = null;
    private FileManager filemanager = null;

    private static final int SUCCESS_RESULT = 0;

    private static final int FAILURE_RESULT = 1;

    /**
     * Runs when the service object is created, so postData reflects the member-code file as it was
     * then; a file written later is not picked up until a new instance is built.
     */
    public ReceiveLocationIntentService() {
        super("ReceiveLocationIntentService");
        context = RepeatAppApplication.getContext();
        filemanager = new FileManager(context);

        postData = new HashMap<>();
        postData.put("a", context.getString(R.string.a));
        postData.put("b", context.getString(R.string.b));
        if (filemanager.fileExists(context.getString(R.string.geo_member_code))) {
            // Only the first line read from the file is used as the member code.
            String member_code = filemanager.getStringToText(context.getString(R.string.geo_member_code)).get(0);
            if( member_code != null) {
                postData.put("d", member_code);
            }
        }
        postData.put("e", "b");
        postData.put("f", "a");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        context = RepeatAppApplication.getContext();
        // A null event, or one with an error, ends handling without contacting the server.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                List<Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
                for (int i = 0; i < triggerList.size(); i++) {
                    Geofence geofence = triggerList.get(i);
                    String key = geofence.getRequestId();
                    // postData is reused across geofences, so "c" is overwritten each time and
                    // each request carries only the current geofence's id along with the fixed
                    // entries.
                    postData.put("c", key);
                    // A new SendServer is built for each geofence, and its reply is read as a map;
                    // an empty map means nothing is done for that geofence.
                    sendServer = new SendServer(context, context.getString(R.string.xml_geofence_push), postData);
                    HashMap<String, String> geoData = sendServer.getGeofenceResult();
                    if (geoData.size() > 0)
                    {
                        String result = geoData.get("result");
                        String msg = geoData.get("msg");
                        String index = geoData.get("geo_index");
                        String color = geoData.get("color");
                        String notice = geoData.get("is_notification");

                        // Only result "0" continues; a missing result or any other value is
                        // dropped without notice.
                        if (result != null && result.equals("0"))
                        {
                            if (notice != null && notice.equals("1")) {

                                Intent intentResult = new Intent(context, GeofenceReceiver.class);
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("action", "UPDATE_STATUS");
                                    // "colors" and "msg" are added only when non-empty, and "msg"
                                    // carries geo_index while the server's msg goes into "alert".
                                    // If msg is null, JSONObject.put removes the "alert" key
                                    // instead of storing it.
                                    if (color != null && !color.equals("")) {
                                        json.put("colors", color);
                                    }
                                    if (index != null && !index.equals("")) {
                                        json.put("msg", index);
                                    }
                                    json.put("alert", msg);
                                    json.put("sound", "ra.mp3");
                                    Log.v("jsonData.toString()", json.toString());
                                    // The JSON is passed as a string under the com.parse.Data
                                    // extra rather than as separate extras.
                                    intentResult.putExtra("com.parse.Data", json.toString());
                                }  catch (JSONException e) {
                                    // If building the JSON fails, the broadcast below is still
                                    // sent, but without the com.parse.Data extra.
                                    e.printStackTrace();
                                }
                                sendBroadcast(intentResult);
                            }
                        }
                    }
                }
            }
        }
    }
}
