/*
 * Checks the application's speech-stop flag under two test setups: App named in @Config, and the
 * default application.
 */
package com.org.telefondatalite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	@Config(application = App.class)
	public void withoutInstallerSpeechIsStopped() {
		// The cast requires the running application to be an App.
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue(app.getspeechStop());
	}

	@Test
	public void installedFromStoreSpeechIsNotStopped() {
		App app = (App) RuntimeEnvironment.getApplication();
		assertFalse(app.getspeechStop());
	}
}
