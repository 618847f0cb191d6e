/*
 * Wraps Android runtime permission checks for the activity given to Init. Checks query that
 * activity directly and report through a PermissionCheckListener. Requests are passed by Intent to
 * PermissionRequestActivity, whose outcome returns through the static resultListener. Init must
 * run first: before it, checks fail, return false or return null, and requests do nothing.
 */
package com.norrolix.unity.permissioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionCheckUnity
{
	/**
	 * Static so that PermissionRequestActivity, which holds no reference to this object, can reach
	 * it when results arrive; each Init replaces it for every instance.
	 */
	public static PermissionResultListener resultListener;
	
	private PermissionCheckListener checkListener;
	private Activity currentActivity;
	
	// 생성자
	public PermissionCheckUnity()
	{
		Log.d("PermissionCheck", "Create class");
	}
	
	// 초기화
	public void Init(Activity activity, PermissionCheckListener check, PermissionResultListener result)
	{
		currentActivity = activity;
		checkListener = check;
		resultListener = result;
		Log.d("PermissionCheck", "Initialize Permission Check");
	}
	
	// 퍼미션 체크
	public void CheckPermission(String permission, int requestCode)
	{
		Log.d("PermissionCheck", "Try to Permission Check");
		
		// Four outcomes: no activity gives onFailed, granted gives onAlready, and a missing
		// permission gives onExplain or onNonExplain, depending on whether a rationale should be
		// shown.
		if(currentActivity != null)
		{				
			if(ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				if(shouldShowRequestPermissionRationale(permission))
				{
					// 한번 거절했을 경우
					if(checkListener != null) checkListener.onExplain(requestCode, permission);
					Log.d("PermissionCheck", "Need Permission Explain");		
				}
				else
				{
					if(checkListener != null) checkListener.onNonExplain(requestCode, permission);
					Log.d("PermissionCheck", "Not need Permission Explain");						
				}
			}
			else 
			{
				if(checkListener != null) checkListener.onAlready(requestCode, permission);
				Log.d("PermissionCheck", "Already Permission");
			}
		}
		else
		{
			if(checkListener != null) checkListener.onFailed(requestCode, permission, "Try to Initialize.");
			Log.d("PermissionCheck", "Permission Check Failed");
		}
	}

	// 권한이 허가되지 않았으면 true 반환
	public boolean CheckPermission(String permission)
	{
		// True only when the permission is missing; before Init this also returns false, the same
		// answer as for a granted permission.
		if(currentActivity != null)
		{	
			if(ContextCompat.checkSelfPermission(currentActivity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	// 이미 허가된 퍼미션을 제외시킴
	public String[] DeninedPermissions(String[] permissions)
	{
		// Keeps the ungranted permissions in input order, so {CAMERA, RECORD_AUDIO} with only
		// CAMERA granted yields {RECORD_AUDIO}; returns null before Init.
		if(currentActivity != null)
		{		
			ArrayList<String> deniedPermissions = new ArrayList<String>(); 
			for(int i=0; i<permissions.length; i++)
			{
				if(ContextCompat.checkSelfPermission(currentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
				{
					deniedPermissions.add(permissions[i]);
				}			
			}
			
			String [] denineds = new String[deniedPermissions.size()];
			denineds = deniedPermissions.toArray(denineds);
			
			deniedPermissions.clear();
			deniedPermissions = null;
			
			return denineds;
		}
		return null;
	}
	
	String JoinString(String glue, String[] values)
	{
		String result = "";
		// Glue goes only between values: glue ", " with {a, b, c} gives "a, b, c", and an empty
		// array gives an empty string.
		for(int i=0; i<values.length; i++)
		{
			if(i == 0) {result += values[i];}
			else {result += (glue + values[i]);}
		}
		return result;
	}
	
	// 퍼미션 허가 묻기
	public void RequestPermission(String permission, int requestCode)
	{
		if(currentActivity != null)
		{	
			// These extra keys and RequestType 0 must match what
			// PermissionRequestActivity.onCreate reads; the request runs there so that activity
			// receives the result callback.
			Intent i = new Intent(this.currentActivity, PermissionRequestActivity.class);
			i.putExtra("RequestType", 0);
			i.putExtra("Permission", permission);
			i.putExtra("requestCode", requestCode);
			currentActivity.startActivity(i);
		}
	}	

	// 퍼미션 허가 묻기
	public void RequestPermissions(String[] permissions, int requestCode)
	{
		if(currentActivity != null)
		{	
			Intent i = new Intent(this.currentActivity, PermissionRequestActivity.class);
			i.putExtra("RequestType", 1);
			i.putExtra("Permissions", permissions);
			i.putExtra("requestCode", requestCode);
			currentActivity.startActivity(i);
		}
	}
	
	// 해당 권한을 사용하는 이유 보여주기
	boolean shouldShowRequestPermissionRationale (String permission)
	{
		// Only reached from CheckPermission after its null check on currentActivity; true once the
		// user has denied the permission earlier.
		return ActivityCompat.shouldShowRequestPermissionRationale(currentActivity, permission);
	}
	
	// 권한 설명 보열 수 있도록 수동으로 호출해주는 것
	public void ShowDialog(final int requestCode, final String permission, final String title, final String message)
	{
		// Needs Init first, since currentActivity is used directly; the dialog is built on the UI
		// thread because callers may be on another thread, and OK starts RequestPermission.
		currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id)
					{
						// 퍼미션 요청!
						RequestPermission(permission, requestCode);	
					}
				});
				AlertDialog alert = builder.create();
				alert.show();		
			}	
		});
	}
}
