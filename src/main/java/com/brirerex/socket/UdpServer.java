package com.brirerex.socket;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Listens on UDP port 10002 and answers the text "123" with "321".
 */
public class UdpServer extends Thread{
	InetAddress mInetAddress;
	DatagramSocket datagramSocket;
	public volatile Boolean IsThreadDisable = false;
	/**
	 * Static, so creating a second instance replaces the lock held by the first.
	 */
	private static WifiManager.MulticastLock lock;
	
	public UdpServer(WifiManager manager){
		lock = manager.createMulticastLock("UDPwifi");
	}
	@Override
	public void run(){
		startListen();
	}
	
	public void stopListen() {
		// The flag ends the loop; close() ends a receive that is waiting.
		IsThreadDisable = true;
		datagramSocket.close();
	}
	
	public void startListen() {
		int port = 10002;
		byte[] message = new byte[100];
		try {
			datagramSocket = new DatagramSocket(port);
			datagramSocket.setBroadcast(true);
			DatagramPacket datagramPacket = new DatagramPacket(message, message.length);
			try {
				while (!IsThreadDisable) {
					Log.d("UDP Demo", "准备接受");
					// The multicast lock is held while waiting for a packet; a receive that throws
					// releases it in the catch below.
					lock.acquire();
					// Each packet is received into the full buffer, and only its own bytes are
					// decoded.
					datagramPacket.setData(message);
					datagramSocket.receive(datagramPacket);
					String strMsg=new String(datagramPacket.getData(), 0, datagramPacket.getLength()).trim();
					if(strMsg.compareTo("123")==0)
					{
						strMsg = "321";
						datagramPacket.setData(strMsg.getBytes());
						datagramPacket.setLength(strMsg.length());
						datagramSocket.send(datagramPacket);
					}
					Log.d("UDP Demo", datagramPacket.getAddress().getHostAddress() + ":" + strMsg);
					lock.release();
				}
			} catch (IOException e) {
				lock.release();
				e.printStackTrace();
			}

		} catch (SocketException e) {

			e.printStackTrace();
		}
	}

}
