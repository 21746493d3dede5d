// A stand-in for play-services-appindexing's AppIndexApi (com.google.android.gms.appindexing), which no registry serves.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {
    /**
     * The library's start and end return PendingResult<Status>; these return nothing.
     */
    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
