/*
 * Carries a real-name reply's code and message to the caller, with optional AuthInfo details that
 * can be attached later through the setter.
 */
package com.meta.android.mpg.account.model;

/**
 * The outcome of a real-name request: code 200 is success, anything else carries the reason.
 */
public class RealNameResult {
    private final int code;
    private final String msg;
    /**
     * Not set by the constructor, so it stays null until setAuthInfo is called.
     */
    private AuthInfo authInfo;

    public RealNameResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        // Any other code counts as failure, including the -1 that RealNameManager uses for an
        // empty reply.
        return code == 200;
    }

    public String getReturnMsg() {
        return msg;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * The real-name details the server keeps for a user.
     */
    public static class AuthInfo {
        private int verifyStatus;
        private int age;
        private String realName;
        private String cardNo;

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public void setAge(int age) {
            this.age = age;
        }

        /**
         * Defaults to 0 when no age was set; RealNameRecorder treats a stored 0 as not verified.
         */
        public int getAge() {
            return age;
        }

        public String getRealName() {
            return realName;
        }

        public String getCardNo() {
            return cardNo;
        }
    }
}
