package Studio.Braretro.XLinkService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * Stands for the cloud video-link vendor's native libraries behind CDK: a Robolectric shadow that
 * answers as the cloud, the door stations and the smart-home gateways would. Messages and media
 * reach the app through CDK's own xcloudMsgCallBack and xcloudMediaCallBack, called from a link
 * thread as the native side calls them. Native methods not implemented here return 0.
 */
@Implements(value = CDK.class, isInAndroidSdk = false)
public class ShadowCDK {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    /** One 320-byte A-law block is 40 ms of 8 kHz audio. */
    private static final int TICK_MS = 40;
    /** A video frame every fifth tick (5 frames a second), an I-frame every 25 frames. */
    private static final int VIDEO_TICKS = 5;
    private static final int AUDIO = 12;
    private static final byte[] TONE = toneFrame();
    /** Stands for an encoded frame; VideoDecode ignores the bytes. */
    private static final byte[] FRAME = new byte[1024];
    private static final Pattern ACTION = Pattern.compile("\"action\"\\s*:\\s*\"(\\w+)\"");
    private static final Pattern METHOD = Pattern.compile("\"method\"\\s*:\\s*(\\d+)");

    @RealObject
    private CDK realCDK;

    private final ScheduledExecutorService link = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "xcloudlink");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger nextSession = new AtomicInteger(1000);
    private final Map<Integer, ScheduledFuture<?>> streams = new ConcurrentHashMap<>();
    /** Caller's internal id to the session opened when the phone answered it. */
    private final Map<Integer, Integer> answered = new ConcurrentHashMap<>();
    /** Door stations and gateways without power: reported offline, also to a subscription; they answer no message. */
    private final Set<String> unpowered = ConcurrentHashMap.newKeySet();
    /** What the phone posted, each as "<target alias or caller id> <message>". */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /** Bytes of the phone's audio that reached the door station, by session. */
    private final Map<Integer, AtomicInteger> heard = new ConcurrentHashMap<>();
    private volatile boolean loggedIn;

    /**
     * A new app process: the next CDK.getInstance() makes a fresh link, and the old link's thread
     * stops.
     */
    public static void reset() {
        CDK cdk = ReflectionHelpers.getStaticField(CDK.class, "cdk");
        if (cdk != null) {
            ((ShadowCDK) Shadow.extract(cdk)).link.shutdownNow();
            ReflectionHelpers.setStaticField(CDK.class, "cdk", null);
        }
    }

    /** The app's server sends a message to the phone over the link (119 from id 0), if logged in. */
    public static void fromServer(String json) {
        CDK cdk = ReflectionHelpers.getStaticField(CDK.class, "cdk");
        if (cdk != null && ((ShadowCDK) Shadow.extract(cdk)).loggedIn) {
            ((ShadowCDK) Shadow.extract(cdk)).message(CDK.XCLOUDMSG_TRANSALT, 0, json);
        }
    }

    public List<String> posted() {
        return posted;
    }

    public int heard(int session) {
        AtomicInteger bytes = heard.get(session);
        return bytes == null ? 0 : bytes.get();
    }

    @Implementation
    protected int InitXCloudLink(int nOption) {
        return 1;
    }

    @Implementation
    protected int LogIn(String strXMLServer, String UID) {
        loggedIn = true;
        Backend.start().link(ShadowCDK::fromServer);
        message(CDK.XCLOUDMSG_LOGINSUCCESS, 0, null);
        return 0;
    }

    @Implementation
    protected int LogOut() {
        loggedIn = false;
        for (Integer session : streams.keySet()) {
            stop(session);
        }
        return 0;
    }

    @Implementation
    protected int Subscribe(String strTarget, String strService, int nLoop) {
        message(CDK.XCLOUDMSG_SUBSCRIBESUCCESS, 0, "{\"product_uid\":\"" + strTarget + "\",\"product_status\":"
                + !unpowered.contains(strTarget) + ",\"product_id\":0,\"product_type\":0,\"product_capability\":0,\"reset_times\":0}");
        return 0;
    }

    /**
     * A door station loses (on false) or regains power; the cloud reports it offline (113) or
     * online (114).
     */
    public void power(String alias, boolean on) {
        if (on) {
            unpowered.remove(alias);
        } else {
            unpowered.add(alias);
        }
        message(on ? CDK.XCLOUDMSG_MANONLINE : CDK.XCLOUDMSG_MANOFFLINE, 0, alias);
    }

    /**
     * A door station asked to enter face registration agrees. A gateway acknowledges a pairing
     * request (method 102: pairing started) and the removal of a sub-device (method 104).
     */
    @Implementation
    protected int PostXMessage(String strTarget, int nType, String strMessage) {
        posted.add(strTarget + " " + strMessage);
        if (unpowered.contains(strTarget)) {
            return 0;
        }
        Matcher method = METHOD.matcher(strMessage == null ? "" : strMessage);
        if ("FaceLogon".equals(action(strMessage))) {
            message(CDK.XCLOUDMSG_TRANSALT, (strTarget.hashCode() & 0xffff) | 0x10000,
                    "{\"action\":\"FaceLogon\",\"type\":\"T\"}");
        } else if (method.find() && (method.group(1).equals("102") || method.group(1).equals("104"))) {
            message(CDK.XCLOUDMSG_TRANSALT, (strTarget.hashCode() & 0xffff) | 0x10000, "{\"method\":"
                    + method.group(1) + ",\"gateway_uid\":\"" + strTarget + "\",\"protocol\":3,\"result\":0}");
        }
        return 0;
    }

    /** The calling door station starts talking when answered and stops on reject or hang-up. */
    @Implementation
    protected int PostXMessageEX(int SID, int nType, String strMessage) {
        posted.add(SID + " " + strMessage);
        String action = action(strMessage);
        if ("answer".equals(action)) {
            int session = nextSession.incrementAndGet();
            answered.put(SID, session);
            message(CDK.XCLOUDMSG_SESSION_WRITE_START, session, null);
            message(CDK.XCLOUDMSG_SESSION_READ_START, session, null);
            stream(session, true, CDK.HIDEOVIDEO);
        } else if ("reject".equals(action) || "hangupByPhone".equals(action)) {
            Integer session = answered.remove(SID);
            if (session != null) {
                stop(session);
            }
        }
        return 0;
    }

    /** Monitoring: the door station's camera streams until CloseSession. */
    @Implementation
    protected int OpenSession(String strTarget, int nFlage, int nSeq) {
        int session = nextSession.incrementAndGet();
        message(CDK.XCLOUDMSG_SESSION_READ_START, session, null);
        stream(session, false, nFlage == CDK.MIDDLEVIDEO ? CDK.MIDDLEVIDEO : CDK.HIDEOVIDEO);
        return session;
    }

    @Implementation
    protected int CloseSession(int SID, int nOption) {
        stop(SID);
        answered.values().remove(SID);
        return 0;
    }

    /** The door station plays the phone's audio. */
    @Implementation
    protected int SendMediaData(int SID, int nMediaType, int hParam, int lParam, byte[] pBuf, int nBufLen) {
        heard.computeIfAbsent(SID, k -> new AtomicInteger()).addAndGet(nBufLen);
        return nBufLen;
    }

    /** Fills a plain grey RGB_565 frame in native byte order. */
    @Implementation
    protected int VideoDecode(int hHandle, byte[] pInBuf, int nInBufLen, byte[] pOutBuf) {
        int n = Math.min(pOutBuf.length, WIDTH * HEIGHT * 2) & ~1;
        int grey = 0x8410;
        boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
        for (int i = 0; i < n; i += 2) {
            pOutBuf[i] = (byte) (little ? grey : grey >> 8);
            pOutBuf[i + 1] = (byte) (little ? grey >> 8 : grey);
        }
        return n;
    }

    @Implementation
    protected int GetVideoWidth(int nHandle) {
        return WIDTH;
    }

    @Implementation
    protected int GetVideoHeight(int nHandle) {
        return HEIGHT;
    }

    /** G.711 to 16-bit little-endian PCM; pt is CDK.alaw or CDK.ulaw. */
    @Implementation
    protected int G711XDecode(byte[] inBit, int inLen, byte[] outBit, int pt) {
        int n = Math.min(inLen, outBit.length / 2);
        for (int i = 0; i < n; i++) {
            int pcm = pt == CDK.ulaw ? ulaw2linear(inBit[i] & 0xff) : alaw2linear(inBit[i] & 0xff);
            outBit[2 * i] = (byte) pcm;
            outBit[2 * i + 1] = (byte) (pcm >> 8);
        }
        return 2 * n;
    }

    /** 16-bit little-endian PCM to G.711; pt is CDK.alaw or CDK.ulaw. */
    @Implementation
    protected int G711XEncode(byte[] inBit, int inLen, byte[] outBit, int pt) {
        int n = Math.min(inLen / 2, outBit.length);
        for (int i = 0; i < n; i++) {
            int pcm = (short) ((inBit[2 * i] & 0xff) | (inBit[2 * i + 1] << 8));
            outBit[i] = (byte) (pt == CDK.ulaw ? linear2ulaw(pcm) : linear2alaw(pcm));
        }
        return n;
    }

    @Implementation
    protected int NoiseSuppressionx8(byte[] mXIns, int sample, byte[] mXInsOut) {
        return copy(mXIns, sample, mXInsOut);
    }

    @Implementation
    protected int EchoControlMobilenear8(int channel, byte[] play, int audio_tx_length, byte[] aec) {
        return copy(play, audio_tx_length, aec);
    }

    private static int copy(byte[] in, int len, byte[] out) {
        int n = Math.min(len, Math.min(in.length, out.length));
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    private static String action(String json) {
        Matcher m = ACTION.matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : null;
    }

    private void message(int type, int sid, String text) {
        byte[] buf = text == null ? null : text.getBytes();
        link.execute(() -> realCDK.xcloudMsgCallBack(type, sid, 0, buf, buf == null ? 0 : buf.length));
    }

    private void stream(int session, boolean audio, int videoType) {
        AtomicInteger tick = new AtomicInteger();
        streams.put(session, link.scheduleAtFixedRate(() -> {
            int t = tick.getAndIncrement();
            if (audio) {
                realCDK.xcloudMediaCallBack(session, AUDIO, 0, 0, TONE, TONE.length);
            }
            if (t % VIDEO_TICKS == 0) {
                int type = t % (25 * VIDEO_TICKS) == 0 ? CDK.XCLOUDEFRM_FRAMEI : CDK.XCLOUDEFRM_FRAMEP;
                realCDK.xcloudMediaCallBack(session, videoType, type, TICK_MS * VIDEO_TICKS, FRAME, FRAME.length);
            }
        }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS));
    }

    private void stop(int session) {
        ScheduledFuture<?> stream = streams.remove(session);
        if (stream != null) {
            stream.cancel(false);
        }
    }

    /** 40 ms of a quiet 400 Hz tone (16 whole cycles), A-law. */
    private static byte[] toneFrame() {
        byte[] frame = new byte[320];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) linear2alaw((int) (3000 * Math.sin(2 * Math.PI * 400 * i / 8000)));
        }
        return frame;
    }

    // G.711 per ITU-T: A-law on 13-bit and mu-law on 14-bit magnitudes, segments found by shifting.

    static int linear2alaw(int pcm) {
        int mask;
        pcm >>= 3;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            pcm = -pcm - 1;
        }
        int seg = 0;
        while (seg < 8 && pcm > (0x20 << seg) - 1) {
            seg++;
        }
        if (seg == 8) {
            return 0x7F ^ mask;
        }
        int aval = (seg << 4) | ((seg < 2 ? pcm >> 1 : pcm >> seg) & 0x0F);
        return aval ^ mask;
    }

    static int alaw2linear(int a) {
        a ^= 0x55;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (seg - 1);
        }
        return (a & 0x80) != 0 ? t : -t;
    }

    static int linear2ulaw(int pcm) {
        int mask;
        pcm >>= 2;
        if (pcm < 0) {
            pcm = -pcm;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        pcm = Math.min(pcm, 8159) + (0x84 >> 2);
        int seg = 0;
        while (seg < 8 && pcm > (0x40 << seg) - 1) {
            seg++;
        }
        if (seg == 8) {
            return 0x7F ^ mask;
        }
        return ((seg << 4) | ((pcm >> (seg + 1)) & 0x0F)) ^ mask;
    }

    static int ulaw2linear(int u) {
        u = ~u & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }
}
