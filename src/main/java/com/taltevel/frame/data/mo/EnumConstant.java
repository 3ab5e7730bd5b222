/*
 * Holds small enums for push platforms, push status codes, message status codes, online user
 * status and permissions. PushCode and MessageCode each keep an int code, set by their private
 * constructor and read back through getCode, while the other enums carry only their names.
 */
package com.taltevel.frame.data.mo;

/**
 * 常量类
 */
public class EnumConstant {

    /**
     * 鹊桥推送平台
     */
    public static enum PushPlatform {
        IPHONE, ANDROID
    }

    /**
     * 鹊桥推送状态码
     */
    public static enum PushCode {
        /**
         * The same number means different things across enums: 1001 is OK here but FAIL in
         * MessageCode, so compare a code only within one enum.
         */
        OK(1001), FAIL(1002);

        private int code;

        public int getCode() {
            return code;
        }

        /**
         * Enum constants are single shared instances, so setCode changes the code for every user
         * of that constant for the rest of the process.
         */
        public void setCode(int code) {
            this.code = code;
        }

        private PushCode(int Code) {
            code = Code;
        }
    }

    /**
     * 鹊桥错误码
     */
    public static enum MessageCode {
        OK(1000), FAIL(1001), MISS_PARAMETER(1002), ERR_CT(1701), ERR_SYSTEM(1702), EC1(2001), EC2(2002), EC3(2003), EC5(2005), EC6(
                2006), EC7(2007), EC8(2008), P1(4001), P2(4002), P3(4003), P4(4004), P5(4005), P6(4006), M1(5001), M2(5002);

        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        private MessageCode(int Code) {
            code = Code;
        }
    }

    /**
     * 在线用户状态
     */
    public static enum UserStatus {
        Free, Busy
    }

    /**
     * 权限
     */
    public static enum Permission {
        Auth_Teacher, Auth_Relative

    }
}
