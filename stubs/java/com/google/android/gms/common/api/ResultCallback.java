// Stand-in for Google Play services, a sign-in service that is not part of this project: a plain
// replacement with the members that the SDK calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
