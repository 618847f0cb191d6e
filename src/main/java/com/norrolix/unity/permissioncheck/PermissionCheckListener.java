/*
 * Callbacks through which a permission check reports its outcome, each given the request code and
 * permission.
 */
package com.norrolix.unity.permissioncheck;

public interface PermissionCheckListener
{
	public void onExplain(int requestCode, String permission);
	public void onNonExplain(int requestCode, String permission);
	public void onAlready(int requestCode, String permission);
	public void onFailed(int requestCode, String permission, String reason);
}
