package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static support.TestSupport.click;
import static support.TestSupport.onFx;

import engine.ApplicationContext;

import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;

class AnimationControllerWTest {
    private AnimationControllerW controller;

    @BeforeAll
    static void startToolkit() throws Exception {
        TestSupport.start();
    }

    private static AnimationConveyorW[] canvases(AnimationControllerW c) {
        AnimationConveyorW[] all = Arrays.copyOf(new AnimationConveyorW[]{c.todayAnimationUnit}, 5);
        System.arraycopy(c.forecastAnimations, 0, all, 1, 4);
        return all;
    }

    private boolean[] visible() throws Exception {
        return onFx(() -> {
            boolean[] shown = new boolean[5];
            for (int i = 0; i < 5; i++)
                shown[i] = canvases(controller)[i].isVisible();
            return shown;
        });
    }

    /** For each canvas, whether its first layer moved on to its next frame within 450 ms. */
    private boolean[] advancing() throws Exception {
        Image[] before = onFx(() -> Arrays.stream(canvases(controller))
                .map(c -> c.manager.getDrawList().get(0).getCurrentImage()).toArray(Image[]::new));
        Thread.sleep(450);
        Image[] after = onFx(() -> Arrays.stream(canvases(controller))
                .map(c -> c.manager.getDrawList().get(0).getCurrentImage()).toArray(Image[]::new));
        boolean[] moved = new boolean[5];
        for (int i = 0; i < 5; i++)
            moved[i] = before[i] != after[i];
        return moved;
    }

    /** Clicks the button, then checks which canvases are shown and that exactly those advance. */
    private void clickAndExpect(String text, boolean[] shownAndRunning) throws Exception {
        onFx(() -> {
            for (Node node : controller.stage.getScene().getRoot().getChildrenUnmodifiable())
                if (node instanceof Button button && button.getText().equals(text))
                    click(button);
            return null;
        });
        assertArrayEquals(shownAndRunning, visible());
        assertArrayEquals(shownAndRunning, advancing());
    }

    @Test
    void minimizeAndForecastButtonsHideCanvasesAndPauseThem() throws Exception {
        ApplicationContext context = new ApplicationContext();
        context.screenWidth = 1280;
        context.screenHeight = 800;
        controller = onFx(() -> {
            AnimationControllerW c = new AnimationControllerW(null, context, new Stage(StageStyle.TRANSPARENT));
            for (AnimationConveyorW canvas : canvases(c))
                canvas.manager.procureAnim_Contents(AnimationHandlerTest.state(500, 0));
            c.start();
            return c;
        });
        boolean[] all = {true, true, true, true, true};
        boolean[] none = new boolean[5];
        boolean[] todayOnly = {true, false, false, false, false};

        clickAndExpect("-", none);
        clickAndExpect("-", todayOnly);
        clickAndExpect("📅", all);
        clickAndExpect("📅", todayOnly);
        onFx(() -> {
            controller.stage.hide();
            return null;
        });
    }
}
