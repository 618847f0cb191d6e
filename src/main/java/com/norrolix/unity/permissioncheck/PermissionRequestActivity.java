/*
 * Hosts the actual runtime permission request so that the result callback lands in this activity.
 * onCreate reads the request type, code and permissions from the launching Intent and asks the
 * platform. onRequestPermissionsResult splits the answer into granted and denied lists, hands them
 * to PermissionCheckUnity.resultListener if it is set, then finishes.
 */
package com.norrolix.unity.permissioncheck;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

// 안드로이드 퍼미션 요청을 실제로 담당하는 클래스
public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// 넘어온 값들 처리
		Intent intent = getIntent();
		// A missing int extra reads as 0; a type other than 0 or 1 starts no request.
		int requestType = intent.getExtras().getInt("RequestType");
		int requestCode = intent.getExtras().getInt("requestCode");
			
		if(requestType == 0)
		{
			String permission = intent.getExtras().getString("Permission");
			RequestPermission(permission, requestCode);
		}
		else if (requestType == 1)
		{
			String[] permissions = intent.getExtras().getStringArray("Permissions");
			RequestPermissions(permissions, requestCode);
		}
	}
	
	// 퍼미션 허가 요청
	void RequestPermission(String permission, int requestCode)
	{
		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
	}

	// 다중 퍼미션 허가 요청
	void RequestPermissions(String[] permissions, int requestCode)
	{
		ArrayList<String> deniedPermissions = new ArrayList<String>();
		// Only ungranted permissions are requested, so the result lists just those; already
		// granted ones are reported only in the all-granted case below.
		for(int i=0; i<permissions.length; i++)
		{
			if(ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
			{
				deniedPermissions.add(permissions[i]);
			}
		}
		String[] denineds = new String[deniedPermissions.size()];
		denineds = deniedPermissions.toArray(denineds);
		
		// For example, {CAMERA, RECORD_AUDIO} both granted skips the prompt and sends both as
		// granted with an empty denied array.
		if(denineds.length == 0)
		{
			// The platform rejects an empty request, so all are answered as granted (PERMISSION_GRANTED is 0).
			onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
		}
		else
		{
			ActivityCompat.requestPermissions(this, denineds, requestCode);
		}
		deniedPermissions.clear();
		deniedPermissions = null;
	}
	
	// 퍼미션 요청 메시지 이후 받아옴
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,	@NonNull int[] grantResults)
	{
		Log.d("PermissionCheck", "Request Result");
		
		// 취합
		ArrayList<String> deniedPermissions = new ArrayList<String>(); 
		ArrayList<String> grantedPermissions = new ArrayList<String>(); 
		// permissions and grantResults are parallel by index; empty arrays, as after an
		// interrupted request, leave both lists empty.
		for(int i = 0; i<grantResults.length; i++)
		{
			if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
			{
				grantedPermissions.add(permissions[i]);
			}
			else
			{
				deniedPermissions.add(permissions[i]);
			}
		}
		
		// Without a listener the result is dropped, but the activity still finishes.
		if(PermissionCheckUnity.resultListener != null)
		{
			Log.d("PermissionCheck", "Send Result Value");
			// 보낼 값 변환
			String[] denineds  = new String[deniedPermissions.size()];
			denineds = deniedPermissions.toArray(denineds);
			
			String[] granteds  = new String[grantedPermissions.size()];
			granteds = grantedPermissions.toArray(granteds);				
			
			// Unity로 전송
			PermissionCheckUnity.resultListener.onResult(new ResultData(requestCode, denineds, granteds));
		}
		
		// 동적변수 정리
		deniedPermissions.clear();
		deniedPermissions = null;
		grantedPermissions.clear();
		grantedPermissions = null;
		
		// Closes this helper so the launching activity is shown again.
		finish();
		Log.d("PermissionCheck", "Send Succcess.");
	}
}
