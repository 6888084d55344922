package cn.fenletro.hrbp;

import android.app.Application;

/**
 * The application: the one instance that the app's code reaches as its Context, and the state of
 * the session that its screens share.
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
