// Stand-in for Google Play services (not servable here): names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
