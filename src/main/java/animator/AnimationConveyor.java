/*
 * Paints a list of sprite layers onto one canvas. The constructor starts an AnimationTimer that
 * calls draw on every JavaFX pulse, whether or not addToRoot has put the canvas in a scene. Each
 * pulse clears the canvas and paints each layer's current frame in list order, so later layers
 * land on top. The list reference is kept, not copied, so the caller's changes to it show on the
 * next pulse.
 */
package animator;

import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;

/**
 * A canvas that draws the current frames of its contents, scaled to fit and centred, on every
 * animation pulse.
 */
public class AnimationConveyor {
    private final Canvas canvas;
    private final List<ContentsAnim> contents;

    public AnimationConveyor(List<ContentsAnim> contents, double x, double y, int width, int height) {
        this.contents = contents;
        canvas = new Canvas(width, height);
        canvas.setLayoutX(x);
        canvas.setLayoutY(y);
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                draw();
            }
        }.start();
    }

    private void draw() {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
        for (ContentsAnim toDraw : contents) {
            Image img = toDraw.getCurrentImage();
            if (img == null)
                continue;
            // The smaller of the two ratios fits the whole image, keeping its shape. For example,
            // a 200x100 canvas and a 50x50 image give min(4, 2) = 2, so the image is drawn 100x100
            // at x = 50, y = 0.
            double scale = Math.min(canvas.getWidth() / img.getWidth(), canvas.getHeight() / img.getHeight());
            double scaledWidth = img.getWidth() * scale;
            double scaledHeight = img.getHeight() * scale;
            gc.drawImage(img, (canvas.getWidth() - scaledWidth) / 2, (canvas.getHeight() - scaledHeight) / 2,
                    scaledWidth, scaledHeight);
        }
    }

    public void addToRoot(Pane root) {
        root.getChildren().add(canvas);
    }
}
