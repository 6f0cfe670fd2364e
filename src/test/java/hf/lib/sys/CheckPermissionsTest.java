/*
 * Drives CheckPermissions through Robolectric's permission shadows. If every permission is already
 * held, the constructor accepts at once; otherwise it requests only the missing ones with the
 * given code. onRequestPermissionsResult accepts when all results are granted, and otherwise shows
 * a dialog. Both dialog buttons refuse, and the positive one also opens the app's settings page.
 * Each outcome is appended to log, so the asserts check the exact sequence of callbacks.
 */
package hf.lib.sys;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionsTest {
	Activity at = Robolectric.buildActivity(Activity.class).setup().get();
	List<String> log = new ArrayList<>();
	CheckPermissions.IPermission iReq = new CheckPermissions.IPermission() {
		public void onAccept() { log.add("accept"); }

		public void onRefuse() { log.add("refuse"); }
	};

	CheckPermissions check() {
		// The request code 7 must come back in the result for the result to be handled.
		return new CheckPermissions(at, new String[]{CAMERA, READ_CONTACTS, RECORD_AUDIO}, 7, iReq);
	}

	AlertDialog deny(CheckPermissions cp) {
		// One code in the result is denied, so only the dialog must follow and no callback fires
		// yet.
		cp.onRequestPermissionsResult(7, new String[]{READ_CONTACTS}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
		assertEquals("[]", log.toString());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}

	@Test public void allGranted() {
		shadowOf(at.getApplication()).grantPermissions(CAMERA, READ_CONTACTS, RECORD_AUDIO);
		CheckPermissions cp = check();
		assertEquals("[accept]", log.toString());
		assertNull(shadowOf(at).getLastRequestedPermission());
		assertTrue(cp.haveAllPermission(new String[]{CAMERA, RECORD_AUDIO}));
	}

	@Test public void requestMissing() {
		shadowOf(at.getApplication()).grantPermissions(CAMERA);
		CheckPermissions cp = check();
		assertEquals("[]", log.toString());
		PermissionsRequest r = shadowOf(at).getLastRequestedPermission();
		assertEquals(7, r.requestCode);
		assertArrayEquals(new String[]{READ_CONTACTS, RECORD_AUDIO}, r.requestedPermissions);
		// A result for code 8 is ignored, and no dialog appears.
		cp.onRequestPermissionsResult(8, r.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
		assertNull(ShadowAlertDialog.getLatestDialog());
		// An empty result array does not count as a grant; it brings up the dialog.
		cp.onRequestPermissionsResult(7, r.requestedPermissions, new int[0]);
		assertEquals("[]", log.toString());
		assertNotNull(ShadowAlertDialog.getLatestDialog());
		cp.onRequestPermissionsResult(7, r.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
		assertEquals("[accept]", log.toString());
	}

	@Test public void deniedDialog() {
		CheckPermissions cp = check();
		// Drops any activity started during setup, so the later checks see only what the dialog
		// starts.
		shadowOf(at).clearNextStartedActivities();
		click(deny(cp), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[refuse]", log.toString());
		assertNull(shadowOf(at).getNextStartedActivity());
		log.clear();
		// deny runs again on the same object, so the dialog can be raised more than once.
		click(deny(cp), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[refuse]", log.toString());
		Intent i = shadowOf(at).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
		// The settings intent targets this app through a package: URI.
		assertEquals("package:" + at.getPackageName(), i.getDataString());
	}
}
