/*
 * Checks AnimationHandler on its own: which layer names each condition yields, and that a paused
 * handler keeps its layers paused even when the list is rebuilt. state is also used by
 * AnimationControllerWTest.
 */
package animator.weatheranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static support.TestSupport.onFx;

import java.util.List;

import javafx.scene.image.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;
import weather.WeatherData;

class AnimationHandlerTest {
    @BeforeAll
    static void startToolkit() throws Exception {
        TestSupport.start();
    }

    static WeatherDrawingState state(int id, int night) {
        // The temperatures and day 1 are fixed; only id and night steer the layers.
        return new WeatherDrawingState(new WeatherData(id, 50, 55, 45, 48), night, 1);
    }

    static List<String> layers(AnimationHandler handler, WeatherDrawingState state) {
        handler.procureAnim_Contents(state);
        // procureAnim_Contents clears the list first, so one handler can be reused across calls
        // and each state is checked alone.
        return handler.getDrawList().stream().map(anim -> anim.fileBaseName).toList();
    }

    @Test
    void layersFollowTheConditionAndTheNightFlag() {
        AnimationHandler handler = new AnimationHandler();
        assertEquals(List.of("rain", "rain", "rain", "darkcloud"), layers(handler, state(501, 0)));
        // 600 at night still gives snow; the night flag only matters for ids 800 to 802.
        assertEquals(List.of("snow", "snow", "snow", "cloud"), layers(handler, state(600, 1)));
        assertEquals(List.of("sun"), layers(handler, state(800, 0)));
        assertEquals(List.of("night"), layers(handler, state(800, 1)));
        assertEquals(List.of("night", "cloud"), layers(handler, state(802, 1)));
        assertEquals(List.of("cloud"), layers(handler, state(804, 1)));
    }

    /** The layer's frame now and 450 ms later, when a 400 ms frame has come due once. */
    static Image[] framesApart(AnimationHandler handler) throws Exception {
        // Both reads run on the FX thread. The same frame yields the same Image object, so
        // identity tells whether a step happened.
        Image first = onFx(() -> handler.getDrawList().get(0).getCurrentImage());
        Thread.sleep(450);
        return new Image[]{first, onFx(() -> handler.getDrawList().get(0).getCurrentImage())};
    }

    @Test
    void framesStopWhileNotUpdatingEvenAcrossARebuild() throws Exception {
        AnimationHandler handler = new AnimationHandler();
        // Pausing before the rebuild checks that new layers take the handler's flag, not
        // ContentsAnim's default of true.
        handler.setshouldUpdate(false);
        handler.procureAnim_Contents(state(500, 0));
        Image[] paused = framesApart(handler);
        assertSame(paused[0], paused[1]);

        // After resuming, the first read may step at once, because lastSwitch stood still during
        // the pause. It also resets lastSwitch, so exactly one more step falls in the 450 ms and
        // the pair still differs.
        handler.setshouldUpdate(true);
        Image[] running = framesApart(handler);
        assertNotSame(running[0], running[1]);
    }
}
