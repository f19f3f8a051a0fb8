/*
 * Wraps each endpoint of the camera account service in one blocking method. Each method builds a
 * JSON request, passes it through ProtocolUtil.encoderJson, posts it, decodes the reply with
 * ProtocolUtil.decoderJson and returns the integer in the reply's "re" field. Most methods catch
 * every exception and return -1, so -1 can mean either a server code or a local failure; register
 * lets exceptions escape. Login, device add, edit and delete, and the global show list also write
 * their results into the shared MonitorApp.mBeanCollections, but only after the server reports the
 * matching success code.
 */
package com.jaldezo.monitor.interactive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 根据协议进行数据交互的类
 */
public class ProtocolInteractive {
    /**
     * Every endpoint constant below is built by appending a script path to this base, so changing
     * it redirects all requests at once.
     */
    public static final String SERVER_BASE = "http://api.camcloud.example";
    private static final String GET_VALIDATE_CODE_URL = SERVER_BASE + "/getcode.php";
    private static final String REGISTER_URL = SERVER_BASE + "/reg.php";
    private static final String LOGIN_URL = SERVER_BASE + "/sign.php";
    private static final String ADD_DEV_URL = SERVER_BASE + "/devadd.php";
    private static final String DEL_DEV_URL = SERVER_BASE + "/devdel.php";
    private static final String GLOBAL_SHOW_URL = SERVER_BASE + "/vlist.php";
    private static final String EDIT_USER_URL = SERVER_BASE + "/uinfoedit.php";
    private static final String GET_PWD_FROM_EMAIL_URL = SERVER_BASE + "/getpwd_e.php";
    private static final String GET_PWD_FROM_PHONE_URL = SERVER_BASE + "/getpwd_m.php";
    private static final String ADD_FAVORITE_URL = SERVER_BASE + "/collection.php";
    private static final String DEL_FAVORITE_URL = SERVER_BASE + "/colldel.php";
    private static final String ALARM_SETTING_URL = SERVER_BASE + "/setpush.php";

    private static final String EXIT_URL = SERVER_BASE + "/quit.php";

    private static final String CANCEL_AFTER_FIRST_LOGIN_URL = SERVER_BASE + "/cancel.php";
    private static final String CHECK_USER_ONLINE_URL = SERVER_BASE + "/useronline.php";
    private static final String EDIT_DEV_URL = SERVER_BASE + "/devedit.php"; //设备编辑

    /**
     * Holds the single shared instance; it stays null until getInstance is first called.
     */
    private static ProtocolInteractive instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * class has no fields of its own, so all instances would behave alike.
     */
    public static ProtocolInteractive getInstance() {
        if (instance == null)
            instance = new ProtocolInteractive();
        return instance;
    }

    /**
     * Sent as the "token" field by the convenience login and register methods in place of any
     * caller value; it is public and not final, so other code may reassign it before those calls.
     */
    public static String PUSH_TOKEN = "com.cmcc.nettest20150701";



    /**
     * Fills a LoginBean with fixed protocol values and delegates to login(LoginBean), so its
     * return codes and side effects are the same as that method's.
     */
    public int login(String ua, String up, String token) {
        BeanCollections.LoginBean loginBean = new BeanCollections.LoginBean();
        loginBean.plang = "1";
        loginBean.ua = ua;
        loginBean.up = up;
        // The push token is always PUSH_TOKEN here, while the caller's token parameter only feeds
        // stoken below.
        loginBean.token = PUSH_TOKEN;
        loginBean.ptype = "3";
        // The session token is the account name with the caller's token appended, e.g. ua "alice"
        // and token "x9" give "alicex9"; isUserOnline later sends a value under the same "stoken"
        // key.
        loginBean.stoken = ua + token;
        // A fixed coordinate pair is sent on every login, whatever the device's real position.
        loginBean.ugps = "39.123001,116.000312";
        loginBean.flag = "1";
        return login(loginBean);
    }

