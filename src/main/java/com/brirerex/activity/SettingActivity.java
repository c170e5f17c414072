/*
 * A settings screen whose rows open the smart link, cycle display and firmware update screens or
 * start device commands. Time sync and factory restore run on their own threads. Factory restore,
 * after confirmation, deletes the local device database and clears the shared preferences. It then
 * starts RestoreSettingThread to send the restore command and reopens SplashActivity while this
 * screen finishes. The version row shows the version string resource joined with the package's
 * versionName.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerex.R;
import com.brirerex.SmartLedApplication;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;

public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView smartLink;
	private TextView cycleDisplay;
	private TextView syncTime;
	private TextView factoryReset;
	private TextView firmwareUpdate;
	private TextView version;
	private ImageView ivBack;
	/**
	 * Set by RestoreSettingThread with the outcome of the restore exchange.
	 */
	boolean m_bSuccess = false;
	private Context mContext;
	int mChannelNum = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mContext = this;
		ivBack = (ImageView) findViewById(R.id.back);
		smartLink = (TextView) findViewById(R.id.tv_samrtLink);
		cycleDisplay = (TextView) findViewById(R.id.tv_cycleDisplay);
		syncTime = (TextView) findViewById(R.id.tv_syncTime);
		factoryReset = (TextView) findViewById(R.id.tv_factoryReset);
		firmwareUpdate = (TextView) findViewById(R.id.tv_firmwareUpdate);
		version = (TextView) findViewById(R.id.tv_version);
		ivBack.setOnClickListener(this);
		smartLink.setOnClickListener(this);
		cycleDisplay.setOnClickListener(this);
		syncTime.setOnClickListener(this);
		factoryReset.setOnClickListener(this);
		firmwareUpdate.setOnClickListener(this);
		version.setText(getVersion());
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_samrtLink:
			intent = new Intent(mContext, SmartLinkActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_cycleDisplay:
			Intent it_periodDisplay = new Intent(mContext,
					CycleDisplayActivity.class);
			startActivity(it_periodDisplay);
			break;
		case R.id.tv_syncTime:
			// Runs on its own thread, so the click returns at once, with no result shown here.
			SmartLedApplication.SyncTimeThread syncTime = new SmartLedApplication.SyncTimeThread(true);
			syncTime.start();
			break;
		case R.id.tv_factoryReset:
			showRestoreDialog();
			break;
		case R.id.tv_firmwareUpdate:
			System.out.println("tv_firmwareUpdate");

			Intent it = new Intent(mContext,FirmwareUpdateActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * 恢复出厂设置
	 */
	public void showRestoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.restore_settings);
		builder.setMessage(R.string.restore_settings_prompt);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean result = mContext
								.deleteDatabase(SmartLedApplication.LEDDATABASE_NAME);
						// A failed deletion only shows a toast. The preferences are still cleared
						// and the restore command is still sent.
						if (!result) {
							ToastUtil.make("delete db fail");
						}
						SmartLedApplication.sharedPreferences.edit().clear()
								.commit();
						// Started before this activity finishes. It keeps running after the screen
						// closes, since it touches no views.
						new RestoreSettingThread().start();
						// The app restarts from the splash screen with no saved devices or
						// preferences.
						Intent intent = new Intent(mContext,
								SplashActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);
		builder.create();
		builder.show();
	}

	/**
	 * 获取软件版本
	 */
	public String getVersion() {
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String version = info.versionName;
			// The version string resource is joined with versionName. If the package lookup
			// throws, null is returned.
			return mContext.getString(R.string.version) + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public class RestoreSettingThread extends Thread {

		@Override
		public void run() {
			DeviceOperator myData = new DeviceOperator();
			myData.restoreFactorySettings();
			try {
				DataProcess dp = new DataProcess(myData);
				// No address is passed here, unlike the per-device commands on the search screen.
				m_bSuccess = dp.doDataProcess();
				if (m_bSuccess) {
					// 成功
					m_bSuccess = false;
					// Success is reported only when the reply can be explained as well as
					// received.
					byte[] bRecv = myData.explainRecvData(
							myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
					}
				}

			} catch (Exception ex) {

				ex.printStackTrace();
			}
			System.out.println("RestoreSettingThread   " + m_bSuccess);
		}
	}
}
