/*
 * Refreshes weather for one city on a single background thread and feeds the results to the
 * display. Each poll turns the five WeatherData entries into drawing states, marking today as
 * night or day and giving each entry a weekday. It then copies them on the FX thread into the
 * shared drawing-state objects and the animation managers. start replaces any running task and
 * reports the first poll's outcome once, cancel halts the task while keeping the scheduler, and
 * stop shuts the scheduler down for good.
 */
package weather;

import animator.weatheranimator.AnimationControllerW;
import animator.weatheranimator.AnimationConveyorW;
import animator.weatheranimator.AnimationHandler;
import animator.weatheranimator.WeatherDrawingState;

import java.time.Instant;
import java.time.LocalDate;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.application.Platform;

/** Runs WeatherClient.callData(city) every 15 min and pushes today's and the
 *  next four days' states to the drawing states and animators.
 */
public class WeatherPoller {

    /* -------- single shared scheduler ---------- */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    // on-going weather data
    private String city;
    public WeatherDrawingState weatherDrawingState;
    private WeatherDrawingState[] DOWDrawingState;
    AnimationHandler primaryAnimationManager;
    private AnimationConveyorW[] forecastAnimations;
    /**
     * 1 = Monday to 7 = Sunday, taken again at each poll so the labels follow the date.
     */
    private int day = LocalDate.now().getDayOfWeek().getValue();
    private boolean fetchOk;

    // next scheduled task or null
    private ScheduledFuture<?> task;

    /**
     * Returns null and clears fetchOk on any failure, including a short array.
     */
    private WeatherDrawingState[] procureWeatherDrawingState(String city) {
        final WeatherData[] data;
        fetchOk = true;
        try {
            data = WeatherClient.callData(city);
            if (data == null || data.length < 5) {
                throw new IllegalStateException("Weather data incomplete for city: " + city);
            }
        } catch (Exception e) {
            fetchOk = false;
            return null;
        }

        Instant now = Instant.now();
        day = LocalDate.now().getDayOfWeek().getValue();
        WeatherData.WeatherDataToday today = (WeatherData.WeatherDataToday) data[0];

        // Night means now falls before sunrise or after sunset, both epoch seconds from the
        // current reading.
        boolean isNight = now.isBefore(Instant.ofEpochSecond(today.sunrise))
                || now.isAfter(Instant.ofEpochSecond(today.sunset));

        WeatherDrawingState[] dowStates = new WeatherDrawingState[5];
        dowStates[0] = new WeatherDrawingState(data[0], isNight ? 1 : 0, day);

        for (int i = 1; i < 5; i++) {
            // Forecast entry i is i days after today, wrapping past Sunday: for day 7, i = 1 gives
            // (7 + 0) % 7 + 1 = 1, Monday.
            int weekday = (day + (i - 1)) % 7 + 1; // 1 = Monday ... 7 = Sunday
            dowStates[i] = new WeatherDrawingState(data[i], 0, weekday);
        }

        return dowStates;
    }

    public WeatherPoller(AnimationControllerW animationController, WeatherDrawingState weatherState, WeatherDrawingState[] weatherDOWState) {
        // Initiate weatherDrawingState
        this.weatherDrawingState = weatherState;
        // Reads the controller's animation units at construction, so they must already exist.
        this.primaryAnimationManager = animationController.todayAnimationUnit.manager;
        this.forecastAnimations = animationController.forecastAnimations;
        this.DOWDrawingState = weatherDOWState;
    }

    /* ========== START  ========== */
    public void start(String city, Consumer<Boolean> onDone) {
        this.city = city;

        // only one polling task at a time
        cancel();
        AtomicBoolean first = new AtomicBoolean(true);
        // Initial delay 0 runs the first poll at once; the single-thread scheduler keeps polls
        // from overlapping.
        task = scheduler.scheduleAtFixedRate(() -> {
            boolean ok = poll();
            // getAndSet lets only the first run call onDone; later polls report nothing.
            if (first.getAndSet(false)) {
                onDone.accept(ok);                     // tell caller once
            }
        }, 0, 15, TimeUnit.MINUTES);
    }

    /* ========== STOP ========== */
    public void stop() { scheduler.shutdownNow(); }

    /* ========== POLL ========== */
    boolean poll() {
        try {
            WeatherDrawingState[] result = procureWeatherDrawingState(city);
            // A null result from a failed fetch throws here, and the catch turns it into false.
            WeatherDrawingState wds = result[0];

            // Apply the new states on the FX thread
            Platform.runLater(() -> {
                // The shared objects are updated in place, so holders of these references see the
                // new values.
                weatherDrawingState.copyFrom(wds);
                //Update Animator params:
                primaryAnimationManager.procureAnim_Contents(wds);

                // Reads result[i + 1], so there may be at most four forecast animations and
                // drawing states.
                for (int i = 0; i < forecastAnimations.length; i++) {
                    WeatherDrawingState forecastDrawingState = result[i + 1];

                    // Update DOWDrawingState
                    DOWDrawingState[i].copyFrom(forecastDrawingState);

                    //Update Animator params
                    forecastAnimations[i].manager.procureAnim_Contents(forecastDrawingState);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Returns the success flag set by this poll's fetch.
        return fetchOk;
    }
    /**
     * false lets a poll already running finish instead of interrupting it.
     */
    public void cancel() { if (task != null) task.cancel(false); }
}
