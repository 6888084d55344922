/**
 * Stand-in for Umeng share's UMShareAPI. It keeps the list of what ShareAction shared in this
 * process (getShared), since no share host is here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMShareAPI {
    /** One share: the platform and the image. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        public final UMImage media;

        Shared(SHARE_MEDIA platform, UMImage media) {
            this.platform = platform;
            this.media = media;
        }
    }

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final List<Shared> SHARED = new ArrayList<>();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Not in the library: this list lives for the whole process, is never cleared, and getShared
     * hands out copies of it.
     */
    static synchronized void record(Shared shared) {
        SHARED.add(shared);
    }

    /** What was shared so far, oldest first. */
    public static synchronized List<Shared> getShared() {
        return Collections.unmodifiableList(new ArrayList<>(SHARED));
    }

    /** The share host never opens an activity here, so there is no result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
