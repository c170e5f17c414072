/*
 * Finds lighting devices on the local network and lists them, letting each be saved under a name
 * or switched fully on or off. onCreate and the refresh button call queryLights, whose
 * SearchLedThread broadcasts a search command over UDP, gathers the replies into a new list and
 * posts it through mHandler. mHandler swaps that list in and redraws the rows. Each drawn row
 * looks its device up by UUID in LedDBManager. Devices switched from a row are remembered in
 * tempCtrlLedList, so QuitTempCtrlThread, started from onDestroy, sends each of them the quit
 * command.
 */
package com.brirerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brirerex.R;
import com.brirerex.SmartLedApplication;
import com.brirerex.bean.Led;
import com.brirerex.dataprocess.DataProcess;
import com.brirerex.db.LedDBManager;
import com.brirerex.socket.UdpServer;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import me.imid.view.SwitchButton;

public class SearchActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.back)
	private ImageView back;
	@ViewInject(R.id.iv_refresh)
	private ImageView refresh;
	@ViewInject(R.id.lv_devices)
	private ListView lvDevices;
	/**
	 * Read by the adapter; SearchLedThread collects its replies into a list of its own, which
	 * takes this one's place on the UI thread, through mHandler.
	 */
	ArrayList<Led> ledList;
	SearchLedThread searchLedThread;
	UdpServer udpServer;
	Context mContext;
	/**
	 * Written from the background command threads with the outcome of the latest exchange.
	 */
	boolean m_bSuccess;
	private final int REFRESH_VIEW = 0;
	public final String TAG = "SearchActivity";
	boolean isSearch = true;
	/**
	 * Filled on the UI thread each time a row's switch changes, and walked by QuitTempCtrlThread
	 * after the screen is destroyed.
	 */
	HashSet<Led> tempCtrlLedList = new HashSet<Led>();
	/**
	 * Starts at creation time because onCreate already runs a search. A refresh tap 2000 ms after
	 * opening gives 2000 > 3000, which is false, so it is ignored.
	 */
	long lastTime = System.currentTimeMillis();
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once per search, after the socket is closed, so the list and its view change
			// together on the UI thread.
			case REFRESH_VIEW:
				ledList = (ArrayList<Led>) msg.obj;
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		mContext = this;
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		ledList = new ArrayList<Led>();
		lvDevices.setAdapter(myAdapter);
		queryLights();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			isSearch = false;
			// RESULT_FIRST_USER is 1, so the caller receives result code 2. Only this button sets
			// a result.
			setResult(Activity.RESULT_FIRST_USER + 1);
			finish();
			break;
		case R.id.iv_refresh:
			long time = System.currentTimeMillis();
			// Taps within 3 s of the last accepted refresh are dropped. lastTime moves only when a
			// tap is accepted.
			if (time - lastTime > 3000) {
				queryLights();
				lastTime = time;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		new QuitTempCtrlThread().start();
	}

	private void queryLights() {
		// With Wi-Fi off, only the request to enable it is made. The user has to refresh to search
		// once it is on.
		if (SmartLedApplication.wifiManager.isWifiEnabled()) {
			new SearchLedThread().start();
		} else {
			SmartLedApplication.enableWifi();
		}
	}

	/**
	 * getItem returns the position rather than the Led, and getCount follows whichever list
	 * mHandler last installed.
	 */
	BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return ledList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call instead of reusing convertView. On each call
			// the full stored device list is read as well.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item_search, null);
			holder.tvUuid = (TextView) convertView.findViewById(R.id.tv_uuid);
			holder.switchButton = (SwitchButton) convertView
					.findViewById(R.id.swb_ctrl);
			holder.btnExist = (Button) convertView
					.findViewById(R.id.btn_exist);
			boolean isExist = false;
			LedDBManager db = LedDBManager.getLedDBManager();
			ArrayList<Led> ledExistList = db.getLeds();
			Led ledExist = null;
			String ledUUID = ledList.get(position).getLedUUID();
			String ledIP = ledList.get(position).getLedIP();

			// Matches the reply to a stored device by UUID. A match rewrites that record with this
			// search's address and keeps its ID and name, so saved devices follow address changes
			// whenever their row is drawn.
			for (int i = 0; i < ledExistList.size(); i++) {
				if (ledExistList.get(i).getLedUUID().equals(ledUUID)) {
					ledExist = ledExistList.get(i);
					isExist = true;
					int ledID = ledExistList.get(i).getLedID();
					String ledName = ledExistList.get(i).getLedName();
					db.updateLed(ledID, ledName, 0, 0, ledIP, null);
					break;
				}
			}

			// Known devices show their stored name and the "added" styling, with no click action.
			// Unknown ones show the raw UUID, and the button opens the naming dialog.
			if (isExist) {
				holder.btnExist.setText(R.string.added);
				holder.btnExist.setTextColor(Color.WHITE);
				holder.btnExist
						.setBackgroundResource(R.drawable.textview_added_style);
				holder.tvUuid.setText(ledExist.getLedName());
			} else {
				holder.tvUuid.setText(ledList.get(position).getLedUUID());
				holder.btnExist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dg = new AlertDialog.Builder(
								mContext);
						dg.setTitle(R.string.input_device_name);
						final EditText et = new EditText(mContext);
						et.setSingleLine();
						// Names are capped at 12 characters on a single line.
						et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								12) });
						dg.setView(et);
						dg.setPositiveButton(R.string.cancel, null);
						dg.setNegativeButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// An empty name closes the dialog without saving anything.
										if (et.getText().length() > 0) {
											LedDBManager dbManager = LedDBManager
													.getLedDBManager();
											// ledList is read when the dialog is confirmed, not
											// when the row was drawn.
											String ledUUID = ledList.get(
													position).getLedUUID();
											String ledIP = ledList.get(position)
													.getLedIP();
											boolean result = dbManager.addLed(
													et.getText().toString(),
													ledUUID, 0, 0, ledIP);
											dbManager.closeDatabase();
											System.out.println("Save led  "
													+ result);
										}
									}
								});
						dg.create().show();
					}
				});
			}

			holder.switchButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							String brightness = "";
							if (isChecked) {
								// Eight comma-separated values, all 100 for on or all 0 for off.
								brightness = "100,100,100,100,100,100,100,100";
							} else {
								brightness = "0,0,0,0,0,0,0,0";
							}
							// Recorded so the quit command reaches this device when the screen is
							// destroyed.
							tempCtrlLedList.add(ledList.get(position));
							// The command goes to the shared Utility.DEVICEIP, so this row's
							// address is set just before the thread, which keeps it, is built.
							Utility.DEVICEIP = ledList.get(position).getLedIP();
							new TempCtrlThread(brightness).start();
						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView tvUuid;
			SwitchButton switchButton;
			Button btnExist;
		}
	};

	public class SearchLedThread extends Thread {
		private DatagramSocket udpSocket;
		private WifiManager wifiManager = SmartLedApplication.wifiManager;

		@Override
		public void run() {
			super.run();
			DatagramPacket dataPacket = null;
			DatagramPacket dpRecv = null;

			DeviceOperator myData = new DeviceOperator();
			byte buffer[] = new byte[100];
			// Results from the earlier search are dropped when this one's list takes their place.
			ArrayList<Led> ledList = new ArrayList<Led>();
			try {
				udpSocket = new DatagramSocket();
				// A receive with no reply for 1000 ms throws, which leaves the loop through the
				// catch. The search therefore ends after 10 replies or at the first second of
				// silence.
				udpSocket.setSoTimeout(1000);

				dataPacket = new DatagramPacket(buffer, buffer.length);

				myData.searchDevices();
				dataPacket.setData(myData.getDataBytes());
				dataPacket.setLength(myData.getDataLen());
				dataPacket.setPort(Utility.DEVICEPORT);
				dataPacket.setAddress(SmartLedApplication.getBroadcastAddress());

				udpSocket.setBroadcast(true);
				udpSocket.send(dataPacket); // broadcast packet

				// One 100-byte buffer is reused for every reply. Each reply is parsed before the
				// next receive overwrites it.
				byte bRecv[] = new byte[100];
				Led led;
				for (int i = 0; i < 10; i++) {
					dpRecv = new DatagramPacket(bRecv, bRecv.length);

					udpSocket.receive(dpRecv);

					if (dpRecv.getData().length > 0) {
						// InetAddress.toString puts a '/' before the address, which replaceAll
						// removes. Utility.DEVICEIP ends up holding the last replier's address.
						Utility.DEVICEIP = dpRecv.getAddress().toString()
								.replaceAll("/", "");
						String ledIP = dpRecv.getAddress().toString()
								.replaceAll("/", "");
						byte data[] = dpRecv.getData();

						byte bUuid[] = new byte[Utility.UUIDLENGTH];
						// The UUID is read as Utility.UUIDLENGTH bytes starting at offset 5 of the
						// reply, then turned into a hex string.
						System.arraycopy(data, 5, bUuid, 0, Utility.UUIDLENGTH);

						String uuid = Utility.bytesToHexString(bUuid,
								Utility.UUIDLENGTH);
						System.out.println("UUID : " + uuid);
						// A found device has no ID or name yet; those exist only after it is saved
						// from the dialog.
						led = new Led(null, uuid, 0, 0, ledIP, null);
						ledList.add(led);

						Log.d(TAG, "**************receive data***********");
						for (int j = 0; j < data.length; j++) {
							System.out.print("0x"
									+ Integer.toHexString(data[j]) + " ");
						}
						System.out.println();
						Log.d(TAG, "********************************");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
			// Posted after the socket is closed, including when an exception ended the search. The
			// replies gathered so far, possibly none, replace the shown list.
			mHandler.obtainMessage(REFRESH_VIEW, ledList).sendToTarget();
		}

	}

	/**
	 * Sends one brightness command to the device at Utility.DEVICEIP when it was built.
	 */
	private class TempCtrlThread extends Thread {
		String brightness;
		/**
		 * This initializer runs when the thread is constructed on the UI thread. It captures the
		 * address before any later change to Utility.DEVICEIP.
		 */
		String ledIP = Utility.DEVICEIP;

		TempCtrlThread(String brightness) {
			this.brightness = brightness;
		}

		public void run() {
			DeviceOperator myData = new DeviceOperator();
			myData.tempCtrlLed(brightness);
			try {
				DataProcess dp = new DataProcess(myData);
				// Ends true only if the exchange succeeds and explainRecvData returns a non-null
				// result.
				m_bSuccess = dp.doDataProcess(ledIP);
				if (m_bSuccess) {
					// 成功
					m_bSuccess = false;
					byte[] bRecv = myData.explainRecvData(
							myData.getRecvData(), myData.getRecvDataLength());
					if (bRecv != null) {
						m_bSuccess = true;
					}
				}

			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}

	/**
	 * A single quit command is built once and sent in turn to every device in tempCtrlLedList.
	 */
	public class QuitTempCtrlThread extends Thread {

		QuitTempCtrlThread() {
		}

		@Override
		public void run() {
			super.run();
			DeviceOperator myData = new DeviceOperator();
			myData.quitTempCtrl();
			try {
				System.out.println("tempCtrlLed.size()  "
						+ tempCtrlLedList.size());
				Iterator<Led> it = tempCtrlLedList.iterator();
				while (it.hasNext()) {
					Led tempCtrlLed = it.next();
					DataProcess dp = new DataProcess(myData);
					// m_bSuccess is overwritten on each pass, so only the last device's outcome
					// remains. An exception stops the remaining sends.
					m_bSuccess = dp.doDataProcess(tempCtrlLed.getLedIP());
				}

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}
}
