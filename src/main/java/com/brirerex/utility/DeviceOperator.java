/*
 * Builds request frames for the LED device and parses its replies. Each public builder fills the
 * shared m_bSendData with a command and payload. Command2Byte then serialises it into m_bData,
 * adding the length, UUID, encrypted password and a CRC. The builder returns that same m_bData
 * array, so a later call overwrites what an earlier one returned. explainRecvData hands a received
 * frame to Byte2Command, which checks the CRC and bounds, records the device MAC, checks the
 * decrypted password and copies the payload into m_bRecvData. m_sDataLen is shared by both
 * directions.
 */
package com.brirerex.utility;

import android.util.Log;

import com.smarthome.Algorithm.CryptoUtility;

import java.util.Calendar;

public class DeviceOperator {
    private final static boolean DEBUG = true;
    private final static String TAG = "DeviceOperator";

    /**
     * Raw bytes stored by setRecvData. Only the first iRecvLength of them are valid.
     */
    private byte[] bRecv = new byte[1024];
    private int iRecvLength = 0;

    DeviceDefine led = new DeviceDefine();
    DeviceDefine.LedData m_bSendData = led.new LedData();
    DeviceDefine.LedData m_bRecvData = led.new LedData();
    DeviceDefine.RESPONSECODE res = led.new RESPONSECODE();
    DeviceDefine.COMMAND cmd = led.new COMMAND();
    /**
     * The serialised outgoing frame, reused by every builder. It holds the header, UUID, 16-byte
     * password block, payload, two CRC bytes and a trailing zero.
     */
    byte[] m_bData = new byte[1031];
    /**
     * Command2Byte sets this to the full outgoing length including the CRC. Byte2Command
     * overwrites it with the received length field minus 4.
     */
    short m_sDataLen;
    private String data;
    private int status;
    private int type;

    /**
     * Presetting rcPwdError makes getResponseCode return that code until a frame passes the CRC
     * and length checks.
     */
    public DeviceOperator() {
        m_bRecvData._bRes = res.rcPwdError;
    }

