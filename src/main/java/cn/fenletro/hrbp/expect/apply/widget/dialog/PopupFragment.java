/*
 * Gives the picker dialog's pager a placeholder page for each tab; each page is only an empty
 * FrameLayout.
 */
package cn.fenletro.hrbp.expect.apply.widget.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An empty page of a picker dialog's pager. The pager only carries the tabs; the pickers
 * themselves sit in the dialog's own layout and are switched when the page changes.
 */
public class PopupFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the page's position.
     */
    private static final String KEY_POSITION = "position";

    /**
     * Stores the position in the fragment's arguments, so it is kept when the system recreates the
     * fragment.
     */
    public static PopupFragment newInstance(int position) {
        PopupFragment fragment = new PopupFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh, empty FrameLayout sized by the pager, so each tab shows nothing of its own.
        return new FrameLayout(inflater.getContext());
    }
}
