package cn.fenletro.hrbp.utils.permissions;

/**
 * Callback that receives the outcome of a runtime permission request. Implementors override
 * onPermissionsGranted/onPermissionsDenied or onGranted/onDenied; the requester calls the first
 * pair, which by default passes on to the second.
 */
public interface PermissionsRequestListener {
    /**
     * permission granted
     */
	default void onPermissionsGranted() {
		onGranted();
	}
    /**
     * permission denied
     */
    default void onPermissionsDenied() {
        onDenied();
    }

    default void onGranted() {
    }

    default void onDenied() {
    }

}
