// Replacement for the kankan wheel widget's scroll listener (kankan.wheel.widget), which no registry serves.
package kankan.wheel.widget;

/**
 * Told when a drag on the wheel starts and when the wheel comes to rest.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
