// Stand-in for Meizu push (not served by any registry here): the reply to a register.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    public RegisterStatus(String code, String message) {
        super(code, message);
    }
}
