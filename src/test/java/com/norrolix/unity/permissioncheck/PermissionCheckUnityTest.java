/*
 * Drives PermissionCheckUnity against a Robolectric activity and checks what it reports to the
 * PermissionCheckListener and the ResultData it hands back. setUp gives every test a fresh plugin
 * whose listeners record each callback in calls and keep the last answer in result. A request
 * travels through PermissionRequestActivity: startedHelper builds that activity from the intent
 * the plugin started, its creation makes the request, and the test plays the user's answer by
 * calling onRequestPermissionsResult itself.
 */
package com.norrolix.unity.permissioncheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

// Each test joins the plug-in as the Unity game does: Init, then the call; the edges come last.
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckUnityTest
{
	static final String CAMERA = Manifest.permission.CAMERA;
	static final String AUDIO = Manifest.permission.RECORD_AUDIO;
	static final String CONTACTS = Manifest.permission.READ_CONTACTS;
	/**
	 * assertArrayEquals fails when only one side is null, so expecting NONE also proves the plugin
	 * returns an empty array rather than null.
	 */
	static final String[] NONE = new String[0];
	static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	static final int DENIED = PackageManager.PERMISSION_DENIED;
	
	/**
	 * Each callback becomes one string of its name, request code and permission, so a single
	 * assertEquals on the list checks which callbacks fired and in what order.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();
	/**
	 * Only the latest answer is kept; it stays null until the first onResult, and assertResult
	 * would then throw a NullPointerException.
	 */
	private ResultData result;
	private final PermissionCheckListener check = new PermissionCheckListener()
	{
		public void onExplain(int requestCode, String permission) { calls.add("explain " + requestCode + " " + permission); }
		public void onNonExplain(int requestCode, String permission) { calls.add("nonExplain " + requestCode + " " + permission); }
		public void onAlready(int requestCode, String permission) { calls.add("already " + requestCode + " " + permission); }
		public void onFailed(int requestCode, String permission, String reason) { calls.add("failed " + requestCode + " " + permission + " " + reason); }
	};
	private final PermissionResultListener answer = data -> result = data;
	private Application application;
	private Activity activity;
	private PermissionCheckUnity unity;
	
	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		unity = new PermissionCheckUnity();
		unity.Init(activity, check, answer);
	}
	
	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next start;
	 * RequestType is 0 after RequestPermission or the dialog's OK and 1 after RequestPermissions.
	 */
	private PermissionRequestActivity startedHelper(int requestType)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PermissionRequestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(requestType, intent.getIntExtra("RequestType", -1));
		return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
	}
	
	private void assertAsked(PermissionRequestActivity helper, int requestCode, String... permissions)
	{
		assertEquals(requestCode, shadowOf(helper).getLastRequestedPermission().requestCode);
		assertArrayEquals(permissions, shadowOf(helper).getLastRequestedPermission().requestedPermissions);
	}
	
	private void assertResult(int requestCode, String[] denineds, String[] granteds)
	{
		assertEquals(requestCode, result.requestCode);
		assertArrayEquals(denineds, result.denineds);
		assertArrayEquals(granteds, result.granteds);
	}
	
	@Test
	public void checkPermissionFiresOneCallback()
	{
		// Three states for one run: CAMERA granted, RECORD_AUDIO denied with a rationale to show,
		// READ_CONTACTS denied without one; each maps to exactly one callback.
		shadowOf(application).grantPermissions(CAMERA);
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
		unity.CheckPermission(CAMERA, 1);
		unity.CheckPermission(AUDIO, 2);
		unity.CheckPermission(CONTACTS, 3);
		// Re-initialising with a null activity makes the next check report through onFailed with
		// the reason text instead of throwing.
		unity.Init(null, check, answer);
		unity.CheckPermission(CAMERA, 4);
		assertEquals(Arrays.asList("already 1 " + CAMERA, "explain 2 " + AUDIO, "nonExplain 3 " + CONTACTS,
				"failed 4 " + CAMERA + " Try to Initialize."), calls);
	}
	
	@Test
	public void checkPermissionTellsWhatStillNeedsAsking()
	{
		shadowOf(application).grantPermissions(CAMERA);
		// true means still not granted; a plugin never given Init answers false.
		assertTrue(unity.CheckPermission(AUDIO));
		assertFalse(unity.CheckPermission(CAMERA));
		assertFalse(new PermissionCheckUnity().CheckPermission(AUDIO));
	}
	
	@Test
	public void deninedPermissionsKeepsTheNotGrantedInOrder()
	{
		String[] asked = {AUDIO, CAMERA, CONTACTS};
		shadowOf(application).grantPermissions(CAMERA);
		// Not-granted names come back in the order asked, a fully granted list gives an empty
		// array, and an uninitialised plugin gives null.
		assertArrayEquals(new String[]{AUDIO, CONTACTS}, unity.DeninedPermissions(asked));
		shadowOf(application).grantPermissions(AUDIO, CONTACTS);
		assertArrayEquals(NONE, unity.DeninedPermissions(asked));
		assertNull(new PermissionCheckUnity().DeninedPermissions(asked));
	}
	
	@Test
	public void requestPermissionAnswersTheResultListener()
	{
		unity.RequestPermission(CAMERA, 7);
		PermissionRequestActivity helper = startedHelper(0);
		assertAsked(helper, 7, CAMERA);
		helper.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{GRANTED});
		assertResult(7, NONE, new String[]{CAMERA});
		assertTrue(helper.isFinishing());
	}
	
	@Test
	public void requestPermissionsAsksOnlyTheNotGrantedAndPairsByIndex()
	{
		shadowOf(application).grantPermissions(CAMERA);
		unity.RequestPermissions(new String[]{CAMERA, AUDIO, CONTACTS}, 8);
		PermissionRequestActivity helper = startedHelper(1);
		// CAMERA is already granted, so only the other two reach the system, in their original
		// order.
		assertAsked(helper, 8, AUDIO, CONTACTS);
		// Answers pair with names by index: AUDIO with DENIED goes to denineds, CONTACTS with
		// GRANTED to granteds.
		helper.onRequestPermissionsResult(8, new String[]{AUDIO, CONTACTS}, new int[]{DENIED, GRANTED});
		assertResult(8, new String[]{AUDIO}, new String[]{CONTACTS});
		assertTrue(helper.isFinishing());
		shadowOf(application).grantPermissions(AUDIO, CONTACTS);
		unity.RequestPermissions(new String[]{CAMERA, AUDIO}, 12);
		helper = startedHelper(1);
		// With every name granted the helper asks nothing, answers at once with all names as
		// granted under code 12, and finishes.
		assertNull(shadowOf(helper).getLastRequestedPermission());
		assertResult(12, NONE, new String[]{CAMERA, AUDIO});
		assertTrue(helper.isFinishing());
	}
	
	@Test
	public void showDialogOkRequestsThePermission()
	{
		unity.ShowDialog(9, CAMERA, "Camera", "To take photos");
		// Runs pending main-looper work before the latest dialog is read; the second idle does the
		// same after the click, so the helper's start is queued before startedHelper looks.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camera", shadowOf(dialog).getTitle().toString());
		assertEquals("To take photos", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK leads to the same single request as RequestPermission, with the dialog's code 9.
		assertAsked(startedHelper(0), 9, CAMERA);
	}
	
	@Test
	public void joinStringGluesValues()
	{
		assertEquals("a,b,c", unity.JoinString(",", new String[]{"a", "b", "c"}));
		assertEquals("", unity.JoinString(",", NONE));
	}
	
	@Test
	public void helperEdges()
	{
		// RequestType 2 is neither 0 nor 1, so the helper starts without asking anything.
		Intent intent = new Intent(activity, PermissionRequestActivity.class).putExtra("RequestType", 2);
		assertNull(shadowOf(Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get()).getLastRequestedPermission());
		unity.RequestPermission(CAMERA, 5);
		PermissionRequestActivity helper = startedHelper(0);
		helper.onRequestPermissionsResult(5, NONE, new int[0]);
		assertResult(5, NONE, NONE);
		// With a null result listener the helper still finishes on an answer, without throwing.
		unity.Init(activity, check, null);
		unity.RequestPermission(CAMERA, 6);
		helper = startedHelper(0);
		helper.onRequestPermissionsResult(6, new String[]{CAMERA}, new int[]{GRANTED});
		assertTrue(helper.isFinishing());
	}
}
