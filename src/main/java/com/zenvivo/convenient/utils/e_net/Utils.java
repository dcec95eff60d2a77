package com.zenvivo.convenient.utils.e_net;

import android.content.Context;

/**
 * Scan command and reply format of the Wi-Fi modules: the command is broadcast on UDP port
 * 48899 and each module answers "ip,mac,moduleid".
 */
public class Utils {

    private static final String CMD_SCAN_MODULES = "HF-A11ASSISTHREAD";

    public static String getCMDScanModules(Context context) {
        return CMD_SCAN_MODULES;
    }

    /**
     * The module of a reply, or null when the text is no module reply.
     */
    public static Module decodeBroadcast2Module(String text) {
        String[] parts = text.trim().split(",");
        if (parts.length != 3 || !parts[0].matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        Module module = new Module();
        module.setIp(parts[0]);
        module.setMac(parts[1]);
        module.setModuleID(parts[2]);
        return module;
    }
}
