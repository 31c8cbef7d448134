/*
 * Plain mutable fields that screens share through one instance. Every drawing state starts out
 * empty but dated today, so canvases can be built before any weather has arrived.
 */
package engine;

import animator.weatheranimator.WeatherDrawingState;

import java.time.LocalDate;

import weather.WeatherData;

/**
 * Shared by the main menu and the weather widget: screen size, the last city that loaded, and the
 * drawing states the poller fills.
 */
public class ApplicationContext {
    public double screenWidth;
    public double screenHeight;
    /** Last city that fetched successfully, already encoded; null until then. */
    public String city;
    /** Today's state. */
    public WeatherDrawingState weatherDrawingState = emptyState();
    /** The next four days' states. */
    public WeatherDrawingState[] DOWDrawingStates = {emptyState(), emptyState(), emptyState(), emptyState()};

    /**
     * All zero until the first poll copies real data in.
     */
    private static WeatherDrawingState emptyState() {
        // Condition id 0 falls in no group of AnimationHandler, so these states draw no layers.
        // The day is today's ISO weekday, 1 for Monday.
        return new WeatherDrawingState(new WeatherData(0, 0, 0, 0, 0), 0,
                LocalDate.now().getDayOfWeek().getValue());
    }
}
