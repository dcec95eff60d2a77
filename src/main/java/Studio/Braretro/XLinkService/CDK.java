/*
 * Bridges Java to a group of native libraries through one lazily created shared instance. The
 * static block loads the libraries, and the native methods cover sessions, messaging, video
 * decoding, G.711 conversion, MP4 writing, echo cancellation and noise suppression. initXLink
 * registers server hosts once initialization succeeds. Incoming media and messages arrive through
 * xcloudMediaCallBack and xcloudMsgCallBack, which pass them to whichever VideoCallback and
 * OrderCallback were set last. Get the object from getInstance before calling initXLink, because
 * initXLink goes through the static instance field rather than this.
 */
package Studio.Braretro.XLinkService;

import android.util.Log;

public class CDK {
    
    /**
     * Null until the first getInstance call, then reused by every later call.
     */
    private static CDK cdk;
    /**
     * Stays null until setCallback runs; xcloudMediaCallBack skips forwarding while it is null.
     */
    private VideoCallback callback;
    /**
     * Stays null until setOrderBack runs; xcloudMsgCallBack drops messages while it is null.
     */
    private OrderCallback orderBack;
    
    /**
     * These codes are public static but not final, so any code may reassign them. HIDEOVIDEO (12 +
     * 8 = 20) and MIDDLEVIDEO (12 + 9 = 21) are computed once at class initialization and do not
     * follow a later change to VIDEO.
     */
    public static int	VIDEO = 	12  ;
    public static int	HIDEOVIDEO = 	VIDEO + 8;
    public static int	MIDDLEVIDEO = 	VIDEO + 9;
    
    public static int XCLOUDEFRM_FRAMEI	= 1;
    public static int XCLOUDEFRM_FRAMEP = 2;
    public static int XCLOUDEFRM_IMP = 0;
    public static int XCLOUDEFRM_YLOST = 3;

    /**
     * Message codes run consecutively from 111 to 127; they are plain mutable ints, so nothing
     * checks that a received code is one of them.
     */
    public static int XCLOUDMSG_LOGINFAIL		     = 111;//目标设备不在线无法连接
    public static int XCLOUDMSG_LOGINSUCCESS		 = 112;//连接成功
    public static int XCLOUDMSG_MANOFFLINE			 = 113;//控制端不在线
    public static int XCLOUDMSG_MANONLINE			 = 114;//控制端在线
    public static int XCLOUDMSG_SESSIONFAIL			 = 115;//会话失败
    public static int XCLOUDMSG_SESSIONSUCCESS		 = 116;//会话成功
    public static int XCLOUDMSG_OPENSESSION			 = 117;//可以打开会话链接了
    public static int XCLOUDMSG_CLOSESESSION		 = 118;//需要关闭会话链接了
    public static int XCLOUDMSG_TRANSALT			 = 119;//与外部服务器建立链接出错，需要重新登入
    public static int XCLOUDMSG_ALARM			     = 120;//报警信息
    public static int XCLOUDMSG_CONTROL		         = 121;//远程控制命令
    public static int XCLOUDMSG_SESSION_WRITE_START	 = 122;//开始发送视频数据
    public static int XCLOUDMSG_SESSION_WRITE_STOP	 = 123;//停止发送视频数据
    public static int XCLOUDMSG_SESSION_READ_START	 = 124;//开始收到视频数据
    public static int XCLOUDMSG_SESSION_READ_STOP	 = 125;//停止收到视频数据
    public static int XCLOUDMSG_SUBSCRIBEFAIL		 = 126;//订阅主题失败
    public static int XCLOUDMSG_SUBSCRIBESUCCESS	 = 127;//订阅成功

    public static boolean canRecord = false;//是否能录像
    public static boolean isInitPush = false;  //MP4BOX初始化状态
    
    public static int _XLOUDRES_OPT_READ = 0;
    public static int _XLOUDRES_OPT_WRITE = 1 ;
    
