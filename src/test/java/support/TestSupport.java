/*
 * Shared setup for every test class. start brings up the JavaFX toolkit and the weather server
 * process once per JVM, and onFx, waitFor and click let test threads act on FX objects. start
 * needs the WEATHER_API_URL environment variable set, the project root as working directory and an
 * existing target folder for the server log.
 */
package support;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Starts the FX toolkit and the OpenWeatherMap stand-in (stubs/WeatherStub.java) at the address
 * WEATHER_API_URL names, once per test run.
 */
public class TestSupport {
    private static boolean started;

    public static synchronized void start() throws Exception {
        // The flag is checked and set under the class lock, so classes starting in parallel cannot
        // call Platform.startup twice; a second call would throw IllegalStateException.
        if (started)
            return;
        started = true;
        Platform.startup(() -> { });
        // Otherwise hiding the last window would end the FX runtime, and later test classes could
        // no longer use it.
        Platform.setImplicitExit(false);
        URI api = URI.create(System.getenv("WEATHER_API_URL"));
        // The server runs from its source file in a separate process, using this JVM's java
        // launcher, and is given only the port from the URL.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/WeatherStub.java", String.valueOf(api.getPort()))
                .redirectOutput(new File("target/weather-stub.log")).redirectErrorStream(true).start();
        // The server process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Tries to connect up to 300 times, 100 ms apart, about 30 s in all, and returns at the
        // first accepted connection.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket(api.getHost(), api.getPort())) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("WeatherStub did not start");
    }

    /** Runs work on the FX thread and returns its result. */
    public static <T> T onFx(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        // Blocks the caller for up to 10 s. An exception from work comes back wrapped in
        // ExecutionException, and a timeout throws TimeoutException. Calling this on the FX thread
        // itself would wait on a task queued behind the caller, and time out.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Waits up to ten seconds for condition, checked on the FX thread. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Up to 100 checks 100 ms apart. Each check is a full FX round trip, so the whole wait
            // can run past ten seconds.
            if (onFx(condition::getAsBoolean))
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    public static void click(Node node) {
        // A single primary-button click at 0,0 with no pick result, fired straight at the node.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null));
    }
}
