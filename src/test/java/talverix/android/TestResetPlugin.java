package talverix.android;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it creates each test's application (registered in
 * META-INF/services): the test then starts as in a fresh process of the app.
 */
public class TestResetPlugin implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		TestReset.reset();
	}
}
