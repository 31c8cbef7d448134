/*
 * Drives AnimationControllerW through its minimize and forecast buttons. After each click it
 * checks, for today's canvas and every forecast canvas, both whether the canvas is visible and
 * whether its frames still advance, so hidden canvases must also be paused. It runs with four and
 * with two forecast states, and expects exactly one forecast canvas per state. FX objects are
 * touched only through onFx, and the real clock decides frame steps, so each check takes about
 * half a second.
 */
package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static support.TestSupport.click;
import static support.TestSupport.onFx;

import engine.ApplicationContext;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import support.TestSupport;

class AnimationControllerWTest {
    private AnimationControllerW controller;

    @BeforeAll
    static void startToolkit() throws Exception {
        TestSupport.start();
    }

    /** Today, then each forecast canvas the controller made. */
    private static AnimationConveyorW[] canvases(AnimationControllerW c) {
        // forecastAnimations may have null slots. Dropping them leaves one entry per canvas the
        // controller actually built, with today first.
        return Stream.concat(Stream.of(c.todayAnimationUnit),
                Arrays.stream(c.forecastAnimations).filter(Objects::nonNull)).toArray(AnimationConveyorW[]::new);
    }

    private boolean[] visible() throws Exception {
        return onFx(() -> {
            AnimationConveyorW[] all = canvases(controller);
            boolean[] shown = new boolean[all.length];
            for (int i = 0; i < all.length; i++)
                shown[i] = all[i].isVisible();
            return shown;
        });
    }

    /** For each canvas, whether its first layer moved on to its next frame within 450 ms. */
    private boolean[] advancing() throws Exception {
        // getCurrentImage both reads and steps the frame, so comparing the Image identity before
        // and after shows whether stepping happened.
        Image[] before = onFx(() -> Arrays.stream(canvases(controller))
                .map(c -> c.manager.getDrawList().get(0).getCurrentImage()).toArray(Image[]::new));
        // 450 ms covers one 400 ms frame with some margin. With two frames, a running layer is
        // then on a different Image object, while a paused one returns the same object.
        Thread.sleep(450);
        Image[] after = onFx(() -> Arrays.stream(canvases(controller))
                .map(c -> c.manager.getDrawList().get(0).getCurrentImage()).toArray(Image[]::new));
        boolean[] moved = new boolean[before.length];
        for (int i = 0; i < before.length; i++)
            moved[i] = before[i] != after[i];
        return moved;
    }

    /** Clicks the button, then checks which canvases are shown and that exactly those advance. */
    private void clickAndExpect(String text, boolean[] shownAndRunning) throws Exception {
        // Buttons are searched for by their text among the root's direct children only, and every
        // match is clicked.
        onFx(() -> {
            for (Node node : controller.stage.getScene().getRoot().getChildrenUnmodifiable())
                if (node instanceof Button button && button.getText().equals(text))
                    click(button);
            return null;
        });
        assertArrayEquals(shownAndRunning, visible());
        assertArrayEquals(shownAndRunning, advancing());
    }

    @ParameterizedTest
    @ValueSource(ints = {4, 2})
    void minimizeAndForecastButtonsHideCanvasesAndPauseThem(int forecastDays) throws Exception {
        ApplicationContext context = new ApplicationContext();
        // Shortening the array gives the controller fewer forecast states; copyOf keeps the first
        // ones.
        context.DOWDrawingStates = Arrays.copyOf(context.DOWDrawingStates, forecastDays);
        context.screenWidth = 1280;
        context.screenHeight = 800;
        controller = onFx(() -> {
            AnimationControllerW c = new AnimationControllerW(null, context, new Stage(StageStyle.TRANSPARENT));
            // Rain (500) gives each canvas the layers rain, rain, rain, darkcloud, so advancing()
            // always has a first layer to watch.
            for (AnimationConveyorW canvas : canvases(c))
                canvas.manager.procureAnim_Contents(AnimationHandlerTest.state(500, 0));
            c.start();
            return c;
        });
        boolean[] all = new boolean[1 + forecastDays];
        Arrays.fill(all, true);
        boolean[] none = new boolean[1 + forecastDays];
        boolean[] todayOnly = new boolean[1 + forecastDays];
        todayOnly[0] = true;

        // The first "-" is expected to hide and pause every canvas, and the second to bring back
        // today alone. A "📅" click then shows and runs all canvases, and a second one returns to
        // today only. The controller must therefore track both toggles together.
        clickAndExpect("-", none);
        clickAndExpect("-", todayOnly);
        clickAndExpect("📅", all);
        clickAndExpect("📅", todayOnly);
        // Hidden by hand, because TestSupport turns implicit exit off and the window would
        // otherwise stay open for later test classes.
        onFx(() -> {
            controller.stage.hide();
            return null;
        });
    }
}
