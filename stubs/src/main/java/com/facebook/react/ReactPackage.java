/** Stand-in for React Native's ReactPackage: supplies native modules to a ReactInstanceManager (no view managers: nothing renders JS views here). */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
