// Stand-in for Google Play services, used because the real library is not available here.
// Only names an API handed to GoogleApiClient.Builder.addApi; it enables nothing.
package com.google.android.gms.common.api;

public final class Api {
}
