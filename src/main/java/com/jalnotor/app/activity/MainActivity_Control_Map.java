/*
 * Drives the main flight screen, which combines the live video, a map and the drone control
 * buttons. Button clicks and map taps start or stop follow, circle, guided and return modes
 * through the bean objects. The beans send the commands and report back through the OnResult
 * callbacks implemented here. Raw bytes from the handset link arrive in callBack_rvsData, are
 * reassembled into frames and dispatched by message id to those same beans. A Timer draws the
 * latest droneStatusBean values once a second. Several views keep their toggle state in their tag,
 * so onStart must set those tags before the first click reads them.
 */
package com.jalnotor.app.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.app.R;
import com.jalnotor.app.adapter.FlyRecordAdapter;
import com.jalnotor.app.bean.BaseBean;
import com.jalnotor.app.bean.CircleModeBean;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.FollowBean;
import com.jalnotor.app.bean.GuidedModeBean;
import com.jalnotor.app.bean.PointBean;
import com.jalnotor.app.bean.RTLModeBean;
import com.jalnotor.app.bean.RecBean;
import com.jalnotor.app.bean.SetParamBean;
import com.jalnotor.app.bean.SnapBean;
import com.jalnotor.app.bean.WIFISwitchBean;
import com.jalnotor.app.persenter.FlyRecordPresenter;
import com.jalnotor.app.persenter.inter.FlyRecordView;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.DrawLineView;
import com.jalnotor.app.utils.SoundPlayUtils;
import com.jalnotor.app.view.Dialog_Confirm;
import com.jalnotor.app.view.Dialog_ParamSet3;
import com.rtspclient.RTDeviceCmd;
import com.runtop.other.SharedPreferenceUtils;
import com.runtop.other.SystemUtils;
import com.runtop.presenter.RtSettingMemoryPresenter;
import com.runtop.presenter.inter.RtSettingMemoryView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

/**
 * This one instance is the result listener for every bean and confirm dialog it creates, so every
 * reply and every dialog confirm lands on the methods below.
 */
public class MainActivity_Control_Map extends IntroductionView implements DrawLineView.OnFinishListener, FollowBean.OnResult, Dialog_Confirm.onDialogClickListener, CircleModeBean.OnResult, RTLModeBean.OnResult, SetParamBean.OnResult, GuidedModeBean.OnResult, SnapBean.OnResult, RecBean.OnResult, WIFISwitchBean.OnResult, FlyRecordView, RtSettingMemoryView {
    /**
     * TAG_PIC and TAG_VIDEO are the values kept in btn_switch's tag, and that tag picks photo or
     * recording when btn_picOrRec is pressed; onStart puts the tag back to TAG_PIC.
     */
    private static final int TAG_PIC = 0;
    private static final int TAG_VIDEO = 1;
    private static final int TAG_MAP = 2;
    private static final String TAG1 = "zsr";
    private static final String TAG = "MainActivity_Control";
    private WifiManager wifiManager = null;

    ImageView tv_conn_status,btn_follow,btn_point,btn_surround,farui_btn_rotate,farui_btn_set;
    ImageView btn_signal_wifi,btn_fly_vol,btn_control_signal,btn_signal_gps;
    ImageView btn_control_vol;
    ImageView btn_height;
    TextView tv_distance,tv_height,tv_gps;
    ImageView btn_signal_control,btn_distance,btn_handset_center;
    Chronometer faRuiTvRecTime;
    TextView faRuiTvRecTime2;
    TextView faRuiTvRecTime3;
    ImageView btn_hide,btn_picOrRec,btn_floder,btn_flyBack,btn_switch,btn_3d,btn_exit;
    public static FlyRecordAdapter adapter;
    public FlyRecordPresenter flyPresenter;
    ImageView btn_set_point,btn_clear_point,btn_drawline,btn_drawpoint;
    LinearLayout layout_left,drawLineView_layout;
    RelativeLayout layout_top,layout_right;
    private RelativeLayout layout_gps_track;
    TextView faRuiTvRecTime4;
    ImageView refresh_connection;
    /**
     * True only while waypoints are placed one tap at a time; onMapClick adds a point only when
     * this is set and btn_drawpoint is visible.
     */
    private boolean drawpoint = false;
    WIFISwitchBean wifiSwitchBean;
    RecBean recBean;
    SnapBean snapBean;
    SetParamBean setParamBean;
    RTLModeBean rtlModeBean;
    FollowBean followBean;
    GuidedModeBean guidedModeBean;
    CircleModeBean circleModeBean;

    /**
     * Timer and task for the once-a-second indicator redraw; updateDroneStatus replaces both and
     * onDestroy cancels both.
     */
    private Timer updateDroneStatusTimer;
    private TimerTask updateDroneStatusTimerTask;

    private boolean bVideoRotate = false;
    /**
     * Bytes of an unfinished frame left over from the previous callBack_rvsData call, with their
     * count. They are copied to the front of rvs_packet before the next chunk is appended. Both
     * buffers get 4096 bytes in onCreate.
     */
    private byte []rvs_last_packet = null;
    private int rvs_last_packet_len = 0;
    /**
     * Working state of the reassembly: rvs_packet holds the leftover plus the new bytes,
     * rvs_packet_index is where the frame being parsed starts, and rvs_packet_len is how many
     * bytes remain unparsed from that index.
     */
    int rvs_packet_index = 0;
    byte rvs_packet[] = null;
    int rvs_packet_len = 0;
    /**
     * Mode flags last drawn on the mode buttons; a status tick changes a button image only when
     * the reported flag differs from the cached one.
     */
    private int last_followMode = 0;
    private int last_circleMode = 0;
    private int last_guidedMode = 0;
    private int last_RTLMode = 0;
    /**
     * Last drawn signal, battery and Wi-Fi levels. Setting one to -1 forces a redraw on the next
     * tick, which is why callBack_loadEnd and callBack_loading reset them.
     */
    private int last_control_signal = -1;
    private int last_control_vol = -1;
    private int last_fly_vol = -1;
    private int last_wifi_level = -1;
    /**
     * Millisecond timestamps that throttle repeated events to one per 2000 ms. Because they start
     * at 0, the first event always passes.
     */
    private long last_guided_success_time = 0;
    private long last_guided_err_time = 0;
    private long last_handset_snap_time = 0;
    private long last_handset_record_time = 0;
    private long last_handset_wifiswitch_time = 0;
    /**
     * Timer and task that ask for SD card space every ten seconds; updateSDSpace starts them from
     * onCreate and onDestroy cancels them.
     */
    private Timer updateSDSpaceTimer;
    private TimerTask updateSDSpaceTimerTask;

    /**
     * Presenter whose SD space answers reach getSDSpaceCallBack. It is built with this activity as
     * its view in onCreate and gets the device command helper in OnServiceConnected.
     */
    RtSettingMemoryPresenter rsPresenter;

