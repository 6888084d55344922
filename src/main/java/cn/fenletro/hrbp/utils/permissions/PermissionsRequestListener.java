package cn.fenletro.hrbp.utils.permissions;

/**
 * Callback that receives the outcome of a runtime permission request.
 */
public interface PermissionsRequestListener {
    /**
     * permission granted
     */
	public void onPermissionsGranted();
    /**
     * permission denied
     */
    public void onPermissionsDenied();

}
