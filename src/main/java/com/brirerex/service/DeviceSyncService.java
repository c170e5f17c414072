/*
 * Runs a background thread, started in onCreate, that repeatedly broadcasts a query command over
 * UDP to the device port and gathers up to five replies per round. Each reply becomes a Led in
 * Utility.onLineLedList, and each saved database row with the same UUID gets that reply's
 * temperature, IP and brightness. After every round, successful or not, the thread sends an
 * ACTION_DEVICESYNC broadcast intent and sleeps five seconds. m_bSync is shared with onDestroy,
 * which clears it so the loop ends at its next check. The binder returned by onBind has an empty
 * method.
 */
package com.brirerex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.brirerex.SmartLedApplication;
import com.brirerex.bean.Led;
import com.brirerex.db.LedDBManager;
import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class DeviceSyncService extends Service{
	
	private final String TAG = "DeviceSyncService";
		/**
		 * Loop condition of DeviceSyncThread, checked once per round, so a round already running
		 * (including its 5 s sleep) finishes before the thread stops.
		 */
		public boolean m_bSync = true;
	
	MyBinder mybinder = new MyBinder();
	
	/**
	 * Handed out by onBind; its DeviceSync method has an empty body.
	 */
	public class MyBinder extends Binder{
		void DeviceSync(){
			
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mybinder;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		Log.d(TAG, " DeviceSyncThread start...");
		new DeviceSyncThread().start();
	}
	
	public class DeviceSyncThread extends Thread{
		boolean m_bSuccess = false;
		private DatagramSocket udpSocket;
		
		LedDBManager dbManager = LedDBManager.getLedDBManager();
		
		ArrayList<Led> savedLedList;
		
		@Override
		public void run(){
			super.run();
			DeviceOperator myData = new DeviceOperator();
			byte[] buffer = new byte[100];
			try{
				udpSocket = new DatagramSocket();
				// Each receive waits at most 2 s; a timeout throws out of the reply loop into the
				// catch below, so a round with fewer than five replies ends after 2 s of silence.
				udpSocket.setSoTimeout(2000);
				DatagramPacket dataPacket = new DatagramPacket(buffer,100);

				//查询命令
				myData.queryInfo();
				// The query bytes are set once, and the same packet is resent unchanged every
				// round.
				dataPacket.setData(myData.getDataBytes());
				dataPacket.setLength(myData.getDataLen());
				//设备端口
				dataPacket.setPort(Utility.DEVICEPORT);

				//获取广播地址
				InetAddress broadcastAddress = SmartLedApplication.getBroadcastAddress();
				// The broadcast address is read once, before the loop, so later network changes do
				// not reach this thread.
				dataPacket.setAddress(broadcastAddress);
				//设置socket可以广播
				udpSocket.setBroadcast(true);

				int i;
				while(m_bSync){
					try {
						udpSocket.send(dataPacket);
						System.out.println("同步数据中、、、");
						//收包
						byte[] bRecv = new byte[100];
						DatagramPacket dpRecv;

						// Cleared at the start of each round, so the list holds only devices that
						// answered since the last query.
						Utility.onLineLedList.clear();

						for( i = 0; i < 5; i++){
							dpRecv = new DatagramPacket(bRecv, 100);
							udpSocket.receive(dpRecv);
 
							// Only a reply that holds every byte read below is taken, so no byte of
							// an earlier, longer reply is read as this one's.
							if(dpRecv.getLength() > 35){
								String ledIP = dpRecv.getAddress().toString().replaceAll("/", "");
								byte[] data = dpRecv.getData();

								byte[] bUuid = new byte[Utility.UUIDLENGTH];
								// Reply layout used here: the UUID starts at byte 5, brightness is
								// bytes 31 to 33 (unsigned) and temperature is byte 35 (signed).
								System.arraycopy(data, 5, bUuid, 0, Utility.UUIDLENGTH);
								String uuid = Utility.bytesToHexString(bUuid, Utility.UUIDLENGTH);
								
								// A Java byte is signed, so 0xF6 gives -10 rather than 246.
								int temp = data[35];
								System.out.println("搜索到的设备UUID : "+ uuid +"  温度：  "+ temp+"℃");
								// Masking with 0xff keeps each channel in 0–255; for example,
								// bytes 0xC8, 0x80 and 0x00 give "200,128,0".
								String brightness = (data[31] & 0xff)+","+(data[32] & 0xff)+","+(data[33] & 0xff);
								System.out.println("获取亮度  ："  +  brightness);
								Led led = new Led(null,uuid,temp,0,ledIP,brightness);
								Utility.onLineLedList.add(led);
								// Every saved row whose UUID matches is updated, keeping its ID,
								// name and work status.
								savedLedList = dbManager.getLeds();
								for(int j =0;j< savedLedList.size();j++){
									if(uuid.equals(savedLedList.get(j).getLedUUID())){
										dbManager.updateLed(savedLedList.get(j).getLedID(),savedLedList.get(j).getLedName(),
										temp,savedLedList.get(j).getWorkStatus(),ledIP,brightness);
									}
								}
								
								Log.d(TAG, "**************receive data***********");
								int j;
						        for( j=0; j<data.length; j++)
						        	System.out.print("0x"+Integer.toHexString(data[j]) +" ");
						       System.out.println();
						       Log.d(TAG, "********************************");
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{
						// Runs after every round, even one ended by a timeout or other exception.
						// An interrupt during the sleep escapes to the outer catch and ends the
						// thread.
						Intent mIntent = new Intent(Utility.ACTION_DEVICESYNC);
						DeviceSyncService.this.sendBroadcast(mIntent);
						sleep(5000);
					}
				}
    
				udpSocket.close();  
				   } catch (Exception e) {
				    Log.d(TAG, e.toString());
				   }
		}			
	}	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		m_bSync = false;
	}
}