    //login status[登录状态]
    public static int LOGINSTATUS_CONERR = 0;
    public static int LOGINSTATUS_UNKNOWERR	= 1;
    public static int LOGINSTATUS_DBERR		    = 2;
    public static int LOGINSTATUS_PSSWDERR	= 3;
    
    public static int alaw = 0;
    public static int ulaw = 1;

    static {
        // Runs once, when the class is first initialized and before any native method here can be
        // called. Libraries load in the listed order; a missing one throws UnsatisfiedLinkError,
        // which ends the block so the libraries after it are not loaded.
        System.loadLibrary("xcloudlink");
        System.loadLibrary("avcodec-55");
        System.loadLibrary("avformat-55");
        System.loadLibrary("avutil-52");
        System.loadLibrary("xjnilink");
        System.loadLibrary("swscale-2");
        System.loadLibrary("xffcode");
        System.loadLibrary("xjniaecm");
        System.loadLibrary("xns");
    }

    private CDK(){}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CDK getInstance(){
        if (cdk == null) {
            cdk = new CDK();
        }
        return cdk;
    }

    /**
     * Each native method returns an int whose meaning is set by the native library; the only check
     * made in this class is initXLink treating 1 from InitXCloudLink as success.
     */
    public native int HelloXMan(String strMan);

    public native int InitXCloudLink(int nOption);

    public native int AddXCloudHost(String strHost, int nPort, int nOptType);

    public native int OpenSession(String strTarget, int nFlage, int nSeq);

    public native int PostXMessage(String strTarget, int nType, String strMessage);

    public native int PostXMessageEX(int SID, int nType, String strMessage);

    public native int CloseSession(int SID, int nOption);

    public native int SendMediaData(int SID, int nMediaType, int hParam, int lParam, byte pBuf[], int nBufLen);

    public native int LogOut();

    public native int GetSysInfo(int nOptType, String pBuf);

    public native int CreateVideoDecoder(int nFrmType, int nWidth, int nHeight);

    public native int VideoDecode(int hHandle, byte pInBuf[], int nInBufLen, byte pOutBuf[]);// 传进来的帧数据

    public native int DestoryVideoDecoder(int nDecoderHandle);

    public native int UNInitXCloudLink();

    public native int GetVideoWidth(int nHandle);

    public native int GetVideoHeight(int nHandle);

    /*
    * g711格式转换
    * */
    public native int G711XDecode(byte inBit[], int inLen, byte outBit[], int pt);

    public native int G711XEncode(byte inBit[], int inLen, byte outBit[], int pt);

    /*
     * 消息推送
     * */
    public native int PostBMessage(String strTarget, int nType, byte[] byBuf, int nLen);

    public native int Subscribe(String strTarget, String strService, int nLoop); //订阅

    /*
     * 登陆{设置XML}
     * */
    public native int LogIn(String strXMLServer, String UID);

    /*
     * MP4BOX roc recode data
     * */
    public native int XMP4boxOpen(String strFile, int nFlage);

    public native int XMP4boxClose();

    public native int XMP4boxWriteData(int sid, byte[] pBuf, int bufLen, int type, long totalTimeLen);

    //第一帧写入帧率和分辨率
    public native int XMP4boxSetVideoParam(int nFrameRate, int nWidth, int nHeight, int nAVCLevel);

    /**
     * Java arrays are passed by reference, so the native side can fill dataBuffer and
     * dataLengthBuffer in place.
     */
    public native int XMP4boxReadData(final int infoCode, final byte[] dataBuffer, final int[] dataLengthBuffer);

    /*
     * AEC
     * */
    public native int EchoControlMobileInit(int nRate, int nChannel);

    public native int EchoControlMobileDestroy();

    public native int EchoControlMobilenear8(int channel, byte[] play, int audio_tx_length, byte[] aec);

    public native int EchoControlMobilenear16(int channel, byte[] play, int audio_tx_length, byte[] aec);

