/*
 * Orders PackageInfo objects by their package names so that DeviceInfo can list installed apps
 * alphabetically.
 */
package talverix.android.util.device;

import android.content.pm.PackageInfo;

import java.util.Comparator;

class PackageNameComparator implements Comparator
{
	final DeviceInfo owner;

	PackageNameComparator(DeviceInfo deviceInfo)
	{
		owner = deviceInfo;
	}

	@Override
	public int compare(Object _packageA, Object _packageB)
	{
		PackageInfo packageA = (PackageInfo)_packageA;
		PackageInfo packageB = (PackageInfo)_packageB;
		return comparePackageNames(packageA,packageB);
	}


	/**
	 * Uses String.compareTo, so names compare by character code and uppercase letters sort before
	 * lowercase.
	 */
	public int comparePackageNames(PackageInfo packageA,PackageInfo packageB)
	{
		return packageA.packageName.compareTo(packageB.packageName);
	}
}
