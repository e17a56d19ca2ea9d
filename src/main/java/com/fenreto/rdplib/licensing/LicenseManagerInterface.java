/*
 * Storage contract for license bytes: loading takes a list of scopes, while saving takes a single
 * scope.
 */
package com.fenreto.rdplib.licensing;

public interface LicenseManagerInterface {
	byte[] loadLicense(String[] mScopeArray, int dwVersion, String companyName, String productId);

	void saveLicense(String scope, int dwVersion, String companyName, String productId, byte[] licenseInfo);
}
