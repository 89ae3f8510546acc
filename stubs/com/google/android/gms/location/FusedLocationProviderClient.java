// Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms.location): the code only asks for one.
package com.google.android.gms.location;

public class FusedLocationProviderClient {
}
