/** Stand-in for iFlytek MSC's RecognizerResult: one piece of a dictation result, as the result_type asks (JSON by default). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
