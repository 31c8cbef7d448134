/*
 * Loads a numbered run of PNG frames from the classpath and hands out whichever frame is due.
 * getCurrentImage both reads the frame and advances it, at most one step per call once frameNanos
 * have passed. The animation therefore moves only as often as it is asked for. setUpdating freezes
 * or resumes the stepping.
 */
package animator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

/**
 * One sprite layer: frames /images/{fileBaseName}0.png .. {fileBaseName}{count - 1}.png from the
 * classpath, shown in turn, each for frameNanos.
 */
public class ContentsAnim {
    public final String fileBaseName;
    private final List<Image> frames = new ArrayList<>();
    private final long frameNanos;
    private int frame;
    private long lastSwitch = System.nanoTime();
    private boolean updating = true;

    /**
     * firstFrame is the frame shown first, so layers of the same sprite can run out of step.
     */
    public ContentsAnim(String fileBaseName, int frameCount, int firstFrame, long frameNanos) {
        this.fileBaseName = fileBaseName;
        this.frameNanos = frameNanos;
        for (int i = 0; i < frameCount; i++) {
            URL url = ContentsAnim.class.getResource("/images/" + fileBaseName + i + ".png");
            // Frame files that are missing are skipped, so frames can be shorter than frameCount.
            if (url != null)
                frames.add(new Image(url.toExternalForm()));
        }
        // firstFrame is wrapped into range: 3 with two frames starts at 1. With no frames this is
        // 0.
        frame = frames.isEmpty() ? 0 : firstFrame % frames.size();
    }

    /**
     * The frame due now, or null when no frame could be loaded. While not updating, the frame
     * stays where it is.
     */
    public Image getCurrentImage() {
        if (frames.isEmpty())
            return null;
        long now = System.nanoTime();
        // lastSwitch is not moved while paused, so the first call after resuming usually steps at
        // once. A long gap between calls still advances only one frame.
        if (updating && now - lastSwitch >= frameNanos) {
            frame = (frame + 1) % frames.size();
            lastSwitch = now;
        }
        return frames.get(frame);
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
