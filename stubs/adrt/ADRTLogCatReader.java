/*
 * Stand-in for the AIDE IDE's debugger class, which forwards logcat to that IDE. The IDE is not part
 * of this project, so this does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader
{
	public static void onContext(Context context, String debuggerPackageName)
	{
	}
}
