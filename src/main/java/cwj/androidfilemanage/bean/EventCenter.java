/*
 * Carries one picker event through the EventBus: a code from the constants below and an optional
 * payload whose type depends on that code.
 */
package cwj.androidfilemanage.bean;

/**
 * An event of the file picker, posted on the app's EventBus under {@link #TAG}: a code and an
 * optional payload. BaseFragment hands the ones it receives to onEventCenter.
 */
public class EventCenter<T> {

    /** The EventBus tag every EventCenter is posted with. */
    public static final String TAG = "cwj_file_manage";

    /** A file was ticked or unticked; the data is its FileInfo. */
    public static final int CODE_FILE_CHECKED = 1;
    /** The picked files changed; no data. */
    public static final int CODE_SELECTION_CHANGED = 2;

    private final int eventCode;
    private final T data;

    public EventCenter(int eventCode) {
        // Leaves data null, as CODE_SELECTION_CHANGED expects.
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
