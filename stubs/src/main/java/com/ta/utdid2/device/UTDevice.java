/** Stand-in for Alibaba UTDID's UTDevice: a random device id made once and kept in this app's preferences. */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTDevice {
    private static final String PREFS = "utdid_stand_in";
    private static final String KEY = "utdid";

    /** The device id: 24 characters, the same for every call on this install. */
    public static synchronized String getUtdid(Context context) {
        // The id is kept only in this app's private preferences, so clearing app data makes a new
        // one, whereas the library also keeps it outside the app.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
