package mainmenu;

import animator.AnimationConveyor;
import animator.ContentsAnim;
import animator.interfacewindow.ClosableFactory;

import engine.App;
import engine.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Background;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

public class MainMenuController {
    Scene scene;

    /**
     * Main app state of our application and a reference to the singular, base data holder of drawing state/"weather display" state.
     * */
    private ApplicationContext applicationContext;

    AnimationConveyor conveyor;

    public MainMenuController(App app, ApplicationContext applicationContext, Stage stage) {
        // start runs before the context field is assigned, so code reached from start uses
        // app.applicationContext instead.
        start(app, stage);
        this.applicationContext = applicationContext;
    }

    /**
     * Builds the launch-image conveyor shown on the main menu.
     * */
    private AnimationConveyor initConveyor() {
        List<ContentsAnim> contents = new ArrayList<>();
        contents.add(new ContentsAnim("launchimage", 2, 0, 240_000_000L));
        return new AnimationConveyor(contents, 0.0, 0.0, 64, 64);
    }

    public void start(App app, Stage primaryStage) {
        // === Close Button ===
        Button closeButton = ClosableFactory.getFormattedCloseButton(new Runnable[]{
                new Runnable() {
                    // app.weatherPoller is read only when the button is clicked; it is still null
                    // while this constructor runs and is set later in App.start.
                    @Override
                    public void run() {
                        // Stop polling
                        app.weatherPoller.stop();
                        Platform.exit();
                    }
                }
        }, new int[]{20, 0});

        Button startBtn = new Button("Start");
        startBtn.setOpacity(0.8);
        closeButton.setOpacity(0.8);

        // Main container
        VBox root = new VBox(0);
        root.setAlignment(Pos.CENTER);
        root.getChildren().add(closeButton);
        root.setBackground(Background.EMPTY);

        // Set up & add conveyor to rootview
        conveyor = initConveyor();
        conveyor.addToRoot(root);

        // Input box
        TextField cityInput = new TextField();
        cityInput.setAlignment(Pos.CENTER);
        cityInput.setMaxSize(200, 30);
        cityInput.setPromptText("Enter a City");
        cityInput.setStyle("-fx-control-inner-background: #00000054; -fx-text-fill: white; -fx-prompt-text-fill: white;");
        cityInput.setOpacity(0.8);
        cityInput.selectNextWord();
        cityInput.setFocusTraversable(true);
        root.getChildren().addAll(cityInput);

        // === Handle Enter key ===
        cityInput.setOnKeyPressed(event -> {
            // Enter and the Start button both go through submitCity, so both get the same
            // validation.
            if (event.getCode() == KeyCode.ENTER) {
                submitCity(app, primaryStage, cityInput);
            }
        });

        // === Handle button click ===
        startBtn.setOnAction(event -> submitCity(app, primaryStage, cityInput));
        root.getChildren().add(startBtn);

        // Create scene
        scene = new Scene(root, 300, 200);
        scene.setFill(Color.TRANSPARENT);

        primaryStage.setTitle("8 Bit Weather");
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    /**
     * Helper: Validate, then start the animator flow.
     */
    private void submitCity(App app, Stage primaryStage, TextField cityInput) {
        String city = cityInput.getText();
        // Null and whitespace-only input both count as empty and leave the field in its error
        // style.
        city = (city == null) ? "" : city.trim();
        if (city.isEmpty()) {
            // Indicate error – change styling and return
            cityInput.setStyle("-fx-control-inner-background: #5a0f0f; -fx-text-fill: white; -fx-prompt-text-fill: white;");
            cityInput.requestFocus();
            return;
        }
        // reset style (in case previously error)
        cityInput.setStyle("-fx-control-inner-background: #00000054; -fx-text-fill: white; -fx-prompt-text-fill: white;");


        initAnimator(app, primaryStage, city);
    }

    /**
     * Runs of whitespace become one space and each space becomes %20; other characters pass on
     * unchanged. Example: "Los  Angeles, CA" becomes "Los%20Angeles,%20CA".
     */
    public void initAnimator(App app, Stage primaryStage, String city) {
        //if not empty and valid, change scenes

        // Turn any sequence of whitespace into a single regular space, then encode
        String cityAndState = city.replaceAll("\\s+", " ").replace(" ", "%20");

        // Holds the last city that fetched successfully, already encoded, since the field is only
        // set on success below.
        String previous = app.applicationContext.city;   // may be null on first run

        // start cancels the current task before polling the new city, and its callback runs once
        // on the scheduler thread, hence runLater.
        app.weatherPoller.start(cityAndState, ok -> {
            Platform.runLater(() -> {
                // The failed start already dropped the old task, so it is restarted for the
                // previous city, or polling is cancelled when there was none.
                if (!ok) {
                    // Restore old poller if we had one
                    if (previous != null)
                        app.weatherPoller.start(previous, __ -> {
                        });
                    else
                        app.weatherPoller.cancel();

                    toast(primaryStage, "\u274c Try format: Los Angeles,CA");
                    return;
                }

                // Success - update city & start the animator
                app.applicationContext.city = cityAndState;
                app.animationController.start();
            });
        });
    }

    /**
     * Shows a popup over owner and hides it after 5 seconds; each call makes its own popup, so
     * several can be visible at once.
     */
    static void toast(Stage owner, String msg) {
        Label l = new Label(msg);
        l.setStyle(
                "-fx-background-color: rgba(0,0,0,0.8); " +
                        "-fx-text-fill: white; " +
                        "-fx-padding: 8 14; " +
                        "-fx-font-family: 'Courier New', monospace;");
        Popup p = new Popup();
        p.getContent().add(l);
        p.show(owner);
        PauseTransition pause = new PauseTransition(Duration.seconds(5));
        pause.setOnFinished(e -> p.hide());
        pause.play();
    }
}
