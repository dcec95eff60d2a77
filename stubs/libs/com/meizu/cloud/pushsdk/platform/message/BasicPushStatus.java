// Stand-in for Meizu push (not served by any registry here): the code and message of a push platform reply.
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {
    private final String code;
    private final String message;

    BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code='" + code + "', message='" + message + "'}";
    }
}
