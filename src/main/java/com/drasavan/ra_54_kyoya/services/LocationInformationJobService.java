/*
 * Runs as a Firebase JobDispatcher job that, once Google Play services are available and fine
 * location permission is granted, registers for high-accuracy fused location updates. onRunJob
 * builds the LocationRequest and FusedLocationProviderClient on its first run and keeps them in
 * instance fields, then hands the registration to a new thread, which posts it onto the handler.
 * The static removeLocationUpdates cancels the registration through the shared static callback, so
 * it can be called without a service instance.
 */
package com.drasavan.ra_54_kyoya.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;

public class LocationInformationJobService extends SimpleJobService {

    public static final String TAG = "repeatapp_location_information_job_service_tag";
    private Context context = RepeatAppApplication.getContext();
    private Boolean servicesAvailable = false;
    private FusedLocationProviderClient locationClient = null;
    private LocationRequest locationRequest = null;

    /**
     * Units follow LocationRequest: displacement in metres, intervals in milliseconds. Updates
     * therefore arrive at most every 10 s and normally every 3 minutes (180000 ms), and only after
     * the device has moved 25 m.
     */
    private final float DISPLACEMENT = 25.0f;
    private final long FAST_INTERVAL = 10000L;
    private final long INTERVAL = 180000L;
    /**
     * Created when the service is constructed, so it posts to the looper of the constructing
     * thread; onRunJob uses it to run requestLocationUpdates there rather than on the short-lived
     * worker thread.
     */
    private final Handler handler = new Handler();

    // One callback for every run, so a later run replaces the request instead of adding another,
    // and removeLocationUpdates removes the one that is registered.
    private static final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            locationResult.getLastLocation();
        }
    };

    public LocationInformationJobService()
    {
        super();
        this.context = RepeatAppApplication.getContext();
        servicesAvailable = false;
        locationClient = null;
        locationRequest = null;
    }

    @Override
    public int onRunJob(JobParameters jobParameters) {

        // RESULT_FAIL_RETRY asks the dispatcher to reschedule the job, so a missing Play services
        // install or a missing permission is retried later rather than dropped.
        servicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        if(!servicesAvailable) { return SimpleJobService.RESULT_FAIL_RETRY; }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return SimpleJobService.RESULT_FAIL_RETRY;
        }

        // The request and the client are built once per service instance and reused by later runs.
        if (locationRequest == null)
        {
            locationRequest = LocationRequest.create()
                    .setInterval(INTERVAL)
                    .setFastestInterval(FAST_INTERVAL)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(DISPLACEMENT);
        }

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        Thread callback = new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Permission is checked again because it can be revoked between the
                            // check above and the moment the posted runnable runs.
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                locationClient.requestLocationUpdates(
                                    locationRequest,
                                    locationCallback,
                                    null);
                            }
                        }
                        catch(Exception e)
                        {
                            // A failure is only logged, because the job has already returned
                            // success by the time this runs.
                            Log.e("LocationInfomationJob", "requestLocationUpdates failed.");
                        }
                    }
                });
            }
        });
        callback.start();

        // Returned without waiting for the posted registration, so success means only that the
        // request was scheduled.
        return SimpleJobService.RESULT_SUCCESS;
    }

    /**
     * Builds a fresh client from the application context; the removal matches because the callback
     * is the same static object that onRunJob registered.
     */
    public static void removeLocationUpdates()
    {
        // The callback passed here is the one registered in onRunJob.
        LocationServices.getFusedLocationProviderClient(RepeatAppApplication.getContext()).removeLocationUpdates(locationCallback);
    }
}
