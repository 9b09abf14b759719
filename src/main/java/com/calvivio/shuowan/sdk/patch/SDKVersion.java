/*
 * Supplies the version name that VersionResponseCallback compares against the server's version.
 */
package com.calvivio.shuowan.sdk.patch;

public class SDKVersion {

	public static String VERSION_NAME(){
        return "1.3.0";
    }

	public String getVersionCode() {
		return "1";
	}

	@Override
	public String toString() {
		return VERSION_NAME();
	}

}
