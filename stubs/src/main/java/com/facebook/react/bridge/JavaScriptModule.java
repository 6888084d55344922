/** Stand-in for React Native's bridge.JavaScriptModule: an interface whose calls go to JS (see ReactContext.getJSModule). */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
