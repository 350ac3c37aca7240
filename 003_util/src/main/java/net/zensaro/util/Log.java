/*
 * Thin wrappers over android.util.Log: debug messages marked "Enter " or "Leave " for method
 * tracing, plain debug text, and error messages, which also carry "Leave ".
 */
package net.zensaro.util;

public class Log {

	static public final boolean DEBUG = true;

	static public void printEnterMethod(String TAG, String str ) {
		android.util.Log.d( TAG , "Enter " + str );
	}

	static public void printLeaveMethod(String TAG, String str ) {
		android.util.Log.d( TAG , "Leave " + str );
	}

	static public void printParamMethod(String TAG, String str ) {
		android.util.Log.d( TAG , str );
	}

	static public void printErrorMsg(String TAG, String str ) {
		android.util.Log.e( TAG , "Leave " + str );
	}
}
