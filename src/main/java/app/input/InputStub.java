/*
 * Declares a static asInterface method that takes a binder and has an InputEventListener return
 * type.
 */
package app.input;

import android.os.IBinder;

public class InputStub {

    public static InputEventListener asInterface(IBinder binder) {
    	return null;
    }

}