    /**
     * Builds a RegisterBean with the same fixed language, type and push token that login uses,
     * then delegates to register(RegisterBean).
     */
    public int register(String ua, String up){
        BeanCollections.RegisterBean mRegisterBean = new BeanCollections.RegisterBean();
        mRegisterBean.plang = "1";
        mRegisterBean.ua = ua;
        mRegisterBean.up = up;
        mRegisterBean.token = PUSH_TOKEN;
        mRegisterBean.ptype = "3";
        return register(mRegisterBean);
    }

    /**
     * Unlike the other request methods, this has no try block, so a network, decoding or parsing
     * failure, or a reply without "re", is thrown to the caller instead of turning into -1.
     */
    public int register(BeanCollections.RegisterBean registerBean) {
        Gson gson = new Gson();
        String srcJson = gson.toJson(registerBean);
        String baseResult = ProtocolUtil.encoderJson(srcJson);
        LogUtil.d(MonitorApp.tag, "baseResult = " + baseResult);
        String result = ProtocolUtil.postOkHttp(REGISTER_URL, baseResult);
        String decoderResult = ProtocolUtil.decoderJson(result);
        LogUtil.d(MonitorApp.tag, "decoder result = " + decoderResult);

        JsonParser parser = new JsonParser();
        // The decoded reply must be a JSON object; otherwise getAsJsonObject throws.
        JsonObject obj = parser.parse(decoderResult).getAsJsonObject();
        return obj.get("re").getAsInt();
    }


