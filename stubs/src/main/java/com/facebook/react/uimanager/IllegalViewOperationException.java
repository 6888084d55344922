/** Stand-in for React Native's uimanager.IllegalViewOperationException: a view operation that JS asked for and that cannot be done. */
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String message) {
        super(message);
    }
}
