// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common.ConnectionResult):
// the stand-in api client never fails to connect, so this only carries a code for logging.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
