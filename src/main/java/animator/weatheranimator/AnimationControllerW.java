/*
 * Builds and runs a frameless-style weather widget window: one canvas for today and one per
 * forecast day, stacked in a single column, plus four hover-revealed buttons. The constructor only
 * creates the canvas units from the context's drawing states. start() must run afterwards to place
 * them in a scene, wire the buttons and drag handling, and show the stage. The buttons share state
 * through isPinned (gates dragging), showForecast (forecast visibility) and the canvases' own
 * visibility, which is also pushed to each unit's handler through setshouldUpdate. Closing exits
 * the platform and then runs the registered shutdown listeners.
 */
package animator.weatheranimator;

import engine.ApplicationContext;

import java.util.ArrayList;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class AnimationControllerW {
    Pane root;
    public Stage stage;
    public final AnimationConveyorW todayAnimationUnit;
    /**
     * One slot per entry of forecastData, which must hold at most four entries: the poller fills
     * them from the four forecast days.
     */
    public final AnimationConveyorW[] forecastAnimations;
    /**
     * Same array as context.DOWDrawingStates, so its length always equals
     * forecastAnimations.length, which start() relies on when indexing both.
     */
    WeatherDrawingState[] DOWState;

    private Button closeButton, pinButton, minimizeButton, forecastButton;
    HBox hBox = new HBox();

    private double dragStartX, dragStartY, stageStartX, stageStartY;
    /**
     * While true, the drag handlers on today's canvas ignore the mouse; the pin button flips it
     * and re-docks the stage when pinning.
     */
    boolean isPinned = true;
    private int pinnedY = 35;

    private double screenWidth, screenHeight;
    private int sprWidth, sprHeight;
    /**
     * Starts true because every forecast canvas is created visible; it is set false both by the
     * forecast toggle and by minimizing.
     */
    private boolean showForecast = true;
    private ArrayList<Runnable> shutdownListeners = new ArrayList<>();

    public AnimationControllerW(Application app, ApplicationContext context, Stage primaryStage) {
        this.stage = primaryStage;
        var forecastData = context.DOWDrawingStates;
        DOWState = forecastData;

        this.screenWidth = context.screenWidth;
        this.screenHeight = context.screenHeight;

        sprWidth = 128;
        sprHeight = 128;

        todayAnimationUnit = new AnimationConveyorW(0, 0, sprWidth, sprHeight,
                                    context.weatherDrawingState);
        // Forecast unit i sits at y = 128*(i+1), directly under today's canvas at y 0; with four
        // entries they cover y 128 to 640.
        forecastAnimations = new AnimationConveyorW[forecastData.length];
        for (int i =0;i< forecastData.length;i++)
            forecastAnimations[i] = new AnimationConveyorW(0, sprHeight*(i+1),  // not including today
                    sprWidth,
                    sprHeight,
                    forecastData[i]);
    }

    public void start() {
        Pane pane = new Pane();
        pane.setBackground(Background.EMPTY);
        // Height is 6*128 = 768, so the stage is one sprite wide and tall enough for today plus
        // four forecasts and one spare row.
        Scene scene = new Scene(pane, sprWidth, sprHeight * 6);//6 regions (today + forecasst + buttons)
        scene.setFill(Color.TRANSPARENT);

        todayAnimationUnit.addToRoot(pane);
        for (int i =0; i< DOWState.length; i++)
            forecastAnimations[i].addToRoot(pane);

        initButtons(pane);
        installDragBehavior();

        stage.setScene(scene);
        stage.setWidth(sprWidth);
        stage.setHeight(sprHeight * 6);

        stage.setOpacity(1);
        // Docks the stage flush with the right screen edge; the start y is 35 - 5 = 30, while
        // re-pinning later uses 35.
        stage.setX(screenWidth - sprWidth);
        stage.setY(pinnedY - 5);
        stage.setAlwaysOnTop(true);
        stage.setScene(scene);
        stage.show();
    }

    public boolean isShowForecast() {
        return showForecast;
    }

    public void initButtons(Pane root) {
        minimizeButton = new Button("-");
        closeButton =  new Button("x");
        forecastButton =  new Button("📅");
        pinButton =  new Button("🖈");

        // Position buttons along the top edge
        closeButton.setLayoutX(sprWidth - 50);
        forecastButton.setLayoutX(sprWidth - 85);
        minimizeButton.setLayoutX(sprWidth - 25);
        pinButton.setLayoutX(5);

        closeButton.setLayoutY(5);
        forecastButton.setLayoutY(5);
        pinButton.setLayoutY(5);
        minimizeButton.setLayoutY(5);

        // Each colour ends in a semicolon because installButtonStyling appends the next CSS
        // property straight after it, and the semicolon closes the background declaration.
        String normalColor = "#8e09d1a7;";
        String hoverColor = "#7b070776;";
        String clickColor = "#05c33b76;";
        installButtonStyling(closeButton);
        installButtonStyling(forecastButton);
        installButtonStyling(pinButton);
        installButtonStyling(minimizeButton, normalColor, hoverColor, clickColor);

        root.setOnMouseEntered(e -> {
            minimizeButton.setVisible(true);
            closeButton.setVisible(true);
            forecastButton.setVisible(true);
            pinButton.setVisible(true);
        });

        // Buttons hide on exit only while today's canvas is shown; when minimized they are left as
        // the minimize handler set them, which keeps the minimize button reachable.
        root.setOnMouseExited(e -> {
            if (todayAnimationUnit.isVisible()) {
                minimizeButton.setVisible(false);
                closeButton.setVisible(false);
                forecastButton.setVisible(false);
                pinButton.setVisible(false);
            }
        });
        closeButton.setVisible(false);
        forecastButton.setVisible(false);
        pinButton.setVisible(false);
        minimizeButton.setVisible(false);

        // Listeners run after Platform.exit() is requested, still inside this click handler, in
        // the order they were added.
        closeButton.setOnMouseClicked(e -> {
            Platform.exit();
            for (var listener : shutdownListeners)
                listener.run();
        });

        // Pinned to unpinned only changes the icon and enables dragging; unpinned to pinned also
        // snaps the stage back to the right edge at y 35.
        pinButton.setOnMouseClicked(e -> {
            if (isPinned) {
                pinButton.setText("\uD83D\uDCCC");
                isPinned = false;
            } else {
                pinButton.setText("\uD83D\uDD88");
                stage.setX(screenWidth - sprWidth);
                stage.setY(pinnedY);
                isPinned = true;
            }
        });
        // Minimizing hides today, every forecast and the other three buttons and clears
        // showForecast; restoring shows today and the three buttons but leaves forecasts hidden
        // until the forecast button is used.
        minimizeButton.setOnMouseClicked(e -> {
            if (todayAnimationUnit.isVisible()) {
                todayAnimationUnit.setVisible(false);
                showForecast = false;
                for (var forecast : forecastAnimations) {
                    forecast.setVisible(false);
                    closeButton.setVisible(false);
                    pinButton.setVisible(false);
                    forecastButton.setVisible(false);
                }
            } else {
                todayAnimationUnit.setVisible(true);
                closeButton.setVisible(true);
                pinButton.setVisible(true);
                forecastButton.setVisible(true);
            }
            // After either branch, each unit's handler is told whether its canvas is now visible.
            todayAnimationUnit.manager.setshouldUpdate(todayAnimationUnit.isVisible());
            for (var forecast : forecastAnimations) {
                forecast.manager.setshouldUpdate(forecast.isVisible());
            }


        });

        // While minimized, hovering the minimize button brings today's canvas back, without
        // touching showForecast or the handlers' update flags.
        minimizeButton.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            if (!todayAnimationUnit.isVisible()) {
                todayAnimationUnit.setVisible(true);
            }
        });
        // Toggles all forecast canvases together. showForecast tracks whether they are shown.
        forecastButton.setOnMouseClicked(e -> {
            if (showForecast) {
                for (var forecast : forecastAnimations)
                    forecast.setVisible(false);
                showForecast = false;
            }
            else {
                for (var forecast : forecastAnimations)
                    forecast.setVisible(true);
                showForecast = true;
            }

            // Same visibility push as the minimize handler, so hidden forecast units get false.
            todayAnimationUnit.manager.setshouldUpdate(todayAnimationUnit.isVisible());
            for (var forecast : forecastAnimations) {
                forecast.manager.setshouldUpdate(forecast.isVisible());
            }
        });

        // Prevent the window from being iconified
        stage.iconifiedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {  // If minimized
                stage.setIconified(false);
            }
        });
        // Add buttons to root
        root.getChildren().add(closeButton);
        root.getChildren().add(pinButton);
        root.getChildren().add(minimizeButton);
        root.getChildren().add(forecastButton);
    }

    /**
     * Uses its own normal colour, with the same hover and click colours that initButtons passes
     * for the minimize button.
     */
    private void installButtonStyling(Button button) {
        installButtonStyling(button, "#098bd1a7;", "#7b070776;",  "#05c33b76;");
    }
    /**
     * Each handler replaces the whole inline style, so text colour, radius and padding are
     * repeated in every string; releasing restores the normal colour even when the pointer is
     * still over the button.
     */
    private void installButtonStyling(Button button, String normalColor, String hoverColor, String clickColor) {
        button.setOnMousePressed(e -> {
                    button.setStyle(
                            "-fx-background-color: " + clickColor +
                                    "-fx-text-fill: white;" +
                                    "-fx-background-radius: 4;" +
                                    "-fx-padding: 4 8;"
                    );
                });

                button.setOnMouseReleased(e -> {
                    button.setStyle(
                            "-fx-background-color: " + normalColor +
                                    "-fx-text-fill: white;" +
                                    "-fx-background-radius: 4;" +
                                    "-fx-padding: 4 8;"
                    );
                });

                button.setOnMouseEntered(e -> {
                    button.setStyle(
                            "-fx-background-color: " + hoverColor +
                                    "-fx-text-fill: white;" +
                                    "-fx-background-radius: 4;" +
                                    "-fx-padding: 4 8;"
                    );
                });

                button.setOnMouseExited(e -> {
                    button.setStyle(
                            "-fx-background-color: " + normalColor +
                            "-fx-text-fill: white;" +
                            "-fx-background-radius: 4;" +
                            "-fx-padding: 4 8;"
                    );
                });

                // Set initial style
                button.setStyle(
                        "-fx-background-color: " + normalColor +
                                "-fx-text-fill: white;" +
                                "-fx-background-radius: 4;" +
                                "-fx-padding: 4 8;"
                );
    }

    private void installDragBehavior() {
        // Only today's canvas starts a drag; pressing records the pointer's screen position and
        // the stage origin so later moves are relative.
        todayAnimationUnit.getCanvas().setOnMousePressed(event -> {
            if (!this.isPinned) {
                dragStartX = event.getScreenX();
                dragStartY = event.getScreenY();
                stageStartX = stage.getX();
                stageStartY = stage.getY();
            }
        });

        // The stage follows the pointer by the screen delta, e.g. a press at 500 with stage x 800
        // and a drag to 520 puts the stage at 820.
        todayAnimationUnit.getCanvas().setOnMouseDragged(event -> {
            if (!this.isPinned) {
                double deltaX = event.getScreenX() - dragStartX;
                double deltaY = event.getScreenY() - dragStartY;
                stage.setX(stageStartX + deltaX);
                stage.setY(stageStartY + deltaY);
            }
        });
        todayAnimationUnit.getCanvas().setOnMouseReleased(event -> {
            // stageStartX + (getX - stageStartX) equals the current x, so the stage stays where
            // the drag left it.
            stage.setX(stageStartX + (stage.getX() - stageStartX));
            stage.setY(stageStartY + (stage.getY() - stageStartY));
        });

    }

    public void show() {
        stage.show();
    }
    public void hide() {
        stage.hide();
    }
    public void setPosition(double x, double y) {
        stage.setX(x);
        stage.setY(y);
    }

    /**
     * Listeners are kept in insertion order and run when the close button is clicked.
     */
    public void addShutDownListener(Runnable r) { shutdownListeners.add(r); }

    public Stage getStage() { return stage; }
}
