/*
 * Checks a set of runtime permissions for an Activity as soon as the object is constructed,
 * requests any that are still needed, and reports the result through IPermission. When nothing
 * needs requesting, onAccept fires synchronously inside the constructor. Otherwise the system
 * prompt is shown, and the Activity must forward its onRequestPermissionsResult call here. A fully
 * granted result calls onAccept, while any denial opens a non-cancelable dialog whose buttons both
 * end in onRefuse; the Settings button first opens the app's details screen.
 */
package hf.lib.sys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hf.lib.data.Empty;
import hf.lib.data.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 類名稱：CheckPermissions<br>
 * 類描述：檢查權限<br>
 */
public class CheckPermissions
{
	public static final int PERMISSION_REQUEST_CODE = 1;

	private Activity at;
	private int requestCode;
	private IPermission iReq;

	public CheckPermissions(Activity at, IPermission iReq)
	{
		this(at, new String[]
		{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, }, PERMISSION_REQUEST_CODE, iReq);
	}
	public CheckPermissions(Activity at, String[] sArrPermissions, int requestCode, IPermission iReq)
	{
		// The fields are assigned before checking because checkPermissions may call iReq right
		// away, and requestPermissions needs at and requestCode.
		this.at = at;
		this.iReq = iReq;
		this.requestCode = requestCode;
		checkPermissions(sArrPermissions);
	}
	public boolean haveAllPermission(String[] sArrPermissions)
	{
		return Empty.isEmpty(findDeniedPermissions(sArrPermissions));
	}
	public void onRequestPermissionsResult(int requestCode, String[] strings, int[] grantResults)
	{
		// Results carrying another request code are ignored, so only this instance's own request
		// is handled.
		if (this.requestCode == requestCode)
		{
			if (!verifyPermissions(grantResults))
			{
				showMissingPermissionDialog();
			} else
			{
				onHaveAllPermission();
			}
		}
	}
	private void onHaveAllPermission()
	{
		if (iReq != null)
		{
			iReq.onAccept();
		}
	}
	private void checkPermissions(String... needsPermissions)
	{
		List<String> needRequestPermissonList = findDeniedPermissions(needsPermissions);
		if (!Empty.isEmpty(needRequestPermissonList))
		{
			ActivityCompat.requestPermissions(at, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
					requestCode);
		} else
		{
			onHaveAllPermission();
		}
	}
	/**
	 * 获取权限集中需要申请权限的列表
	 * 
	 * @param permissions
	 * @return
	 */
	private List<String> findDeniedPermissions(String[] permissions)
	{
		if (!Empty.isEmpty(permissions))
		{
			List<String> needRequestPermissonList = new ArrayList<String>(permissions.length);
			for (String perm : permissions)
			{
				if (ContextCompat.checkSelfPermission(at, perm) != PackageManager.PERMISSION_GRANTED)
				{
					needRequestPermissonList.add(perm);
				} else
				{
					// A granted permission is still listed for requesting when the system says a
					// rationale should be shown for it.
					if (ActivityCompat.shouldShowRequestPermissionRationale(at, perm))
					{
						needRequestPermissonList.add(perm);
					}
				}
			}
			return needRequestPermissonList;
		}
		// Null is returned when Empty.isEmpty reports the input empty, and both callers pass that
		// result back to Empty.isEmpty.
		return null;
	}
	/**
	 * 检测是否所有的权限都已经授权
	 * @param grantResults
	 * @return
	 */
	private boolean verifyPermissions(int[] grantResults)
	{
		if (!Empty.isEmpty(grantResults))
		{
			for (int result : grantResults)
			{
				if (result != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
			return true;
		}
		// An empty results array, which Android delivers when a request is interrupted, counts as
		// not granted and leads to the dialog.
		return false;
	}
	/** 
	 * 显示提示对话框
	 */
	private void showMissingPermissionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(at, android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setTitle("Reminder");
		builder.setMessage("The current application lacks the necessary permissions.\n\nPlease click"
				+ "\"Settings\"-\"Permissions\"-Obtain the required permissions.");
		// 拒绝
		builder.setNegativeButton("Quit", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (iReq != null)
				{
					iReq.onRefuse();
				}
			}
		});
		builder.setPositiveButton("Settings", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The settings screen opens in its own task, and the caller is told the
				// permissions are refused because nothing was granted here.
				startAppSettings();
				if (iReq != null)
				{
					iReq.onRefuse();
				}
			}
		});
		// The dialog is not cancelable, so the user must press a button, and that guarantees
		// onRefuse is reached.
		builder.setCancelable(false);
		builder.show();
	}
	public void startAppSettings()
	{
		try
		{
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setData(Uri.parse("package:" + at.getPackageName()));
			at.startActivity(intent);
		} catch (Exception e)
		{
			// Failures such as having no activity for the settings action are only logged, and
			// nothing is reported to iReq.
			Logger.e("startAppSettings " + e.toString());
		}
	}
	public interface IPermission
	{
		void onAccept();
		void onRefuse();
	}
}
