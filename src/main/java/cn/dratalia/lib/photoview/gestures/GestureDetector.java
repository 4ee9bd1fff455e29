/*
 * Touch-gesture detector contract: takes MotionEvents, reports scaling state, notifies a listener.
 */
package cn.dratalia.lib.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
