/*
 * Registers a refreshed Firebase messaging token with the app's server. onTokenRefresh first
 * records the status "NG", fetches the new token and, if it is non-empty, reads the previously
 * saved token from a file. It then fills postData with both tokens and hands the network work to a
 * background AsyncTask. That task makes sure TopActivity.accessPoint is set, then posts postData
 * to the push endpoint. On a result of "0" it saves the new token and records "OK"; otherwise the
 * status stays "NG". The token fields and the context used by setRegistStatus are static, and
 * onTokenRefresh assigns them before anything else runs.
 */
package com.drasavan.ra_54_kyoya.fcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SendServer;
import com.drasavan.ra_54_kyoya.TopActivity;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.util.ArrayList;
import java.util.HashMap;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {
    private final static String PROPERTY_REG_ID = "registration_id";
    private final static String PROPERTY_APP_VERSION = "appVersion";
    private static String registrationId = "";
    private static String preRegistrationId = "";
    private static Context context = null;
    private HashMap<String,String> postData = new HashMap<String,String>();
    private HashMap<String,String> postDataSub = new HashMap<String,String>();

    @Override
    public void onTokenRefresh() {
        context = getApplicationContext();
        // The status is written as "NG" before any attempt, so a missing token, a network failure
        // or a rejected request all leave "NG" on disk.
        setRegistStatus(false);
        registrationId = FirebaseInstanceId.getInstance().getToken();
        // A null or empty token ends the refresh here, and nothing is sent to the server.
        if (registrationId != null && !registrationId.equals("")) {
            // The stored token is read before the send, so the server receives both the new token
            // and the one it replaces.
            preRegistrationId = getRegistrationId();
            sendRegistrationIdToAppServer();
        }
    }

    /**
     * Gets the registration ID saved locally.
     */
    protected String getRegistrationId() {
        FileManager filemanager = new FileManager(getApplicationContext());
        // Returns the first line of the saved file, or "" when the file is absent or holds no
        // lines.
        if (filemanager.fileExists(getApplicationContext().getString(R.string.save_registration_id))) {
            ArrayList<String> data = filemanager.getStringToText(getApplicationContext().getString(R.string.save_registration_id));
            if (data != null && data.size() > 0) {
                return data.get(0);
            }
        }
        return "";
    }

    /**
     * set registration ID.
     */
    private void setRegistrationId () {
        FileManager filemanager = new FileManager(getApplicationContext());
        // Skips the write when there is no token, which leaves the previously saved value in
        // place.
        if (registrationId != null) {
            filemanager.setStringToText(registrationId, getApplicationContext().getString(R.string.save_registration_id));
        }
    }

    /**
     * Sends the registration ID
     */
    public void sendRegistrationIdToAppServer() {

        postData.put("a",getString(R.string.a));
        postData.put("b",getString(R.string.b));
        postData.put("c","a");
        postData.put("d",getString(R.string.push_regist_type));
        postData.put("e",registrationId);
        postData.put("f",preRegistrationId);

        FileManager filemanager = new FileManager(getApplicationContext());

        // The "g" field is added only when the file reads back non-null.
        if (filemanager.getStringToText(getString(R.string.c)) != null) {
            postData.put("g", (filemanager.getStringToText(getString(R.string.c)).get(0)));
        }

        // The request runs off the main thread, and postData must be fully filled before this
        // call.
        new RegistIDTask().execute();

    }


    private void registRegistrationID() {

        FileManager filemanager = new FileManager(getApplicationContext());

        // The access point is resolved from the server only when no earlier code has set it.
        if(TopActivity.accessPoint == null || TopActivity.accessPoint.equals("")) {
            String serverXmlurl = getString(R.string.get_url);
            postDataSub.put("a",getString(R.string.a));
            postDataSub.put("b",getString(R.string.b));
            if (filemanager.getStringToText(getString(R.string.c)) != null) {
                postDataSub.put("c", (filemanager.getStringToText(getString(R.string.c)).get(0)));
            }
            // The "d" field is "a" only when the app_started marker file is missing, and that file
            // is written right away, so later calls send "".
            if (!filemanager.fileExists(getString(R.string.app_started))) {
                postDataSub.put("d","a");
                filemanager.setStringToText("started", getString(R.string.app_started));
            } else {
                postDataSub.put("d","");
            }
            if (filemanager.fileExists(getString(R.string.geo_member_code))) {
                postDataSub.put("e", (filemanager.getStringToText(getString(R.string.geo_member_code)).get(0)));
            } else {
                postDataSub.put("e", "");
            }
            postDataSub.put("f","1");

            SendServer sendServer = new SendServer(getApplicationContext(),serverXmlurl,postDataSub);
            TopActivity.accessPoint = sendServer.getAccessPoint();
        }


        // When there is no connection, nothing is posted and the status is recorded as "NG".
        if(filemanager.isConnect()) {
            SendServer sendServer = new SendServer(getApplicationContext(), getString(R.string.xml_send_push), postData);
            MyMakeApp data = sendServer.getGenericXml();

            if (data != null && data.getResult() != null) {
                // Only a result of exactly "0" counts as success. The new token is saved and
                // becomes preRegistrationId, so the next refresh reports it as the previous token.
                if (data.getResult().equals("0")) {
                    setRegistrationId();
                    preRegistrationId = registrationId;
                    setRegistStatus(true);
                } else {
                    setRegistStatus(false);
                }
            } else {
                setRegistStatus(false);
            }
        } else {
            setRegistStatus(false);
        }

    }


    /**
     * Overwrites one text file with "OK" or "NG". It uses the static context that onTokenRefresh
     * set.
     */
    private void setRegistStatus(boolean isSuccess) {
        String flag = "";
        if (isSuccess) {
            flag = "OK";
        } else {
            flag = "NG";
        }
        FileManager filemanager = new FileManager(context);
        filemanager.setStringToText(flag, getString(R.string.save_registration_success));
    }


    /**
     * Wraps registRegistrationID so that its blocking server calls run on a background thread.
     */
    private class RegistIDTask extends AsyncTask<Void, Void, Void> {
        //非同期で実行
        @Override
        protected Void doInBackground(Void... unused) {
            registRegistrationID();
            return null;
        }
    }
}
