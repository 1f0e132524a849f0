/*
 * Lets an undecorated stage be resized by dragging its edges. addResizeListener attaches one
 * ResizeListener to the stage's scene for mouse moves, presses and drags. A move picks a resize
 * cursor from where the pointer sits within a border band. A press records the gap from the
 * pointer to the far edges. A drag then changes size, and for the top or left edge also position,
 * according to the cursor chosen by the last move.
 */
package com.ixdeza.stickynotesync2.note;

import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class ResizeHelper {

    /**
     * The stage must already have a scene; the handlers are added rather than set, so other scene
     * handlers keep working.
     */
    public static void addResizeListener(Stage stage, int border) {
        final ResizeListener resizeListener = new ResizeListener(stage, border);
        stage.getScene().addEventHandler(MouseEvent.MOUSE_MOVED, (MouseEvent event) -> {
            resizeListener.onMouseMove(event);
        });
        stage.getScene().addEventHandler(MouseEvent.MOUSE_PRESSED, (MouseEvent event) -> {
            resizeListener.onMousePress(event);
        });
        stage.getScene().addEventHandler(MouseEvent.MOUSE_DRAGGED, (MouseEvent event) -> {
            resizeListener.onMouseDrag(event);
        });
    }

    static class ResizeListener {

        private final Stage stage;
        /**
         * Resize mode chosen on the last mouse move; DEFAULT makes drags do nothing here.
         */
        private Cursor cursorEvent = Cursor.DEFAULT;
        private final int border;
        /**
         * Gap between the pointer and the right or bottom edge at press time, held constant while
         * those edges are dragged.
         */
        private double startX = 0;
        private double startY = 0;

        public ResizeListener(Stage stage, int border) {
            this.stage = stage;
            this.border = border;
        }

        private void onMouseMove(final MouseEvent event) {
            // Corners are tested before edges, so a point in both bands gets a diagonal cursor.
            // With border 10 on a 200×150 scene, (195, 5) is NE and (195, 80) is E.
            if (event.getSceneX() < border && event.getSceneY() < border) {
                cursorEvent = Cursor.NW_RESIZE;
            } else if (event.getSceneX() < border
                    && event.getSceneY() > stage.getScene().getHeight() - border) {
                cursorEvent = Cursor.SW_RESIZE;
            } else if (event.getSceneX() > stage.getScene().getWidth() - border
                    && event.getSceneY() < border) {
                cursorEvent = Cursor.NE_RESIZE;
            } else if (event.getSceneX() > stage.getScene().getWidth() - border
                    && event.getSceneY() > stage.getScene().getHeight() - border) {
                cursorEvent = Cursor.SE_RESIZE;
            } else if (event.getSceneX() < border) {
                cursorEvent = Cursor.W_RESIZE;
            } else if (event.getSceneX() > stage.getScene().getWidth() - border) {
                cursorEvent = Cursor.E_RESIZE;
            } else if (event.getSceneY() < border) {
                cursorEvent = Cursor.N_RESIZE;
            } else if (event.getSceneY() > stage.getScene().getHeight() - border) {
                cursorEvent = Cursor.S_RESIZE;
            } else {
                cursorEvent = Cursor.DEFAULT;
            }
            stage.getScene().setCursor(cursorEvent);
        }

        private void onMousePress(final MouseEvent event) {
            // Width 200 with a press at scene x 195 gives startX 5, so a drag to scene x 245 sets
            // width 250.
            startX = stage.getWidth() - event.getSceneX();
            startY = stage.getHeight() - event.getSceneY();
        }

        private void onMouseDrag(final MouseEvent event) {
            if (Cursor.DEFAULT.equals(cursorEvent)) {
                return;
            }
            if (!Cursor.W_RESIZE.equals(cursorEvent) && !Cursor.E_RESIZE.equals(cursorEvent)) {
                // The shrink floor is the larger of the stage minimum and twice the border; at or
                // below it, only a drag that grows the window is applied.
                final double min = stage.getMinHeight() > (border * 2) ? stage.getMinHeight() : (border * 2);
                if (Cursor.NW_RESIZE.equals(cursorEvent) || Cursor.N_RESIZE.equals(cursorEvent) || Cursor.NE_RESIZE.equals(cursorEvent)) {
                    if (stage.getHeight() > min || event.getSceneY() < 0) {
                        // The bottom edge stays fixed: y=100, height 200 and the pointer at screen
                        // y 80 give height 220 and y 80.
                        stage.setHeight(stage.getY() - event.getScreenY() + stage.getHeight());
                        stage.setY(event.getScreenY());
                    }
                } else {
                    if (stage.getHeight() > min || event.getSceneY() + startY - stage.getHeight() > 0) {
                        stage.setHeight(event.getSceneY() + startY);
                    }
                }
            }
            // Width follows the same pattern; N and S skip it, while corner modes run both blocks.
            if (!Cursor.N_RESIZE.equals(cursorEvent) && !Cursor.S_RESIZE.equals(cursorEvent)) {
                final double min = stage.getMinWidth() > (border * 2) ? stage.getMinWidth() : (border * 2);
                if (Cursor.NW_RESIZE.equals(cursorEvent) || Cursor.W_RESIZE.equals(cursorEvent) || Cursor.SW_RESIZE.equals(cursorEvent)) {
                    if (stage.getWidth() > min || event.getSceneX() < 0) {
                        // The right edge stays fixed, mirroring the top-edge height change above.
                        stage.setWidth(stage.getX() - event.getScreenX() + stage.getWidth());
                        stage.setX(event.getScreenX());
                    }
                } else {
                    if (stage.getWidth() > min || event.getSceneX() + startX - stage.getWidth() > 0) {
                        stage.setWidth(event.getSceneX() + startX);
                    }
                }
            }
        }
    }
}
