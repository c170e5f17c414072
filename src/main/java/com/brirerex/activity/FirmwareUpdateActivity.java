/*
 * Shows the firmware version reported by a device. onCreate starts a background thread that sends
 * a version query to the broadcast address. On a readable reply it stores the first four reply
 * bytes in firmwareVersion and posts REFRESH_VERSION so the main thread shows it. A failed send, a
 * null reply or an exception leaves the label unchanged.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;

public class FirmwareUpdateActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back; // back

	@ViewInject(R.id.tvFirmwareVersion)
	private TextView tvFirmwareVersion;

	String firmwareVersion;

	// 刷新版本号消息
	private final int REFRESH_VERSION = 0;

	private boolean m_bSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		ViewUtils.inject(this);
		// 初始化界面
		back.setOnClickListener(this);

		new QueryFirmwareVersion().start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VERSION:// 显示固件版本
				tvFirmwareVersion.setText("v" + firmwareVersion);
				break;
			default:
				break;
			}
		}
	};

	private class QueryFirmwareVersion extends Thread {

		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.queryDeviceVersion();
			// The query goes to the broadcast address with every "/" removed, and the reply is
			// read only if the send succeeded.
			try {
				// 广播给所有设备
				m_bSuccess = new DataProcess(myData).doDataProcess(Utility.BROADCASTIP.replace("/", ""));
				if (m_bSuccess) // 发送成功
				{
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
						// Joins the four bytes as signed decimal numbers with no separators; e.g.
						// bytes 1, 0, 2, 5 give "1025", shown as "v1025". The field is set before
						// the message is posted, so the handler reads the new value.
						firmwareVersion = "" + bRecv[0] + bRecv[1] + bRecv[2] + bRecv[3];
						mHandler.sendEmptyMessage(REFRESH_VERSION);
					}
				}
			} catch (Exception e) {
				Log.w("", e.toString());
			}
		}

	}

}
