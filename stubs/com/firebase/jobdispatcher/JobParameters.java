// A stand-in for firebase-jobdispatcher's JobParameters (com.firebase.jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