    /**
     * 控制Wifi
     *
     * @param wifi
     * @param isAccessPoint
     * @return
     */
    public byte[] controlWifi(String wifi, boolean isAccessPoint) {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        // Reset before the loop because offsets into _bData are taken from this running length. In
        // access-point mode it stays 0, so no payload is sent.
        m_bSendData._sDataLength = 0;

        if (isAccessPoint == true) {
            m_bSendData._bCmd = cmd.cmdSetAP;
        } else {
            m_bSendData._bCmd = cmd.cmdSetWifi;

            // Each CRLF-separated part becomes one length byte followed by its bytes in the
            // platform default charset. Only the first byte of Utility.intToByte's result is
            // written as the length.
            String[] sourceStrArray = wifi.split("\r\n"); // 根据回车分割成数组

            for (int i = 0; i < sourceStrArray.length; i++) {
                byte[] btLength = Utility.intToByte(sourceStrArray[i].getBytes().length);// 获取数字对应的byte数组
                byte[] btWifi = sourceStrArray[i].getBytes(); // 数组转换为byte数组

                // 数字拷贝到发送数组
                System.arraycopy(btLength, 0, m_bSendData._bData,
                        m_bSendData._sDataLength, 1);
                // 定位到下一个空位置
                m_bSendData._sDataLength = (short) (m_bSendData._sDataLength + 1);

                // 拷贝wifi消息
                System.arraycopy(btWifi, 0, m_bSendData._bData,
                        m_bSendData._sDataLength, btWifi.length);
                // 定位到下一个空位置
                m_bSendData._sDataLength = (short) (m_bSendData._sDataLength + btWifi.length);
            }
        }
        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 搜索设备
     *
     * @return
     */
    public byte[] searchDevices() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;

        // 命令
        m_bSendData._bCmd = cmd.cmdSearchDevice;
        // Every builder resets the length because m_bSendData is reused and Command2Byte copies
        // _sDataLength bytes; a stale length would resend the previous command's payload.
        m_bSendData._sDataLength = 0;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 查询设备信息
     *
     * @return
     */
    public byte[] queryInfo() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;

        // 命令
        m_bSendData._bCmd = cmd.cmdQueryInfo;
        m_bSendData._sDataLength = 0;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 查询主板温度
     *
     * @return
     */
    public byte[] queryTemperature() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;

        // 命令
        m_bSendData._bCmd = cmd.cmdQueryTemperature;
        m_bSendData._sDataLength = 0;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 主板温度控制
     *
     * @param startTemp1
     * @param stopTemp1
     * @param alarmTemp1
     * @param startTemp2
     * @param stopTemp2
     * @param alarmTemp2
     * @return
     */
    public byte[] temperatureCtrl(int startTemp1, int stopTemp1,
                                  int alarmTemp1, int startTemp2, int stopTemp2, int alarmTemp2) {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdTemperatureCtrl;
        // Each int keeps only its low 8 bits, so 300 is sent as 44, and values from 128 to 255
        // keep their bit pattern.
        m_bSendData._bData[0] = (byte) startTemp1;
        m_bSendData._bData[1] = (byte) stopTemp1;
        m_bSendData._bData[2] = (byte) alarmTemp1;
        m_bSendData._bData[3] = (byte) startTemp2;
        m_bSendData._bData[4] = (byte) stopTemp2;
        m_bSendData._bData[5] = (byte) alarmTemp2;
        m_bSendData._sDataLength = 6;  // (startTemp1,stopTemp1,alarmTemp1,startTemp2,stopTemp2,alarmTemp2)


        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 灯温度控制
     *
     * @param strTempLight
     * @return
     */
    public byte[] tempCtrlLed(String strTempLight) {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdTempCtrlLed;

        // Expects at least eight comma-separated integers without spaces. Fewer parts raise
        // ArrayIndexOutOfBoundsException and a non-number raises NumberFormatException, both to
        // the caller. Parts past the eighth are ignored.
        String[] temp = strTempLight.split(",");
        m_bSendData._bData[0] = (byte) Integer.parseInt(temp[0]);
        m_bSendData._bData[1] = (byte) Integer.parseInt(temp[1]);
        m_bSendData._bData[2] = (byte) Integer.parseInt(temp[2]);
        m_bSendData._bData[3] = (byte) Integer.parseInt(temp[3]);
        m_bSendData._bData[4] = (byte) Integer.parseInt(temp[4]);
        m_bSendData._bData[5] = (byte) Integer.parseInt(temp[5]);
        m_bSendData._bData[6] = (byte) Integer.parseInt(temp[6]);
        m_bSendData._bData[7] = (byte) Integer.parseInt(temp[7]);
        m_bSendData._sDataLength = 8;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 退出温度控制
     *
     * @return
     */
    public byte[] quitTempCtrl() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdQuitTempCtrl;
        m_bSendData._sDataLength = 0;


        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 设置任务信息
     *
     * @param type
     * @param num
     * @param time
     * @param value
     * @return
     */
    public byte[] setLedTask(int type, int num, String[] time, String[] value) {
        System.out.println("timerNum:" + num + "   times.lenght : " + time.length);
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdLedTask;
        m_bSendData._bData[0] = (byte) type;  //类型
        m_bSendData._bData[1] = (byte) num;  //定时个数

        // The payload is type, count, then num 12-byte entries: start hour, start minute, stop
        // hour, stop minute and eight values. time[i] is read as "HH:MM,HH:MM" and value[i] as
        // eight comma-separated integers; both arrays need at least num elements.
        int pos = 2;
        for (int i = 0; i < num; i++) {
            String[] st = time[i].split(",");
            String[] st_index_0 = st[0].split(":");  // the start time
            String[] st_index_1 = st[1].split(":"); // the stop time

            m_bSendData._bData[pos] = (byte) Integer.parseInt(st_index_0[0]);  // hour
            m_bSendData._bData[pos + 1] = (byte) Integer.parseInt(st_index_0[1]); // minute
            m_bSendData._bData[pos + 2] = (byte) Integer.parseInt(st_index_1[0]); // hour
            m_bSendData._bData[pos + 3] = (byte) Integer.parseInt(st_index_1[1]); // minute
            String[] sa = value[i].split(",");

            m_bSendData._bData[pos + 4] = (byte) Integer.parseInt(sa[0]);
            m_bSendData._bData[pos + 5] = (byte) Integer.parseInt(sa[1]);
            m_bSendData._bData[pos + 6] = (byte) Integer.parseInt(sa[2]);
            m_bSendData._bData[pos + 7] = (byte) Integer.parseInt(sa[3]);
            m_bSendData._bData[pos + 8] = (byte) Integer.parseInt(sa[4]);
            m_bSendData._bData[pos + 9] = (byte) Integer.parseInt(sa[5]);
            m_bSendData._bData[pos + 10] = (byte) Integer.parseInt(sa[6]);
            m_bSendData._bData[pos + 11] = (byte) Integer.parseInt(sa[7]);
            pos = pos + 12;
        }

        // With num = 2 this gives 2 + 24 = 26 payload bytes, which equals pos after the loop.
        m_bSendData._sDataLength = (short) (2 + num * 12);
        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 同步时间信息
     *
     * @return
     */
    public byte[] syncTime() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;

        // 命令
        m_bSendData._bCmd = cmd.cmdSyncTime;

        Calendar ca = Calendar.getInstance();
        int curyear = ca.get(Calendar.YEAR);
        int curmonth = ca.get(Calendar.MONTH); // 0 -11
        int daymonth = ca.get(Calendar.DATE);// 1 -- 31 of month
        int dayofweek = ca.get(Calendar.DAY_OF_WEEK);// sunday index 1
        int hour = ca.get(Calendar.HOUR_OF_DAY);// 24 hour
        int minute = ca.get(Calendar.MINUTE);
        int second = ca.get(Calendar.SECOND);

        // Fields go out as year since 2000, month 1-12, day, hour, minute, second, then weekday
        // with Sunday as 0 and Saturday as 6. This order differs from the order of the reads
        // above.
        m_bSendData._bData[0] = (byte) (curyear - 2000);
        m_bSendData._bData[1] = (byte) (curmonth + 1);
        m_bSendData._bData[2] = (byte) daymonth;
        m_bSendData._bData[3] = (byte) hour;
        m_bSendData._bData[4] = (byte) minute;
        m_bSendData._bData[5] = (byte) second;
        m_bSendData._bData[6] = (byte) (dayofweek - 1);

        m_bSendData._sDataLength = 7;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 恢复出厂设置
     *
     * @return
     */
    public byte[] restoreFactorySettings() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;

        // 命令
        m_bSendData._bCmd = cmd.cmdRestoreFactorySettings;
        m_bSendData._sDataLength = 0;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 设置循环调光任务
     *
     * @param num
     * @param time
     * @param btValue
     * @return
     */
    public byte[] setCycleTask(int num, int[] time, String[] btValue) {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdCycleTask;

        m_bSendData._bData[0] = (byte) num;

        // Each entry takes 10 bytes: the time as a big-endian 16-bit value, then eight values from
        // a comma-separated string. Time 300 (0x012C) becomes 0x01, 0x2C, and bits above 16 are
        // dropped.
        int pos = 1;
        for (int i = 0; i < num; i++) {
            m_bSendData._bData[pos] = (byte) (time[i] >> 8); // 高位
            m_bSendData._bData[pos + 1] = (byte) time[i]; // 低位
            String[] sv = btValue[i].split(",");

            m_bSendData._bData[pos + 2] = (byte) Integer.parseInt(sv[0]);
            m_bSendData._bData[pos + 3] = (byte) Integer.parseInt(sv[1]);
            m_bSendData._bData[pos + 4] = (byte) Integer.parseInt(sv[2]);
            m_bSendData._bData[pos + 5] = (byte) Integer.parseInt(sv[3]);
            m_bSendData._bData[pos + 6] = (byte) Integer.parseInt(sv[4]);
            m_bSendData._bData[pos + 7] = (byte) Integer.parseInt(sv[5]);
            m_bSendData._bData[pos + 8] = (byte) Integer.parseInt(sv[6]);
            m_bSendData._bData[pos + 9] = (byte) Integer.parseInt(sv[7]);
            pos = pos + 2 + 8;
        }

        // This equals pos after the loop; for example, num = 3 gives 1 + 30 = 31 bytes.
        m_bSendData._sDataLength = (short) (1 + num * 10);
        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 查询软硬件版本信息
     *
     * @return
     */
    public byte[] queryDeviceVersion() {
        // 开始码
        m_bSendData._bStart = m_bSendData.STARTCMD;
        m_bSendData._bCmd = cmd.cmdQueryDeviceVersion;
        m_bSendData._sDataLength = 0;

        // 发送命令序列化
        Command2Byte(m_bSendData);
        return m_bData;
    }

    /**
     * 获取接收命令的数据
     *
     * @param bData
     * @param iLength
     */
    public byte[] explainRecvData(byte[] bData, int iLength) {
        // 数据处理
        if (Byte2Command(bData, iLength)) {
            // Returns the internal 1024-byte payload buffer itself, of which only getDataLength()
            // bytes are valid, and the next parse overwrites it. A failed parse or a non-success
            // response yields null.
            if (m_bRecvData._bRes == res.rcSuccess) {
                return m_bRecvData._bData;
            }
        }

        return null;
    }

    /**
     * 发送命令序列化
     *
     * @param send
     */
    private void Command2Byte(DeviceDefine.LedData send) {
        // 开始码
        m_bData[0] = send.STARTCMD;
        int index = 0;

        // 长度，包括 长度 + 命令 + 响应 + mac地址 + 随机加密 + uuid + crc 校验
        short sl = (short) (send._sDataLength + 4 + Utility.UUIDLENGTH + 16); // 命令中的数据长度+ 长度 + 命令 + uuid + 加密

        // sl counts payload + 4 + UUIDLENGTH + 16. That is one less than the offset where the CRC
        // starts, because the start code is excluded.
        byte[] bLength = Utility.shortToByte(sl);
        m_bData[1] = bLength[0];
        m_bData[2] = bLength[1];
        index = 2;

        // Byte 3 is the command, and byte 4 carries rcCommand (0x1f) on frames sent from the host.
        // On received frames the same byte holds the device's response code.
        m_bData[index + 1] = send._bCmd;
        m_bData[index + 2] = res.rcCommand; // 主机发送信息

        // uuid
        Log.d(TAG, Utility.DEVICEUUID);
        // The UUID hex string is written from offset 5 for UUIDLENGTH bytes, the 16-byte password
        // block follows at 5 + UUIDLENGTH, and the payload starts after both.
        byte[] uuidbyte = Utility.hexStringToBytes(Utility.DEVICEUUID);
        try {
            System.arraycopy(uuidbyte, 0, m_bData, 5, Utility.UUIDLENGTH);
        } catch (Exception e) {
        }

        // encode password
        byte[] encodeRet = null;
        try {
            // The first 16 bytes of CryptoUtility.Encrypt's result, built from Utility.MASTERPWD
            // and DEVICEPASSWORD, fill the password block. Byte2Command decrypts the reply's block
            // with Utility.MASTERPWD.
            encodeRet = CryptoUtility.Encrypt(Utility.MASTERPWD.getBytes(),
                    Utility.DEVICEPASSWORD.getBytes(), Utility.DEVICEPASSWORD.length());
            System.arraycopy(encodeRet, 0, m_bData, 5 + Utility.UUIDLENGTH, 16);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 命令数据
        for (int i = 0; i < send._sDataLength; i++) {
            m_bData[i + 5 + Utility.UUIDLENGTH + 16] = send._bData[i];
        }

        // 数据长度
        m_sDataLen = (short) (send._sDataLength + 5 + Utility.UUIDLENGTH + 16);

        // CRC指针传递
        short iCRCRet = getCRC(m_bData, m_sDataLen - 1);
        // getCRC covers bytes 1 through m_sDataLen - 1, which is everything after the start code
        // up to the end of the payload. For a 6-byte payload, m_sDataLen is 27 + UUIDLENGTH,
        // crc[1] and crc[0] land at 27 + UUIDLENGTH and 28 + UUIDLENGTH, and the frame is 29 +
        // UUIDLENGTH bytes.
        byte[] crc = Utility.shortToByte(iCRCRet);
        m_bData[m_sDataLen] = crc[1]; // CRC 高字节
        m_bData[m_sDataLen + 1] = crc[0]; // CRC 低字节
        m_sDataLen = (short) (m_sDataLen + 2); // 包括 两个CRC校验位

        // 清除最后一位数据
        m_bData[m_sDataLen] = 0;

        // 数据查看
        Log.d(TAG, "********************************");
        Log.d(TAG, "send data:");
        for (int i = 0; i < m_sDataLen; i++) {
            // Bytes at or above 0x80 print sign-extended; for example, 0xa5 shows as 0xffffffa5.
            System.out.print("0x" + Integer.toHexString(m_bData[i]) + " ");
        }

        System.out.println();
        Log.d(TAG, "********************************");
    }

    /**
     * 接收命令反序列化
     *
     * @param bData
     * @param iLength
     * @return
     */
    boolean Byte2Command(byte[] bData, int iLength) {
        // Any exception, such as iLength exceeding bData's size, is caught here and the method
        // returns false.
        try {
            // 数据查看
            Log.d(TAG, "============================");
            for (int i = 0; i < iLength; i++) {
                System.out.print("0x" + Integer.toHexString(bData[i]) + " ");
            }
            System.out.println();
            Log.d(TAG, "===========================");

            // 数据长度低字节在前面
            byte[] btLength = {bData[1], bData[2]};
            // The length field minus 4 equals payload + UUIDLENGTH + 16, which reverses sl in
            // Command2Byte.
            m_sDataLen = Utility.byteToShort(btLength);
            // 清除开始码+ 长度占用4位 + 两位CRC
            m_sDataLen = (short) (m_sDataLen - 4);

            // CRC指针传递
            short iCRCRet = getCRC(bData, iLength - 3);
            // A received frame has no trailing zero: the CRC covers bytes 1 through iLength - 3,
            // and the last two bytes hold it in the order Command2Byte writes.
            byte[] crc = Utility.shortToByte(iCRCRet);

            // Preset so that a CRC or length failure leaves rcPwdError as the response code. Once
            // those checks pass, byte 4 replaces it, even if the password check then fails.
            m_bRecvData._bRes = res.rcPwdError;
            if (crc[1] == bData[iLength - 2] && crc[0] == bData[iLength - 1]) {
                // Rejects a length field that would read past the received bytes or overflow the
                // 1024-byte payload buffer, before anything is copied.
                int recvDataLength = m_sDataLen - Utility.UUIDLENGTH - 16;
                int recvDataOffset = 5 + Utility.UUIDLENGTH + 16;
                if (recvDataLength < 0 || recvDataLength > m_bRecvData._bData.length
                        || iLength > bData.length
                        || recvDataOffset + recvDataLength > iLength - 2) {
                    return false;
                }
                // 响应包开始
                m_bRecvData._bStart = bData[0];
                m_bRecvData._sDataLength = (short) (m_sDataLen - Utility.UUIDLENGTH - 16); // uuid
                m_bRecvData._bCmd = bData[3];
                m_bRecvData._bRes = bData[4];

                // mac 为12位十六进制数
                byte mac[] = new byte[6];
                // The first 6 bytes of the UUID slot are taken as the device MAC and stored in the
                // static Utility.DEVICEMAC as a hex string, before the password is checked.
                System.arraycopy(bData, 5, mac, 0, 6);
                Utility.DEVICEMAC = Utility.bytesToHexString(mac, 6);

                // decode password
                byte[] decodeRet;
                try {
                    byte[] decodet = new byte[16];
                    System.arraycopy(bData, 5 + Utility.UUIDLENGTH, decodet, 0, 16);
                    decodeRet = CryptoUtility.Decrypt(Utility.MASTERPWD.getBytes(),
                            decodet, decodet.length);

                    // Search-device replies skip the password check. Any other command needs the
                    // decrypted block to equal DEVICEPASSWORD ignoring case; otherwise false is
                    // returned and the payload is not copied.
                    if (m_bRecvData._bCmd == cmd.cmdSearchDevice
                            || (new String(decodeRet).compareToIgnoreCase(Utility.DEVICEPASSWORD) == 0)) {
                        // 命令数据
                        for (int i = 0; i < m_bRecvData._sDataLength; i++) {
                            m_bRecvData._bData[i] = bData[i + 5 + Utility.UUIDLENGTH + 16];
                        }

                        // 数据查看
                        for (int i = 0; i < m_bRecvData._sDataLength; i++) {
                            System.out.print("0x" + Integer.toHexString(m_bRecvData._bData[i]) + " ");
                        }

                        System.out.println();
                        Log.d(TAG, "rescode:" + m_bRecvData._bRes);

                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("---------CRC error-----------");
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * CRC 校验
     *
     * @param pcrc
     * @param count
     * @return CRC校验位
     */
    public short getCRC(byte[] pcrc, int count) {
        short crc = 0x00;
        short tmp = 0;
        // CRC-16 with polynomial 0x1021 and initial value 0, processed bit by bit from the most
        // significant bit. Starting at index 1 skips the start code, and count is the last index
        // included. A lone byte 0x01 gives 0x1021.
        for (int i = 1; i <= count; i++) {
            tmp = (short) (pcrc[i] << 8);
            for (int j = 0; j < 8; j++) {
                // A negative omiga means bit 15 of crc XOR the data bit is set. The short cast
                // above drops the sign extension of negative bytes, so 0xFF becomes 0xFF00.
                short omiga = (short) (crc ^ tmp);
                if (omiga < 0) {
                    crc <<= 1;
                    crc ^= 0x1021;
                } else {
                    crc <<= 1;
                }
                tmp <<= 1;
            }
        }
        return crc;
    }

    public String getData() {
        // Decodes only the valid payload bytes, using the platform default charset.
        return new String(m_bRecvData._bData, 0, m_bRecvData._sDataLength);
    }

    public int getDataLength() {
        return m_bRecvData._sDataLength;
    }

    public int getResponseCode() {
        return m_bRecvData._bRes;
    }

    /**
     * This is the same array the builders return; right after a build, its valid length is
     * getDataLen().
     */
    public byte[] getDataBytes() {
        return m_bData;
    }

    public short getDataLen() {
        return m_sDataLen;
    }

    /**
     * status and type are only stored and returned here.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Copies into the fixed 1024-byte bRecv, so an iLength above 1024 or above bData.length
     * throws.
     */
    public void setRecvData(byte[] bData, int iLength) {
        this.iRecvLength = iLength;
        System.arraycopy(bData, 0, bRecv, 0, iLength);
    }

    public byte[] getRecvData() {
        return bRecv;
    }

    public int getRecvDataLength() {
        return iRecvLength;
    }
}
