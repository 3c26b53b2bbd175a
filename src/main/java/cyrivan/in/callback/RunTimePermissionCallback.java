package cyrivan.in.callback;

/**
 * Single-method callback taking a permission name to check.
 */
public interface RunTimePermissionCallback {
    /**
     * Checks the given runtime permission.
     * @param Permission the permission name
     */
    public void check_runtimePermission(String Permission);
}
