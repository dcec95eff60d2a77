/*
 * Shows a settings tab whose header text, avatar and logout button follow the stored "state"
 * preference, and routes its menu rows to other activities. inResume reads state 0, 1 or 2, sets
 * the header text and writes the same number as the header's tag, which onClick then uses to pick
 * the login, add-building or house screen. Most rows first go through whetherToLand, which opens
 * login instead when state is "0". Logout clears preferences, the four database helpers and the
 * stored user before opening login. The public refresh lets the host redraw the views after such
 * changes.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.db.OpenHelper;
import com.zenvivo.convenient.utils.CircleImageView;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

public class SetFragment extends Fragment implements View.OnClickListener {


    private TextView set_kan_beiti;
    private App app;
    private TextView set_quit_login;
    private CircleImageView set_information_pattern;
    /**
     * These static helpers are reassigned from the App getters on every onCreateView, and all
     * instances of this fragment share them.
     */
    private static AaronLiHelper aaronLiHelper;
    private static OpenHelper openHelper;
    private static HouseHelper houseHelper;
    private static KeyCaseHelper keyCaseHelper;
    private static final String TAG = "SetFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_set, container, false);
        app = new App();
        aaronLiHelper = App.getAaronLiHelper();
        openHelper = App.getOpenHelper();
        houseHelper = App.getHouseHelper();
        keyCaseHelper = App.getKeyCaseHelper();

        initView(view);

        // Must follow initView, since inResume writes to the views it looks up.
        inResume();
        return view;
    }

    private void initView(View view) {

        set_information_pattern = (CircleImageView) view.findViewById(R.id.set_information_pattern);
        set_information_pattern.setOnClickListener(this);
        set_kan_beiti = (TextView) view.findViewById(R.id.set_kan_beiti);
        set_kan_beiti.setOnClickListener(this);
        view.findViewById(R.id.set_aaron_li).setOnClickListener(this);
        view.findViewById(R.id.set_change_password).setOnClickListener(this);
        view.findViewById(R.id.set_complaints_proposals).setOnClickListener(this);
        view.findViewById(R.id.set_about_us).setOnClickListener(this);
        set_quit_login = (TextView) view.findViewById(R.id.set_quit_login);
        set_quit_login.setOnClickListener(this);

        view.findViewById(R.id.about_me).setOnClickListener(this);
        view.findViewById(R.id.my_house).setOnClickListener(this);
        view.findViewById(R.id.set_face_logon).setOnClickListener(this);
        view.findViewById(R.id.set_face_logon_test).setOnClickListener(this);

        view.findViewById(R.id.set_complaints_push).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_information_pattern:

                if (whetherToLand()){
                    openActivity(BasicInformationActivity.class);
                }

                break;
            case R.id.about_me:

                if (whetherToLand()){
                    openActivity(BasicInformationActivity.class);
                }
                break;
            case R.id.set_kan_beiti:

                // The tag is the Integer that inResume stored, and the cast unboxes it: 0 opens
                // login, 1 AddBuildingActivity, 2 KanBeitiActivity, and other values do nothing.
                int tag = (int) v.getTag();
                switch (tag) {
                    case 0:
                        openActivity(LoginActivity.class);
                        break;
                    case 1:
                        openActivity(AddBuildingActivity.class);
                        break;
                    case 2:
                        openActivity(KanBeitiActivity.class);
                        break;
                }
                break;
            case R.id.my_house:

                if (whetherToLand()){
                    openActivity(KanBeitiActivity.class);
                }
                break;
            case R.id.set_aaron_li:

                if (whetherToLand()) {

                    openActivity(AaronLiActivity.class);
                }

                break;
            case R.id.set_change_password:

                if (whetherToLand()) {
                    openActivity(ChangePasswordActivity.class);
                }
                break;
            case R.id.set_complaints_proposals:

                if (whetherToLand()) {
                    openActivity(ComplaintsProposalsActivity.class);
                }
                break;
            case R.id.set_about_us:
                // About-us is the only row here that opens without the whetherToLand check.
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.set_complaints_push:
                if (whetherToLand()) {
                    openActivity(PushActivity.class);
                }
                break;

            case R.id.set_quit_login:

                // The YZYUtil logout runs on its own thread, at the same time as the clearing
                // below, and nothing orders the two.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        YZYUtil.YZYUNLogin();
                    }
                }.start();

                // commit writes synchronously, so App.sql is empty before the login screen is
                // started.
                App.sql.edit().clear().commit();
                aaronLiHelper.deleteAll();
                openHelper.deleteAll();
                houseHelper.deleteAll();
                keyCaseHelper.deleteAll();
                PrefrenceUtils.removeUser(getActivity());
                // The views of this fragment are not reset here; they change only when refresh is
                // called or the view is recreated.
                openActivity(LoginActivity.class);
                break;
            case R.id.set_face_logon:

               if (whetherToLand()){
                   openActivity(FaceRegisteredActivity.class);
               }

                break;
        }
    }


    /**
     * onCreateView runs inResume only once per view creation, so host code calls this to redraw
     * after the login state changes.
     */
    public void refresh(){
        inResume();
    }


    private void inResume() {

        // When the fragment is detached, getActivity is null and nothing is updated.
        if (getActivity() != null) {
            // The stored state must be a decimal integer, otherwise parseInt throws
            // NumberFormatException. Values other than 0 to 2 leave the views unchanged.
            int num = Integer.parseInt(PrefrenceUtils.getStringUser("state", getActivity()));
            LogUtils.e(TAG, "inResume: 主要用来查看为什么会出现房屋名为空 state = "+num );
            switch (num) {
                case 0:
                    set_kan_beiti.setTag(0);
                    set_kan_beiti.setText(R.string.login_and_registration);
                    set_information_pattern.setImageResource(R.drawable.icon_use3);
                    set_quit_login.setVisibility(View.GONE);
                    break;
                case 1:
                    set_kan_beiti.setTag(1);
                    set_kan_beiti.setText(R.string.uncertified_premises);
                    image();
                    set_quit_login.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    set_kan_beiti.setTag(2);

                    // A HOUSING value of "0" shows the uncertified-house text instead of a house
                    // name.
                    if (PrefrenceUtils.getStringUser("HOUSING", getActivity()).equals("0")) {
                        set_kan_beiti.setText(R.string.house_has_not_been_certified);
                    } else {

                        LogUtils.e(TAG, "inResume: 主要用来查看为什么会出现房屋名为空  == "+PrefrenceUtils.getStringUser("HOUSING", getActivity()));

                        // A null HOUSING or the literal "nullnullnull" rewrites state to "0" and
                        // the tag to 0, so later whetherToLand calls send the user to login, while
                        // the avatar and logout button still follow state 2.
                        if (PrefrenceUtils.getStringUser("HOUSING", getActivity()) != null && !PrefrenceUtils.getStringUser("HOUSING", getActivity()).equals("nullnullnull")) {
                            // e.g. HOUSING "A3" shows "A3" followed by the room and toggle_cursors
                            // strings.
                            set_kan_beiti.setText(PrefrenceUtils.getStringUser("HOUSING", getActivity()) + getString(R.string.room) + getString(R.string.toggle_cursors));
                        } else {
                            PrefrenceUtils.saveUser("state", "0", getActivity());
                            set_kan_beiti.setTag(0);
                            set_kan_beiti.setText(R.string.login_and_registration);
                        }
                    }
                    image();
                    set_quit_login.setVisibility(View.VISIBLE);
                    break;
            }

        }

    }

    private void image() {
        String image = PrefrenceUtils.getStringUser("PHOTO", getActivity());
        // The photo is loaded remotely only when the network is up and PHOTO is not "0"; offline,
        // or with PHOTO "0", the default icon is set instead.
        if (!CommMeth.checkNetworkState(getContext()).equals(false)) {
            LogUtils.d(TAG, "获取图像 photo = " + image);
            if (!image.equals("0")) {
                LogUtils.e(TAG, "image: 没有网络的情况下");
                // PHOTO is treated as a path appended to the service base address.
                Glide.with(this)
                        .load("https://api.service.example/" + image)
                        .into(set_information_pattern);
                return;
            }
        }
        set_information_pattern.setImageResource(R.drawable.icon_use3);
    }


    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }


    public boolean whetherToLand(){
        // State is compared as the string "0", and any other stored value counts as logged in. On
        // false the method has already opened login and shown the toast, so callers only skip
        // their own screen.
        if (PrefrenceUtils.getStringUser("state", getContext()).equals("0")){


            openActivity(LoginActivity.class);
            ToastCommom.createToastConfig().ToastShow(getActivity(), null, getString(R.string.please_log_first));
            return false;
        }

        return true;
    }

}
