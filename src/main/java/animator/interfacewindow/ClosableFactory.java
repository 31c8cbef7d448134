/*
 * Builds a small close button. offset shifts it by translation from wherever layout puts it, and a
 * click runs every action in array order on the FX thread.
 */
package animator.interfacewindow;

import javafx.scene.control.Button;

/**
 * Builds the close button of a window.
 */
public class ClosableFactory {
    /**
     * A close button styled like the widget's buttons, moved by offset {x, y}, that runs actions in
     * order when clicked.
     */
    public static Button getFormattedCloseButton(Runnable[] actions, int[] offset) {
        Button button = new Button("x");
        button.setStyle("-fx-background-color: #098bd1a7; -fx-text-fill: white; "
                + "-fx-background-radius: 4; -fx-padding: 4 8;");
        button.setTranslateX(offset[0]);
        button.setTranslateY(offset[1]);
        // An action that throws stops the actions after it.
        button.setOnAction(e -> {
            for (Runnable action : actions)
                action.run();
        });
        return button;
    }
}
