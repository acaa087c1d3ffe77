/*
 * Declares callbacks for key and motion events, each returning a boolean.
 */
package app.input;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface InputEventListener {
boolean onKeyEvent(KeyEvent event, boolean flag);
boolean onMotionEvent(MotionEvent event, boolean flag);

}
