package cn.fenletro.hrbp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tab specs to itself and never puts the indicators
 * into the TabWidget, which the main screen reads. This empty shadow takes its place (see
 * robolectric.properties), so the framework's TabHost code runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for TabHost.TabSpec, whose strategies TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
