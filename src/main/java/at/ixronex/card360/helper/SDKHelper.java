/*
 * Compares the running Android API level with fixed version codes; each check is true on that
 * level and every later one.
 */
package at.ixronex.card360.helper;

public class SDKHelper {

	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	/**
	 * Each method name gives the API level it checks, for example 21 for LOLLIPOP.
	 */
	public static boolean isMinimSDKVersion21() {
		return getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

    public static boolean isMinimSDKVersion17() {
        return getSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

	public static boolean isMinimSDKVersion14() {
        return getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    public static boolean isMinimSDKVersion16() {
        return getSdkVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    }
}
