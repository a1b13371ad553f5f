package com.briratro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
	@Test
	public void appNameResolves() {
		assertEquals(R.string.app_name, RuntimeEnvironment.getApplication().getResources().getIdentifier("app_name", "string", "com.briratro"));
	}
}
