/*
 * Draws one weather tile onto its own canvas: stacked animation frames from its AnimationHandler,
 * a day label on a dark pill, and the minimum, current and maximum temperatures along the bottom.
 * The constructor loads the Museno font from the classpath, positions the canvas, and starts the
 * constructor's timer and then, through startAnimation, a second timer, both calling draw() on
 * each frame pulse. draw() reads the shared WeatherDrawingState every time, so changes to it show
 * on the next frame.
 */
package animator.weatheranimator;

import animator.ContentsAnim;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.animation.AnimationTimer;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class AnimationConveyorW {

    private final Canvas canvas;
    public final AnimationHandler manager;
    private final AnimationTimer timer;
    private WeatherDrawingState ws;
    private GraphicsContext gc;
    private Font fontStyling;
    /**
     * Baseline of the day label in canvas pixels; the temperature row is placed relative to it.
     */
    private int[] textPos = {10, 25};
    FontFormatLocal font;

    public enum FontFormatLocal {
        Djuwara("font/Djuwara/Djuwara-1jgBe.ttf", 12),
        Museno("font/Museno/Museno-3l4yp.ttf", 16);

        private String url;
        private int size;

        FontFormatLocal(String fontUrl, int size) {
            this.url = fontUrl;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }
    }

    private boolean shouldDraw = true;

    public AnimationConveyorW(double x, double y, int spriteWidth, int spriteHeight, WeatherDrawingState ws) {
        font = FontFormatLocal.Museno;
        // The leading slash makes the font path absolute on the classpath; an IOException from
        // closing the stream is rethrown unchecked.
        try (InputStream fontStream = getClass().getResourceAsStream("/" + font.getUrl())) {
            fontStyling =
                Font.loadFont(
                        fontStream,
                        font.getSize());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.ws = ws;
        this.canvas = new Canvas(spriteWidth, spriteHeight);
        this.canvas.setLayoutX(x);
        this.canvas.setLayoutY(y);
        manager = new AnimationHandler();
        gc = canvas.getGraphicsContext2D();

        // Start timer for smooth updates
        timer = new AnimationTimer() {
            @Override
            public void handle(long now) {
                draw();
            }
        };
        timer.start();
        startAnimation();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    private void startAnimation() {
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                draw();
            }
        }.start();
    }

    public void setVisible(boolean value) {
        canvas.setVisible(value);
    }
    public boolean isVisible() {
        return canvas.isVisible();
    }

    public void draw() {
        // Clearing happens before the visibility check, so a hidden or non-drawing unit is left
        // blank rather than frozen on its last frame.
        gc.clearRect(0,0, canvas.getWidth(), canvas.getHeight());

        if (canvas.isVisible() && shouldDraw) {
            String dayLabel = ws.dayString == null? "null": ws.dayString;// can be null
            double layeringOffset;
            double newX;
            double newY;
            var drawList = manager.getDrawList();

            int count = 0;
            // count advances only for images actually drawn, so null frames do not shift the
            // layering of later ones.
            for (ContentsAnim toDraw : drawList) {
                Image img = toDraw.getCurrentImage();
                if (img == null)
                    continue;
                // Scale to fit canvas while preserving aspect ratio
                double scale = Math.min(canvas.getWidth() / img.getWidth(), canvas.getHeight() / img.getHeight());
                // For example a 256x128 image on a 128x128 canvas gets scale min(0.5, 1) = 0.5,
                // drawn 128x64 at y (128-64)/2 = 32.
                double scaledWidth = img.getWidth() * scale;
                double scaledHeight = img.getHeight() * scale;

                if (toDraw.fileBaseName.startsWith("snow")) {
                    // Spreads layers around the centre: with three layers the x offsets are -6, 0
                    // and 6, and odd layers drop 3 pixels.
                    layeringOffset = 6 * count - (drawList.size() - 1) * 3;
                    double yOffset = (count % 2 == 0) ? 0 : 3;

                    newX = (canvas.getWidth() - scaledWidth) / 2 + layeringOffset;
                    newY = (canvas.getHeight() - scaledHeight) / 2 + yOffset;
                } else {
                    newX = (canvas.getWidth() - scaledWidth) / 2;
                    newY = (canvas.getHeight() - scaledHeight) / 2;
                }

                // The rain branch repeats the spread, and its else only recentres non-snow images,
                // so snow keeps the offset set above.
                if (toDraw.fileBaseName.startsWith("rain")) {
                    layeringOffset = 6 * count - (drawList.size() - 1) * 3;
                    double  yOffset = (count % 2 == 0) ? 0 : 3;

                    newX = (canvas.getWidth() - scaledWidth) / 2 + layeringOffset;
                    newY = (canvas.getHeight() - scaledHeight) / 2 + yOffset;
                } else if (!toDraw.fileBaseName.startsWith("snow")) {
                    newX = (canvas.getWidth() - scaledWidth) / 2;
                    newY = (canvas.getHeight() - scaledHeight) / 2;
                }

                gc.drawImage(img, newX, newY,
                                    scaledWidth, scaledHeight);
                count++;
            }
            gc.setFill(new Color(0, 0, 0, 0.5));
            gc.setFont(fontStyling);

            // Width grows with label length: size 16 and a six-letter label give 16*6*0.5 = 48
            // pixels, drawn 12 pixels high ending at the baseline.
            int pillWidth = (int)(fontStyling.getSize() * dayLabel.length()*.5);
            gc.fillRoundRect(textPos[0], textPos[1]-12, pillWidth,12,10,10);
            gc.setFill(Color.WHITE);
            gc.fillText(dayLabel, textPos[0], textPos[1]);

            // The three temperatures share y = 25 + 0.8*128 = 127.4 and start at x 10, then a
            // third and two thirds across the canvas.
            gc.fillText(""+ws.weatherData.temp_min, textPos[0], textPos[1] + canvas.getHeight()*.8);
            gc.fillText(""+ws.weatherData.temp, textPos[0] + canvas.getWidth()/3, textPos[1] + canvas.getHeight()*.8);
            gc.fillText(""+ws.weatherData.temp_max, textPos[0] + canvas.getWidth()/3 *2, textPos[1] + canvas.getHeight()*.8);

        }
    }


    public void addToRoot(Pane root) {
        root.getChildren().add(canvas);
    }
}
