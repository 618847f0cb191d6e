/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package com.norrolix.unity.permissioncheck;

/**
 * Receives the answer to RequestPermission and RequestPermissions from PermissionRequestActivity.
 */
public interface PermissionResultListener
{
	public void onResult(ResultData result);
}
