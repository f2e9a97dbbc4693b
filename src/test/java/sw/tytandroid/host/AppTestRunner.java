package sw.tytandroid.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import weatherservice.WeatherService;

/**
 * Robolectric runner for the app: httpclient 4.5.14 is loaded from the class path rather than from
 * android-all's old org.apache.http classes, and the weather service stand-in is started (it sets
 * the JVM's proxy so that the app's hosts reach it).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Runs before any test of the class, so the proxy is already set when the first test's
		// screens make their first request.
		WeatherService.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without this exclusion, Robolectric would take org.apache.http classes from android-all,
		// not from httpclient 4.5.14 on the class path.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
