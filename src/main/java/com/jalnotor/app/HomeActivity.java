/*
 * Runs the home screen: a swipeable set of eight product pages kept in step with a dropdown,
 * page-indicator dots, and buttons that open a control screen, the media picker, help, or switch
 * language. At creation it applies the saved language to the resources before inflating any
 * layout, then wires the pager, dropdown and buttons. The pager position and dropdown selection
 * both write select_position, which the go button later uses to choose a control screen. On each
 * resume it requests any listed permissions not yet granted until one request is denied.
 */
package com.jalnotor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalnotor.app.activity.MainActivity_Control1;
import com.jalnotor.app.activity.MainActivity_Control2;
import com.jalnotor.app.activity.MainActivity_Control_Map;
import com.jalnotor.app.activity.MediaTypeSelectActivity;
import com.runtop.other.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = "HomeActivity";
    private ViewPager viewPager;
    private PagerAdapter viewPagerAdapter;
    /**
     * Filled once by initPageAdapter and never cleared; its order defines page positions, which
     * must line up with imageViewsID and the dropdown entries.
     */
    private List<View> viewPages = new ArrayList<>();
    /**
     * One indicator dot per page, indexed by page position; onPageSelected reads it with the pager
     * position, so it needs at least as many entries as viewPages.
     */
    private int[] imageViewsID = {
            R.id.img_point1, R.id.img_point2, R.id.img_point3, R.id.img_point4,
            R.id.img_point5, R.id.img_point6, R.id.img_point7, R.id.img_point8
    };
    private Spinner spinner;

    ImageView btn_go;
    ImageView btn_photos;
    ImageView btn_quit;
    ImageView btn_help;
    ImageView btn_language;

    Button btn_start1;
    Button btn_start2;
    Button btn_start3;
    Button btn_start4;

    /**
     * 需要进行检测的权限数组
     */
    protected String[] needPermissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    private static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 判断是否需要检测，防止不停的弹框
     */
    private boolean isNeedCheck = true;

    /**
     * Holds only "zh" or "en" after onCreate; the language button toggles it and persists the new
     * value.
     */
    String language = "zh";
    /**
     * Last page chosen by swipe or dropdown; starts at 0, the first page.
     */
    int select_position = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Once a request is denied this stays false for the life of this instance, so later
        // resumes skip the check.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    /**
     * Sends a single request for all outstanding permissions; nothing is requested when the list
     * is empty.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is re-requested if it is not granted, or if the system says a rationale
            // should be shown.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as all granted, so no dialog appears in that case.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == PERMISSON_REQUESTCODE && !verifyPermissions(grantResults)) {
            showMissingPermissionDialog();
            isNeedCheck = false;
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { //取消
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {   //设置
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        // Not cancelable, so the user must pick either closing the screen or opening the app
        // settings page.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme points the system settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 监听返回键的方法
     * @param keyCode 返回键keyCode 值
     * @param event 事件
     * @return true 返回键已处理（关闭页面）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            // Back finishes this screen directly; every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
            default:
                handled =  super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale locale;

        String savedLanguage = SharedPreferenceUtils.getDefaultLanguage(getApplicationContext());
        Log.d(TAG, "savedLanguage: " + savedLanguage);
        // Same mapping as in the help screen: a value other than "zh" or "en" is replaced by "zh"
        // and saved.
        if (savedLanguage.equals("zh")){
            language = "zh";
            locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        } else if (savedLanguage.equals("en")) {
            language = "en";
            locale = Locale.ENGLISH;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "en");
        }else {
            //当什么都没有设置过时默认为中文
            language = "zh";
            locale = Locale.CHINESE;
            SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), "zh");
        }
        // The new locale keeps the current configuration's country and variant and swaps only the
        // language.
        locale = new Locale(language, getApplicationContext().getResources().getConfiguration().locale.getCountry(), getApplicationContext().getResources().getConfiguration().locale.getVariant());

        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.locale = locale;
        // The configuration must be updated before setContentView so that the inflated layouts
        // resolve strings and images in the chosen language.
        getResources().updateConfiguration(config, dm);

        setContentView(R.layout.activity_home);
        initView();
        // Page order here fixes the position numbers used by the indicator dots and by the go
        // button's mapping.
        int[] ids = new int[]{
                R.layout.b3, R.layout.b3mini, R.layout.b2w,
                R.layout.b10h, R.layout.b3pro, R.layout.b4w,
                R.layout.b5w, R.layout.b2se
        };
        initPageAdapter(ids);
        initEvent();
        // Uses the value read from storage, not the normalized field; the text "null" and "zh"
        // show the Chinese icon, "en" the English one, and any other value keeps the layout's
        // default image.
        if (savedLanguage.equals("null")){
            btn_language.setImageResource(R.mipmap.zh_language);
        } else if (savedLanguage.equals("zh")) {
            btn_language.setImageResource(R.mipmap.zh_language);
        } else if (savedLanguage.equals("en")) {
            btn_language.setImageResource(R.mipmap.en_language);
        }
    }

    private void initEvent() {
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Dropdown entries come from the fly_type array; their positions are treated as page
        // positions in both directions.
        ArrayAdapter spinner_adapter = ArrayAdapter.createFromResource(this, R.array.fly_type, R.layout.spinner_item);
        spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(spinner_adapter);
        spinner.setOnItemSelectedListener(this);
        btn_go.setOnClickListener(this);
        btn_photos.setOnClickListener(this);
        btn_quit.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_language.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        spinner = findViewById(R.id.spinner);
        btn_go = findViewById(R.id.btn_go);
        btn_photos = findViewById(R.id.btn_photos);
        btn_quit = findViewById(R.id.btn_quit);
        btn_help = findViewById(R.id.btn_help);
        btn_language = findViewById(R.id.language_switch);
    }

    /**
     * 创建PageAdapter
     */
    private void initPageAdapter(int[] layout) {
        LayoutInflater inflater = LayoutInflater.from(this);
        /**
         * 预定义视图
         */
        for (int i = 0; i < layout.length; i++) {
            // Each page is inflated once with no parent and cached, so swiping reuses the same
            // view objects.
            viewPages.add(inflater.inflate(layout[i], null));

        }
        viewPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the cached view from the pager; it stays in viewPages for reuse
                // when the page returns.
                container.removeView(viewPages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the cached view to the container and returns it, matching the identity
                // check in isViewFromObject.
                View view = viewPages.get(position);
                container.addView(view);
                return view;
            }

        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * viewPager 选中页面时调用
     * @param position 表示滚动到哪个位置了
     */
    @Override
    public void onPageSelected(int position) {
        ((ImageView) findViewById(imageViewsID[position])).setImageResource(R.mipmap.page_indicator_focused);
        // Every other dot is reset, so exactly one dot shows as focused.
        for (int i = 0; i < imageViewsID.length; i++) {
            if (position != i) {
                ((ImageView) findViewById(imageViewsID[i])).setImageResource(R.mipmap.page_indicator_unfocused);
            }
        }
        // Keeps the dropdown showing the swiped-to page.
        spinner.setSelection(position);
        select_position = position;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * spinner 选中条目时调用该方法
     * @param position 表示要滚动到哪个位置
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,  long id) {
        // Moves the pager to match the dropdown choice.
        viewPager.setCurrentItem(position);
        select_position = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * 监听之后的事件操作
     * @param v  被点击的组件
     */
    @Override
    public void onClick(View v) {

        /* 点击事件 */
        switch (v.getId()) {
            case R.id.btn_go:
                // Positions 0 to 2 open the first control screen, position 3 the second, and any
                // other position, for example 5, the map control screen.
                if (select_position >= 0 && select_position <= 2){
                    Intent intent1 = new Intent(this, MainActivity_Control1.class);
                    intent1.putExtra("activity", "MainActivity_Control1");
                    intent1.putExtra("language", "en");
                    startActivity(intent1);
                } else if (select_position == 3){
                            Intent intent2 = new Intent(this, MainActivity_Control2.class);
                            intent2.putExtra("activity", "MainActivity_Control1");
                            intent2.putExtra("language", "en");
                            startActivity(intent2);
                        }else {
                            Intent intent3 = new Intent(this, MainActivity_Control_Map.class);
                            intent3.putExtra("activity", "MainActivity_Control_Map");
                            intent3.putExtra("language", "en");
                            startActivity(intent3);
                }
                break;
            case R.id.btn_photos:
                Intent intent = new Intent(getApplicationContext(), MediaTypeSelectActivity.class);
                intent.putExtra("activity", "home");
                startActivity(intent);
                // Unlike help, opening the media picker closes this screen.
                finish();
                break;
            case R.id.btn_quit:
                finish();
                break;
            case R.id.btn_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            case R.id.language_switch:
                Locale locale;
                // Toggles between the two languages; for example "zh" becomes "en" with the
                // English locale.
                if (language.equals("zh")){
                    language = "en";
                    locale = Locale.ENGLISH;
                } else {
                    if (language.equals("en")){
                        language = "zh";
                        locale = Locale.CHINESE;
                    } else {
                        break;
                    }
                }
                // Saved before the restart so the new instance's onCreate reads the new language.
                SharedPreferenceUtils.setDefaultLanguage(getApplicationContext(), language);
                Locale.setDefault(locale);
                Configuration config = getResources().getConfiguration();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                config.locale = locale;
                getResources().updateConfiguration(config, dm);

                // Recreating the screen is what makes the new language visible, since existing
                // views keep their already-loaded text.
                restartAct();
                break;
            default:
                break;
        }

    }

    /**
     * Finishes this instance and starts a fresh one, with the transition animation turned off so
     * the swap looks like an in-place refresh.
     */
    private void restartAct(){
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }
}
