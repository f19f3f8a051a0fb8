/*
 * Shows one device's connection settings so they can be viewed and edited, or filled in from
 * scratch to add a new device. When the intent carries a serialized device, its fields are loaded
 * and locked until the user enters edit mode. Otherwise an empty form starts in edit mode. Saving
 * checks the fields, then sends the add or edit request on a worker thread. The result comes back
 * through EventBus to onEventMainThread on the main thread. Channel auto-detection opens a
 * GlnkChannel whose onAuthorized callback fills in the count, while a polling thread posts a
 * completion event after at most ten seconds.
 */
package com.jaldezo.monitor.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.jaldezo.XVR.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.fragment.FragmentPlayback;
import com.jaldezo.monitor.fragment.FragmentPreview;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.ResultCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;

import de.greenrobot.event.EventBus;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;

/**
 * Most tappable views register this activity as their click listener, and onClick dispatches on
 * the view id; only the back button has its own listener.
 */
public class EquipmentInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True while the fields are meant to be editable; it decides whether the right action-bar
     * button saves or enters edit mode.
     */
    boolean isEditMode = false;
    /**
     * Device read from the "dev" extra. When it is null, saving calls addDevice; otherwise it
     * calls editDevice, and the start-live button builds its preview request from it.
     */
    BeanCollections.DeviceBean devBean;

    /**
     * Event posted from the worker threads to onEventMainThread. For types 0 and 1, result is the
     * value returned by ProtocolInteractive; type 2 always carries 0.
     */
    class InnerBean {
        int type;//0 edit; 1 add ; 2 get auto channel;
        int result;

        public InnerBean(int _type, int _result) {
            super();
            type = _type;
            result = _result;
        }

    }

    /**
     * The barcode scanner and the LAN search both return a device ID, and onActivityResult writes
     * either one into the UID field.
     */
    public static final int REQUEST_CODE_ERWEIMA = 201;
    public static final int REQUEST_CODE_LAN_SEARCH = 202;
    TextView start_liveview;
    EditText deviceedit_device_name_editview;
    EditText deviceedit_uid_editview;
    EditText deviceedit_username_editview;
    EditText deviceedit_password_editview;
    EditText deviceedit_ddns_marker_editview;
    TextView deviceedit_channel_num_editview;
    EditText deviceedit_ipdomain_address_editview;
    EditText deviceedit_ipdomain_port_editview;
    TextView deviceedit_device_alarm_textview;
    TextView deviceregtype_textview;

    TableRow deviceedit_uid_row;
    TableRow deviceedit_ipdomain_address_row;
    TableRow deviceedit_ddns_marker_row;
    TableRow deviceedit_ipdomain_port_row;


    /**
     * Localized alarm labels, loaded in onCreate. The save paths compare the alarm text with kOpen
     * to choose pushflag "1" or "0", so these must be set before any save.
     */
    public String kClose;
    public String kOpen;

    ImageButton btn_action_right;
    /**
     * Last edit request built by the worker thread; it is assigned off the main thread just before
     * the request is sent.
     */
    private BeanCollections.EditDeviceBean editDevice;
    private DialogUtil mPdWait;
    private BeanCollections.AddDeviceBean addDevice;
    /**
     * Single worker shared by add and edit: a save tapped while it is still alive is ignored,
     * which prevents duplicate requests.
     */
    private Thread processThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any extras bundle selects the device-info title and loads devBean from the "dev" key; no
        // extras means add mode.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            devBean = (BeanCollections.DeviceBean) bundle.getSerializable("dev");
            setTitle(getString(R.string.kDeviceInfo));
        } else {
            setTitle(getString(R.string.kAddDevice));
        }


        // Wait dialog created before any worker can be started, because both save paths show it
        // and onEventMainThread dismisses it.
        mPdWait = new DialogUtil(this);

        setContentView(R.layout.localdevice_info_activity);
        // The custom action-bar view must be in place before initActionBar, which looks up its
        // buttons inside that view.
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setDisplayShowCustomEnabled(true);

        initActionBar();
        start_liveview = (TextView) findViewById(R.id.deviceedit_startlive_button);
        start_liveview.setOnClickListener(this);
        deviceregtype_textview = (TextView) findViewById(R.id.deviceedit_deviceregtype_textview);
        deviceregtype_textview.setOnClickListener(this);

        deviceedit_uid_row = (TableRow) findViewById(R.id.deviceedit_uid_row);
        deviceedit_ipdomain_address_row = (TableRow) findViewById(R.id.deviceedit_ipdomain_address_row);
        deviceedit_ddns_marker_row = (TableRow) findViewById(R.id.deviceedit_ddns_marker_row);
        deviceedit_ipdomain_port_row = (TableRow) findViewById(R.id.deviceedit_ipdomain_port_row);

        deviceedit_uid_editview = (EditText) findViewById(R.id.deviceedit_uid_editview);
        deviceedit_device_name_editview = (EditText) findViewById(R.id.deviceedit_device_name_editview);
        deviceedit_ipdomain_address_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_address_editview);
        deviceedit_ddns_marker_editview = (EditText) findViewById(R.id.deviceedit_ddns_marker_editview);
        deviceedit_ipdomain_port_editview = (EditText) findViewById(R.id.deviceedit_ipdomain_port_editview);
        deviceedit_username_editview = (EditText) findViewById(R.id.deviceedit_username_editview);
        deviceedit_password_editview = (EditText) findViewById(R.id.deviceedit_password_editview);
        deviceedit_channel_num_editview = (TextView) findViewById(R.id.deviceedit_channel_num_editview);
        deviceedit_device_alarm_textview = (TextView) findViewById(R.id.deviceedit_device_alarm_textview);
        deviceedit_channel_num_editview.setOnClickListener(this);
        deviceedit_device_alarm_textview.setOnClickListener(this);

        barcodeButton = (ImageButton) findViewById(R.id.device_barcode_btn);
        networkButton = (ImageButton) findViewById(R.id.device_wifi_btn);
        barcodeButton.setOnClickListener(this);
        networkButton.setOnClickListener(this);
        deviceedit_channel_num_editview.setOnClickListener(this);

        kOpen = getString(R.string.kOpen);
        kClose = getString(R.string.kClose);
        if (devBean != null) {
            // A gidtype of "1" means GID registration; any other value is shown and handled as IP.
            deviceregtype_textview.setText(devBean.gidtype.equals("1") ? "GID" : "IP");

            if (devBean.gidtype.equals("1"))
                deviceedit_uid_editview.setText(devBean.devno);
            else {
                // IP devices store devno as "host:port", so "h:80" fills address "h" and port
                // "80". Text without exactly one colon leaves both fields empty.
                String[] ip = devBean.devno.split(":");
                if (ip != null && ip.length == 2) {
                    deviceedit_ipdomain_address_editview.setText(ip[0]);
                    deviceedit_ipdomain_port_editview.setText(ip[1]);
                }
            }

            deviceedit_device_name_editview.setText(devBean.devname);
            deviceedit_username_editview.setText(devBean.devuser);
            deviceedit_password_editview.setText(devBean.devpwd);
            deviceedit_channel_num_editview.setText(devBean.chanums);
            // A pushflag of "1" shows kOpen; any other value shows kClose.
            deviceedit_device_alarm_textview.setText(devBean.pushflag.equals("1") ? kOpen
                    : kClose);

            // An existing device opens in view mode with every input disabled until the edit
            // button is pressed.
            setEditMode(false);

            updateItemState(false);
        } else {
            // devBean is null here, so setEditMode(true) skips the playing check. The new form
            // defaults to GID, one channel and alarm off.
            setEditMode(true);
            deviceregtype_textview.setText("GID");
            deviceedit_channel_num_editview.setText("1");
            deviceedit_device_alarm_textview.setText(getString(R.string.kClose));
        }


        // Hides the rows that do not belong to the starting registration type. The DDNS marker row
        // is hidden here for GID and is not touched by the type dialog.
        if (deviceregtype_textview.getText() == "IP") {
            deviceedit_uid_row.setVisibility(View.GONE);
        } else if (deviceregtype_textview.getText() == "GID") {
            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
            deviceedit_ddns_marker_row.setVisibility(View.GONE);
            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
        }

        // Registration is paired with unregister in onDestroy, so a result that arrives while the
        // screen is paused is still shown.
        EventBus.getDefault().register(this);
    }

    /**
     * Wires the custom action bar. The back button finishes, the right button goes through onClick
     * as action_right_bto, and the title copies the one set in onCreate, so setTitle has to run
     * first.
     */
    private void initActionBar() {

        ImageButton btn_action_left = (ImageButton) getActionBar().getCustomView()
                .findViewById(R.id.action_left_bto);
        btn_action_left.setImageResource(R.drawable.back_selector);
        btn_action_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_action_right = (ImageButton) getActionBar().getCustomView()
                .findViewById(R.id.action_right_bto);
        btn_action_right.setImageResource(R.drawable.device_edit_s);
        btn_action_right.setOnClickListener(this);

        TextView tv_title = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_title_text);
        tv_title.setText(getTitle());
    }


    /**
     * Enables or disables every input view together. They are only enabled when setEditMode(true)
     * succeeds.
     */
    private void updateItemState(boolean enable) {
        deviceregtype_textview.setEnabled(enable);
        deviceedit_uid_editview.setEnabled(enable);
        deviceedit_username_editview.setEnabled(enable);
        deviceedit_password_editview.setEnabled(enable);
        deviceedit_channel_num_editview.setEnabled(enable);
        deviceedit_ipdomain_address_editview.setEnabled(enable);
        deviceedit_ipdomain_port_editview.setEnabled(enable);
        deviceedit_device_name_editview.setEnabled(enable);
        deviceedit_device_alarm_textview.setEnabled(enable);
    }

    /**
     * Entering edit mode is refused while the device is being previewed or played back, leaving
     * the screen in view mode with the fields disabled and the edit icon shown.
     */
    private void setEditMode(boolean _isEditMode) {
        // The flag is set before the playing check, so a refused edit has to reset it to false.
        isEditMode = _isEditMode;
        if (isEditMode) {
            if (devBean != null
                    && (FragmentPreview.isDevicePlaying(devBean.devno) || FragmentPlayback
                    .isDevicePlaying(devBean.devno))) {
                MonitorApp
                        .showMessage(getString(R.string.kDeviceIsPlaying_prevent_edit));
                isEditMode = false;
                return;
            }
            // In edit mode the right button shows the save icon and the start-live button is
            // hidden, so a half-edited device cannot be previewed.
            btn_action_right.setImageResource(R.drawable.device_save_s);
            start_liveview.setVisibility(View.GONE);
            updateItemState(true);
        } else {
            btn_action_right.setImageResource(R.drawable.device_edit_s);
            start_liveview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Modal prompt with a single confirm button that only dismisses it; used to report validation
     * failures without leaving edit mode.
     */
    private void alertMsg(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.kPrompt))
                .setIcon(android.R.drawable.ic_lock_power_off).setMessage(msg)
                .setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Builds an EditDeviceBean from the current field text and sends it synchronously through
     * ProtocolInteractive on a worker thread. It posts a type 0 InnerBean with the return code.
     */
    private void editDevice() {
        if (processThread != null && processThread.isAlive())
            return;
        processThread = new Thread() {
            @Override
            public void run() {
                BeanCollections.EditDeviceBean device = new BeanCollections.EditDeviceBean();
                // ua comes from the logged-in session. chaname and did are copied from the loaded
                // device because the form does not show them.
                device.ua = MonitorApp.loginInstance.ua;
                device.chaname = devBean.chaname;
                device.did = devBean.did;
                device.dname = deviceedit_device_name_editview.getText()
                        .toString();
                device.dchanums = deviceedit_channel_num_editview.getText()
                        .toString();
                device.duser = deviceedit_username_editview.getText()
                        .toString();
                device.dpwd = deviceedit_password_editview.getText()
                        .toString();
                if (device.dpwd == null)
                    device.dpwd = "";

                // GID devices send the UID with gidtype "1"; IP devices send "address:port" with
                // gidtype "2", the same form that onCreate splits when loading.
                if (deviceregtype_textview.getText().toString().equals("GID")) {
                    device.gidtype = "1";
                    device.dev = deviceedit_uid_editview.getText().toString();
                } else {
                    device.gidtype = "2";
                    device.dev = deviceedit_ipdomain_address_editview.getText()
                            .toString()
                            + ":"
                            + deviceedit_ipdomain_port_editview.getText()
                            .toString();
                }
                String pushFlag = deviceedit_device_alarm_textview.getText()
                        .toString();
                device.pushflag = pushFlag
                        .equals(EquipmentInfoActivity.this.kOpen) ? "1" : "0";

                device.remark = "";

                editDevice = device;
                int ret = ProtocolInteractive.getInstance().editDevice(
                        device);
                // The post hands the result back; onEventMainThread runs on the main thread,
                // dismisses the wait dialog and reports the outcome.
                EventBus.getDefault().post(new InnerBean(0, ret));
            }
        };

        processThread.start();

        // Shown after the thread starts and dismissed only by onEventMainThread, so the dialog
        // stays up for the whole request.
        mPdWait.showDialog();

    }

    /**
     * Same flow as editDevice but builds an AddDeviceBean and posts type 1. It refuses early
     * without a login because the worker reads loginInstance.ua.
     */
    private void addDevice() {
        if (processThread != null && processThread.isAlive())
            return;
        if (MonitorApp.loginInstance == null) {
            MonitorApp.showMessage(getString(R.string.kNoLogin_pleaseLoginFirst));
            return;
        }

        processThread = new Thread() {
            @Override
            public void run() {
                BeanCollections.AddDeviceBean device = new BeanCollections.AddDeviceBean();
                device.ua = MonitorApp.loginInstance.ua;
                // A new device has no channel name and no server id yet, so chaname is empty and
                // did is not set.
                device.chaname = "";
                device.dname = deviceedit_device_name_editview.getText()
                        .toString();
                device.dchanums = deviceedit_channel_num_editview.getText()
                        .toString();
                device.duser = deviceedit_username_editview.getText()
                        .toString();
                device.dpwd = deviceedit_password_editview.getText()
                        .toString();
                if (deviceregtype_textview.getText().toString().equals("GID")) {
                    device.gidtype = "1";
                    device.dev = deviceedit_uid_editview.getText().toString();
                } else {
                    device.gidtype = "2";
                    device.dev = deviceedit_ipdomain_address_editview.getText()
                            .toString()
                            + ":"
                            + deviceedit_ipdomain_port_editview.getText()
                            .toString();
                }

                String pushFlag = deviceedit_device_alarm_textview.getText()
                        .toString();
                device.pushflag = pushFlag
                        .equals(EquipmentInfoActivity.this.kOpen) ? "1" : "0";
                device.remark = "";

                addDevice = device;
                int ret = ProtocolInteractive.getInstance().addDevice(
                        device);
                // Type 1 selects the add-result messages and finishes the screen on
                // AddDevice.SUCCESS.
                EventBus.getDefault().post(new InnerBean(1, ret));
            }
        };
        processThread.start();
        mPdWait.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes only act on RESULT_OK with data. The scanner returns its text under
        // "result" and the LAN search under "gid", and both go into the UID field.
        if (requestCode == REQUEST_CODE_ERWEIMA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getExtras().getString("result");
                    LogUtil.v(MonitorApp.tag, "barcode result = " + result);
                    deviceedit_uid_editview.setText(result);
                }

            }
        } else if (requestCode == REQUEST_CODE_LAN_SEARCH) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getExtras().getString("gid");
                    LogUtil.v(MonitorApp.tag, "barcode result = " + result);
                    deviceedit_uid_editview.setText(result);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate. A channel lookup that is still open
        // is stopped and released so its connection does not outlive the screen.
        EventBus.getDefault().unregister(this);
        if (currentChannel != null) {
            currentChannel.stop();
            currentChannel.release();
        }
    }

    /**
     * Types 1 and 0 carry the server result as an index into the add or edit result string arrays;
     * a result of 1 closes the screen. Events arrive while the activity is between onCreate and
     * onDestroy, since registration follows that window.
     */
    public void onEventMainThread(InnerBean bean) {
        if (bean.type == 1) {
            mPdWait.dismiss();
            MonitorApp.showMessage(R.array.add_device_result, bean.result);
            if (bean.result == ResultCollections.AddDevice.SUCCESS)
                finish();
        } else if (bean.type == 0) {
            mPdWait.dismiss();
            MonitorApp.showMessage(R.array.edit_device_result, bean.result);
            if (bean.result == ResultCollections.EditDevice.SUCCESS)
                finish();
        } else if (bean.type == 2) {
            // Type 2 arrives when the polling thread ends, whether or not detection worked. The
            // channel is released and nulled so onDestroy will not release it again.
            mPdWait.dismiss();
            if (currentChannel != null) {
                currentChannel.stop();
                currentChannel.release();
                currentChannel = null;
            }
            // The field was cleared when the lookup started, so empty (or "0") text here means
            // onAuthorized never reported a count in time.
            if (deviceedit_channel_num_editview.getText().toString().equals("0")
                    || deviceedit_channel_num_editview.getText().toString().equals(""))
                MonitorApp.showMessage(getString(R.string.kAutoGetChannelFailed));

        }
    }

    /**
     * Connection used only for channel auto-detection. It is set when a lookup starts and cleared
     * by the type 2 event.
     */
    private GlnkChannel currentChannel;
    ImageButton barcodeButton;
    ImageButton networkButton;
    /**
     * Seconds left to poll; reset to 10 at the start of every lookup.
     */
    private int waitChannelAutoGetTime = 10;


    /**
     * Listener for the auto-detect channel. Only onAuthorized acts: with result 1 it reads the
     * "channels" entry of the device info, raises autoGetChannelNum to end the poll early, and
     * writes the count into the field.
     */
    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            if (result == 1) {
                // The info map value is cast to Integer and unboxed, so the map must hold an
                // Integer under "channels".
                int chn = (Integer) currentChannel.getDeviceInfo().get("channels");
                autoGetChannelNum = true;

                deviceedit_channel_num_editview.setText("" + chn);
                LogUtil.v(MonitorApp.tag, " onAuthorized channel = " + chn);
            } else {
                LogUtil.v(MonitorApp.tag, " onAuthorized failed = " + result);
            }
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            super.onConnected(mode, ip, port);
            LogUtil.v(MonitorApp.tag, " onConnected");

        }

        @Override
        public void onConnecting() {
            super.onConnecting();
            LogUtil.v(MonitorApp.tag, " onConnecting");
        }

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            LogUtil.v(MonitorApp.tag, " onDisconnected");
        }
    }

    /**
     * Raised by onAuthorized on success and cleared when a lookup starts; the polling thread stops
     * once it is true.
     */
    private boolean autoGetChannelNum = false;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * True when the view's text is empty; used for every required-field check.
     */
    private boolean isNull(TextView editText) {
        return editText.getText().toString() == null || editText.getText().toString().length() == 0;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // In view mode this button only tries to enter edit mode. In edit mode it validates,
            // then adds or edits depending on devBean.
            case R.id.action_right_bto:
                if (isEditMode) {
                    // Checks run in this order: name, then the GID or address and port, then user
                    // and channel count. The first failure shows a prompt and stops the save.
                    if (isNull(deviceedit_device_name_editview)) {
                        alertMsg(getString(R.string.kDeviceNameIsNull));
                        return;
                    }
                    if (deviceregtype_textview.getText().toString().equals("GID")) {
                        if (isNull(deviceedit_uid_editview)) {
                            alertMsg(getString(R.string.kGIDIsNull));
                            return;
                        }
                    } else {
                        if (isNull(deviceedit_ipdomain_address_editview)) {
                            alertMsg(getString(R.string.kIPIsNull));
                            return;
                        }
                        if (isNull(deviceedit_ipdomain_port_editview)) {
                            alertMsg(getString(R.string.kPortIsNull));
                            return;
                        }
                    }
                    if (isNull(deviceedit_username_editview)) {
                        alertMsg(getString(R.string.kUserIsNull));
                        return;
                    }
                    if (isNull(deviceedit_channel_num_editview)) {
                        alertMsg(getString(R.string.kChannelNumIsNull));
                        return;
                    }

                    // The count must lie between 1 and 64, the largest fixed option, so "16"
                    // passes and "128" or "0" is rejected.
                    int value = Integer.valueOf(deviceedit_channel_num_editview.getText().toString());
                    if (value > 64 || value < 1) {
                        alertMsg(getString(R.string.kChannelNumRange));
                        return;
                    }
                    if (devBean == null) {

                        addDevice();
                    } else {
                        editDevice();
                    }
                } else {
                    setEditMode(!isEditMode);
                }
                break;

            // Closes this screen and opens MainActivity on the preview page. A one-item Child list
            // for this device is posted over EventBus one second later from a background thread.
            case R.id.deviceedit_startlive_button:
                EquipmentInfoActivity.this.finish();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("pos", MainActivity.POS_PREVIEW);
                startActivity(intent);
                final ArrayList<Child> childList = new ArrayList<Child>();
                Child child = new Child(devBean.devno, devBean.devname, devBean.devuser, devBean.devpwd, 0, devBean.chaname, devBean.gidtype);
                childList.add(child);
                new Thread() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1000);
                        EventBus.getDefault().post(childList);
                    }
                }.start();
                break;

            case R.id.deviceedit_deviceregtype_textview:

                // Single-choice dialog preselected on the current type. Choosing a type swaps
                // which input rows are visible but keeps the text already typed.
                final String[] regType = new String[2];
                regType[0] = "IP";
                regType[1] = "GID";

                String curType = deviceregtype_textview.getText().toString();
                int i = 0;
                for (; i < regType.length; i++) {
                    if (curType.equals(regType[i]))
                        break;
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.kRegisterType))
                        .setSingleChoiceItems(regType, i,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        deviceregtype_textview
                                                .setText(regType[which]);
                                        if (deviceregtype_textview.getText() == "IP") {
                                            deviceedit_uid_row.setVisibility(View.GONE);
                                            deviceedit_ipdomain_address_row.setVisibility(View.VISIBLE);
                                            deviceedit_ipdomain_port_row
                                                    .setVisibility(View.VISIBLE);
                                        } else if (deviceregtype_textview.getText() == "GID") {
                                            deviceedit_ipdomain_address_row.setVisibility(View.GONE);
                                            deviceedit_ipdomain_port_row.setVisibility(View.GONE);
                                            deviceedit_uid_row.setVisibility(View.VISIBLE);

                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.kCancel), null).show();

                break;
            // Starts the LAN search for a result; the chosen gid comes back through
            // REQUEST_CODE_LAN_SEARCH.
            case R.id.device_wifi_btn:
                Intent lanSearchIntent = new Intent();
                lanSearchIntent.setClass(EquipmentInfoActivity.this, LanSearchActivity.class);
                lanSearchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EquipmentInfoActivity.this.startActivityForResult(
                        lanSearchIntent, REQUEST_CODE_LAN_SEARCH);
                break;
            // Starts the QR scanner for a result; the scanned text comes back through
            // REQUEST_CODE_ERWEIMA.
            case R.id.device_barcode_btn:
                Intent scanIntent = new Intent();
                scanIntent.setClass(EquipmentInfoActivity.this, MipcaActivityCapture.class);
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EquipmentInfoActivity.this.startActivityForResult(
                        scanIntent, REQUEST_CODE_ERWEIMA);

                break;

            case R.id.deviceedit_channel_num_editview:
                // Fixed counts plus an auto-detect entry at index 6.
                final String[] channelList = {"1", "4", "8", "16", "32", "64", getString(R.string.kAutogetChannelNum)};
                int currentIndex = 0;
                // Preselects the entry matching the current text and falls back to index 0 ("1")
                // when there is no match, for example after auto-detect wrote "12".
                for (int j = 0; j < channelList.length; j++) {
                    String current = deviceedit_channel_num_editview.getText().toString();
                    if (current.equals(channelList[j])) {
                        currentIndex = j;
                        break;
                    }
                }

                new AlertDialog.Builder(this).setTitle(getString(R.string.kChannelSelect)).setSingleChoiceItems(channelList, currentIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fixed count just replaces the text. Only index 6 opens a connection.
                        if (which != 6) {
                            deviceedit_channel_num_editview.setText(channelList[which]);
                            dialog.dismiss();
                            return;
                        }
                        // The device address is the UID for GID or "address:port" for IP. ft
                        // starts at 3, and only the GID branch assigns it again, so both types
                        // pass 3.
                        DataSourceListener2 dsl = new MySettingDataSource();
                        final GlnkChannel channel = new GlnkChannel(dsl);
                        String gid = "";
                        int ft = 3;

                        String regType = deviceregtype_textview.getText().toString();
                        if (regType.equals("GID")) {
                            ft = 3;
                            gid = deviceedit_uid_editview.getText().toString();
                        } else {
                            gid = deviceedit_ipdomain_address_editview.getText().toString() + ":" + deviceedit_ipdomain_port_editview.getText().toString();
                        }
                        // A username is required before connecting. Returning here leaves the
                        // choice dialog open and no channel started.
                        if (isNull(deviceedit_username_editview)) {
                            alertMsg(getString(R.string.kUserIsNull));
                            return;
                        }

                        // Cleared before the channel starts so a success from an earlier lookup
                        // cannot end the new poll at once.
                        autoGetChannelNum = false;

                        String user = deviceedit_username_editview.getText().toString();
                        String pwd = deviceedit_password_editview.getText().toString();
                        channel.setMetaData(gid, user, pwd, 0, ft, 0);
                        channel.setModeChangeable(true);
                        channel.start();
                        currentChannel = channel;

                        LogUtil.v(MonitorApp.tag, "request channel num,gid=" + gid + " user=" + user);

                        mPdWait.showDialog();
                        // The field is emptied so that, if onAuthorized never fires, the empty
                        // text marks the failure in onEventMainThread.
                        deviceedit_channel_num_editview.setText("");
                        // polls up to 10 seconds for onAuthorized to report the channel count
                        Thread waitThread = new Thread() {
                            @Override
                            public void run() {
                                // The loop checks the counter before the flag. Starting at 10, the
                                // tests 10>0 down to 1>0 allow at most ten one-second sleeps, and
                                // it stops after the first sleep that finds autoGetChannelNum
                                // true.
                                EquipmentInfoActivity.this.waitChannelAutoGetTime = 10;
                                while (EquipmentInfoActivity.this.waitChannelAutoGetTime-- > 0 && !autoGetChannelNum) {
                                    SystemClock.sleep(1000);
                                }
                                // Posted on success and on timeout alike; the handler reads the
                                // field text to tell which happened.
                                EventBus.getDefault().post(new InnerBean(2, 0));
                            }
                        };
                        waitThread.start();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.kCancel), null).show();
                break;
            case R.id.deviceedit_device_alarm_textview:
                // Preselects "open" (index 0) only when the text equals kOpen, otherwise "close"
                // (index 1). The chosen label becomes pushflag "1" or "0" at save time.
                final String[] alarmSwitch = {kOpen, kClose};
                String msg = deviceedit_device_alarm_textview.getText().toString();
                int pos = 1;
                if (msg.equals(kOpen)) {
                    pos = 0;
                }

                new AlertDialog.Builder(this).setTitle(getString(R.string.kAlarmSwitch)).setSingleChoiceItems(alarmSwitch, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceedit_device_alarm_textview.setText(alarmSwitch[which]);

                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.kCancel), null).show();
                break;

            default:
                break;
        }
    }

}
