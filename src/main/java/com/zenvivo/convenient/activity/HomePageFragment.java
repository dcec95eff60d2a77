/*
 * Runs the app's home screen: a banner area, a house label, a grid of feature buttons and an
 * offline notice. onResume picks the banner source from saved preferences (bundled web pages for
 * one community id, an image carousel for any other) and then calls inResume. inResume sets the
 * house label's text and an Integer tag from the saved "state", and onClick reads that tag back to
 * choose the screen to open. A runnable on the fragment's handler polls connectivity from ten
 * seconds after the view is made until onDestroyView, toggling the offline notice and retrying the
 * YZY login. Grid clicks are gated by login state only while online.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.GridAdapter;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.ImageCycleView;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.NoScrollGrid;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

import java.util.ArrayList;

/**
 * Serves as both listeners itself: onClick handles the house label and onItemClick handles the
 * grid.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private WebView webview_advertising;//跳转广告网页
    private WebView suspend_button;//跳转悬浮按钮网页
    private ImageCycleView carousel_advertising;//图片轮播
    private TextView network_conditions;//网络情况
    private TextView my_house;//房屋
    private NoScrollGrid grid_button;//网格按钮
    /**
     * Carousel mode passed to setImageResources; nothing in this class changes it from 0.
     */
    private int type = 0;

    private ToastCommom toastCommom;
    /**
     * Reused across onResume calls: initDate clears it and then fills it with exactly three
     * entries.
     */
    private ArrayList<String> imageURL;//广告图片地址

    public static final String TAG = "Fragment";

    /**
     * Re-runs only the house-label update, without the banner reload that onResume also does; it
     * does nothing while no activity is attached.
     */
    public void refresh() {
        inResume();
    }

    /**
     * 定时监听是否有网
     */
    Handler handler = new Handler();
    /**
     * Each run reschedules itself before doing its work, so the five-second cycle goes on until
     * onDestroyView removes it. Any exception from the body is caught and printed, so it never
     * ends the cycle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(this, 5000);
                // checkNetworkState returns a Boolean that is unboxed here. When online, hide the
                // offline banner, then re-run the YZY login unless Variable.isYZYLoggedIn is
                // set.
                if (CommMeth.checkNetworkState(getContext())) {
                    // Checking visibility first means the notice is only changed on the switch
                    // from offline to online.
                    if (network_conditions.getVisibility() == View.VISIBLE) {
                        network_conditions.setVisibility(View.GONE);
                    }
                    if (!Variable.isYZYLoggedIn) {
                        // Both saved credentials must differ from "0", the value this code treats
                        // as having no credential.
                        if (!PrefrenceUtils.getStringUser("IMALIAS", App.getContext()).equals("0")) {
                            if (!PrefrenceUtils.getStringUser("IMPASSWORD", App.getContext()).equals("0")) {
                                // YZYUNLogin always runs before YZYLogin. This repeats on every
                                // online poll while the link is not logged in.
                                YZYUtil.YZYUNLogin();
                                YZYUtil.YZYLogin(PrefrenceUtils.getStringUser("IMALIAS", App.getContext()), PrefrenceUtils.getStringUser("IMPASSWORD", App.getContext()), "HomePageFragment");
                            }
                        }
                    }

                } else if (network_conditions.getVisibility() == View.GONE) {
                    // Acts only on the switch from online to offline, while the notice is still
                    // GONE. Clearing the flag makes the first online poll afterwards run the login
                    // again.
                    Variable.isYZYLoggedIn = false;
                    network_conditions.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toastCommom = ToastCommom.createToastConfig();
        imageURL = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        initView(view);

        // checkNetworkState gives a Boolean, compared here with equals. This first check is
        // immediate because the polling runnable does not run for ten seconds.
        if(CommMeth.checkNetworkState(getContext()).equals(false)){
            network_conditions.setVisibility(View.VISIBLE);
        }
        // The first run is ten seconds out, and each run then reposts itself five seconds ahead.
        handler.postDelayed(runnable, 10000);


        // GridAdapter supplies the cells whose positions onItemClick maps to screens.
        grid_button.setAdapter(new GridAdapter(getActivity()));
        grid_button.setOnItemClickListener(this);
        return view;
    }

    /**
     * Updates the house label and its tag according to the saved login state
     */
    private void inResume() {
        if (getActivity() != null) {
            // The saved state must be a number. Values other than 0, 1 and 2 match no case and
            // leave the label as it was.
            switch (Integer.parseInt(PrefrenceUtils.getStringUser("state",getActivity()))) {
                case 0:
                    LogUtils.e(TAG, "inResume: 主页  登录");
                    // The tag set in each case is what onClick reads back: 0 opens login, 1 opens
                    // AddBuildingActivity and 2 opens KanBeitiActivity.
                    my_house.setTag(0);
                    my_house.setText(getString(R.string.login_and_registration));
                    break;
                case 1:
                    my_house.setTag(1);
                    LogUtils.e(TAG, "inResume: 主页 房屋未认证");
                    my_house.setText(getString(R.string.uncertified_premises));
                    break;
                case 2:
                    my_house.setTag(2);

                    // With no UNITID ("0") the "not certified" text is shown but the tag stays 2.
                    if (!PrefrenceUtils.getStringUser("UNITID", getActivity()).equals("0")) {
                        // A missing HOUSING value, or the literal "nullnullnull", counts as no
                        // house. The saved state is rewritten to "0", so later reads, including
                        // the grid check, see a logged-out user.
                        if (PrefrenceUtils.getStringUser("HOUSING", getActivity()) != null && !PrefrenceUtils.getStringUser("HOUSING", getActivity()).equals("nullnullnull")) {
                            LogUtils.e(TAG, "inResume: 主页  当前房屋 + " + PrefrenceUtils.getStringUser("HOUSING", getActivity()));
                            // For example, a HOUSING value of "B-3-201" shows that text followed
                            // by the toggle_cursors string.
                            my_house.setText(PrefrenceUtils.getStringUser("HOUSING", getActivity()) + getString(R.string.toggle_cursors));
                        } else {
                            PrefrenceUtils.saveUser("state", "0", getActivity());
                            my_house.setTag(0);
                            LogUtils.e(TAG, "inResume: 主页 登录");
                            my_house.setText(getString(R.string.login_and_registration));
                        }
                    } else {
                        LogUtils.e(TAG, "inResume: 主页 房屋未认证");
                        my_house.setText(getString(R.string.house_has_not_been_certified));
                    }
                    break;
            }
        }
    }

    /**
     * 广告数据初始化
     */
    private void initDate() {
        // BANNERPIC holds comma-separated names, each joined to the base address and FOLDER. For
        // example, FOLDER "img/" with "a.png,b.png,c.png" gives three URLs ending img/a.png,
        // img/b.png and img/c.png. Only the first three names are used.
        String bannerpic = PrefrenceUtils.getStringUser("BANNERPIC", getActivity());
        LogUtils.e(TAG, "initDate:bannerpic  = " + bannerpic);

        if (!bannerpic.equals("0")) {
            String folder = PrefrenceUtils.getStringUser("FOLDER", getActivity());
            imageURL.clear();
            String[] split = bannerpic.split(",");
            imageURL.add("https://api.service.example/" + folder + split[0]);
            imageURL.add("https://api.service.example/" + folder + split[1]);
            imageURL.add("https://api.service.example/" + folder + split[2]);
            LogUtils.d(TAG, "OnResponse: 广告位置 = " + "https://api.service.example/" + folder + split[0]);
            LogUtils.d(TAG, "OnResponse: 广告位置 = " + "https://api.service.example/" + folder + split[1]);
            LogUtils.d(TAG, "OnResponse: 广告位置 = " + "https://api.service.example/" + folder + split[2]);
            int size = imageURL.size();
            if (size <= 0) {
                return;
            }
        } else {
            // With no banner saved ("0"), three empty strings still give the carousel three slots.
            imageURL.clear();
            imageURL.add("");
            imageURL.add("");
            imageURL.add("");
        }
        // Both branches pass the same three-entry list to the carousel, together with the click
        // listener and type.
        carousel_advertising.setImageResources(imageURL, mAdCycleViewListener, type);
    }

    /**
     * 广告监听（广告点击事件）
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {

            // Only logs the clicked position; a banner click opens nothing.
            LogUtils.e("TAO", "onImageClick: 点击图片 position = " + position);

        }
    };

    /**
     * Binds the views of the fragment layout
     */
    private void initView(View view) {
        // Must run before anything else touches these fields, because onResume, inResume and the
        // runnable all use these views. It also makes this fragment the house label's click
        // listener.
        network_conditions = (TextView) view.findViewById(R.id.network_conditions);
        my_house = (TextView) view.findViewById(R.id.my_house);
        my_house.setOnClickListener(this);
        carousel_advertising = (ImageCycleView) view.findViewById(R.id.carousel_advertising);//轮播图
        grid_button = (NoScrollGrid) view.findViewById(R.id.grid_button);//网格按钮
        webview_advertising = (WebView) view.findViewById(R.id.webview_advertising);//广告
        suspend_button = (WebView) view.findViewById(R.id.suspend_button);
    }

    /**
     * Used only for community id "227". It loads two bundled asset pages into the web views with
     * JavaScript and DOM storage on, and leaves them hidden until the banner page finishes
     * loading.
     */
    private void jsAdvertising() {
        // The second setCacheMode call replaces this one, so cached content is used when present
        // and the network otherwise.
        webview_advertising.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置 缓存模式
        webview_advertising.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 开启 DOM storage API 功能
        webview_advertising.getSettings().setDomStorageEnabled(true);
        //设置可以加载图片
        webview_advertising.getSettings().setBlockNetworkImage(false);
        //支持js
        webview_advertising.getSettings().setJavaScriptEnabled(true);
        webview_advertising.setBackgroundColor(50);
        webview_advertising.loadUrl("file:///android_asset/advertising.html");

        // onResume hides both web views and shows the carousel first. Only when the banner page
        // reaches full progress are the carousel hidden and both web views shown, so a page that
        // never finishes leaves the carousel in place.
        webview_advertising.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    carousel_advertising.setVisibility(View.GONE);
                    webview_advertising.setVisibility(View.VISIBLE);
                    suspend_button.setVisibility(View.VISIBLE);
                }
            }
        });

        //悬浮网页
        suspend_button.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置 缓存模式
        suspend_button.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 开启 DOM storage API 功能
        suspend_button.getSettings().setDomStorageEnabled(true);
        //设置可以加载图片
        suspend_button.getSettings().setBlockNetworkImage(false);
        //支持js
        suspend_button.getSettings().setJavaScriptEnabled(true);
        // Color 0 is fully transparent, so only the page's own content is drawn.
        suspend_button.setBackgroundColor(0);
        suspend_button.loadUrl("file:///android_asset/suspend_button.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_house:
                Class<?> otherClass = null;
                // The tag comes from inResume; any tag outside 0 to 2 opens nothing.
                switch ((int) v.getTag()) {
                    case 0:
                        otherClass = LoginActivity.class;
                        break;
                    case 1:
                        otherClass = AddBuildingActivity.class;
                        break;
                    case 2:
                        otherClass = KanBeitiActivity.class;
                        break;
                    default:
                        return;
                }
                openActivity(otherClass);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll started in onCreateView ends with its view; a new view starts its own.
        handler.removeCallbacks(runnable);
    }

    /**
     * Starts screen c with an explicit intent from the host activity; both click handlers use it.
     */
    public void openActivity(Class<?> c) {
        Intent i = new Intent(getActivity(), c);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets to the carousel, then reloads the banner and the house label from the
        // current preferences, so changes made on other screens show on return.
        webview_advertising.setVisibility(View.GONE);
        suspend_button.setVisibility(View.GONE);
        carousel_advertising.setVisibility(View.VISIBLE);
        // Only this community id uses the web banners; every other value uses the image carousel.
        if (PrefrenceUtils.getStringUser("COMMUNITYID", getContext()).equals("227")) {
            jsAdvertising();
        } else {
            initDate();
        }
        inResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The lowercase "state" key holds the login level; the "STATE" key checked for position 5
        // is a separate preference.
        String state = PrefrenceUtils.getStringUser("state", getActivity());

        // The login checks apply only while online; offline, any state falls through to open the
        // chosen screen. State "0" opens login and shows a toast, while "1" only shows a toast.
        if ((!CommMeth.checkNetworkState(getContext()).equals(false))) {
            if (state.equals("0")) {
                openActivity(LoginActivity.class);
                toastCommom.ToastShow(getActivity(), null, getString(R.string.please_log_first));
                return;
            } else if (state.equals("1")) {
                toastCommom.ToastShow(getActivity(), null, getString(R.string.house_not_certified));
                return;
            }
        }
        Class<?> otherClass = null;
        // Positions follow GridAdapter's cells. Positions 0 and 6 both open SmartHomeActivity, and
        // any position past 6 does nothing.
        switch (position) {
            case 0:
                otherClass = SmartHomeActivity.class;
                break;
            case 1:
                otherClass = LandingPhoneCallRecordActivity.class;
                break;
            case 2:
                otherClass = OpenTheDoorToRecordActivity.class;
                break;
            case 3:
                otherClass = PropertyManagementServiceActivity.class;
                break;
            case 4:
                otherClass = MessageActivity.class;
                break;
            case 5:
                // Visitor access opens only for STATE "N". "H" shows a refusal toast, and any
                // other value returns silently.
                if(PrefrenceUtils.getStringUser("STATE",App.getContext()).equals("N")){
                    otherClass = AddVisitorsToTrafficActivity.class;
                    break;
                }
                if(PrefrenceUtils.getStringUser("STATE",App.getContext()).equals("H")){
                    ToastCommom.createToastConfig().ToastShow(App.getContext(),null,getString(R.string.prohibited_to_open_door));
                }
                return;
            case 6:
                otherClass = SmartHomeActivity.class;
                break;
            default:
                return;
        }
        openActivity(otherClass);
    }
}
