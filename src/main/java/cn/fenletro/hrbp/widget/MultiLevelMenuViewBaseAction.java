/*
 * Callback pair for a menu view being opened and closed.
 */
package cn.fenletro.hrbp.widget;

public interface MultiLevelMenuViewBaseAction {
    void onOpen();

    void onClose();
}