    /**
     * Hides the system bars in a way that depends on the platform level. Levels 12 to 18 use the
     * older single call on the decor view. Level 19 and up combines hide-navigation, fullscreen
     * and immersive-sticky, so a swipe shows the bars only briefly before they hide again. Level
     * 11 and below is left alone.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG1, "onCreate: ");
        View controlView = getLayoutInflater().inflate(R.layout.activity_main_control_map, null);
        rsPresenter = new RtSettingMemoryPresenter(this);
        hideUI();
        layout_gaodeBase_content.addView(controlView);
        SoundPlayUtils.init(getApplication());
        checkPre();
        initUi();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each command bean is created with this activity as its result listener. callBack_rvsData
        // later hands incoming frames to these same instances, so they must exist before any data
        // arrives.
        droneStatusBean = new DroneStatusBean();
        guidedModeBean = new GuidedModeBean(getContext());
        guidedModeBean.setOnResult(this);
        followBean = new FollowBean(getContext());
        followBean.setOnResult(this);
        circleModeBean = new CircleModeBean(getContext());
        circleModeBean.setOnResult(this);
        rtlModeBean = new RTLModeBean(getContext());
        rtlModeBean.setOnResult(this);
        setParamBean = new SetParamBean(getContext());
        setParamBean.setOnResult(this);
        snapBean = new SnapBean(getContext());
        snapBean.setOnResult(this);
        recBean = new RecBean(getContext());
        recBean.setOnResult(this);
        wifiSwitchBean = new WIFISwitchBean(getContext());
        wifiSwitchBean.setOnResult(this);
        // Both reassembly buffers are fixed at 4096 bytes, and callBack_rvsData drops any chunk
        // longer than that.
        rvs_last_packet = new byte[4096];
        rvs_packet = new byte[4096];
        rvs_last_packet_len = 0;
        rvs_packet_len = 0;
        // fold is static, so once any instance has been created, other classes can read the app
        // files directory path from it.
        fold = String.valueOf(getFilesDir());
        flyPresenter = new FlyRecordPresenter(this);
        adapter = new FlyRecordAdapter(this);
        // Starts the ten-second SD space poll at once, without waiting for the service connection.
        updateSDSpace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG1, "onDestroy: ");
        if(updateDroneStatusTimerTask!=null){
            updateDroneStatusTimerTask.cancel();
        }
        if(updateDroneStatusTimer!=null){
            updateDroneStatusTimer.cancel();
        }
        flyPresenter.dettach();
        rsPresenter.dettach();
        if (updateSDSpaceTimerTask != null) {
            updateSDSpaceTimerTask.cancel();
        }
        if (updateSDSpaceTimer!= null) {
            updateSDSpaceTimer.cancel();
        }
    }

    /**
     * Asks for the fine location permission only when it is not yet granted. The request is
     * asynchronous, so onCreate carries on without waiting for the user's answer.
     */
    private void checkPre() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        }
    }

    /**
     * Binds the views of the inflated control layout and routes their clicks to onClick. The four
     * record labels start hidden and are shown only while a recording or the SD label is needed.
     * drawLineView reports a finished stroke to onDrawLineFinish through this activity.
     */
    private void initUi() {
        btn_3d = findViewById(R.id.btn_3d);
        btn_floder = findViewById(R.id.btn_floder);
        farui_btn_rotate = findViewById(R.id.farui_btn_rotate);
        btn_hide = findViewById(R.id.btn_hide);
        btn_signal_gps = findViewById(R.id.btn_signal_gps);
        btn_distance = findViewById(R.id.btn_distance);
        tv_conn_status = findViewById(R.id.tv_conn_status);
        tv_gps = findViewById(R.id.tv_gps);
        tv_distance = findViewById(R.id.tv_distance);
        tv_height = findViewById(R.id.tv_height);
        btn_height = findViewById(R.id.btn_height);
        btn_control_signal = findViewById(R.id.btn_control_signal);
        btn_control_vol = findViewById(R.id.btn_control_vol);
        btn_fly_vol = findViewById(R.id.btn_fly_vol);
        btn_signal_wifi = findViewById(R.id.btn_signal_wifi);
        btn_exit = findViewById(R.id.btn_exit);
        farui_btn_set = findViewById(R.id.farui_btn_set);

        faRuiTvRecTime = findViewById(R.id.farui_tv_recTime);
        faRuiTvRecTime.setVisibility(View.GONE);
        faRuiTvRecTime2 = findViewById(R.id.farui_tv_recTime2);
        faRuiTvRecTime2.setVisibility(View.GONE);
        faRuiTvRecTime3 = findViewById(R.id.farui_tv_recTime3);
        faRuiTvRecTime3.setVisibility(View.GONE);
        faRuiTvRecTime4 = findViewById(R.id.farui_tv_recTime4);
        faRuiTvRecTime4.setVisibility(View.GONE);

        tv_conn_status.setOnClickListener(this);
        btn_3d.setOnClickListener(this);
        btn_floder.setOnClickListener(this);
        farui_btn_rotate.setOnClickListener(this);
        btn_hide.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);

        btn_point = findViewById(R.id.btn_point);
        btn_surround = findViewById(R.id.btn_surround);
        btn_follow = findViewById(R.id.btn_follow);
        refresh_connection = findViewById(R.id.refresh_connection);

        btn_point.setOnClickListener(this);
        btn_surround.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        refresh_connection.setOnClickListener(this);

        btn_flyBack = findViewById(R.id.btn_flyBack);
        btn_picOrRec = findViewById(R.id.btn_picOrRec);
        btn_switch = findViewById(R.id.btn_switch);

        btn_flyBack.setOnClickListener(this);
        btn_picOrRec.setOnClickListener(this);
        btn_switch.setOnClickListener(this);

        layout_map_control = findViewById(R.id.layout_map_control);
        layout_top = findViewById(R.id.layout_top);
        layout_right = findViewById(R.id.layout_right);
        layout_left = findViewById(R.id.layout_left);
        layout_gps_track = findViewById(R.id.layout_gps_track);
        DrawLineView drawLineView = findViewById(R.id.drawLineView);
        drawLineView.setOnFinishListener(this);

        btn_drawline = findViewById(R.id.btn_drawline);
        btn_set_point = findViewById(R.id.btn_set_point);
        btn_clear_point = findViewById(R.id.btn_clear_point);
        btn_drawpoint = findViewById(R.id.btn_drawpoint);
        btn_drawline.setOnClickListener(this);
        btn_set_point.setOnClickListener(this);
        btn_clear_point.setOnClickListener(this);
        btn_drawpoint.setOnClickListener(this);
        drawLineView_layout = findViewById(R.id.drawLineView_layout);

    }

    /**
     * Scans the running processes for one with this package name and foreground importance and
     * returns true on the first match. A null process list gives false instead of an exception.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        String lan = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        Log.d(TAG1, "language主界面: "+lan);
        // Only zh and en are kept. Any other stored value, for example fr, is replaced by zh and
        // written back, so the saved setting always ends up as one of the two.
        if (lan.equals("zh")) {
            lan="zh";
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(),"zh");
        }else if (lan.equals("en")) {
            lan="en";
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(),"en");
        }else{
            lan="zh";
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(),"zh");
        }
        // The new locale keeps the current country and variant and changes only the language. It
        // becomes the process default and is then pushed into this activity's resource
        // configuration.
        Locale locale = new Locale(lan,
                getApplicationContext().getResources().getConfiguration().locale.getCountry(),
                getApplicationContext().getResources().getConfiguration().locale.getVariant());
        Locale.setDefault(locale); // 设置默认locale

        Configuration config = getResources().getConfiguration();// 获得设置对象
        DisplayMetrics dm = getResources().getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        config.locale = locale; // 语言
        getResources().updateConfiguration(config,
                dm);
        Log.d(TAG1, "onStart: ");
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        // These tags must be set here before any click. onClick, onStop and onMapClick cast them
        // to boolean or int, and a tag that was never set is null, so the cast would throw.
        // btn_drawpoint starts as true, which means its next click enters tap-to-add mode.
        btn_hide.setTag(false);
        btn_3d.setTag(false);
        btn_3d.setImageResource(R.mipmap.btn_3d);
        btn_switch.setTag(TAG_PIC);
        btn_switch.setImageResource(R.mipmap.btn_switch);
        btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
        faRuiTvRecTime.setVisibility(View.GONE);
        faRuiTvRecTime2.setVisibility(View.GONE);
        faRuiTvRecTime3.setVisibility(View.GONE);
        faRuiTvRecTime4.setVisibility(View.GONE);
        btn_drawpoint.setTag(true);
        // updateDroneStatus cancels any timer that is already running, so repeated onStart calls
        // never stack two status tasks.
        updateDroneStatus();
        flyPresenter.loadVideos();
        Log.d("test","start loadVideo");
    }
    @Override
    protected void onStop(){
        super.onStop();
        Log.d(TAG1, "onStop: ");
        if(droneStatusBean.checkFollowMode()==1){
            followBean.stop_now();
        }
        if(droneStatusBean.checkCircleMode()==1){
            circleModeBean.stop_now();
        }
        if(droneStatusBean.checkGuidedMode()==1){
            guidedModeBean.stop_now();
        }
        if ((boolean) btn_3d.getTag()) {
            VideoSwitchFullScrean();
        }
        showAllView();
    }
    @Override
    protected void onPause(){
        super.onPause();
        Log.d(TAG1, "onStop: ");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(!RTDeviceCmd.checkConnectState()) {
            switch (view.getId()) {
                case R.id.farui_btn_rotate:
                case R.id.btn_3d:
                case R.id.btn_switch:
                case R.id.btn_flyBack:
                case R.id.btn_point:
                case R.id.btn_follow:
                case R.id.btn_picOrRec:
                case R.id.btn_surround:
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        switch (view.getId()){
            case R.id.btn_3d:
                //点击切换地图或视频全屏
                btn_3d.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_3d.setEnabled(true);
                    }
                }, 500);
                btn_3d.setEnabled(false);
                // Split view is toggled only while the video fills the screen. When the map is
                // full screen, the click does nothing beyond the 500 ms lockout.
                if (checkIsMapFullScrean()) { //true:地图全屏  false：视频全屏
                }else{
                    // The tag is true while split view is on. Turning it on gives the video and
                    // the right-hand texture view half the screen width each; on a 1920-pixel-wide
                    // screen each is 960 wide and the right one starts at x 960. Turning it off
                    // leaves the restore to VideoSwitchFullScrean.
                    boolean status = (boolean) btn_3d.getTag();
                    if(status){//点击按钮时状态为开,则变为关
                        VideoSwitchFullScrean();
                        btn_3d.setImageResource(R.mipmap.btn_3d);
                    }else{
                        //变为开时，布局变为左右分屏
                        btn_3d.setImageResource(R.mipmap.btn_3d_2);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
                        lp.leftMargin = 0;
                        lp.bottomMargin = 0;
                        findViewById(R.id.layout_content_surfaceView).setLayoutParams(lp);
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth() / 2, rtPresenter.getScreenHeight());
                        lp1.leftMargin = rtPresenter.getScreenWidth() / 2;
                        lp1.bottomMargin = 0;
                        getTextTureViewRight().setLayoutParams(lp1);
                    }
                    btn_3d.setTag(!status);
                }
                break;
            case R.id.btn_clear_point:
                //清除地图标点
                if(droneStatusBean.checkGuidedMode()!=1) {
                    clearGuidedPoint();
                    guidedModeBean.clearPoint();
                }
                break;
            case R.id.tv_conn_status:
                //点击进入wifi设置界面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.btn_drawline:
                //绘制航线
                btn_drawpoint.setVisibility(View.GONE);
                btn_point.setVisibility(View.GONE);
                btn_clear_point.performClick();
                drawpoint = false;
                if (checkIsMapFullScrean()) {
                    if (drawLineView_layout.getVisibility() == View.INVISIBLE) {
                        drawLineView_layout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_drawpoint:
                // The tag flips on every click. When it is true, tap-to-add starts: the other two
                // buttons are hidden, existing waypoints are cleared and onMapClick begins adding
                // points. When it is false, the guided and line buttons come back along with the
                // track layout.
                boolean status = (boolean) btn_drawpoint.getTag();
                if(status){
                    btn_drawline.setVisibility(View.GONE);
                    btn_point.setVisibility(View.GONE);
                    btn_clear_point.performClick();
                    drawpoint = true;
                }else{
                    btn_point.setVisibility(View.VISIBLE);
                    btn_drawline.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                }
                btn_drawpoint.setTag(!status);
                break;
            case R.id.btn_exit:
                //退出APP
                this.finish();
                break;
            case R.id.btn_floder:
                // Before the media screen opens, split view is undone and its tag reset, so the
                // layout and btn_3d agree when the user comes back.
                if ((boolean) btn_3d.getTag()) {
                    VideoSwitchFullScrean();
                    btn_3d.setTag(false);
                    btn_3d.setImageResource(R.mipmap.btn_3d);
                }
                Intent intent1 = new Intent(MainActivity_Control_Map.this, MediaTypeSelectActivity.class);
                intent1.putExtra("activity","gaodemap");
                startActivity(intent1);
                break;
            case R.id.btn_flyBack:
                //点击飞机返航，弹窗确认取消后才发返航指令，再次点击退出返航模式
                if (droneStatusBean.checkRTLMode() == 0){
                    Dialog_Confirm dialog = new Dialog_Confirm();
                    Bundle args = new Bundle();
                    args.putInt("layout_id",R.layout.flyback_set);
                    dialog.setArguments(args);
                    dialog.setDialogClickListener(this);
                    //调用FragmentDialog的show()来显示对话框
                    dialog.show(getSupportFragmentManager(), "");
                }else{
                    rtlModeBean.stop();
                    btn_flyBack.setEnabled(false);
                }
                break;
            case R.id.btn_follow:
                //跟随飞行模式
                if(droneStatusBean.checkFollowMode()==0){
                    if(droneStatusBean.checkPositionMode()!=1){
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();    //模式出错
                        return;
                    }
                    double pdop = getPdop();
                    if(pdop > 10.0 || pdop == 0.0 || getCurrentLocation() == null) {
                        Toast.makeText(this, R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();      //点击按钮弹窗显示用户gps未准备完毕，导致无法进入跟随飞行模式
                        return;
                    }
                    Dialog_Confirm dialog = new Dialog_Confirm();
                    Bundle args = new Bundle();
                    args.putInt("layout_id",R.layout.follow_set);
                    dialog.setArguments(args);
                    dialog.setDialogClickListener(this);
                    //调用FragmentDialog的show()来显示对话框
                    dialog.show(getSupportFragmentManager(), "");
                }else{
                    // Exit request: the button stays disabled until onFollowResult reports the
                    // outcome.
                    btn_follow.setEnabled(false);
                    followBean.stop();
                }
                break;
            case R.id.btn_hide:
                //左上角隐藏按钮，点击收起两边遥控盘，再次点击出现
                boolean status1 = (boolean) btn_hide.getTag();
                Log.d(TAG1, "onClick: status = "+status1);
                if(status1){
                    showAllView();
                }else{
                    hideAllView();
                }
                btn_hide.setTag(!status1);
                break;
            case R.id.btn_picOrRec:
                // The capture mode comes from btn_switch's tag, either TAG_PIC or TAG_VIDEO.
                int captureMode = (int) btn_switch.getTag();

                Log.d(TAG, "onClick: "+captureMode);
                if (captureMode==TAG_PIC) {
                    //拍照
                    btn_picOrRec.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 1000);
                    btn_picOrRec.setEnabled(false);
                    int picState = rtPresenter.takePic();
                    if (picState==1) {
                        Log.d(TAG1, "onClick: 拍照");
                        Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
                    }else if(picState==0){
                        Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
                    }
                    SoundPlayUtils.play(2);
                } else {
                    //录像
                    btn_picOrRec.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_picOrRec.setEnabled(true);
                        }
                    }, 2000);
                    btn_picOrRec.setEnabled(false);
                    rtPresenter.setIsRetryAndStopRec(false);
                    int recordState = rtPresenter.videoRecord();
                    Log.d(TAG, "onClick: " + recordState);
                    if (recordState == 1) {
                        Log.d("NOsdcadetime", "time000: ");
                        faRuiTvRecTime2.setVisibility(View.VISIBLE);
                        faRuiTvRecTime3.setVisibility(View.VISIBLE);
                        faRuiTvRecTime3.setText(" REC");
                        RECTimeAlpha();
                        Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
                    } else if (recordState == 0) {
                        faRuiTvRecTime2.setVisibility(View.GONE);
                        faRuiTvRecTime3.setVisibility(View.GONE);
                        faRuiTvRecTime2.clearAnimation();
                        Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_point:
                //点击进入飞机定点飞行
                if(droneStatusBean.checkGuidedMode()==0) {//进入定点飞行模式
                    double pdop = getPdop();
                    if(pdop > 10.0 || pdop == 0.0 || getCurrentLocation() == null) {
                        Toast.makeText(this, R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();  //点击按钮弹窗显示用户gps未准备完毕，导致无法进入定点飞行模式
                        return;
                    }
                    if(droneStatusBean.checkPositionMode() != 1){
                        Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(!checkIsMapFullScrean()){
                        MapSwitchFullScrean();
                    }
                    btn_drawline.setVisibility(View.VISIBLE);
                    btn_drawpoint.setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_gps_track1).setVisibility(View.VISIBLE);
                }else {//退出定点飞行模式
                    guidedModeBean.stop();
                }
                break;
            case R.id.btn_set_point:
                // Sending the route is refused while guided flight is active or when no waypoint
                // has been added; both cases only log. After sending, the button is locked for two
                // seconds and the drawing buttons are hidden, so those buttons add no more points
                // while the drone checks the route.
                if(droneStatusBean.checkGuidedMode()==1){
                    Log.d(TAG, "onClick: "+getResources().getString(R.string.guided_mode_no_msg));
                    break;
                }
                if(guidedModeBean.getPointCnt()<=0){
                    Log.d(TAG, "onClick: "+getResources().getString(R.string.guided_mode_no_msg1));
                    break;
                }
                if(droneStatusBean.checkPositionMode() != 1){
                    Log.d(TAG, "getFlightMode:0x"+Integer.toHexString(droneStatusBean.getFlightMode()));
                    Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                btn_drawline.setVisibility(View.GONE);
                btn_drawpoint.setVisibility(View.GONE);
                btn_point.setVisibility(View.VISIBLE);
                guidedModeBean.sendGPSData();
                btn_set_point.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_set_point.setEnabled(true);
                    }
                }, 2000);
                btn_set_point.setEnabled(false);
                break;
            case R.id.btn_surround:
                //环绕飞行
                if(droneStatusBean.checkCircleMode() == 0) {
                    if (droneStatusBean.checkPositionMode() != 1) {
                        Log.d(TAG, "getFlightMode:0x" + Integer.toHexString(droneStatusBean.getFlightMode()));
                        Toast.makeText(this, R.string.flow_entry_position_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Dialog_Confirm dialog = new Dialog_Confirm();
                    Bundle args = new Bundle();
                    args.putInt("layout_id", R.layout.surround_set);
                    dialog.setArguments(args);
                    dialog.setDialogClickListener(this);
                    //调用FragmentDialog的show()来显示对话框
                    dialog.show(getSupportFragmentManager(), "");
                }else{
                    circleModeBean.stop();
                    btn_surround.setEnabled(false);
                }
                break;
            case R.id.btn_switch://切换拍照/录像
                // Switching is blocked while the recording label is visible, because that label is
                // the screen's sign that a recording is running.
                if (faRuiTvRecTime2.getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, R.string.switch_record_msg, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The tag cycles 0, 1, 0: any value of 2 or more wraps back to TAG_PIC, and both
                // button images are swapped to match.
                int nextCaptureMode = (int) btn_switch.getTag();
                nextCaptureMode++;
                if (nextCaptureMode >= 2) {
                    nextCaptureMode=TAG_PIC;
                }
                btn_switch.setTag(nextCaptureMode);
                if (nextCaptureMode == TAG_PIC) {
                    btn_switch.setImageResource(R.mipmap.btn_switch);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_rec);
                } else {
                    btn_switch.setImageResource(R.mipmap.btn_switch1);
                    btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                }
                break;
            case R.id.farui_btn_rotate:
                // Rotation is locked for 1.5 seconds. rotationImage returning 1 means the rotated
                // image is now on, which selects the highlighted icon.
                farui_btn_rotate.setEnabled(false);
                farui_btn_rotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        farui_btn_rotate.setEnabled(true);
                    }
                }, 1500);
                int openState = rtPresenter.rotationImage();
                if(openState==1){
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate1);
                }else{
                    farui_btn_rotate.setImageResource(R.mipmap.btn_rotate);
                }
                break;
            case R.id.farui_btn_set:
                // The settings dialog is filled with the drone's current fence altitude, fence
                // distance, circle radius and status1 from droneStatusBean. Its listener receives
                // the edited values when the dialog stops.
                Dialog_ParamSet3 dialog_paramSet3 = new Dialog_ParamSet3();
                Bundle bundle = new Bundle();
                bundle.putInt("fence_altitude",droneStatusBean.getFenceAltitude());
                bundle.putInt("fence_distance",droneStatusBean.getFenceDistance());
                bundle.putInt("circle_radius",droneStatusBean.getCircleRadius());
                bundle.putInt("status1",droneStatusBean.getStatus1());
                dialog_paramSet3.setArguments(bundle);
                dialog_paramSet3.show(getSupportFragmentManager(),"");
                dialog_paramSet3.setOnStopListener(new Dialog_ParamSet3.OnStopListener() {
                    @Override
                    public void onStop(int fence_altitude,int fence_distance,int circle_radius) {
                        Log.d(TAG, "set fence_altitude:"+fence_altitude+" fence_distance:"+fence_distance+" circle_radius:"+circle_radius);
                        // Nothing happens unless at least one value changed. The new values are
                        // stored in setParamBean before they are checked. A fence altitude or
                        // fence distance of 0 is then refused with a toast; otherwise a second
                        // confirm dialog decides whether anything is sent.
                        if((fence_altitude!= droneStatusBean.getFenceAltitude()) || (fence_distance != droneStatusBean.getFenceDistance()) || (circle_radius != droneStatusBean.getCircleRadius())){
                            setParamBean.setFenceAltitude(fence_altitude);
                            setParamBean.setFenceDistance(fence_distance);
                            setParamBean.setCircleRadius(circle_radius);
                            if(fence_altitude==0){
                                Toast.makeText(mContext, R.string.altitude_not_null, Toast.LENGTH_SHORT).show();
                            }else {
                                if (fence_distance == 0) {
                                    Toast.makeText(mContext, R.string.distance_not_null, Toast.LENGTH_SHORT).show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SDLActivity.getContext());
                                    AlertDialog alert = builder.setMessage(R.string.dialog_parm_set3_msg)
                                            .setNegativeButton(R.string.dialog_parm_set3_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositiveButton(R.string.dialog_parm_set3_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Fence and circle radius go out in separate
                                                    // commands, each sent only if its own value differs
                                                    // from the drone's. Changing only the radius from 50
                                                    // to 60 sends only sendCircleRadiusData. The
                                                    // settings button is then locked for three seconds
                                                    // while the replies come back through
                                                    // onSetParamResult.
                                                    if (setParamBean.getFenceAltitude() != droneStatusBean.getFenceAltitude() || setParamBean.getFenceDistance() != droneStatusBean.getFenceDistance()) {
                                                        setParamBean.sendFenceData();
                                                    }

                                                    if (setParamBean.getCircleRadius() != droneStatusBean.getCircleRadius()) {
                                                        setParamBean.sendCircleRadiusData();
                                                    }
                                                    farui_btn_set.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            farui_btn_set.setEnabled(true);
                                                        }
                                                    }, 3000);
                                                    farui_btn_set.setEnabled(false);
                                                }
                                            })
                                            .create();
                                    alert.show();
                                }
                            }
                        }

                    }
                });
                break;
            case R.id.refresh_connection:
                // Refresh is locked for one second and calls the connected handler directly. That
                // reopens the command channel and clears the cached indicator levels, so every
                // icon is redrawn on the next tick.
                refresh_connection.setEnabled(false);
                refresh_connection.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_connection.setEnabled(true);
                    }
                }, 1000);
                callBack_loadEnd(true);
                Log.d(TAG, "refresh_connection: 123" );
                break;
            default:
                break;
        }

    }




    @Override
    public void onMapClick(double latitude, double longitude) {
        super.onMapClick(latitude, longitude);
        if(btn_drawpoint.getVisibility() == View.VISIBLE && drawpoint) {
            HashMap<String, Double> gps = GPSConverterFromMapLatLng(latitude, longitude);    //调用地图API获取gps坐标
            PointBean pt = new PointBean(gps.get("gps_lat"), gps.get("gps_lng"));    //航点数据格式化
            int n = guidedModeBean.addPoint(pt);   //将航点写入队列
            if (n > 0) {
                addGuidedPoint(latitude, longitude, n);
            }
        }
        // btn_hide's tag is true while the panels are hidden. A map tap shows them and flips the
        // tag, so the hide button's next click hides them again.
        boolean status = (boolean) findViewById(R.id.btn_hide).getTag();
        Log.d(TAG1, "onMapClick: status = "+status);
        if(status){
            showAllView();
            findViewById(R.id.btn_hide).setTag(!status);
        }
    }

    @Override
    public void callBack_loading() {
        super.callBack_loading();
        tv_conn_status.setImageResource(R.mipmap.aircraft_not_connected);
        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
        last_wifi_level = -1;
        // The record file is named with the pattern yyyy-MM-dd HH:mm:ss plus .json. Two
        // disconnects in the same second therefore write the same file, and the later one replaces
        // the earlier.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String fileName = simpleDateFormat.format(date);
        addFlyRecord(fileName);
        CMDSendUtil.disconnect();
        Log.d(TAG, "callBack_loading: ");

    }

    @Override
    public void callBack_loadEnd(boolean status) {
        super.callBack_loadEnd(status);
        Log.d(TAG, "refresh_connection: status = "+status);
        tv_conn_status.setImageResource(R.mipmap.aircraft_connected);
        CMDSendUtil.connect();
        if(!rtPresenter.isSpliteScreen()) {
            rtPresenter.SplitScreen();
        }
        last_control_signal = -1;
        last_control_vol = -1;
        last_fly_vol = -1;
        last_wifi_level = -1;
        Log.d(TAG, "callBack_loadEnd: ");
    }
    @Override
    public void callBack_setTakePicState(boolean state) {
        Log.d(TAG1, "callBack_setTakePicState: 有卡拍照111 ");
        if(state){
            Log.d(TAG1, "callBack_setTakePicState: 有卡拍照222 ");
            Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void callBack_rvsData(byte[] data, int port) {

        // The whole chunk is decoded as text with the platform charset; binary frames simply fail
        // both string comparisons.
        String requestString = new String(data);
        if(requestString.equals("SNAP_OK")){
            // 无卡时才调用APP底层拍照程序
            if(!rtPresenter.isHaveSDCard()) {
                boolean picSaved = rtPresenter.takePicToPhone();
                if (picSaved) {
                    Log.d(TAG1, "callBack_rvsData: 遥控无卡拍照");
                    Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
                }
            }
        }else  if(requestString.equals("REC_OK")){
            // 无卡时才调用APP底层录像程序
            if(!rtPresenter.isHaveSDCard()){
                int status = rtPresenter.videoRecord();
                if (status==1) {
                    faRuiTvRecTime2.setVisibility(View.VISIBLE);
                    faRuiTvRecTime3.setVisibility(View.VISIBLE);
                    faRuiTvRecTime3.setText(" REC");
                    RECTimeAlpha();
                    Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
                }else if(status==0){
                    faRuiTvRecTime2.setVisibility(View.GONE);
                    faRuiTvRecTime3.setVisibility(View.GONE);
                    faRuiTvRecTime2.clearAnimation();
                    Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
                }
            }
        }else {
        // If the leftover plus the new bytes would exceed the 4096-byte buffer, the leftover is
        // dropped, and if the new chunk alone is too large it is dropped too. For example, 4000
        // leftover bytes plus a 200-byte chunk loses the 4000 and keeps the 200.
        if (rvs_last_packet_len + data.length > rvs_packet.length) {
            Log.d(TAG, "callBack_rvsData: packet too long");
            rvs_last_packet_len = 0;
            if (data.length > rvs_packet.length) {
                return;
            }
        }
        // The leftover goes first and the new chunk is appended behind it. With 3 leftover bytes
        // and a 10-byte chunk, rvs_packet_len becomes 13, and the leftover count is cleared until
        // the parse decides otherwise.
        if (rvs_last_packet_len>0) {   //更新缓存数据
            System.arraycopy(rvs_last_packet, 0, rvs_packet, 0, rvs_last_packet_len);
            Log.d(TAG, "callBack_rvsData: copy old data");
        }
        System.arraycopy(data, 0, rvs_packet, rvs_last_packet_len, data.length);
        rvs_packet_len = rvs_last_packet_len+data.length;
        rvs_last_packet_len = 0;
        // Fewer than four bytes cannot be parsed yet, so all of them are kept as leftover for the
        // next call.
        int head_len = 4;
        if(rvs_packet_len >= head_len){
            rvs_packet_index = 0;
            int check_result = -1;
            int pk_len = rvs_packet_len;
            BaseBean.printfArray(rvs_packet, pk_len, TAG);

            // The loop keeps parsing while checkMsg returns 0 or more; the negative value that
            // ends it becomes check_result. Byte 1 of a frame is its id and byte 2 its length.
            // Java bytes are signed, so a length byte above 127 reads as negative and is caught by
            // the msg_len check below.
            while ((check_result = BaseBean.checkMsg(rvs_packet, rvs_packet_index, rvs_packet_len, pk_len)) >= 0) {
                int msg_id = rvs_packet[rvs_packet_index+1];
                int msg_len = rvs_packet[rvs_packet_index+2];
                Log.d(TAG, "callBack_rvsData: " + msg_id + ", msg_len" + msg_len);
                switch (msg_id) {
                    case 0x0:
                        Log.d(TAG, "callBack_rvsData: control msg");
                        // Id 0 frames have their length fixed at 11, whatever byte 2 says.
                        msg_len = 11;
                        break;
                    case 0x01:
                        droneStatusBean.getResult(rvs_packet, rvs_packet_index);
                        break;
                    case 0x02:      //围栏设置回复
                    case 0x03:      //设置完对比回复
                        setParamBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x04:      //跟随飞行进入回复
                    case 0x05:      //跟随飞行退出回复
                        followBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x06:      //环绕飞行进入回复
                    case 0x07:      //环绕飞行退出回复
                        circleModeBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x08:
                    case 0x09:
                    case 0x10:
                        guidedModeBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x16:
                    case 0x17:
                        rtlModeBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x18://拍照
                        snapBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x19://录像
                        recBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                    case 0x1A://wifi频道切换
                        wifiSwitchBean.getResult(rvs_packet,rvs_packet_index);
                        break;
                }
                // A zero or negative length would never move the index forward, so parsing stops
                // here with -1 and the rest of the buffer is dropped.
                if (msg_len <= 0) {
                    Log.d(TAG, "callBack_rvsData: invalid msg_len");
                    check_result = -1;
                    break;
                }
                // After each frame the index moves forward and the remaining count shrinks by the
                // frame's length. For example, 30 bytes holding frames of 20 and 8 leave 2 bytes
                // after the second frame. That is fewer than the 4-byte header, so -2 keeps those
                // 2 bytes for the next call.
                rvs_packet_len -= msg_len;
                rvs_packet_index += msg_len;
                if(rvs_packet_len <= 0){
                    check_result = 0;
                    break;
                }
                if(rvs_packet_len < head_len){
                    check_result = -2;
                    break;
                }
            }
            // A result of -3 closes the command channel, blocks the calling thread for 300 ms,
            // reconnects and discards all buffered bytes.
            if(check_result == -3){
                CMDSendUtil.disconnect();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CMDSendUtil.connect();
                Log.d(TAG, "callBack_rvsData: check crc error");
                rvs_last_packet_len = 0;
                return;
            }

            // A result of -2 means the tail is an unfinished frame. The bytes from
            // rvs_packet_index on are saved to rvs_last_packet, so the next chunk can complete the
            // frame.
            if(check_result == -2){
                rvs_last_packet_len = rvs_packet_len;
                System.arraycopy(rvs_packet, rvs_packet_index, rvs_last_packet, 0, rvs_last_packet_len);
                Log.d(TAG, "callBack_rvsData: data not enough");
                return;
            }
            // Any other result, including 0 after a clean parse and -1, leaves no leftover.
            rvs_last_packet_len = 0;
        }else{
            rvs_last_packet_len = rvs_packet_len;
            System.arraycopy(rvs_packet, 0, rvs_last_packet, 0, rvs_packet_len);
            Log.d(TAG, "callBack_rvsData: data not enough");
        }
        }
    }
    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
        super.callBack_getSaveFrameCount(saveFrameCount);
        int sec = saveFrameCount / rtPresenter.getFps();
        String timerByPts = "● REC "+ SystemUtils.getTimerByPts(sec);
        Log.d("NOsdcadetime", "time123: "+timerByPts+", sec = "+sec);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /*
    判断存储卡是否正在记录录像
     */
    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {
        // true means the SD card is recording. The start branch runs only while the indicator is
        // hidden, so repeated true reports give one toast; it also switches the capture mode to
        // video and labels the indicator TF. The stop branch shows its toast only if the indicator
        // was visible, then hides both labels either way.
        if (isRecordOn) {//true存储卡在录像 false存储已经停止录像
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOn1111111111 = "+isRecordOn);
            if (faRuiTvRecTime2.getVisibility()!=View.VISIBLE) {
                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);
                faRuiTvRecTime2.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setText(" TF");
                RECTimeAlpha();
                Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
            }
        }else{
            Log.d(TAG, "callBack_isSDCardRecord: isRecordOff22222222 = "+isRecordOn);
            if(faRuiTvRecTime2.getVisibility()==View.VISIBLE){
                Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
            }
            faRuiTvRecTime2.setVisibility(View.GONE);
            faRuiTvRecTime3.setVisibility(View.GONE);
            faRuiTvRecTime2.clearAnimation();
        }
    }

    @Override
    public void callBack_setRecordState(boolean isSuccess, boolean status) {
        // Driven by the status flag alone. true shows the TF recording indicator and switches the
        // capture mode to video; false hides the indicator. isSuccess is only logged, so a failed
        // request still changes the indicator.
        if (status) {//true开始录像
            Log.d(TAG, "callBack_setRecordState: record on333333333 = "+status+", isSuccess = "+isSuccess);
            btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
            btn_switch.setImageResource(R.mipmap.btn_switch1);
            btn_switch.setTag(TAG_VIDEO);
            faRuiTvRecTime2.setVisibility(View.VISIBLE);
            faRuiTvRecTime3.setVisibility(View.VISIBLE);
            faRuiTvRecTime3.setText(" TF");
            RECTimeAlpha();
            Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
        }else{
            Log.d(TAG, "callBack_setRecordState: record off44444444"+status+", isSuccess = "+isSuccess);
            faRuiTvRecTime2.setVisibility(View.GONE);
            faRuiTvRecTime3.setVisibility(View.GONE);
            faRuiTvRecTime2.clearAnimation();
            Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void callBack_TextureViewOnClick(View view) {
        super.callBack_TextureViewOnClick(view);
        boolean status = (boolean) findViewById(R.id.btn_hide).getTag();
        Log.d(TAG1, "callBack_TextureViewOnClick: status = "+status);
        if(status){
            showAllView();
            findViewById(R.id.btn_hide).setTag(!status);
        }
    }

    /**
     * Starts a Timer that redraws the drone indicators once a second, with the first run at once.
     * The Timer thread only posts a Runnable to the UI thread, because views may be changed only
     * there. The old task and timer are cancelled first, so calls from each onStart never leave
     * two running.
     */
    private void updateDroneStatus(){
        if (updateDroneStatusTimerTask != null) {
            updateDroneStatusTimerTask.cancel();  //将原任务从队列中移除
        }
        if(updateDroneStatusTimer!= null){
            updateDroneStatusTimer.cancel();
        }
        updateDroneStatusTimerTask = new TimerTask() {
            @Override
            public void run () {
                try {
                    MainActivity_Control_Map.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While the link is down nothing is redrawn, so the icons keep what
                            // callBack_loading last set.
                            if (!RTDeviceCmd.checkConnectState()) {
                                Log.d(TAG, "updateDroneStatus: disconnect");
                                return;
                            }
                            // Position, satellite count, distance and altitude are written on
                            // every tick. A satellite count of 0 or less shows 0 and the empty GPS
                            // icon.
                            droneUpdatePos(droneStatusBean.getLat(), droneStatusBean.getLon());
                            if (droneStatusBean.getNumSV() <= 0) {
                                tv_gps.setText("0");
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps);
                            }else{
                                tv_gps.setText(""+ droneStatusBean.getNumSV());
                                btn_signal_gps.setImageResource(R.mipmap.btn_signal_gps1);
                            }
                            tv_distance.setText(droneStatusBean.getDistance()+"m");
                            tv_height.setText(droneStatusBean.getAltitude()+"m");
                            // Mode buttons are redrawn only when a flag changes. Whenever follow,
                            // circle or guided mode is reported off, the settings button is
                            // enabled again at full opacity, undoing the lock the result callbacks
                            // set when the mode was entered.
                            if(last_followMode != droneStatusBean.checkFollowMode()){
                                if(droneStatusBean.checkFollowMode() == 1) {
                                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                                } else {
                                    btn_follow.setImageResource(R.mipmap.btn_follow);
                                    farui_btn_set.setEnabled(true);
                                    farui_btn_set.setAlpha(1.0f);
                                }
                                last_followMode = droneStatusBean.checkFollowMode();
                            }
                            if(last_circleMode !=  droneStatusBean.checkCircleMode()){
                                if(droneStatusBean.checkCircleMode() == 1) {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                                } else {
                                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                                    farui_btn_set.setEnabled(true);
                                    farui_btn_set.setAlpha(1.0f);
                                }
                                last_circleMode = droneStatusBean.checkCircleMode();
                            }
                            if(last_guidedMode != droneStatusBean.checkGuidedMode()){
                                if(droneStatusBean.checkGuidedMode() == 1) {
                                    btn_point.setImageResource(R.mipmap.btn_point2);
                                } else {
                                    btn_point.setImageResource(R.mipmap.btn_point);
                                    farui_btn_set.setEnabled(true);
                                    farui_btn_set.setAlpha(1.0f);
                                }
                                last_guidedMode = droneStatusBean.checkGuidedMode();
                            }
                            if(last_RTLMode != droneStatusBean.checkRTLMode()){
                                if(droneStatusBean.checkRTLMode() == 1) {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                                } else {
                                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                                }
                                last_RTLMode = droneStatusBean.checkRTLMode();
                            }

                            // Control signal levels 1 to 6 map onto four icons, with 3 and 4
                            // sharing one and 5 and 6 sharing another. Any other value, including
                            // 0, shows the empty icon.
                            if(last_control_signal != droneStatusBean.getControlSignal()){
                                switch (droneStatusBean.getControlSignal()){
                                    case 1:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_1);
                                        break;
                                    case 2:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_2);
                                        break;
                                    case 3:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 4:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_3);
                                        break;
                                    case 5:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                    case 6:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_4);
                                        break;
                                    default:
                                        btn_control_signal.setImageResource(R.mipmap.btn_control_signal_0);
                                        break;
                                }
                                last_control_signal = droneStatusBean.getControlSignal();
                            }
                            // The cache is updated before the switch. A value outside 0 to 5
                            // changes no icon but is still cached, so the old icon stays until a
                            // value in range arrives. Levels 4 and 5 share an icon.
                            if(last_control_vol != droneStatusBean.getControlVol()){
                                last_control_vol = droneStatusBean.getControlVol();
                                switch (last_control_vol){
                                    case 0:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_0);
                                        break;
                                    case 1:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_1);
                                        break;
                                    case 2:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_2);
                                        break;
                                    case 3:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_3);
                                        break;
                                    case 4:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_4);
                                        break;
                                    case 5:
                                        btn_control_vol.setImageResource(R.mipmap.btn_control_vol_4);
                                        break;
                                }
                            }
                            // Flight battery levels 1 to 4 each have their own icon, and every
                            // other value shows the empty one.
                            if(last_fly_vol != droneStatusBean.getFlyVol()){
                                last_fly_vol = droneStatusBean.getFlyVol();
                                switch (last_fly_vol){
                                    case 1:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_1);
                                        break;
                                    case 2:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_2);
                                        break;
                                    case 3:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_3);
                                        break;
                                    case 4:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_4);
                                        break;
                                    default:
                                        btn_fly_vol.setImageResource(R.mipmap.btn_fly_vol_0);
                                        break;
                                }
                            }
                            //按 rssi 划分 wifi 信号等级
                            int wifi_rssi = wifiManager.getConnectionInfo().getRssi();
                            Log.d(TAG, "wifi_rssi: "+wifi_rssi);
                            int wifi_level;
                            if(wifi_rssi < 0 && wifi_rssi > -65){
                                wifi_level = 3;
                            }else if(wifi_rssi <= -65 && wifi_rssi > -75){
                                wifi_level = 2;
                            }else if(wifi_rssi <= -75 && wifi_rssi > -85){
                                wifi_level = 1;
                            }else{
                                wifi_level = 0;
                            }
                            if(last_wifi_level != wifi_level){
                                switch (wifi_level){
                                    case 1:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_1);
                                        break;
                                    case 2:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_2);
                                        break;
                                    case 3:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_3);
                                        break;
                                    default:
                                        btn_signal_wifi.setImageResource(R.mipmap.btn_signal_wifi_0);
                                        break;
                                }
                                last_wifi_level = wifi_level;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The period is 1000 ms and the first run is at once.
        updateDroneStatusTimer =new Timer();
        updateDroneStatusTimer.schedule(updateDroneStatusTimerTask, 0 , 1000);
    }

    @Override
    public void onDrawLineFinish(Point[] points) {
        PointBean pt;
        for (int i = 0; i < points.length; i++) {
            HashMap<String, Double> gps = mapfromScreenLocation(points[i]);    //调用地图API获取gps坐标
             pt = new PointBean(gps.get("gps_lat"), gps.get("gps_lng"));    //航点数据格式化
            int n = guidedModeBean.addPoint(pt);
            if (n >= 0) {
                addGuidedPoint(points[i], n);
            }else {
                break;
            }
        }
        btn_drawline.setVisibility(View.GONE);
        btn_drawpoint.setVisibility(View.GONE);
        btn_point.setVisibility(View.VISIBLE);
        drawLineView_layout.setVisibility(View.INVISIBLE);

    }
    @Override
    public void onDialogSureClick(int layout_id) {
        switch (layout_id){
            case R.layout.guided_set_err:
                guidedModeBean.sendGPSData();
                break;
            case R.layout.guided_set:
                guidedModeBean.start();
                break;
            case R.layout.follow_set:
                btn_follow.setEnabled(false);
                followBean.start();
                break;
            case R.layout.surround_set:
                btn_surround.setEnabled(false);
                circleModeBean.start();
                break;
            case R.layout.flyback_set:
                btn_flyBack.setEnabled(false);
                rtlModeBean.start();
                break;
        }
    }

    @Override
    public void onDialogCancelClick(int layout_id) {

    }

    @Override
    public void onFollowResult(Bundle result) {
        int msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        btn_follow.setEnabled(true);
        if(msg_id == 0x04) {    //进入
            switch (result_code) {
                case 0:     //定位错误
                    Toast.makeText(getApplicationContext(), R.string.flow_entry_gps_err, Toast.LENGTH_SHORT).show();  //点击按钮弹窗显示用户gps未准备完毕，导致无法进入跟随飞行模式
                    break;
                case 1:     //距离过远
                    Toast.makeText(getApplicationContext(), R.string.flow_entry_distance_err, Toast.LENGTH_SHORT).show();  //点击按钮弹窗显示用户与飞机之间的距离过远，导致无法进入跟随飞行模式
                    break;
                case 2:     //进入成功
                    btn_follow.setImageResource(R.mipmap.btn_follow2);
                    farui_btn_set.setEnabled(false);
                    farui_btn_set.setAlpha(0.5f);
                    break;
                case 3:     //回复超时
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show(); //设置超时
                    break;
            }
        }else if(msg_id == 0x05) {   //退出
            switch (result_code) {
                case 0:     //板端拒绝了退出请求
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show(); //点击按钮弹窗显示退出模式失败
                    break;
                case 1:     //退出成功
                    btn_follow.setImageResource(R.mipmap.btn_follow);
                    farui_btn_set.setEnabled(true);
                    farui_btn_set.setAlpha(1.0f);
                    break;
                case 2:     //回复超时
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show(); //设置超时

                    break;
            }
        }else{
            Log.d(TAG, "onFollowResult: "+msg_id);
        }
    }

    @Override
    public void onCircleResult(Bundle result) {
        int msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        btn_surround.setEnabled(true);
        if(msg_id == 0x06) {    //进入
            switch (result_code) {
                case 0:     //板端拒绝了请求
                    Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show(); //进入模式失败
                    break;
                case 1:     //进入成功
                    btn_surround.setImageResource(R.mipmap.btn_surrond2);
                    farui_btn_set.setEnabled(false);
                    farui_btn_set.setAlpha(0.5f);
                    break;
                case 2:     //超出围栏
                    Toast.makeText(getApplicationContext(),  R.string.beyond_the_fence, Toast.LENGTH_SHORT).show(); //超出围栏
                    break;
            }
        }else if(msg_id == 0x07) {   //退出
            switch (result_code) {
                case 0:     //板端拒绝了退出请求
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show(); //退出模式失败
                    break;
                case 1:     //退出成功
                    btn_surround.setImageResource(R.mipmap.btn_surrond);
                    farui_btn_set.setEnabled(true);
                    farui_btn_set.setAlpha(1.0f);
                    break;
                case 2:     //回复超时
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show(); //设置超时
                    break;
            }
        }else{
            Log.d(TAG, "onCircleResult: "+msg_id);
        }
    }

    @Override
    public void onRTLResult(Bundle result) {
        int msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        btn_flyBack.setEnabled(true);
        if(msg_id == 0x16) {    //进入
            switch (result_code) {
                case 0:     //板端拒绝了请求
                    Toast.makeText(getApplicationContext(),  R.string.entry_mode_err, Toast.LENGTH_SHORT).show();    //进入模式失败
                    break;
                case 1:
                    btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                    farui_btn_set.setEnabled(true);
                    farui_btn_set.setAlpha(1.0f);
                    break;
                case 2:     //模式切换超时
                    if(last_RTLMode!=droneStatusBean.checkRTLMode()) {
                        if(droneStatusBean.checkRTLMode() == 1) {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                        } else {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                        }
                        last_RTLMode = droneStatusBean.checkRTLMode();
                    }
                    break;
            }
        }else if(msg_id == 0x17) {   //退出
            switch (result_code) {
                case 0:     //板端拒绝了退出请求
                    Toast.makeText(getApplicationContext(), R.string.entry_mode_err, Toast.LENGTH_SHORT).show(); //进入模式失败
                    break;
                case 1:     //退出成功
                    btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                    farui_btn_set.setEnabled(true);
                    farui_btn_set.setAlpha(1.0f);
                    break;
                case 2:     //模式切换超时
                    if(last_RTLMode != droneStatusBean.checkRTLMode()) {
                        if(droneStatusBean.checkRTLMode() == 1) {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback2);
                        } else {
                            btn_flyBack.setImageResource(R.mipmap.btn_flyback);
                        }
                        last_RTLMode = droneStatusBean.checkRTLMode();

                    }
                    break;
            }
        }else{
            Log.d(TAG, "onRTLResult: "+msg_id);
        }
    }
    //设置参数回复
    @Override
    public void onSetParamResult(Bundle result) {
        int msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        if(msg_id == 0x02){     //设置围栏回复
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.set_err, Toast.LENGTH_SHORT).show(); //用户确认后发送失败
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(),  R.string.set_timeout, Toast.LENGTH_SHORT).show(); //用户确认后等候超时
                    break;
            }
        }else if(msg_id == 0x03){   //对比参数回复
            switch (result_code) {
                case 0:
                    Toast.makeText(getApplicationContext(), R.string.set_err, Toast.LENGTH_SHORT).show(); //用户确认后发送失败
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(),  R.string.set_timeout, Toast.LENGTH_SHORT).show(); //用户确认后等候超时
                    break;
            }
        }else{
            Log.d(TAG, "onSetParamResult: "+msg_id);
        }
    }

    @Override
    public void onGuidedResult(Bundle result) {
        int msg_id = result.getInt("msg_id");
        int result_code = result.getInt("result_code");
        if(msg_id == 0x09) {    //退出定点飞行模式回复
            switch (result_code) {
                case 0:     //退出出错
                    Toast.makeText(getApplicationContext(), R.string.exit_mode_err, Toast.LENGTH_SHORT).show(); //退出定点飞行模式失败
                    break;
                case 1:     //退出成功
                    btn_point.setImageResource(R.mipmap.btn_point);
                    farui_btn_set.setEnabled(true);
                    farui_btn_set.setAlpha(1.0f);
                    break;
                case 2:     //模式切换超时
                    Toast.makeText(getApplicationContext(), R.string.set_timeout, Toast.LENGTH_SHORT).show(); //设置超时
                    break;
            }
        }else if(msg_id == 0x08) {   //进入定点飞行模式回复
            switch (result_code) {
                case 0:     //进入出错
                    Toast.makeText(getApplicationContext(),  R.string.entry_mode_err, Toast.LENGTH_SHORT).show();    //点击按钮弹窗显示进入模式失败
                    break;
                case 1:     //进入成功
                    btn_point.setImageResource(R.mipmap.btn_point2);
                    farui_btn_set.setEnabled(false);
                    farui_btn_set.setAlpha(0.5f);
                    break;
                case 2:     //超出围栏
                    Toast.makeText(getApplicationContext(), R.string.beyond_the_fence, Toast.LENGTH_SHORT).show(); //超出围栏
                    break;
            }
        }else if(msg_id == 0x10) {   //板端检查
            switch (result_code) {
                case 0:     //航线错误（高度超出围栏值）
                case 2:     //失败超时
                    // Check replies may arrive in bursts, so each outcome opens its dialog at most
                    // once per 2000 ms, with separate timestamps for failures and successes.
                    // Confirming a failure dialog sends the route again; confirming a success
                    // dialog starts guided flight.
                    long cur_time = System.currentTimeMillis();
                    Log.d(TAG, "onGuidedResult: "+result_code);
                    if((cur_time - last_guided_err_time) > 2000) {
                        last_guided_err_time = System.currentTimeMillis();
                        Dialog_Confirm dialog = new Dialog_Confirm();
                        Bundle args = new Bundle();
                        args.putInt("layout_id", R.layout.guided_set_err);
                        dialog.setArguments(args);
                        dialog.setDialogClickListener(this);
                        //调用FragmentDialog的show()来显示对话框
                        dialog.show(getSupportFragmentManager(), "");
                    }
                    break;
                case 1:     //航线正确
                    cur_time = System.currentTimeMillis();
                    if((cur_time - last_guided_success_time) > 2000) {
                        last_guided_success_time = System.currentTimeMillis();
                        Dialog_Confirm dialog = new Dialog_Confirm();
                        Bundle args = new Bundle();
                        args.putInt("layout_id", R.layout.guided_set);
                        dialog.setArguments(args);
                        dialog.setDialogClickListener(this);
                        //调用FragmentDialog的show()来显示对话框
                        dialog.show(getSupportFragmentManager(), "");
                    }
                    break;
            }
        }else{
            Log.d(TAG, "onGuidedResult: "+msg_id);
        }
    }

    @Override
    public void onSnapResult(Bundle result) {
        long time = System.currentTimeMillis();
        if((time - last_handset_snap_time) > 2000) {
            last_handset_snap_time = time;
            int picState = rtPresenter.takePic();
            if (picState == 1) {
                Toast.makeText(this, R.string.photo_success, Toast.LENGTH_SHORT).show();
            } else if (picState == 0) {
                Toast.makeText(this, R.string.take_picture_faile, Toast.LENGTH_SHORT).show();
            }
               snapBean.sendReply(1);
        }
    }

    @Override
    public void onRecResult(Bundle result) {
        long time = System.currentTimeMillis();
        if((time - last_handset_record_time) > 2000) {
            last_handset_record_time = time;
            rtPresenter.setIsRetryAndStopRec(false);
            int recordState = rtPresenter.videoRecord();
            Log.d(TAG, "onClick: " + recordState);
            if (recordState == 1) {
                faRuiTvRecTime2.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setVisibility(View.VISIBLE);
                faRuiTvRecTime3.setText(" REC");
                RECTimeAlpha();
                btn_picOrRec.setImageResource(R.mipmap.btn_pic_recording);
                btn_switch.setImageResource(R.mipmap.btn_switch1);
                btn_switch.setTag(TAG_VIDEO);
                Toast.makeText(this, R.string.record_start, Toast.LENGTH_SHORT).show();
            } else if (recordState == 0) {
                faRuiTvRecTime2.setVisibility(View.GONE);
                faRuiTvRecTime3.setVisibility(View.GONE);
                faRuiTvRecTime2.clearAnimation();
                Toast.makeText(this, R.string.record_success, Toast.LENGTH_SHORT).show();
            }
            recBean.sendReply(1);
        }
    }
    @Override
    public void onWifiSwitchResult(Bundle result) {
        final long time = System.currentTimeMillis();
        if((time - last_handset_wifiswitch_time) > 2000) {
            last_handset_wifiswitch_time = time;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    rtPresenter.switchWifiChn(1);
                }
            }).start();
            wifiSwitchBean.sendReply(1);
        }
    }

    @Override
    public void callBack_loadVideos(final ArrayList<File> files) {
        if (files != null&&adapter !=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (files.size() == 0) {
                        Toast.makeText(MainActivity_Control_Map.this, R.string.fly_nodata, Toast.LENGTH_SHORT).show();
                    } else {
                        adapter.setFileArrayList(files);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void callBack_videoFolder(String folder) {

    }
    /*
    添加飞行记录
     */
    private void addFlyRecord(String name){
        // Writes a JSON array holding one object, with the write time and the drone's distance,
        // altitude, longitude and latitude, to name.json in the app files directory; any file of
        // that name is replaced. The stream is closed in finally, and JSON or file errors are only
        // printed.
        File recordFile = new File(getFilesDir(),name+".json");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date",simpleDateFormat.format(date));
            jsonObject.put("distance",droneStatusBean.getDistance());
            jsonObject.put("altitude",droneStatusBean.getAltitude());
            jsonObject.put("longitude",droneStatusBean.getLon());
            jsonObject.put("latitude",droneStatusBean.getLat());
            jsonArray.put(jsonObject);
            FileOutputStream fos = new FileOutputStream(recordFile);
            try {
                fos.write(jsonArray.toString().getBytes());
            } finally {
                fos.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes faRuiTvRecTime2 blink. The alpha goes from 0.1 to 1.0 over one second and back,
     * repeating until the stop paths call clearAnimation.
     */
    private void RECTimeAlpha(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f,1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        faRuiTvRecTime2.setAnimation(alphaAnimation);
    }

    public static String fold = null;
    /**
     * Asks the device for SD card space every ten seconds from a Timer thread, with the first
     * request at once. The previous timer and task are cancelled first, so only one poll runs at a
     * time.
     */
    private void updateSDSpace(){
        if (updateSDSpaceTimerTask != null) {
            updateSDSpaceTimerTask.cancel();
        }
        if (updateSDSpaceTimer != null) {
            updateSDSpaceTimer.cancel();
        }
        updateSDSpaceTimerTask = new TimerTask() {
            @Override
            public void run() {
                RTDeviceCmd.GetSDSpace();
                Log.d("updateSDSpace","定时器11111111 ");
            }
        };
        updateSDSpaceTimer = new Timer();
        updateSDSpaceTimer.schedule(updateSDSpaceTimerTask, 0, 1000*10);
    }

    @Override
    public void OnServiceConnected() {
        super.OnServiceConnected();
        /**
         * rtDeviceCmdUtils与rsPresenter方法关联
         */
        rsPresenter.setRtDeviceCmdUtils(rtDeviceCmdUtils);
        rsPresenter.getSDSpace();

    }

    @Override
    public void getSDSpaceCallBack(int error, double space, double totalSpace) {
        Log.d("SDSpaceCallBack", "error = " + error + ", space = " + space+ " ,  totalSpace(全空间) = " + totalSpace);
        if (error != 3 && error != 16) {
            if (space > 100) {
                space = 100;
            }
            faRuiTvRecTime4.setText(String.format("%.1f", (float) space / 100 * totalSpace)
                    + "G/" + String.format("%.1f", totalSpace) + "G");
        }

        Log.d("SDSpaceCallBack", "剩余空间: "+String.format("%.1f", (float) space / 100 * totalSpace)+", 总空间 = " + String.format("%.1f", totalSpace) + "G");

    }
}
