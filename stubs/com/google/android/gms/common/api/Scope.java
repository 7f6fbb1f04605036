// Stand-in for Google Play services, used because the real library is not available here.
// Only names an OAuth scope handed to GoogleApiClient.Builder.addScope; nothing is granted.
package com.google.android.gms.common.api;

public final class Scope {
}
