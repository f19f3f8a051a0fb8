/*
 * Groups the integer result codes of each server request into one nested class per request, so a
 * returned int is compared against the constants of the class matching the call that was made.
 * Every class shares -1 for a communication exception and 1, 2 and 3 for success, failure and bad
 * parameters. Codes from 4 upward are specific to each request. The same number can mean different
 * things across classes: 4 is ACCOUNT_EXIST under Register but REPEAT_LOGIN under Login, so a code
 * must only be read against its own class.
 */
package com.jaldezo.monitor.interactive;

/**
 * 响应结果集合
 */
public class ResultCollections {

    /**
     * 注册返回结果集合
     */
    public static class Register {
        /**
         * The only negative code in the file; it separates a failed exchange with the server from
         * every value the server's reply can carry.
         */
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;// 成功
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int ACCOUNT_EXIST = 4;// 帐号已经存在
        /**
         * Register's highest code; the same value 5 means SUCCESS_DIFF_TOKEN in Login and
         * OLD_PWD_ERROR in UpdateUsrPwd.
         */
        public static final int SUCCESS_EMAIL_SEND = 5;
    }

    /**
     * 登录结果集合
     */
    public static class Login {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int REPEAT_LOGIN = 4;// 重复登录
        public static final int SUCCESS_DIFF_TOKEN = 5;// 登陆成功之后token不一致
    }

    /**
     * 是否登录
     */
    public static class IsUserOnline {
        /**
         * IsUserOnline defines only the four shared codes and nothing from 4 upward.
         */
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
    }

    /**
     * 退出登录
     */
    public static class Exit {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        /**
         * Exit and AddDevice both name a user-check failure USER_NOT_EXIST but give it different
         * values, 4 here and 5 in AddDevice.
         */
        public static final int USER_NOT_EXIST = 4;// 用户验证失败
    }

    /**
     * 修改用户密码
     */
    public static class UpdateUsrPwd {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int ACCOUNT_NOT_EXIST = 4;// 帐号不存在
        public static final int OLD_PWD_ERROR = 5;// 旧密码不正确
    }

    /**
     * 添加一个设备
     */
    public static class AddDevice {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败
        public static final int PARAM_ERR = 3;// 传递参数不合法
        /**
         * AddDevice has the widest range of all the classes, running from -1 to 7; codes 4 to 7
         * each name a separate reason the device was not added.
         */
        public static final int DEVICE_NOT_EXIST = 4;// 设备号不存在!
        public static final int USER_NOT_EXIST = 5;// 用户验证失败
        public static final int DEVICE_HAS_ADD = 6;// 该设备已经被添加
        public static final int DEVICE_BELONGS_OTHER_USER = 7;//设备属于另外用户
    }

    /**
     * 收藏设备
     */
    public static class FavoriteDevice {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;// 成功
        /**
         * Declared out of numeric order: PART_SUCCESS is 4 while FAILURE below is 2, so the
         * listing order does not match the value order.
         */
        public static final int PART_SUCCESS = 4;// 部分添加成功
        public static final int FAILURE = 2;// 失败
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int USER_NOT_EXIST = 5;// 用户验证失败
    }

    /**
     * 删除一个设备
     */
    public static class DelDevice {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;// 成功
        public static final int FAILURE = 2;// 失败
        public static final int PARAM_ERR = 3;// 传递参数不合法
        /**
         * DelDevice stops at 4 and, unlike AddDevice and EditDevice, has no user-check code.
         */
        public static final int DEVICE_NOT_EXIST = 4;// 设备不存在
    }


    /**
     * 获取ValidateCode
     */
    public static class GetValidateCode {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        /**
         * Same meaning and value as Register.ACCOUNT_EXIST.
         */
        public static final int ACCOUNT_EXIST = 4;// 帐号存在
        public static final int SEND_EMAIL_FAILURE = 5;// 发送邮件失败
    }

    /**
     * 编辑设备信息
     */
    public static class EditDevice {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int DEVICE_NOT_EXIST = 4;// 设备不存在
        public static final int USER_NOT_EXIST = 5;// 用户验证错误
        /**
         * EditDevice keeps the AddDevice values 4 and 5 for device and user errors, but its 6
         * means a repeated gis or ip rather than AddDevice's DEVICE_HAS_ADD.
         */
        public static final int DEVICE_GIS_OR_IP_REPEAT = 6;// gis或ip重复
    }

    /**
     * 通过帐号获取密码
     */
    public static class FetchUserPwd {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int ACCOUNT_NOT_EXIST = 4;// 帐号不存在
    }


    /**
     * 获取海报信息
     */
    public static class GetGlobalShow {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int POINT_ID_NOT_EXIST = 4;// sn错误
        /**
         * GetGlobalShow separates 4, a bad identifier, from 5, an identifier with nothing to show.
         */
        public static final int POINT_NO_CONTENT = 5;// 没有内容
    }


    /**
     * Result codes for a logout request; unlike Exit, its code 4 concerns the token rather than
     * the user.
     */
    public static class Logout {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int TOKEN_NOT_EXIST = 4;// token不存在

    }

    /**
     * Result codes for removing a device from favourites; 4 and 5 match AddDevice, and 6 covers a
     * device that was never favourited.
     */
    public static class CancelFavoriteDevice {
        public static final int SOCKET_EXCEPTION = -1;// 与服务器通讯过程中发生异常
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;// 失败提示
        public static final int PARAM_ERR = 3;// 传递参数不合法
        public static final int DEVICE_NOT_EXIST = 4;// 设备不存在
        public static final int USER_NOT_EXIST = 5;// 用户验证失败
        public static final int DEVICE_NOT_FAVORITE = 6;// 设备未收藏

    }
}
