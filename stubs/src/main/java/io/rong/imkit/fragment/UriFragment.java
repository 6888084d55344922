/**
 * Stand-in for RongCloud IMKit's UriFragment: a support Fragment driven by a "rong://" uri. Without
 * one set, the hosting activity's intent data is used.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

public class UriFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        if (uri == null && getActivity() != null && getActivity().getIntent() != null) {
            return getActivity().getIntent().getData();
        }
        return uri;
    }
}
