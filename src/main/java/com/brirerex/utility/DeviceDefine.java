/*
 * Holds the byte codes of the LED device protocol: response codes, command codes, a frame holder
 * that DeviceOperator uses for both sent and received frames, and a table that getResMeaning
 * searches to map response codes to Android string resources.
 */
package com.brirerex.utility;

import com.brirerex.R;

public class DeviceDefine {

    public class RESPONSECODE {
        public final static byte rcSuccess = 0x00;
        public final static byte rcConditon = 0x01;//condition is not satisfied
        public final static byte rcInvalid = 0x02; //invalid value
        public final static byte rcLengthError = 0x03;//length error
        public final static byte rcPwdError = 0x1e;//password error
        /**
         * Shares 0x1e with rcPwdError, which comes first in resStrings, so 0x1e reads as the
         * password error.
         */
        public final static byte rcUnknowError = 0x1e;//unknow error
        public final static byte rcCommand = 0x1f;//command
        public final static byte rcPasswordWrong = 0x3f;   //password wrong
    }

    /**
     * These codes are instance fields, so reading them needs an enclosing DeviceDefine instance,
     * as in led.new COMMAND().
     */
    public class COMMAND {
        public final byte cmdQueryDeviceVersion = (byte) 0xa0;
        public final byte cmdSetWifi = 0x2f;
        public final byte cmdSetAP = 0x17;//Access Point
        public final byte cmdSyncTime = 0x30;
        public final byte cmdTempCtrlLed = 0x31;
        public final byte cmdLedTask = 0x32; // light run in times
        public final byte cmdCycleTask = 0x33;//light run in cycle
        public final byte cmdRestoreFactorySettings = 0x34;
        public final byte cmdQuitTempCtrl = 0x36;
        public final byte cmdTemperatureCtrl = 0x39;
        public final byte cmdQueryTemperature = 0x3a;
        public final byte cmdQueryMode = (byte) 0x92;
        public final byte cmdSearchDevice = (byte) 0x93;
        public final byte cmdQueryInfo = (byte) 0x96;
    }

    /**
     * One protocol frame: start code, payload length, command, response code, payload and CRC.
     * _bData holds up to 1024 payload bytes, and only the first _sDataLength of them count.
     */
    public class LedData {

        public final byte STARTCMD = (byte) 0xa5;
        public byte _bStart;
        public short _sDataLength;
        public byte _bCmd;
        public byte _bRes;
        public byte[] _bData = new byte[1024];
        public byte _sCrc;
    }



    // 定义响应消息
    public static int resStrings[][] = {
            {RESPONSECODE.rcSuccess, R.string.rcSuccess},
            {RESPONSECODE.rcConditon, R.string.rcConditon},
            {RESPONSECODE.rcInvalid, R.string.rcInvalid},
            {RESPONSECODE.rcLengthError, R.string.rcLengthError},
            {RESPONSECODE.rcCommand, R.string.rcCommand},
            {RESPONSECODE.rcPwdError, R.string.rcPwdError},
            {RESPONSECODE.rcUnknowError, R.string.rcUnknowError}
    };

    // 根据 code 获取 返回消息
    public static int getResMeaning(int code) {
        // This is a linear search that returns the first matching row, so a code listed twice
        // resolves to its earlier entry. A code not in the table, such as rcPasswordWrong (0x3f),
        // falls back to R.string.rcUnknowError.
        for (int i = 0; i < resStrings.length; i++) {
            if (resStrings[i][0] == code)
                return resStrings[i][1];
        }
        return R.string.rcUnknowError;
    }
}
