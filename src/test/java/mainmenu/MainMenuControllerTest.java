/*
 * Runs the real App for each test and drives its main menu by typing into the city field and
 * firing Enter or the Start button. It checks three outcomes: blank input is refused without
 * polling, a known city turns the stage into the weather widget with filled drawing states, and an
 * unknown city shows a popup and keeps the menu. Weather comes from the WeatherStub server that
 * TestSupport starts, so expected ids follow stubs/cities.txt. Each test builds its own App and
 * closes every window afterwards, so stages do not leak between tests.
 */
package mainmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static support.TestSupport.onFx;
import static support.TestSupport.waitFor;

import engine.App;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import support.TestSupport;
import weather.WeatherPoller;

class MainMenuControllerTest {
    private App app;
    private Stage stage;
    private Scene menu;
    private TextField cityInput;

    @BeforeAll
    static void startToolkit() throws Exception {
        TestSupport.start();
    }

    @BeforeEach
    void startApp() throws Exception {
        app = new App();
        stage = onFx(() -> {
            Stage s = new Stage();
            app.start(s);
            return s;
        });
        menu = stage.getScene();
        // lookup returns the first node with the text-field style class, so this assumes the
        // menu's city field is that first match.
        cityInput = (TextField) menu.lookup(".text-field");
    }

    @AfterEach
    void closeApp() throws Exception {
        app.stop();
        onFx(() -> {
            // The window list is copied because hiding a window removes it from Window.getWindows
            // while it would still be iterated.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    private void pressEnter(String city) throws Exception {
        onFx(() -> {
            cityInput.setText(city);
            // The text is set and Enter is delivered as a KEY_PRESSED event in the same FX task,
            // so nothing runs in between.
            Event.fireEvent(cityInput, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER,
                    false, false, false, false));
            return null;
        });
    }

    @Test
    void blankCityTurnsTheFieldRedAndPollsNothing() throws Exception {
        boolean[] polled = {false};
        // A subclass whose start only records the call lets the test see whether blank input ever
        // reached polling.
        app.weatherPoller = new WeatherPoller(app.animationController, app.applicationContext.weatherDrawingState,
                app.applicationContext.DOWDrawingStates) {
            @Override
            public void start(String city, Consumer<Boolean> onDone) {
                polled[0] = true;
            }
        };
        pressEnter("   ");
        onFx(() -> {
            // Only the inline style string is checked, for the colour the menu uses on bad input.
            assertTrue(cityInput.getStyle().contains("#5a0f0f"));
            assertFalse(polled[0]);
            return null;
        });
    }

    @Test
    void cityFromTheStartButtonTurnsTheMenuIntoTheWidget() throws Exception {
        int today = LocalDate.now().getDayOfWeek().getValue();
        // As if the poller had been made on another day: each poll must take the date afresh.
        Field day = WeatherPoller.class.getDeclaredField("day");
        day.setAccessible(true);
        // today % 7 + 1 is tomorrow's ISO weekday, wrapping Sunday (7) to 1. A poller that reused
        // this stored day would produce the wrong days checked below.
        day.setInt(app.weatherPoller, today % 7 + 1);
        onFx(() -> {
            // The double space and the comma test the encoding: the expected city turns each space
            // into %20 and leaves the comma as it is.
            cityInput.setText("Los  Angeles, CA");
            menu.getRoot().getChildrenUnmodifiable().stream()
                    .filter(n -> n instanceof Button && "Start".equals(((Button) n).getText()))
                    .forEach(n -> ((Button) n).fire());
            return null;
        });
        // Replacing the scene marks the switch from menu to widget.
        waitFor(() -> stage.getScene() != menu);

        var context = app.applicationContext;
        onFx(() -> {
            assertEquals("Los%20Angeles,%20CA", context.city);
            assertEquals(128, stage.getWidth());
            // Los Angeles in stubs/cities.txt is clear today (800)
            assertEquals(800, context.weatherDrawingState.weatherData.id);
            assertEquals(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                    context.weatherDrawingState.dayString);
            for (int i = 0; i < 4; i++) {
                // Forecast state i is today + 1 + i wrapped into 1..7. For example, today Saturday
                // (6) gives 7, 1, 2, 3.
                assertEquals((today + i) % 7 + 1, context.DOWDrawingStates[i].day);
                assertEquals(0, context.DOWDrawingStates[i].night);
            }
            List<String> layers = app.animationController.todayAnimationUnit.manager.getDrawList().stream()
                    .map(anim -> anim.fileBaseName).toList();
            // Whether it is night in the city depends on when the test runs, so the expected layer
            // is read from the state. Id 800 gives the sky layer alone.
            assertEquals(List.of(context.weatherDrawingState.night == 1 ? "night" : "sun"), layers);
            return null;
        });
    }

    @Test
    void unknownCityShowsTheToastAndKeepsTheMenu() throws Exception {
        pressEnter("Atlantis");
        // The popup's first content node must be a Label that carries the format hint.
        waitFor(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
                && ((Label) ((Popup) w).getContent().get(0)).getText().contains("Try format: Los Angeles,CA")));
        onFx(() -> {
            // The menu scene object itself must still be on the stage, and no city may be
            // recorded.
            assertSame(menu, stage.getScene());
            assertNull(app.applicationContext.city);
            return null;
        });
    }
}
