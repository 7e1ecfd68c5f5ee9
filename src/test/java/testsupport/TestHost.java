package testsupport;

import android.os.Looper;

import com.branelin.BraneLinSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the tests: the stub backend on a free port with the SDK's settings
 * pointed at it, and waiting for background work while the main looper runs.
 */
public class TestHost {
    public static final String EXAMPLE_DATA = "stubs/backend/example-data.json";

    /** Starts the backend with the given data (a JSON text, or null for the example data file). */
    public static StubBackend startBackend(String data) throws Exception {
        File file = new File(EXAMPLE_DATA);
        if (data != null) {
            file = File.createTempFile("backend", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes("UTF-8"));
        }
        StubBackend backend = StubBackend.start(0, file);
        System.setProperty("jmdata.upload.host", backend.url("/analytics/"));
        System.setProperty("mopub.adserver", backend.url("/mopub/ad"));
        BraneLinSDK.RP(backend.url("/config"));
        return backend;
    }

    /** Runs the main looper until done holds; fails after about ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
