/** Stand-in for React Native's ReactInstanceManagerBuilder: ReactInstanceManager.builder().setApplication(app).addPackage(p)...build(). */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManager build() {
        // Only the application is checked; the library's build also requires an initial lifecycle
        // state to be set, which defaults to BEFORE_CREATE here.
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        return new ReactInstanceManager(application, packages, useDeveloperSupport, initialLifecycleState);
    }
}