    /**
     * Returns the server's "re" code, or -1 if anything fails. On success it replaces both the
     * device list and the favorite list in MonitorApp.mBeanCollections.
     */
    public int login(BeanCollections.LoginBean loginBean) {
        int result = -1;
        try {

            // Both lists are filled into local collections first, so the shared state is never
            // left half updated when parsing fails partway through.
            ArrayList<BeanCollections.FavoriteDeviceBean> favoriteDeviceBeans = new ArrayList<>();
            ArrayList<BeanCollections.DeviceBean> deviceBeans = new ArrayList<>();

            Gson gson = new Gson();
            String json = gson.toJson(loginBean);
            String encodedJson = ProtocolUtil.encoderJson(json);
            String response = ProtocolUtil.postOkHttp(LOGIN_URL, encodedJson);
            String srcResponse = ProtocolUtil.decoderJson(response);
             LogUtil.v(MonitorApp.tag, "login response = " + srcResponse);

            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcResponse).getAsJsonObject();
            // Gson's JsonObject.get returns null for a missing key, so a reply without "clist"
            // (or, below, without "dlist" or "re") throws here; the catch then returns -1 and
            // leaves the stored lists unchanged.
            if (obj.get("clist").isJsonArray()) {
                JsonArray views = obj.get("clist").getAsJsonArray();
                if (views != null) {
                    Iterator<JsonElement> iterator = views.iterator();
                    while (iterator.hasNext()) {
                        JsonElement e = iterator.next();
                        // Each array element is mapped field by field onto FavoriteDeviceBean by
                        // Gson; one malformed element aborts the whole login with -1.
                        BeanCollections.FavoriteDeviceBean favoriteBean = gson.fromJson(e, BeanCollections.FavoriteDeviceBean.class);
                        favoriteDeviceBeans.add(favoriteBean);
                        System.out.println("favor desc = " + favoriteBean.description);

                    }
                }
            }
            // Device entries are parsed the same way as favorites, into DeviceBean objects.
            if (obj.get("dlist").isJsonArray()) {
                JsonArray views = obj.get("dlist").getAsJsonArray();
                if (views != null) {
                    Iterator<JsonElement> iterator = views.iterator();
                    while (iterator.hasNext()) {
                        JsonElement e = iterator.next();
                        BeanCollections.DeviceBean bean = gson.fromJson(e, BeanCollections.DeviceBean.class);
                        deviceBeans.add(bean);
                        System.out.println("dev name = " + bean.devname);
                    }
                }
            }
            // "re" is read only after both lists have been parsed, so a bad list makes the method
            // return -1 even if the server reported success.
            if (obj.get("re").isJsonPrimitive()) {
                JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
                result = re.getAsInt();
                // 只有 re 为 1 或 5 时才保存设备列表和收藏列表
                if (result == ResultCollections.Login.SUCCESS || result == ResultCollections.Login.SUCCESS_DIFF_TOKEN) {
                    // The stored lists are replaced by whole new objects rather than merged, so
                    // devices left over from an earlier login do not survive.
                    MonitorApp.mBeanCollections.dlist = deviceBeans;
                    MonitorApp.mBeanCollections.clist = favoriteDeviceBeans;
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing key, a wrong JSON type or a network error, is
            // reported as -1, the same value a caller sees before any reply arrives.
            result = -1;
        }
        return result;
    }

    /**
     * Reads the whole file at a fixed path into a String with the platform default charset, and
     * returns an empty string if the file is missing or cannot be read.
     */
    String readFromFile() {
        String loginContents = "";
        try {
            FileInputStream stream = new FileInputStream("/sdcard/loginres.json");
            FileChannel fc = stream.getChannel();
            // The buffer is sized from the channel's byte count, so the file must be smaller than
            // Integer.MAX_VALUE bytes for the cast to be meaningful.
            byte[] buffer = new byte[(int) fc.size()];
            stream.read(buffer, 0, buffer.length);
            loginContents = new String(buffer);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loginContents;
    }

    /**
     * 添加设备
     *
     * @param addDeviceBean
     * @return
     */

    public int addDevice(BeanCollections.AddDeviceBean addDeviceBean) {

        // Stays -1 unless the server returns an "re" primitive; exceptions reset it to -1 as well.
        int ret = -1;

        try {
            // This local DeviceBean is added to the shared collection only when the server reports
            // success; otherwise it is discarded.
            BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
            Gson gson = new Gson();
            String srcString = gson.toJson(addDeviceBean);
            String desString = ProtocolUtil.encoderJson(srcString);
            String result = ProtocolUtil.postOkHttp(ADD_DEV_URL, desString);
            String srcResult = ProtocolUtil.decoderJson(result);

            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcResult).getAsJsonObject();

            if (obj.get("re").isJsonPrimitive()) {
                JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
                ret = re.getAsInt();
                if (ret == ResultCollections.AddDevice.SUCCESS) {
                    // The server issues the device id and the comid, so both are taken from the
                    // reply, while every other field is copied from the request. For example,
                    // addDeviceBean.dname becomes devname and dev becomes devno.
                    String devid = obj.get("devid").getAsString();
                    String comid = obj.get("comid").getAsString();
                    deviceBean.comid = comid;
                    deviceBean.did = devid;
                    deviceBean.chanums = addDeviceBean.dchanums;
                    deviceBean.devname = addDeviceBean.dname;
                    deviceBean.devno = addDeviceBean.dev;
                    deviceBean.devuser = addDeviceBean.duser;
                    deviceBean.devpwd = addDeviceBean.dpwd;
                    deviceBean.gidtype = addDeviceBean.gidtype;
                    deviceBean.pushflag = addDeviceBean.pushflag;
                    // The new device is appended through MonitorApp.mBeanCollections.addDevice
                    // only after success, so the shared list matches what the server accepted.
                    MonitorApp.mBeanCollections.addDevice(deviceBean);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }


    /**
     * 设备编辑
     *
     * @param editDeviceBean
     * @return
     */
    public int editDevice(BeanCollections.EditDeviceBean editDeviceBean) {

        // Follows the same pattern as addDevice: the server code is returned, with -1 for any
        // local failure.
        int ret = -1;

        try {
            Gson gson = new Gson();
            String srcString = gson.toJson(editDeviceBean);
            String desString = ProtocolUtil.encoderJson(srcString);
            String result = ProtocolUtil.postOkHttp(EDIT_DEV_URL, desString);
            String srcResult = ProtocolUtil.decoderJson(result);

            LogUtil.v(MonitorApp.tag, "decoderResult=" + srcResult);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcResult).getAsJsonObject();

            if (obj.get("re").isJsonPrimitive()) {
                JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
                ret = re.getAsInt();
                if (ret == ResultCollections.EditDevice.SUCCESS) {
                    // A fresh bean is built from the request's fields, with dname mapped to
                    // devname, dev to devno and dchanums to chanums, and the did carried over
                    // unchanged. It is handed to MonitorApp.mBeanCollections.editDevice only when
                    // the server reports success.
                    BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
                    deviceBean.chaname = editDeviceBean.chaname;
                    deviceBean.chanums = editDeviceBean.dchanums;
                    deviceBean.devname = editDeviceBean.dname;
                    deviceBean.devno = editDeviceBean.dev;
                    deviceBean.devuser = editDeviceBean.duser;
                    deviceBean.devpwd = editDeviceBean.dpwd;
                    deviceBean.did = editDeviceBean.did;
                    deviceBean.gidtype = editDeviceBean.gidtype;
                    deviceBean.pushflag = editDeviceBean.pushflag;
                    MonitorApp.mBeanCollections.editDevice(deviceBean);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * 设备删除
     *
     * @return
     */
    public int delDevice(String ua, String did) {
        int result = -1;
        try {
            Gson gson = new Gson();
            JsonObject jsobject = new JsonObject();
            jsobject.addProperty("ua", ua);
            // The did parameter is sent under the "devno" key, and the same value is then used for
            // the local removal.
            jsobject.addProperty("devno", did);
            String json = jsobject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(DEL_DEV_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            // No type check is made here, unlike in login, so a missing or non-primitive "re"
            // throws and the method returns -1.
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
            if (result == ResultCollections.DelDevice.SUCCESS) {
                // Local removal happens only after the server confirms, so a failed request leaves
                // the shared device list untouched.
                MonitorApp.mBeanCollections.delDevice(did);
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * 全见显示
     *
     * @return
     */
    public int getGlobalShow() {
        int result = -1;
        try {
            Gson gson = new Gson();
            JsonObject jsobject = new JsonObject();
            // The same fixed tid is sent on every call, so the method takes no parameters.
            jsobject.addProperty("tid", "9999");
            String json = jsobject.toString();
            System.out.println("input json = " + json);
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(GLOBAL_SHOW_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            LogUtil.v(MonitorApp.tag, srcContent);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
            if (result == ResultCollections.GetGlobalShow.SUCCESS) {
                // "vlist" is read only after success; if it is missing or is not an array, the
                // method throws into the catch and returns -1, and the old list is kept.
                JsonArray views = obj.get("vlist").getAsJsonArray();
                ArrayList<BeanCollections.GlobalShowBean> globalShowBeans = new ArrayList<>();
                Iterator<JsonElement> iterator = views.iterator();
                while (iterator.hasNext()) {
                    JsonElement e = iterator.next();
                    BeanCollections.GlobalShowBean bean = gson.fromJson(e, BeanCollections.GlobalShowBean.class);
                    globalShowBeans.add(bean);
                    LogUtil.v(MonitorApp.tag, "bean.devname=" + bean.devname + " gid=" + bean.devno + " imageurl = " + bean.imgurl + " ");
                }
                // The shared list is replaced only after every element has parsed, so a bad
                // element leaves the previous list in place.
                MonitorApp.mBeanCollections.globalShowList = globalShowBeans;
            }
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    /**
     * 修改用户信息
     *
     * @return 失败时返回 -1
     */

    public int editAccount(String ua, String oPass, String nPass) {
        int result = -1;
        try {
            Gson gson = new Gson();
            JsonObject jsobject = new JsonObject();
            jsobject.addProperty("ua", ua);
            jsobject.addProperty("userpwd0", oPass);
            jsobject.addProperty("userpwd", nPass);
            String json = jsobject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(EDIT_USER_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 发邮件的时候填的是邮箱
     *
     * @param userid
     * @return
     */
    public int fetchPwdByEmail(String userid) {
        int result = -1;
        try {
            JsonObject jsobject = new JsonObject();
            jsobject.addProperty("ua", userid);
            String json = jsobject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            // This request goes through ProtocolUtil.post rather than postOkHttp, which most other
            // methods here use.
            String content = ProtocolUtil.post(GET_PWD_FROM_EMAIL_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
            // The early return gives the same value as the final return; the final one is reached
            // only after an exception.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the server code and appends the recovered password from the reply's "up" field to
     * the caller's StringBuilder. Because the builder is appended to rather than cleared, it
     * should be empty on entry.
     */
    public int fetchPwdByPhone(String userid, StringBuilder pwd) {
        int result = -1;
        try {
            JsonObject jsobject = new JsonObject();
            jsobject.addProperty("ua", userid);
            String json = jsobject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.post(GET_PWD_FROM_PHONE_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
            // If "up" is missing, this throws after "re" was read, and the catch turns the result
            // back into -1. A non-empty pwd therefore only ever goes with a parsed code.
            JsonPrimitive jup = obj.get("up").getAsJsonPrimitive();
            pwd.append(jup.getAsString());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 添加数据到收藏夹
     *
     * @param ua
     * @param bean
     * @return
     */
    public int favoriteDevice(String ua, BeanCollections.FavoriteDeviceBean bean) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            // bean.rid is sent under "devid" and bean.devno under "dev", the key names this
            // endpoint expects.
            jsonObject.addProperty("devid", bean.rid);
            jsonObject.addProperty("dev", bean.devno);
            jsonObject.addProperty("dtype", bean.dtype);
            jsonObject.addProperty("cname", bean.cname);
            jsonObject.addProperty("chaname", bean.chaname);
            String favoriteString = jsonObject.toString();

            JsonObject infoObject = new JsonObject();
            infoObject.addProperty("ua", ua);

            // "clist" is sent as a string property that holds the text of a one-element JSON
            // array. In the serialized request it therefore appears as an escaped string, not as a
            // nested array.
            infoObject.addProperty("clist", "[" + favoriteString + "]");
            String finalString = infoObject.toString();
            LogUtil.v(MonitorApp.tag, "favoriteString=" + finalString);
            String baseString = ProtocolUtil.encoderJson(finalString);
            String content = ProtocolUtil.postOkHttp(ADD_FAVORITE_URL, baseString);
            String srcContent = ProtocolUtil.decoderJson(content);
            LogUtil.v(MonitorApp.tag, "decoderResult=" + srcContent);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();

            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            // Failures are only logged; result keeps -1 unless "re" had already been read.
            LogUtil.v(MonitorApp.tag, "err=" + e.getMessage());
        }
        return result;
    }

    /**
     * 移除数据从收藏夹
     *
     * @param ua
     * @param bean
     * @return
     */
    public int cancelFavorite(String ua, BeanCollections.FavoriteDeviceBean bean) {
        int result = -1;
        try {
            JsonObject jsobject = new JsonObject();
            jsobject.addProperty("ua", ua);
            jsobject.addProperty("devid", bean.rid);
            jsobject.addProperty("dev", bean.devno);
            jsobject.addProperty("dtype", bean.dtype);
            String json = jsobject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(DEL_FAVORITE_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户退出
     *
     * @param ua
     * @return
     */
    public int exit(String ua) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);

            String json = jsonObject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(EXIT_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户在第一次登录之后取消
     *
     * @return
     */
    public int cancelOldInfo(String token) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", token);
            String json = jsonObject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(CANCEL_AFTER_FIRST_LOGIN_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;


    }

    /**
     * 判断当前用户是否在线
     *
     * @param ua
     * @param token
     * @return
     */
    public int isUserOnline(String ua, String token) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            // Callers should pass the same stoken that login built, the account name followed by
            // the token.
            jsonObject.addProperty("stoken", token);
            jsonObject.addProperty("ua", ua);
            String json = jsonObject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(CHECK_USER_ONLINE_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(srcContent).getAsJsonObject();
            JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
            result = re.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获取验证码
     *
     * @param email
     * @return
     */
    public int getValidateCode(String email, String plang, StringBuilder validateCode) {
        int result = -1;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", email);
            jsonObject.addProperty("plang", plang);
            String json = jsonObject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            // Unlike the other requests, this one is sent through ProtocolUtil.postInThread.
            String content = ProtocolUtil.postInThread(GET_VALIDATE_CODE_URL, encodedJson);
            String srcContent = ProtocolUtil.decoderJson(content);
            JsonParser parser = new JsonParser();
            JsonElement ele = parser.parse(srcContent);
            // A reply that parses to something other than an object is not an error: the method
            // returns -1 without touching validateCode.
            if (ele.isJsonObject()) {
                JsonObject obj = ele.getAsJsonObject();
                JsonPrimitive re = obj.get("re").getAsJsonPrimitive();
                result = re.getAsInt();

                // A missing "code" throws after "re" was read, and the catch resets the result to
                // -1, so success always comes with an appended code.
                JsonPrimitive code = obj.get("code").getAsJsonPrimitive();
                validateCode.append(code.getAsString());
            }
        } catch (Exception pe) {
            LogUtil.v(MonitorApp.tag, "getvalidcode err = " + pe.getMessage());
            result = -1;
        }
        return result;

    }



    /**
     * 设置报警信息
     *
     * @param ua
     * @param pem
     * @param beans
     * @return
     */
    public int alarmSetting(String ua, String pem, ArrayList<BeanCollections.DeviceBean> beans) {
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ua", ua);
            jsonObject.addProperty("pem", pem);
            JsonArray jarray = new JsonArray();
            for (int i = 0; i < beans.size(); i++) {
                JsonObject deviceObject = new JsonObject();
                deviceObject.addProperty("comid", beans.get(i).comid);
                deviceObject.addProperty("devno", beans.get(i).devno);
                deviceObject.addProperty("devname", beans.get(i).devname);
                // The device's pushflag is sent under the key "flag".
                deviceObject.addProperty("flag", beans.get(i).pushflag);
                String str = deviceObject.toString();
                jarray.add(deviceObject);
            }
            LogUtil.v(MonitorApp.tag, "str = " + jarray.toString());
            JsonParser parser = new JsonParser();
            // The array is attached as a real nested JSON array, unlike the "clist" string that
            // favoriteDevice sends.
            jsonObject.add("dlist", jarray);
            String json = jsonObject.toString();
            String encodedJson = ProtocolUtil.encoderJson(json);
            String content = ProtocolUtil.postOkHttp(ALARM_SETTING_URL, encodedJson);
            String decoderResult = ProtocolUtil.decoderJson(content);
            LogUtil.v(MonitorApp.tag, "decoderResult = " + decoderResult);
            int re = -1;
            JsonElement ele = parser.parse(decoderResult);
            if (ele.isJsonObject()) {
                JsonObject obj = ele.getAsJsonObject();
                JsonPrimitive rej = obj.get("re").getAsJsonPrimitive();
                re = rej.getAsInt();
                // "repush" must be present even though its value is not used. If it is missing,
                // the throw skips return re, so the method returns -1 even after the server's code
                // was read.
                JsonPrimitive repush = obj.get("repush").getAsJsonPrimitive();
                int rp = repush.getAsInt();
            }
            return re;
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return -1;
    }





}
