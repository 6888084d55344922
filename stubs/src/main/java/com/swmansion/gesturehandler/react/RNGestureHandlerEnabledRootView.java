/** Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView: a ReactRootView (no gesture handling: nothing renders JS views here). */
package com.swmansion.gesturehandler.react;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

/**
 * Unlike the library's view, this one routes touches to no gesture handler.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }

    public RNGestureHandlerEnabledRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
