/*
 * Callbacks carrying drag deltas, fling start and velocity, or scale factor and focus.
 */
package cn.dratalia.lib.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
