// Stand-in for Google Play services' API key type (not served by any registry here): only what the app calls.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient can be built with; O is the type of its options. */
public final class Api<O> {
}