    public native int EchoControlMobilefar8(byte[] rec, int audio_tx_length);

    public native int EchoControlMobilefar16(byte[] rec, int audio_tx_length);

    public native int EchoControlMobileAecm8(int channel, byte[] play, int audio_tx_length, byte[] rec, int audio_rx_length, byte[] aec);

    public native int EchoControlMobileAecm16(int channel, byte[] play, int audio_tx_length, byte[] rec, int audio_rx_length, byte[] aec);

    /*
     * 去噪函数
     * */
    public native int NoiseNsInit(int sampleRate, int mode);

    public native int NoiseNsDestroy();

    public native int NoiseSuppressionx8(byte[] mXIns, int sample, byte[] mXInsOut);

    //XCloud添加host
    public void initXLink(String[] hosts, int[] ports, int[] protocols) {
        // Initializes with option 2 and registers hosts only when that returns 1. For each
        // protocol entry equal to 11, a host gets one call per port; every other entry adds one
        // call at port 8080 with type 12. Hosts {h}, ports {p1, p2} and protocols {11, 5, 7} give
        // (h, p1, 11), (h, p2, 11), then (h, 8080, 12) twice. AddXCloudHost results are ignored,
        // and empty arrays register nothing.
        Log.e("TAO","initXLink: 11111111111111111111111111111111111111111");
        // 初始化
        if (cdk.InitXCloudLink(2) == 1) {
            for (int i = 0; i < hosts.length; i++) {
                for (int j = 0; j < protocols.length; j++) {
                    if (protocols[j] == 11) {
                        for(int k = 0 ; k < ports.length ; k++){
                            cdk.AddXCloudHost(hosts[i], ports[k], 11);
                        }
                    } else {
                        // The ports array is not read on this branch, so every protocol other than
                        // 11 uses port 8080.
                        cdk.AddXCloudHost(hosts[i], 8080, 12);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off media forwarding.
     */
    public void setCallback(VideoCallback callback){
        this.callback = callback;
    }

    /**
     * Replaces any earlier listener; passing null makes xcloudMsgCallBack drop messages.
     */
    public void setOrderBack(OrderCallback orderBack) {
        this.orderBack = orderBack;
    }

    /**
     * Passes each media packet unchanged to the registered VideoCallback, then logs it; pBuf must
     * be non-null because the log line reads pBuf.length.
     */
    public void xcloudMediaCallBack(int nSID, int nMediaType, int hParam, int lParam, byte[] pBuf, int nBufLen) {
        if (this.callback != null) {
            this.callback.video(nSID, nMediaType, hParam, lParam, pBuf, nBufLen);
        }
        Log.d(">>>>>>>>>>>>>>>>>media", "nSID:" + nSID + ",MediaType:" + nMediaType + "," + "hParam:" + hParam + ",lParam:" + lParam + ",pBuf:" + pBuf.length + ",nBuflen:" + nBufLen);
    }

    public void xcloudMsgCallBack(int nMsgType, int nSID, int nParaml, byte[] pMsgBuf, int nBufLen) {

        // Stays empty when pMsgBuf is null or nBufLen is 0, so the listener never receives a null
        // message.
        String strMsg = "";
        if (null != pMsgBuf) {
            if (nBufLen != 0) {
                // Decodes the whole array with the platform default charset; nBufLen only decides
                // whether to convert and does not limit how many bytes are decoded.
                strMsg = new String(pMsgBuf);

            }
        }
        if (this.orderBack != null) {
            this.orderBack.order(nMsgType,nSID,nParaml,strMsg,nBufLen);
        }
    }

    public interface VideoCallback {
        void video(int nSID, int nMediaType, int hParam, int lParam, byte pBuf[], int nBufLen);
    }
    /**
     * Gets the message already decoded to text, with nBufLen still the original byte count.
     */
    public interface OrderCallback {
        void order(int nMsgType, int nSID, int nParaml, String msg, int nBufLen);
    }
}
