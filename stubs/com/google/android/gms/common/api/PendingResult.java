// Stand-in for Google Play services, used because the real library is not available here.
// The stand-in's operations finish before they return, so this only holds the result.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Returns at once: the operation has already finished. */
    public R await() {
        return result;
    }
}
