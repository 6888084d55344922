/*
 * Exercises EmptyLayout through its numbered states, reading what it shows with a visible-text
 * search and recording each tap by the state the layout was in. The expected tap list shows that
 * taps register in states 3 and 1 but not in state 2.
 */
package cn.fenletro.hrbp.ui.empty;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The states that list and page fragments put their empty layer in. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLayoutTest {

    /**
     * Depth-first; returns the first non-empty text of a visible TextView, and any view that is
     * not visible hides its whole subtree, giving "".
     */
    private static String shownText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shownText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    @Test
    public void eachStateShowsItsContentAndOnlyErrorAndNoDataTakeTaps() {
        EmptyLayout layout = new EmptyLayout(RuntimeEnvironment.getApplication());
        List<Integer> taps = new ArrayList<>();
        // Records the state at tap time, so the final list tells which states passed the click
        // through.
        layout.setOnLayoutClickListener(v -> taps.add(layout.getErrorState()));
        assertEquals(View.GONE, layout.getVisibility());

        layout.setNoDataContent("暂无审批信息");
        layout.setErrorType(3);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("暂无审批信息", shownText(layout));
        layout.performClick();

        layout.setErrorType(2);
        assertEquals("加载中…", shownText(layout));
        layout.performClick();

        layout.setErrorMessage("网络不给力");
        layout.setErrorType(1);
        assertEquals("网络不给力", shownText(layout));
        layout.performClick();

        // State 4 hides the layout; the list ends as [3, 1], without the tap made in the loading
        // state 2.
        layout.setErrorType(4);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals("[3, 1]", taps.toString());
    }
}
