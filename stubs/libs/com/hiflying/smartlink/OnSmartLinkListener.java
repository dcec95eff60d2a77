// Stand-in for HF SmartLink (not served by any registry here): told how a Wi-Fi configuration run ends.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
