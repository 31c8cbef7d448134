/*
 * Starts the whole application on a fresh stage and checks the main menu it shows: title, the city
 * field's prompt and a Start button. After stop, asking the weather poller to start is expected to
 * fail with RejectedExecutionException, which is what a shut-down java.util.concurrent executor
 * throws for new work.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestSupport.onFx;

import java.util.concurrent.RejectedExecutionException;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;

class AppTest {
    @BeforeAll
    static void setUp() throws Exception {
        TestSupport.start();
    }

    @Test
    void startShowsTheMainMenuAndStopEndsPolling() throws Exception {
        App app = new App();
        Stage stage = onFx(() -> {
            Stage s = new Stage();
            // start must run on the FX thread, since it works on a Stage.
            app.start(s);
            return s;
        });
        onFx(() -> {
            assertTrue(stage.isShowing());
            assertEquals("8 Bit Weather", stage.getTitle());
            assertEquals("Enter a City", ((TextField) stage.getScene().lookup(".text-field")).getPromptText());
            assertTrue(stage.getScene().getRoot().getChildrenUnmodifiable().stream()
                    .anyMatch(n -> n instanceof Button && "Start".equals(((Button) n).getText())));
            return null;
        });

        app.stop();
        assertThrows(RejectedExecutionException.class, () -> app.weatherPoller.start("London", ok -> { }));
        // Hidden by hand, because implicit exit is off and the stage would otherwise stay open for
        // the classes that follow.
        onFx(() -> {
            stage.hide();
            return null;
        });
    }
}
