/*
 * Sends Wi‑Fi credentials to a device through the ElianNative smart-connection library, then finds
 * the newly joined device by UDP broadcast. Pressing the round progress bar toggles configuration.
 * startConfig begins sending and starts a 50-second TimerCount whose ticks count progress down;
 * ten seconds in, a tick launches SearchLedThread. The thread treats any reply UUID not already
 * stored through LedDBManager as success and posts CONFIG_RESULT to mHandler, which saves the
 * password under the SSID in SharedPreferences. The flags bConfig and isSearch and the values
 * progress and m_bSuccess are shared between the UI-side callbacks and the search thread.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mediatek.elian.ElianNative;
import com.brirerex.R;
import com.brirerex.SmartLedApplication;
import com.brirerex.bean.Led;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.ToastUtil;
import com.brirerex.utility.Utility;
import com.brirerex.widget.progressbar.RoundProgressBar;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class SmartLinkActivity extends Activity implements OnClickListener {

	private Context mContext;

	private final String TAG = "SmartLinkActivity";
	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.progressBar)
	private RoundProgressBar progressBar; // 进度条
	@ViewInject(R.id.edt_wifiSSID)
	private EditText edtWifiSSID; // wifi名称
	@ViewInject(R.id.edt_wifiPassword)
	private EditText edtWifiPassword; // wifi密码
	@ViewInject(R.id.cb_showPassword)
	private CheckBox cbShowPassword; // 显示密码
	@ViewInject(R.id.ll_smartLink)
	private LinearLayout llSmartLink;

	private final int REFRESH_PROGRESSBAR = 1; // 刷新进度条
	private final int CONFIG_RESULT = 2;// 配置结果

	private final int COUNT_TIME = 50 * 1000; // 总共的时间,以毫秒为单位
	/**
	 * Progress starts at 50 and drops by one per tick, so the search thread starts when it reaches
	 * 40, about ten seconds after sending begins.
	 */
	private final int START_SEARCH_TIME = 50 - 10; // 剩余进度为此值时开始搜索设备

	ElianNative elian; // 配置对象
	WifiManager mWifiManager;
	// 数据库
	SharedPreferences sPreferences = SmartLedApplication.sharedPreferences;
	LedDBManager dbManager = LedDBManager.getLedDBManager();
	/**
	 * Loaded when the activity is constructed; onCreate copies each stored UUID into savedUUID so
	 * replies can be compared against devices already known.
	 */
	ArrayList<Led> ledList = dbManager.getLeds();
	ArrayList<String> savedUUID = new ArrayList<String>();
	/**
	 * Refilled with the UUIDs heard in each broadcast round and compared with savedUUID to decide
	 * success.
	 */
	ArrayList<String> searchUUID = new ArrayList<String>();

	private int progress = 0;
	/**
	 * One timer instance is reused for every start, so each press restarts the same 50-second
	 * countdown with one-second ticks.
	 */
	private TimerCount mTimerCount = new TimerCount(COUNT_TIME, 1 * 1000);// 构造函数(总共的时间,每隔的时间(毫秒))
	/**
	 * Toggled by each press on the progress bar; myCancel only stops sending and resets progress
	 * when this is already false, so the callers shown here clear it first.
	 */
	private boolean bConfig = false; // 配置过程仅处理启动和关闭
	/**
	 * Shared with SearchLedThread; clearing it ends the search loop after its current round.
	 */
	private volatile boolean isSearch = true; // 配置线程循环时使用,退出配置时使用

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlink);
		ViewUtils.inject(this);
		mContext = this;
		mWifiManager = SmartLedApplication.wifiManager;
		llSmartLink.setOnTouchListener(new HideSoftInputWindow());
		back.setOnClickListener(this); // 返回
		cbShowPassword.setOnCheckedChangeListener(listener); // 显示密码
		// Max is 50, one step per second of COUNT_TIME, matching the value progress is reset to on
		// start.
		progressBar.setMax(COUNT_TIME / 1000); // 设置进度条最大值,
		progressBar.setOnClickListener(this); // 启动配置,停止配置
		for (int i = 0; i < ledList.size(); i++) {
			savedUUID.add(ledList.get(i).getLedUUID());
		}
		// A failed native load only shows a toast; setup continues.
		if (!ElianNative.LoadLib()) {
			ToastUtil.make("Error,can't load elianjni lib");
		}
		elian = new ElianNative();
		// The form is only prefilled with Wi‑Fi on; an empty SSID ends onCreate here, leaving the
		// auth mode at open.
		if (mWifiManager.isWifiEnabled()) {
			String mConnectedSsid = mWifiManager.getConnectionInfo().getSSID();
			int iLen = mConnectedSsid.length();
			if (iLen == 0)
				return;
			// The SSID may be reported wrapped in double quotes, e.g. "\"Home\"" becomes Home,
			// which both the preferences key and the scan-result match need.
			if (mConnectedSsid.startsWith("\"")
					&& mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			}
			edtWifiSSID.setText(mConnectedSsid);
			// Passwords are stored keyed by SSID after a successful configuration, so a known
			// network gets its password filled in.
			String savedPassword = sPreferences.getString(edtWifiSSID
					.getText().toString(), "");
			if (!savedPassword.equals("")) {
				edtWifiPassword.setText(savedPassword);
				edtWifiPassword.setSelection(savedPassword.length());
			}

			// 扫描网络,确定当前wifi的加密方式
			int libVersion = elian.GetLibVersion();
			int protoVersion = elian.GetProtoVersion();
			Log.d(TAG, "elianlibVersion: " + libVersion + "   protoVersion: " + protoVersion);
			List<ScanResult> scanResultlist = mWifiManager.getScanResults();
			// Picks the auth mode code from scan entries with the connected SSID; a match with no
			// WEP or WPA flags sets open and keeps looking, any other match ends the loop. WEP is
			// also sent as open mode "0".
			for (int i = 0; i < scanResultlist.size(); ++i) {
				ScanResult AccessPoint = scanResultlist.get(i);

				if (AccessPoint.SSID.equals(mConnectedSsid)) {
					boolean WpaPsk = AccessPoint.capabilities
							.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities
							.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities
							.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities
							.contains("WPA2-EAP");
					if (AccessPoint.capabilities.contains("WEP")) {
						mAuthMode = AuthModeOpen;
					} else if (WpaPsk && Wpa2Psk) {
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
					} else if (Wpa2Psk) {
						mAuthMode = AuthModeWPA2PSK;
					} else if (WpaPsk) {
						mAuthMode = AuthModeWPAPSK;
					} else if (Wpa && Wpa2) {
						mAuthMode = AuthModeWPA1WPA2;
					} else if (Wpa2) {
						mAuthMode = AuthModeWPA2;
					} else if (Wpa) {
						mAuthMode = AuthModeWPA;
					} else {
						mAuthMode = AuthModeOpen;
						continue;
					}// end else
					break;
				}// end if
			}// end for
		}
	}

	/*************************************
	 * Auth Mode
	 *************************************/
	private String mAuthMode = "0";
	private String AuthModeOpen = "0";
	private String AuthModeShared = "1";
	private String AuthModeAutoSwitch = "2";
	private String AuthModeWPA = "3";
	private String AuthModeWPAPSK = "4";
	private String AuthModeWPANone = "5";
	private String AuthModeWPA2 = "6";
	private String AuthModeWPA2PSK = "7";
	private String AuthModeWPA1WPA2 = "8";
	private String AuthModeWPA1PSKWPA2PSK = "9";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.progressBar:// 开始配置
			// First press sets progress to 50 and starts sending; the next press leaves bConfig
			// false, so myCancel stops sending, resets progress and ends the search.
			bConfig = !bConfig;
			if (bConfig) {
				progress = COUNT_TIME / 1000;
				startConfig();
			} else {
				mTimerCount.myCancel();
			}
			hideSoftInputWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示密码
	 */
	OnCheckedChangeListener listener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				// 显示输入的密码
				edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				edtWifiPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	};

	/** 隐藏软键盘 */
	private class HideSoftInputWindow implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return hideSoftInputWindow();
		}
	}

	public void startConfig() {
		String ssid = edtWifiSSID.getText().toString();
		String password = edtWifiPassword.getText().toString();
		int iMode = 0;
		try {
			// mAuthMode holds one of the numeric codes, so 0 (open) is only a fallback.
			iMode = Integer.parseInt(mAuthMode);
		} catch (NumberFormatException e) {
			iMode = 0;
		}

		// 如果密码长度不是有效长度
		if (password.length() < 1) {
			ToastUtil.make(getString(R.string.wifi_password_prompt));
			bConfig = false;
		} else {
			elian.InitSmartConnection(null, 1, 1);
			Log.d(TAG, "SSID: " + ssid
					 +  "  mAuthMode: " + mAuthMode + "  " + iMode);
			elian.StartSmartConnection(ssid, password, mAuthMode, (byte) iMode);
			mTimerCount.start();
		}
	}

	// 隐藏软键盘
	private boolean hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing bConfig first makes myCancel stop native sending and the search loop before the
		// database is closed.
		bConfig = false;
		mTimerCount.myCancel();
		dbManager.closeDatabase();
	}

	private SearchLedThread searchLedThread;

	/**
	 * Each loop pass is one round: send a search request, then read replies until 50 arrive or 3
	 * seconds pass with none, which throws and ends the round.
	 */
	public class SearchLedThread extends Thread {
		DatagramSocket udpSocket;

		public void run() {
			DatagramPacket dataPacket = null;
			DeviceOperator myData = new DeviceOperator();
			byte[] buffer = new byte[100];
			try {
				// 1, 创建udp服务
				udpSocket = new DatagramSocket();
				udpSocket.setSoTimeout(3000);
				// 2, 准备数据
				dataPacket = new DatagramPacket(buffer, buffer.length);
				myData.searchDevices();
				dataPacket.setData(myData.getDataBytes());
				dataPacket.setLength(myData.getDataLen());
				dataPacket.setPort(Utility.DEVICEPORT);
				dataPacket.setAddress(SmartLedApplication.getBroadcastAddress());
				udpSocket.setBroadcast(true);
				// Without a broadcast address no round can be sent.
				if (dataPacket.getAddress() == null) {
					// Clearing isSearch skips the loop, so CONFIG_RESULT is posted at once with no
					// success.
					isSearch = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Without a socket no round can be sent.
				isSearch = false;
			}
			while (isSearch) {
				try {
					// 3, 发送数据
					udpSocket.send(dataPacket);
					System.out.println("udpSocket.send(dataPacket)");
					byte[] bRecv = new byte[100];
					// Cleared per round so success reflects only devices heard in the latest
					// round.
					searchUUID.clear();
					// 定义接收数据的数据包
					for (int i = 0; i < 50; i++) {
						DatagramPacket dpRecv = new DatagramPacket(bRecv,
								bRecv.length);
						// 接收反馈数据
						udpSocket.receive(dpRecv);
						if (dpRecv.getData().length > 0) {
							byte[] data = dpRecv.getData();
							byte[] bUuid = new byte[Utility.UUIDLENGTH];
							// The UUID is taken from the bytes starting at offset 5 of the reply
							// and turned into hex for comparison with stored UUIDs.
							System.arraycopy(data, 5, bUuid, 0, Utility.UUIDLENGTH);
							String uuid = Utility.bytesToHexString(bUuid, Utility.UUIDLENGTH);
							System.out.println("UUID : " + uuid);
							searchUUID.add(uuid);
							Log.d(TAG,
									"**************receive data***********");
							for (int j = 0; j < data.length; j++) {
								System.out.print("0x"
										+ Integer.toHexString(data[j]) + " ");
							}
							System.out.println();
							Log.d(TAG,
									"********************************");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after every round, including one ended by a receive timeout. Success
					// means some reply UUID is not in savedUUID: saved {A} and heard {A, B}
					// succeeds and stops the loop, while heard {A} or nothing repeats the round.
					m_bSuccess = false;
					if(!savedUUID.containsAll(searchUUID)){
						System.out.println("配置成功");
						m_bSuccess = true;
						isSearch = false;
					}
				}
			}
			if (udpSocket != null) {
				udpSocket.close();
			}
			// Posted however the loop ended; the handler only acts when m_bSuccess is true.
			mHandler.sendEmptyMessage(CONFIG_RESULT);
		}
	}

	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PROGRESSBAR:
				progressBar.setProgress(progress); // 设置进度条
				break;
			case CONFIG_RESULT:
				// Clearing bConfig before myCancel makes it stop sending, zero the progress and
				// cancel the countdown; the password is then saved under the SSID.
				if (m_bSuccess) {
					ToastUtil.make(getString(R.string.config_success));
					bConfig = false;
					mTimerCount.myCancel();
					Editor editor = sPreferences.edit();
					editor.putString(edtWifiSSID.getText().toString(), edtWifiPassword.getText().toString());
					editor.commit();
				}
				break;
			default:
				break;
			}

		}
	};

	private boolean m_bSuccess = false;

	/**
	 * 配置倒计时,每秒刷新一次进度条,到达指定进度时启动设备搜索线程
	 */
	public class TimerCount extends CountDownTimer {
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 取消倒计时,未处于配置状态时停止配置并重置进度
		 */
		public void myCancel() {
			if (!bConfig) {
				bConfig = false;
				progress = 0;
				isSearch = false;
				elian.StopSmartConnection();
			}
			mHandler.sendEmptyMessage(REFRESH_PROGRESSBAR);
			cancel();
		}

		// 完成等待的时候执行
		public void onFinish() {
			// The countdown ran out without a result; sending stops, and stopping the search makes
			// the thread post CONFIG_RESULT with m_bSuccess still false.
			bConfig = false;
			progress = 0;
			isSearch = false;
			elian.StopSmartConnection();
			mHandler.sendEmptyMessage(REFRESH_PROGRESSBAR);
		}

		// 每隔countDownInterval毫秒执行
		@Override
		public void onTick(long millisUntilFinished) {
			// When the countdown reaches 40, isSearch is set so the new thread's loop runs.
			progress--;
			mHandler.sendEmptyMessage(REFRESH_PROGRESSBAR);
			if (progress == START_SEARCH_TIME) {
				isSearch = true;
				searchLedThread = new SearchLedThread();
				searchLedThread.start();
			}
		}
	}
}
