// Stand-in for HF SmartLink (not served by any registry here): sends a Wi-Fi network's name and password to modules waiting to join it.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String password, String ssid) throws Exception;
}
