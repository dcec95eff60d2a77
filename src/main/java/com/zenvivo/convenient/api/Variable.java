package com.zenvivo.convenient.api;

/**
 * Values and process-wide flags shared by the screens, the services and the push receivers.
 */
public class Variable {

    /** Signing secret appended to every FKEY (MD5 of first parameter + TIMESTAMP + this). */
    public static String SECRETKEY = ",APP_SECRET_PLACEHOLDER,";
    /** Platform tag sent as PLATE. */
    public static String PLATE = "VENDOR";
    /** The PLATE value whose build offers the full share board. */
    public static String isUN = "UN";

    /** Intercom link hosts, ports and protocol entries handed to CDK.initXLink by MainService. */
    public static String[] XLINK_HOSTS = {"xlink.service.example"};
    public static int[] XLINK_PORTS = {8080};
    public static int[] XLINK_PROTOCOLS = {11};

    /** Outgoing call-control actions (YZYMessageBean action). */
    public static String reject = "reject";
    public static String answer = "answer";
    public static String hangupByPhone = "hangupByPhone";
    public static String monitoring = "monitoring";

    /** True while the intercom login is up. */
    public static boolean isYZYLoggedIn = false;
    /** Line free: no call screen is showing. */
    public static boolean isCall = true;
    public static boolean isAudioVideoStopped = false;
    public static boolean isHWInform = false;
    public static boolean isXGInform = false;
    public static boolean isXGMain = false;
    public static boolean isPush = false;

    /** Session the phone's audio is sent on, and the session the media is read from. */
    public static int sessionId;
    public static int mediaResult;
}
