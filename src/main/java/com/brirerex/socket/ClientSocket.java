/*
 * Sends one DeviceOperator command over a new TCP connection and stores the reply and a status
 * code on that object. The code is 1 while sending or after a connect or I/O failure, 2 once a
 * reply has arrived, and 3 after a read timeout or an empty read. Utility.USEINTENT decides
 * whether the server or the device address is used. isNetConnected only checks that a connection
 * can be opened, and both methods close their socket through close().
 */
package com.brirerex.socket;

import android.os.Handler;
import android.util.Log;

import com.brirerex.utility.DeviceOperator;
import com.brirerex.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ClientSocket{
	
	private static final String TAG = "ClientSocket";
	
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
		// Status 1 is set first, so a failure before any reply leaves it at 1 unless a timeout
		// changes it to 3.
		byte[] bRecvBuff = new byte[1024];
		boolean bSuccess = false;
		//更新状态为正发送命令
		myData.setStatus(1);
		Socket mClient = null;
		try{
			
			Log.d("ip", Utility.DEVICEIP+"");
			Log.d("port", Utility.DEVICEPORT+"");
		    SocketAddress addr;
			// USEINTENT true sends through SERVERIP/SERVERPORT; otherwise the command goes
			// straight to DEVICEIP/DEVICEPORT.
			if(Utility.USEINTENT){
				addr = new InetSocketAddress(Utility.SERVERIP, Utility.SERVERPORT);
			}else{
				addr = new InetSocketAddress(Utility.DEVICEIP, Utility.DEVICEPORT);
			}
			mClient = new Socket();
			// Connecting may take up to 5 s. After that, each read may wait 8 s, and exceeding
			// that ends in the SocketTimeoutException catch with status 3.
			mClient.connect(addr, 5000);
			mClient.setSoTimeout(8000);
			mClient.setTcpNoDelay(true);
			// With linger on, close() may block up to 60 s while unsent data drains.
			mClient.setSoLinger(true, 60);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);
			mClient.setKeepAlive(true);
			OutputStream os = mClient.getOutputStream();
			os.write(myData.getDataBytes(), 0 , myData.getDataLen());
			os.flush();

			
			InputStream is = mClient.getInputStream();
			// One read may return only part of the reply: reading goes on until the frame's length
			// (bytes 1 and 2, low byte first, plus 3) has arrived or the stream ends.
			int iRecvLen = is.read(bRecvBuff);
			// For example, bytes 1–2 of 0x0A, 0x00 give a 13-byte frame; if the first read returns
			// 8, one more read of up to 1016 bytes follows. Reading also stops once the buffer is
			// full or when the first read gave 2 bytes or fewer.
			while(iRecvLen > 2 && iRecvLen < bRecvBuff.length
					&& iRecvLen < Utility.byteToShort(new byte[]{bRecvBuff[1], bRecvBuff[2]}) + 3){
				int iMore = is.read(bRecvBuff, iRecvLen, bRecvBuff.length - iRecvLen);
				// A negative count means the peer closed the stream; the bytes already received
				// are kept.
				if(iMore < 0){
					break;
				}
				iRecvLen += iMore;
			}
			
	        Log.d(TAG, "============================");
	        int j;
	        for( j=0; j<iRecvLen; j++){
	        	System.out.print("0x"+Integer.toHexString(bRecvBuff[j]) +" ");
	        }
	        System.out.println();
	        Log.d(TAG, "===========================");

			
			//获取到返回值
			if(iRecvLen > 0){
				//更新返回值
				myData.setRecvData(bRecvBuff, iRecvLen);
				//更新状态为成功收到返回值
				myData.setStatus(2);
				// Only this path returns true. A first read of -1, meaning the peer closed without
				// sending, goes to the else branch and gives status 3.
				bSuccess = true;
			}
			else{
				//更新状态为等待超时
				myData.setStatus(3);
			}

            if(out != null){
            	out.close();
            }
            is.close();
		}catch(SocketTimeoutException e){
			//更新状态为等待超时
			myData.setStatus(3);
			e.printStackTrace();
		}catch(UnknownHostException e){
			// Status 1 after return means the host could not be reached or an I/O error occurred
			// before a reply arrived.
			myData.setStatus(1);
			e.printStackTrace();
		}catch(IOException e){
			myData.setStatus(1);
			e.printStackTrace();
		}finally{
			close(mClient);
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
		// True once a connection opens within 5 s; nothing is sent or read.
		boolean bConnected = false;
		Socket mClient = null;
		try{
			SocketAddress addr = new InetSocketAddress(ip, port);
			mClient = new Socket();
			mClient.connect(addr, 5000);
			mClient.setSoTimeout(8000);
			mClient.setTcpNoDelay(true);
			mClient.setSoLinger(true, 60);
			mClient.setSendBufferSize(8096);
			mClient.setReceiveBufferSize(8096);
			mClient.setKeepAlive(true);
            bConnected = true;
		}catch(UnknownHostException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			close(mClient);
		}
		return bConnected;
		
	}
	
	/**
	 * Closes the socket of SendMsg or isNetConnected, if one was made.
	 */
	private static void close(Socket mClient){
		// Close errors are printed, not thrown, so the caller's result stands.
		if(mClient != null){
			try{
				mClient.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}
