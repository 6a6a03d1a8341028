/*
 * Checks that starting the activity with one remembered and one available display lists each under
 * its own header, Paired first.
 */
package com.intel.android.widi.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WfdUtilActivityTest {

	@Test
	public void startListsTheNamedDisplaysUnderTheirHeaders() {
		WfdUtilActivity activity = AppScreen.start(AppScreen.TWO, true);

		assertEquals(Arrays.asList("Paired", "Living room TV", "Available", "Office"),
				AppScreen.rows(activity));
	}
}
