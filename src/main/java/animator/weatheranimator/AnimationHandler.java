/*
 * Turns a drawing state into the layers one canvas draws. procureAnim_Contents empties the list
 * and refills it, and callers keep reading the same list object. The pause flag is kept here as
 * well as in each layer, so layers built after setshouldUpdate(false) start paused too.
 */
package animator.weatheranimator;

import animator.ContentsAnim;

import java.util.ArrayList;

/**
 * Chooses the sprite layers one canvas draws, bottom layer first, from an OpenWeatherMap
 * condition id and the night flag.
 */
public class AnimationHandler {
    /**
     * 400 ms per frame. Every layer is built with two frames, so each one cycles in 0.8 s.
     */
    private static final long FRAME_NANOS = 400_000_000L;

    private final ArrayList<ContentsAnim> drawList = new ArrayList<>();
    private boolean shouldUpdate = true;

    public ArrayList<ContentsAnim> getDrawList() {
        return drawList;
    }

    /**
     * false stops every layer's frames advancing until it is set true again.
     */
    public void setshouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
        for (ContentsAnim anim : drawList)
            anim.setUpdating(shouldUpdate);
    }

    /**
     * Picks layers by condition group, id / 100. For example, 501 gives group 5 and the layers
     * rain, rain, rain, darkcloud. An id of 0, as in the empty states, matches no case, so the
     * list ends up empty.
     */
    public void procureAnim_Contents(WeatherDrawingState state) {
        drawList.clear();
        int id = state.weatherData.id;
        // Only night == 1 draws the night sky; any other value draws the sun.
        String sky = state.night == 1 ? "night" : "sun";
        switch (id / 100) {
            case 2 -> addLayers("rain", "darkcloud", "lightning");   // thunderstorm
            case 3 -> addLayers("rain", "cloud");                    // drizzle
            case 5 -> addLayers("rain", "rain", "rain", "darkcloud"); // rain
            case 6 -> addLayers("snow", "snow", "snow", "cloud");    // snow
            case 7 -> addLayers("fog");                              // mist, fog, haze ...
            case 8 -> {
                // 800 is clear and shows only the sky. 801 and 802 put a cloud over the sky, and
                // 803 and above show the cloud alone.
                if (id == 800)
                    addLayers(sky);                                  // clear
                else if (id <= 802)
                    addLayers(sky, "cloud");                         // few, scattered clouds
                else
                    addLayers("cloud");                              // broken, overcast
            }
            default -> { }
        }
    }

    /**
     * Repeated layers start on alternate frames, so they do not move in step.
     */
    private void addLayers(String... names) {
        for (int i = 0; i < names.length; i++) {
            // Position i becomes the first frame. With two frames, layers at even positions start
            // on frame 0 and layers at odd positions start on frame 1.
            ContentsAnim anim = new ContentsAnim(names[i], 2, i, FRAME_NANOS);
            anim.setUpdating(shouldUpdate);
            drawList.add(anim);
        }
    }
}
