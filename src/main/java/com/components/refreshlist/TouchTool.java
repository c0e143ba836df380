package com.components.refreshlist;

/**
 * Turns a finger's drag into the height of the stretched header image: the resting height plus
 * half the drag, so the image follows the finger with some resistance. The caller keeps the
 * result between the start and end heights.
 */
public class TouchTool {
    private final int startY;
    private final int endY;

    public TouchTool(int startX, int startY, int endX, int endY) {
        this.startY = startY;
        this.endY = endY;
    }

    public int getScrollY(float dy) {
        return (int) (startY + dy / 2);
    }
}
