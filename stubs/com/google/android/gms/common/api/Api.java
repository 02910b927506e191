// Stand-in for Google Play services' Api descriptor (com.google.android.gms.common.api.Api), the type of
// Auth.GOOGLE_SIGN_IN_API.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
