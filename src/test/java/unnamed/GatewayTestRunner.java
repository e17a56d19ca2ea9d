package unnamed;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for the RD gateway code: the Android framework jar carries old copies of a
 * few org.apache.http classes, so the sandbox is told to leave that package to the test class
 * path, where HttpClient 4.5.14 and HttpCore 4.4.16 from Maven stand before the framework jar.
 * Robolectric keys its sandboxes without the packages left out, so a class left out too keeps this
 * sandbox apart from the one the other tests share.
 */
public class GatewayTestRunner extends RobolectricTestRunner {
    public GatewayTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }
}
