/*
 * Runs one full session of the plugin from the game's side and prints each return value and
 * callback, so the order of events can be read from the output; nothing here asserts. Init comes
 * first, then the checks, a batch request answered by hand, and finally the explanation dialog
 * with its OK pressed.
 */
package com.norrolix.unity.permissioncheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * A stand-in for the Unity game, with Robolectric for the device and its permission dialog: it
 * does what the game's C# script does through AndroidJavaObject and AndroidJavaProxy.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void run()
	{
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		String[] wanted = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
		
		PermissionCheckUnity plugin = new PermissionCheckUnity();
		plugin.Init(game, new PermissionCheckListener()
		{
			public void onExplain(int requestCode, String permission) { System.out.println("onExplain " + requestCode + " " + permission); }
			public void onNonExplain(int requestCode, String permission) { System.out.println("onNonExplain " + requestCode + " " + permission); }
			public void onAlready(int requestCode, String permission) { System.out.println("onAlready " + requestCode + " " + permission); }
			public void onFailed(int requestCode, String permission, String reason) { System.out.println("onFailed " + requestCode + " " + permission + " " + reason); }
		}, new PermissionResultListener()
		{
			public void onResult(ResultData result)
			{
				System.out.println("onResult ResultData(" + result.requestCode + ", denied " + Arrays.toString(result.denineds) + ", granted " + Arrays.toString(result.granteds) + ")");
			}
		});
		
		// Each permission gets requestCode i + 1, so CAMERA reports under 1 and RECORD_AUDIO under
		// 2; the two-argument form fires a callback, the one-argument form returns the boolean
		// printed.
		for(int i=0; i<wanted.length; i++)
		{
			plugin.CheckPermission(wanted[i], i + 1);
			System.out.println("CheckPermission(" + wanted[i] + ") = " + plugin.CheckPermission(wanted[i]));
		}
		System.out.println("DeninedPermissions = " + Arrays.toString(plugin.DeninedPermissions(wanted)));
		
		// The system's dialog: the user grants the first and denies the second.
		plugin.RequestPermissions(wanted, 10);
		// Building the helper from the started intent runs its onCreate, which makes the request
		// printed next.
		Intent request = shadowOf(game).getNextStartedActivity();
		PermissionRequestActivity helper = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
		System.out.println("asked " + Arrays.toString(shadowOf(helper).getLastRequestedPermission().requestedPermissions));
		// With the pairing by index that the tests check, onResult prints RECORD_AUDIO as denied
		// and CAMERA as granted.
		helper.onRequestPermissionsResult(10, wanted, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		
		plugin.ShowDialog(11, wanted[1], "Microphone", "Voice chat needs the microphone.");
		// Each idle runs pending main-looper work: the first before the dialog is read, the second
		// after OK so its helper start is queued.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the start made by OK; getIntExtra prints -1 if requestCode is missing.
		request = shadowOf(game).getNextStartedActivity();
		System.out.println("OK started " + request.getComponent().getClassName() + " for " + request.getStringExtra("Permission") + ", requestCode " + request.getIntExtra("requestCode", -1));
	}
}
