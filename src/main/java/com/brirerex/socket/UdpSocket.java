/*
 * UDP counterparts of the TCP sender. Each SendMsg opens a new DatagramSocket, sends one datagram
 * and waits up to 3 s for a single reply in a 1024-byte buffer. The two DeviceOperator overloads
 * store the reply and set the same status codes as the TCP sender (1 for sending or failure, 2 for
 * a reply, 3 for a timeout or empty reply). The string overload only reports whether any reply
 * arrived. isNetConnected sends a fixed probe string. getServerIP broadcasts a message to port
 * 5002 without waiting for an answer. Every method except getServerIP closes its socket in a
 * finally block.
 */
package com.brirerex.socket;

import android.os.Handler;
import android.util.Log;

import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UdpSocket{
	
	private static final String TAG = "UdpSocket";
	
	static PrintWriter out;
	static BufferedReader in;
    static Handler mhandler;

    
    public static void setHandler(Handler handler){
    	mhandler = handler;
    }
    
    /**
     * 发送socket指令
     * @param myData   指令数据
     * @return  是否收到返回值
     */
	public static Boolean SendMsg(DeviceOperator myData){
		// A reply longer than 1024 bytes is cut to 1024, and getLength reports the cut size.
		byte[] bRecvBuff = new byte[1024];
		boolean bSuccess = false;
		//更新状态为正发送命令
		myData.setStatus(1);
		// Left null if the socket cannot be created, so the finally block skips close().
		DatagramSocket mClient = null;
		try{
			
			Log.d("ip", Utility.DEVICEIP+"");
			Log.d("port", Utility.DEVICEPORT+"");
		    SocketAddress addr;
			if(Utility.USEINTENT){
				addr = new InetSocketAddress(Utility.SERVERIP, Utility.SERVERPORT);
			}else{
				addr = new InetSocketAddress(Utility.DEVICEIP, Utility.DEVICEPORT);
			}
			mClient = new DatagramSocket();
			// With no reply within three seconds, receive throws and the status ends as 3 (timeout).
			mClient.setSoTimeout(3000);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);

			System.out.println("发送命令长度：  "+myData.getDataLen());
			
			// Only the first getDataLen() bytes of the command array are sent.
			DatagramPacket pack = new DatagramPacket(myData.getDataBytes(), myData.getDataLen(),addr);
			
			
			mClient.send(pack);
			DatagramPacket packet = new DatagramPacket(bRecvBuff, bRecvBuff.length);
			// The socket is not connected, so the first datagram from any sender reaching this
			// local port counts as the reply.
			mClient.receive(packet);
			int iRecvLen = packet.getLength();
	        Log.d(TAG, "=============Recevice===============");
	        int j;
	        for( j=0; j<iRecvLen; j++){
	        	System.out.print("0x"+Integer.toHexString(bRecvBuff[j]) +" ");
	        }
	        System.out.println();
	        Log.d(TAG, "===========================");
	        
			// A zero-length datagram is received without an exception and ends here with status 3.
			if(iRecvLen > 0){
				//更新返回值
				myData.setRecvData(bRecvBuff, iRecvLen);
				//更新状态为成功收到返回值
				myData.setStatus(2);
				bSuccess = true;
			}
			else{
				//更新状态为等待超时
				myData.setStatus(3);
			}
            if(out != null){
            	out.close();
            }
		}catch(SocketTimeoutException e){
			//更新状态为等待超时
			myData.setStatus(3);
			e.printStackTrace();
		}catch(UnknownHostException e){
			// A failed send or receive leaves status 1, as set at the start.
			myData.setStatus(1);
			String strRecv = "Please check the Socket connection!";
			System.out.println(strRecv);
			e.printStackTrace();
		}catch(IOException e){
			myData.setStatus(1);
			String strRecv = "Please check the Socket connection!";
			System.out.println(strRecv);
			e.printStackTrace();
		}finally{
			if(mClient != null){
				mClient.close();
			}
		}
		return bSuccess;
	}
	
	/**
     * 发送socket指令到指定设备
     * @param myData   指令数据
     * @param deviceIP   设备地址
     * @return  是否收到返回值
     */
	public static Boolean SendMsg(DeviceOperator myData, String deviceIP){
		// Same as the first overload, except the target is deviceIP on Utility.DEVICEPORT,
		// whatever USEINTENT says.
		byte[] bRecvBuff = new byte[1024];
		boolean bSuccess = false;
		//更新状态为正发送命令
		myData.setStatus(1);
		DatagramSocket mClient = null;
		try{
			Log.d("ip", Utility.DEVICEIP+"");
			Log.d("port", Utility.DEVICEPORT+"");
		    SocketAddress addr;
		    addr = new InetSocketAddress(deviceIP, Utility.DEVICEPORT);
			mClient = new DatagramSocket();
			// A reply must arrive within 3 s, or the timeout catch sets status 3.
			mClient.setSoTimeout(3000);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);
			
			DatagramPacket pack = new DatagramPacket(myData.getDataBytes(), myData.getDataLen(),addr);
			
			
			mClient.send(pack);
			DatagramPacket packet = new DatagramPacket(bRecvBuff, bRecvBuff.length);
			mClient.receive(packet);
			int iRecvLen = packet.getLength();
	        Log.d(TAG, "=============Recevice===============");
	        int j;
	        for( j=0; j<iRecvLen; j++){
	        	System.out.print("0x"+Integer.toHexString(bRecvBuff[j]) +" ");
	        }
	        System.out.println();
	        Log.d(TAG, "===========================");
	        
			if(iRecvLen > 0){
				//更新返回值
				myData.setRecvData(bRecvBuff, iRecvLen);
				//更新状态为成功收到返回值
				myData.setStatus(2);
				bSuccess = true;
			}
			else{
				//更新状态为等待超时
				myData.setStatus(3);
			}
            if(out != null){
            	out.close();
            }
		}catch(SocketTimeoutException e){
			//更新状态为等待超时
			myData.setStatus(3);
			e.printStackTrace();
		}catch(UnknownHostException e){
			myData.setStatus(1);
			String strRecv = "Please check the Socket connection!";
			System.out.println(strRecv);
			e.printStackTrace();
		}catch(IOException e){
			myData.setStatus(1);
			String strRecv = "Please check the Socket connection!";
			System.out.println(strRecv);
			e.printStackTrace();
		}finally{
			if(mClient != null){
				mClient.close();
			}
		}
		return bSuccess;
		
	}
	
	
	
	
	/**
	 * Sends plain text and returns true for any non-empty reply within 3 s. No DeviceOperator
	 * status is involved, and the reply content is not read.
	 */
	public static Boolean SendMsg(String strMess, String ip, int port){
		byte[] bRecvBuff = new byte[1024];
		boolean bSuccess = false;
		DatagramSocket mClient = null;
		try{
			
			Log.d("ip", Utility.DEVICEIP+"");
			Log.d("port", Utility.DEVICEPORT+"");
		    SocketAddress addr;
			if(Utility.USEINTENT){
				addr = new InetSocketAddress(Utility.SERVERIP, Utility.SERVERPORT);
			}else{
				addr = new InetSocketAddress(Utility.DEVICEIP, Utility.DEVICEPORT);
			}
			// This replaces the address chosen above, so only ip and port decide the target.
			addr = new InetSocketAddress(ip, port);
			mClient = new DatagramSocket();
			mClient.setSoTimeout(3000);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);
			
			// The length is the byte count, so non-ASCII text such as "温度" is sent whole.
			byte[] messageByte = strMess.getBytes();
			DatagramPacket pack = new DatagramPacket(messageByte, messageByte.length,addr);
			
			
			mClient.send(pack);
			DatagramPacket packet = new DatagramPacket(bRecvBuff, bRecvBuff.length);
			mClient.receive(packet);
			int iRecvLen = packet.getLength();

			if(iRecvLen > 0){
				bSuccess = true;
			}
            if(out != null){
            	out.close();
            }
		}catch(UnknownHostException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(mClient != null){
				mClient.close();
			}
		}
		return bSuccess;
	}
	
	/**
     * 测试连接
     * @param ip   地址
     * @param port   端口
     * @return 通讯是否正常
     */
	public static boolean isNetConnected(String ip, int port){
		// Sends "test server status" and returns true if any non-empty datagram arrives within 3
		// s.
		boolean bConnected = false;
		DatagramSocket mClient = null;
		try{
			SocketAddress addr = new InetSocketAddress(ip, port);
			mClient = new DatagramSocket();
			mClient.setSoTimeout(3000);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);
			
			String strMsgString = "test server status";
			// The probe text is ASCII, so its 18 characters are also 18 bytes.
			DatagramPacket pack = new DatagramPacket(strMsgString.getBytes(), strMsgString.length(),addr);
			mClient.send(pack);
			
			
			// The reply content is ignored; only its length matters.
			byte[] b = new byte[100];
			DatagramPacket packet = new DatagramPacket(b, b.length);
			mClient.receive(packet);
			int iRecvLen = packet.getLength();
			if(iRecvLen > 0){
				bConnected = true;
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(mClient != null){
				mClient.close();
			}
		}
		return bConnected;
		
	}
	
	
	/**
	 * Broadcasts message once to port 5002 at Utility.BROADCASTIP and returns without reading any
	 * answer.
	 */
	public  static void getServerIP(String message){
		   // Find the server using UDP broadcast
        int server_port = 5002;
        //Open a random port to send the package
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
            
        InetAddress local = null;
        try {
            local = InetAddress.getByName(Utility.BROADCASTIP.replace("/", ""));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // The packet length is the byte count, so multibyte text is sent whole.
        byte[] messageByte = message.getBytes();
        int msg_length=messageByte.length;
        DatagramPacket p = new DatagramPacket(messageByte, msg_length,local,server_port);
        try {
            s.send(p);
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}
}
