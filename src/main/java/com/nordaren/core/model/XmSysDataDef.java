/*
 * Groups nested data holders, constants and callback interfaces: startup info, stream frames,
 * login data, device status, Wi-Fi setup data, remote file entries and panorama events. The
 * holders expose public fields that callers fill directly, and the interfaces receive these
 * holders or plain values. XmBroadcastInfo does the only parsing, turning a dotted phone address
 * into a packed long with its own splitter.
 */
package com.nordaren.core.model;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class XmSysDataDef {
    public static class XmInitInfo {
        public Context mAppContext;
        public String MgrIp;//平台域名
        public String[] DevModels;
        public int ppi;
        public boolean isPieces;

    }

    public static class XmDeviceStartedInfo {
        public static final int PublicNetType = 0;
        public static final int LocalNetType = 1;

        public int playNetType;  //公网0  内网1
        public int playCameraId;
    }

    public interface XmPlayStreamCallback {
        boolean onPlayStreamCallback(XmPlayStreamInfo psInfo);

        boolean isReadyToCallback(int cameraId);
    }

    public static class XmPlayStreamInfo {
        public static final int RealCategory = 0;   //实时视频
        public static final int RcdCategory = 1;   //录像
        public static final int FileCategory = 2;   //文件播放
        public static final int JpgCategory_file = 3;//解码collectjpeg 的文件
        public static final int JpgCategory_stream = 4;//数据流jpg

        public static final int VedioStreamIFrame = 0;  //I帧
        public static final int VedioStreamPFrame = 1;  //p帧
        public static final int AudioStreamFrame = 2;   //音频
        public static final int AudioStreamPCMFrame = 3;    //PCM 无duration
        public static final int ImageStreamJPG = 8;//jpg

        /**
         * streamCategory is paired with the *Category values 0 to 4 and streamType with the frame
         * values 0, 1, 2, 3 or 8; neither field is checked against them here.
         */
        public int streamCategory;
        public int streamType;
        /**
         * Defaults to null, as do buff, headbuff, sps and pps, so a consumer has to check
         * whichever field the producer actually filled.
         */
        public ByteBuffer byteBuffer = null;
        public int width;
        public int height;
        public int fps;
        public String jpgFilename;
        public int buffersize;
        public byte[] buff;
        public byte[] headbuff;
        public byte[] sps;
        public byte[] pps;
    }

    public interface XmPlaybackPosCallback {
        void onPlaybackPos(int pos);    //0-100
    }

    public static class XmLangType {
        public static final int Locale_CN = 0;
        public static final int Locale_EN = 1;
        public static final int Locale_JP = 2;
        public static final int Locale_PT = 3;
    }

    public static class XmLoginInfo {
        /**
         * These Locale_* values repeat those of XmLangType, 0 to 3, under the same names.
         */
        public static final int Locale_CN = 0;
        public static final int Locale_EN = 1;
        public static final int Locale_JP = 2;
        public static final int Locale_PT = 3;

        public static final int UserType_IPC365 = 0;
        public static final int UserType_SHOWMO = 1;
        public static final int UserType_IPC360 = 2;

        public String username;//登录用户名
        public String psw;//密码
        public int platformType;
        public int usertype;
        public int localeLang;
    }

    public static class XmIPCStatus {

        public static final int ConnectWifiSuc = 0;
        public static final int ConnectMgrSuc = 1;
        public static final int ConnectMgrFai = 2;

        public int status;
        public int err;
        public String mac;
        public int reserve1;
        public int reserve2;
    }

    public interface XmIPCStatusCallback {
        void onGetIPCStatus(XmIPCStatus status);
    }


    /*********WiFi**********/

    public static class XmBroadcastInfo {
        /**
         * Holds Wi-Fi setup data; the full constructor also packs phoneAddr into phoneIp, while
         * the no-arg constructor leaves every field null or 0.
         */
        public long userid;
        public String ssid;
        public String psw;
        public String keytype; //wep  none  wpa
        public String data;
        public long phoneIp;
        public long mgrIp;
        public String serverAddr;
        public String language;

        public XmBroadcastInfo(){}

        public XmBroadcastInfo(String ssid_, String psw_, String keytype_, String data_, String phoneAddr,
                               long mgrIp_, String serverAddr_, String language_,
                               long userid_) {
            ssid = ssid_;
            psw = psw_;
            keytype = keytype_;
            data = data_;
            mgrIp = mgrIp_;
            serverAddr = serverAddr_;
            language = language_;
            userid = userid_;
            phoneIp = 0;
            // phoneAddr needs at least four dot-separated numeric parts: with fewer, part.get
            // throws IndexOutOfBoundsException, and a non-number makes Integer.valueOf throw
            // NumberFormatException; parts after the fourth are ignored.
            List<String> part = splitWithChar(phoneAddr, '.');
            phoneIp |= Integer.valueOf(part.get(0));
            phoneIp = phoneIp << 8;
            phoneIp |= Integer.valueOf(part.get(1));
            phoneIp = phoneIp << 8;
            phoneIp |= Integer.valueOf(part.get(2));
            phoneIp = phoneIp << 8;
            phoneIp |= Integer.valueOf(part.get(3));
        }

        /**
         * Splits on every occurrence of b without trimming or dropping empty items: "10..1" gives
         * "10", "" and "1", a trailing b adds a final empty item, and an empty addr gives one
         * empty item.
         */
        public static List<String> splitWithChar(String addr, char b) {
            List<String> list = new ArrayList<>();
            String item = new String();
            for (int i = 0; i < addr.length(); i++) {
                if (addr.charAt(i) == b) {
                    list.add(item);
                    item = new String();
                } else
                    item = item + String.valueOf(addr.charAt(i));
            }
            // Adds the text after the last separator, so the list always holds one more item than
            // there are separators.
            list.add(item);
            return list;
        }
    }

    /********** Test **********/
    public static class XmTestInfo {
        /**
         * A static field, shared by every instance and not printed by toString.
         */
        public static long mStaticLong = 1001;
        public String mstr;
        public int mint;
        public long mlong;
        public short mshort;
        public char mchar;

        public byte mbyte;
        public boolean mbool;
        public float mfloat;
        public double mdouble;

        @Override
        public String toString() {
            return "XmTestInfo{" +
                    "mstr='" + mstr + '\'' +
                    ", mint=" + mint +
                    ", mlong=" + mlong +
                    ", mshort=" + mshort +
                    ", mchar=" + mchar +
                    ", mbyte=" + mbyte +
                    ", mbool=" + mbool +
                    ", mfloat=" + mfloat +
                    ", mdouble=" + mdouble +
                    '}';
        }

        public static void testStaticCbFunc(String str) {
            Log.e("StaticCb", "testStaticCbFunc " + str);
        }

        public void testCbFunc(String str) {

        }

        public void testCbObjFunc(XmLoginInfo info) {
            // Reads info.username directly, so a null info throws NullPointerException.
            Log.e("TestObj", "---username:" + info.username);
        }
    }

    public static class XmRemoteFileInfo {
        public String fileName;
        /**
         * Holds android.text.format.Time values; toString prints them through Time's own toString.
         */
        public Time startTime;
        public Time endTime;
        public int fileSize;

        @Override
        public String toString() {
            return "XmRemoteFileInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", fileSize=" + fileSize +
                    '}';
        }
    }

    /**
     * 全景校准后滑动提示图片
     */
    public interface OnXmPTZImageDownloadListener {
        void onPTZImageDownloadPos(int pos);

        void onPTZImageDownloadSuc(byte[] big_img,byte[] small_img);

        void onPTZImageDownloadFai();
    }

    /**
     * 拼画完成
     */
    public interface OnXmPTZUnionStateListener{

        void onPTZNoNextPoint();

        void onPTZPicInputOver();
        void onPTZPicUnionOver();

    }
}
