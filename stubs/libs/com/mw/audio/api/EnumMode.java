// Stand-in for the VQE audio SDK (not served by any registry here): the processing modes.
package com.mw.audio.api;

public enum EnumMode {
    /** Capture and playback together. */
    VQE_CAPTURE_PLAYBACK(3);

    private final int nMode;

    EnumMode(int nMode) {
        this.nMode = nMode;
    }

    public int getnMode() {
        return nMode;
    }
}
