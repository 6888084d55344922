/**
 * Stand-in for iFlytek MSC's SpeechRecognizer (dictation). There is no microphone or speech cloud
 * here: what the user "says" is a setting, the Java system property {@code hrbp.speech.text}, read
 * when listening starts. A session posts to the main looper, in order: onBeginOfSpeech, a few
 * onVolumeChanged, onEndOfSpeech, then the text as one last result — iFlytek's JSON
 * ({"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"text"}]}]}) unless the
 * result_type parameter is "plain" — or, when the property is unset or blank, onError with 10118
 * (no speech). cancel() drops what is still to come; stopListening() lets it finish.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String PROP_TEXT = "hrbp.speech.text";

    private static final int SUCCESS = 0;
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_ENGINE_BUSY = 20022;
    private static final int ERROR_ENGINE_DESTROYED = 21002;

    private static SpeechRecognizer recognizer;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final Object sessionToken = new Object();
    private boolean listening;
    private boolean destroyed;

    private SpeechRecognizer(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SUCCESS);
                }
            });
        }
    }

    /**
     * Context is ignored here, and no SpeechUtility set-up is needed. iFlytek's createRecognizer
     * returns null when SpeechUtility.createUtility has not been called first.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        recognizer = new SpeechRecognizer(listener);
        return recognizer;
    }

    public static synchronized SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /** Sets one parameter; "params" with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        if (destroyed) {
            return ERROR_ENGINE_DESTROYED;
        }
        if (listening) {
            return ERROR_ENGINE_BUSY;
        }
        if (listener == null) {
            return ERROR_ENGINE_BUSY;
        }
        listening = true;
        final String text = System.getProperty(PROP_TEXT, "");
        step(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        for (final int volume : new int[]{6, 14, 9}) {
            step(new Runnable() {
                @Override
                public void run() {
                    // The audio buffer is always empty in this stub, unlike MSC, which passes the
                    // recorded audio data with each volume change.
                    listener.onVolumeChanged(text.trim().isEmpty() ? 0 : volume, new byte[0]);
                }
            });
        }
        step(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
            }
        });
        step(new Runnable() {
            @Override
            public void run() {
                listening = false;
                if (text.trim().isEmpty()) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
                } else {
                    listener.onResult(new RecognizerResult(format(text)), true);
                }
            }
        });
        return SUCCESS;
    }

    /** Stops recording; the result of what was said still arrives. */
    public void stopListening() {
    }

    /** Ends the session without a result. */
    public void cancel() {
        handler.removeCallbacksAndMessages(sessionToken);
        listening = false;
    }

    public boolean destroy() {
        cancel();
        destroyed = true;
        synchronized (SpeechRecognizer.class) {
            if (recognizer == this) {
                recognizer = null;
            }
        }
        return true;
    }

    private void step(Runnable r) {
        handler.postAtTime(r, sessionToken, android.os.SystemClock.uptimeMillis());
    }

    private String format(String text) {
        if ("plain".equals(parameters.get("result_type"))) {
            return text;
        }
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
