/*
 * Checks LogPlus's level filter, its toast mode and its deactivation by reading the logs recorded
 * under a tag through ShadowLog. Each phase first deactivates LogPlus, then sets a context, tag,
 * minimum level and toast flag.
 */
package com.zalnorex.tools.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogPlusTest {

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Android log priorities run VERBOSE 2, DEBUG 3, INFO 4, WARN 5 and ERROR 6, so
			// priority minus 2 indexes the letter; for example 5 gives W.
			out.add("VDIWE".charAt(item.type - 2) + " " + item.msg);
		}
		return out;
	}

	private static void log(String suffix) {
		LogPlus.d("d" + suffix);
		LogPlus.i("i" + suffix);
		LogPlus.w("w" + suffix);
		LogPlus.e("e" + suffix);
	}

	@Test
	public void levelFilterToastModeAndDeactivation() {
		Context context = RuntimeEnvironment.getApplication();
		LogPlus.setDebugmode(null, null, LogPlus.DEACTIVATE, false);
		LogPlus.setDebugmode(context, "Hippo", LogPlus.WARNING, true);
		log("1");
		assertEquals(List.of("W w1", "E e1"), logs("Hippo"));
		// After the warning and error are logged, the latest toast is still the "DEBUG MODE ON"
		// notice.
		assertEquals("DEBUG MODE ON", ShadowToast.getTextOfLatestToast());

		LogPlus.setDebugmode(null, null, LogPlus.DEACTIVATE, false);
		LogPlus.setDebugmode(context, "Hippo", LogPlus.INFORMATION, true);
		LogPlus.d("d2");
		LogPlus.i("i2");
		// At INFORMATION with toasts on, d2 is filtered out and i2 is shown as a toast.
		assertEquals("i2", ShadowToast.getTextOfLatestToast());

		LogPlus.setDebugmode(null, null, LogPlus.DEACTIVATE, false);
		LogPlus.setDebugmode(context, "Hippo", LogPlus.DEBUG, false);
		log("3");
		LogPlus.setDebugmode(null, null, LogPlus.DEACTIVATE, false);
		log("4");
		// ShadowLog keeps the whole test's logs under the tag. DEBUG lets all four calls of phase
		// 3 through, and after deactivation phase 4 logs nothing.
		assertEquals(List.of("W w1", "E e1", "I i2", "D d3", "I i3", "W w3", "E e3"), logs("Hippo"));
		// Toasts were off in phase 3, so the latest toast is still i2.
		assertEquals("i2", ShadowToast.getTextOfLatestToast());
	}
}
