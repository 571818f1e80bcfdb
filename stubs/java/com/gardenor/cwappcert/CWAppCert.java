/*
 * Stand-in for the maker's device certification library, which cannot be had here.
 * It certifies no device.
 */
package com.gardenor.cwappcert;

public class CWAppCert
{
	public static boolean isCertifiedDevice()
	{
		return false;
	}
}
