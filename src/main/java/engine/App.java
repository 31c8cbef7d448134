package engine;

import animator.weatheranimator.AnimationControllerW;

import java.io.File;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import mainmenu.MainMenuController;

import weather.WeatherPoller;

public class App extends Application {
    /**
     * Contains common information for both the MainMenuController and AnimationController
     * */
    public ApplicationContext applicationContext;

    /**
     * Polls the OpenWeatherMap API for new data every 15 minutes
     */
    public WeatherPoller weatherPoller;

    /** Manages animations and pop-ups after initial "City selected" */
    public AnimationControllerW animationController;
    /** Manages the main menu and it's components */
    public MainMenuController mainMenuController;

    @Override
    public void start(Stage primaryStage) {
        // ==== Window setup ====
        primaryStage.getIcons().add(new Image(new File("images/icon.png").toURI().toString()));
        // initStyle is only allowed before the stage is first shown, and the MainMenuController
        // constructor below shows it.
        primaryStage.initStyle(StageStyle.TRANSPARENT);
        primaryStage.setResizable(false);
        primaryStage.getIcons().add(new Image(new File("resources/images/icon.png").toURI().toString()));

        /** Context */
        applicationContext = new ApplicationContext();

        // ==== Grab monitor dimensions ====
        // Stored before the display managers are built, since both of them receive this context.
        applicationContext.screenWidth = Screen.getPrimary().getBounds().getWidth();
        applicationContext.screenHeight = Screen.getPrimary().getBounds().getHeight();

        /** Application Display Managers */
        animationController = new AnimationControllerW(this, applicationContext, primaryStage);
        // AnimationControllerW must exist before the WeatherPoller, whose constructor reads its
        // todayAnimationUnit and forecastAnimations.
        mainMenuController = new MainMenuController(this, applicationContext, primaryStage);

        /** Poller */
        weatherPoller = new WeatherPoller(animationController, applicationContext.weatherDrawingState, applicationContext.DOWDrawingStates);

        /**
         * shut down polling when app ends
         * */
        animationController.addShutDownListener(() -> weatherPoller.stop());

        // Closing the window stops the scheduler first, so no poll is left running when the FX
        // runtime exits.
        primaryStage.setOnCloseRequest((WindowEvent event) -> {
            if (weatherPoller != null) weatherPoller.stop();
            Platform.exit();
        });
    }

    @Override
    public void stop() {
        // May run after the close handler has already stopped the poller; a second shutdownNow on
        // the same executor has no further effect.
        if (weatherPoller != null) weatherPoller.stop();
    }
}
