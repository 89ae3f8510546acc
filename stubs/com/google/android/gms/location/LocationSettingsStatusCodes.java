// Stand-in for Play services' LocationSettingsStatusCodes (com.google.android.gms.location): the served common codes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {
}
