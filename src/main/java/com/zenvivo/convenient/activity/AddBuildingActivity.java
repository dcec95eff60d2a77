/*
 * Walks the user through picking a city, community, optional district, building, optional cell and
 * room, then submits the chosen room for certification. Each gain method and room() records the
 * current stage in VARIABLE, resets the lower-level labels to grey placeholders, hides rows below
 * that stage and posts a signed request. The response fills the shared data list, which initData
 * turns into a sorted SortAdapter. The adapter calls OnChangeListener on a tap; it reads VARIABLE
 * to decide what the row means, stores the row's ID in the matching field and starts the next
 * stage. The district and cell stages are used only when the chosen community's DISTRICTENABLE or
 * CELLENABLE value is "T".
 */
package com.zenvivo.convenient.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.SortAdapter;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.Cellname;
import com.zenvivo.convenient.activity.base.Districtname;
import com.zenvivo.convenient.activity.base.ReAddBuilding;
import com.zenvivo.convenient.activity.base.ReCOMPANYVO;
import com.zenvivo.convenient.activity.base.ReCityVO;
import com.zenvivo.convenient.activity.base.ReUnitVO;
import com.zenvivo.convenient.activity.base.User;
import com.zenvivo.convenient.activity.base.UserAssist;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.activity.util.MyActivityManager;
import com.zenvivo.convenient.activity.util.SideBar;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.Pinyin4jUtil;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 认证房屋界面
 */
public class AddBuildingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Row containers; tapping one goes back to that stage and fetches its list again.
	 */
	private RelativeLayout city,community,storied_building,element,room,element_district;
	/**
	 * Labels inside the rows; each shows a grey placeholder until a value is picked, then the
	 * picked name in black.
	 */
	private TextView city_tv,community_tv,storied_building_tv,element_tv,room_tv,submit_certification,element_district_tv;
	private ListView list_view;
	private SideBar side_bar;
	/**
	 * IDs picked at each stage, later sent as request parameters; cityTv is only read and logged
	 * by gainCommunity.
	 */
	private String cityTv,CITYID,COMMUNITYID,DISTRICTID,BLOCKID,CELLID,ROOMID;
	/**
	 * Timestamp and signature shared by gainCity and gainCommunity; other requests use local
	 * variables instead.
	 */
	String time,key;
	/**
	 * Last parsed response of each request, kept so the callbacks can read code, data and msg.
	 */
	ReCityVO reCityVO;
	ReCOMPANYVO reCOMPANYVO;
	private ToastCommom toastCommom;
	private ArrayList<User> list;
	SortAdapter adapter;
	ReUnitVO reUnitVO;
	private static final String TAG = "AddBuildingActivity";
	ReAddBuilding reBlockVO;
	Cellname cellname;
	Districtname districtname;
	/**
	 * Copy of COMMUNITYID taken when the district list loads; gainStoriedBuilding sends this
	 * instead of COMMUNITYID when districts are enabled.
	 */
	private String DISTRICTENABLE_T_COMMUNITYID;
	//订单状态: 1--待认证  2-- 已认证
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// msg.what 1 shows success, saves state "2" and closes the screen; msg.what 2 shows
		// failure and saves state "1"; other values are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.submit_successfully));
					PrefrenceUtils.saveUser("state","2",AddBuildingActivity.this);
					finish();
					break;

				case 2:
					toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.submit_failure));
					PrefrenceUtils.saveUser("state","1",AddBuildingActivity.this);
					break;
			}
		}
	};
	/**
	 * Scratch row reused by the callbacks and the search filter; a new instance is made for each
	 * row, so the lists never share an object.
	 */
	UserAssist userAssist;
	/**
	 * Set from the tapped community's flags; DISTRICTENABLE_T adds the district stage before
	 * buildings, CELLENABLE_T adds the cell stage before rooms.
	 */
	private boolean DISTRICTENABLE_T = false,CELLENABLE_T = false;
	/**
	 * Copy of BLOCKID taken in gainElement; room() restores BLOCKID from it when cells are
	 * enabled.
	 */
	private String CELLENABLE_T_BLOCKID;
	/**
	 * data holds every row of the current stage; roomData holds the rows that match the search box
	 * text.
	 */
	private List<UserAssist> data = new ArrayList<>(),
			roomData = new ArrayList<> ();
	private EditText room_number;
	/**
	 * Current stage: 1 city, 2 community, 3 building, 4 room, 5 district, 6 cell. OnChangeListener
	 * switches on it.
	 */
	private int VARIABLE;
	private int
			ONE = 1,
			TWO = 2,
			THREE = 3,
			FOUR = 4,
			FIVE = 5,
			SIX = 6;

	/**
	 * Copies name, the six IDs and both enable flags from each UserAssist into a new User list,
	 * sorts it, and installs a new SortAdapter. Because the adapter object is replaced on each
	 * call, callers must attach OnChangeListener again afterwards; a listener set on the old
	 * adapter does not carry over.
	 */
	private void initData(List<UserAssist> data_we){
		list = new ArrayList<>();
		for(int i = 0,len = data_we.size(); i < len; i++){
			Log.e(TAG, "initData: data.get(i).getName() = "+data_we.get(i).getName() );
			list.add(new User(data_we.get(i).getName(), data_we.get(i).getCITYID(), data_we.get(i).getCOMMUNITYID(),data_we.get(i).getDISTRICTID(),data_we.get(i).getBLOCKID(),data_we.get(i).getCELLID(),data_we.get(i).getROOMID(),data_we.get(i).getDISTRICTENABLE(),data_we.get(i).getCELLENABLE()));
		}
		//根据a-z进行排序
		Collections.sort(list);
		// list is kept after sorting so the side bar can map a letter to the same positions the
		// adapter shows.
		adapter = new SortAdapter(this, list);
		list_view.setAdapter(adapter);
	}
	/**
	 * Must run after setContentView; it caches every view and routes the rows, submit button, back
	 * button and search button to onClick.
	 */
	private void initView() {
		//返回按钮
		findViewById(R.id.regis_back).setOnClickListener(this);
		//点击进入下一页的控件
		city = (RelativeLayout) findViewById(R.id.city);
		city_tv = (TextView) findViewById(R.id.city_tv);

		community = (RelativeLayout) findViewById(R.id.community);
		community_tv = (TextView) findViewById(R.id.community_tv);

		storied_building = (RelativeLayout) findViewById(R.id.storied_building);
		storied_building_tv = (TextView) findViewById(R.id.storied_building_tv);

		element = (RelativeLayout) findViewById(R.id.element);
		element_tv = (TextView) findViewById(R.id.element_tv);

		room = (RelativeLayout) findViewById(R.id.room);
		room_tv = (TextView) findViewById(R.id.room_tv);

		submit_certification = (TextView) findViewById(R.id.submit_certification);

		//按首字母排序
		list_view = (ListView) findViewById(R.id.list_view);
		// Divider height is 1 pixel, drawn in the province_line_border colour.
		list_view.setDivider(new ColorDrawable(getResources().getColor(R.color.province_line_border)));
		list_view.setDividerHeight(1);

		side_bar = (SideBar) findViewById(R.id.side_bar);
		// Scrolls to the first sorted entry whose first letter equals the tapped letter, ignoring
		// case. With entries starting A, B, B, tapping "b" selects position 1. If no entry
		// matches, the list stays where it is.
		side_bar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
			@Override
			public void onSelectStr(int index, String selectStr) {
				for(int i = 0; i < list.size(); i++){
					if(selectStr.equalsIgnoreCase(list.get(i).getFirstLetter())){
						list_view.setSelection(i);//选择到首字母出现的位置
						return;
					}
				}
			}
		});
		//城区
		element_district = (RelativeLayout) findViewById(R.id.element_district);
		element_district_tv = (TextView) findViewById(R.id.element_district_tv);
		element_district.setOnClickListener(this);

		city.setOnClickListener(this);
		community.setOnClickListener(this);
		storied_building.setOnClickListener(this);
		element.setOnClickListener(this);
		room.setOnClickListener(this);
		submit_certification.setOnClickListener(this);
		//搜索
		room_number = (EditText) findViewById(R.id.room_number);
		findViewById(R.id.room_seek).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// toastCommom is created before the first fetch, because gainCity may show a toast right
		// away.
		super.onCreate(savedInstanceState);
		toastCommom = ToastCommom.createToastConfig();
		setContentView(R.layout.activity_add_building);
		// The polyphone dictionary is loaded before the first list is built and sorted.
		Pinyin4jUtil.initPinyin(this,"duoyinzi_dic.txt");
		//初始化
		initView();
		// An empty first pass creates the adapter, so it exists before gainCity puts it on the
		// list.
		initData(data);
		gainCity();
		// Filters the current stage's rows as the user types in the search box shown by the
		// room_seek button.
		room_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// roomData is rebuilt from scratch on every edit; data itself is never changed
				// here.
				roomData.clear();
				Log.e(TAG, "afterTextChanged: s = "+s );
				Log.e(TAG, "afterTextChanged: data.size() = "+data.size() );
				for (int i = 0,len = data.size(); i < len; i++) {
					//名称是否以输入的文本开头(忽略大小写)
					if(s.toString().length() <= data.get(i).getName().length()){
						if (data.get(i).getName().substring(0,s.toString().length()).equalsIgnoreCase(s.toString())){
							Log.e(TAG, "afterTextChanged: data.get(i).getName() = "+data.get(i).getName());
							userAssist = new UserAssist();
							// Only the name and ROOMID are copied, so filtered rows carry no other
							// IDs or flags.
							userAssist.setName(data.get(i).getName());
							userAssist.setROOMID(data.get(i).getROOMID());
							roomData.add(userAssist);
						}
					}
				}
				// The filtered rows replace the adapter. Clearing the box filters against the
				// untouched data again and restores the full list.
				initData(roomData);
				adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fetches the rooms of the chosen building, or of the chosen cell when cells are enabled.
	 * Callers set VARIABLE to FOUR beforehand, so taps on the result reach the room case.
	 */
	private void room() {
		String timestamp=System.currentTimeMillis()+"";
		// The cell stage overwrote nothing, but BLOCKID is restored from the snapshot so the
		// request names the building whose cells were listed.
		if(CELLENABLE_T){
			BLOCKID = CELLENABLE_T_BLOCKID;
		}
		// Signature is the MD5 of BLOCKID, the millisecond timestamp and Variable.SECRETKEY, in
		// that order. The server receives the same timestamp in TIMESTAMP.
		String key=MD5Util.md5(BLOCKID+timestamp+Variable.SECRETKEY);
		// When the device is offline, a toast is shown and no request is sent.
		if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
			toastCommom.ToastShow(getApplicationContext(),null, getString(R.string.unavailable));
			return;
		}
		LogUtils.e(TAG, "setOnClickListener: BLOCKID = "+BLOCKID );
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getUnit.do?");
		// CELLID is sent only on the cell path; BLOCKID is always sent.
		if(CELLENABLE_T){
			params.addBodyParameter("CELLID",CELLID);
		}
		params.addBodyParameter("BLOCKID",BLOCKID);
		params.addBodyParameter("FKEY",key);
		params.addBodyParameter("TIMESTAMP",timestamp);
		params.setConnectTimeout(10000);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e(TAG, "onSuccess: result = "+result);
				if(result == null){
					return;
				}
				reUnitVO = DataPaser.json2Bean(result, ReUnitVO.class);
				// Code "101" means success. On an empty list, the toast is shown and the previous
				// list stays in place.
				if(reUnitVO.getCode().equals("101")){              //请求成功
					if(reUnitVO.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
						return;
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					//遍历
					for (ReUnitVO.UnitVO vo : reUnitVO.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getUNITNAME());
							// The unit's RID becomes ROOMID, which the room case later stores for
							// submission.
							userAssist.setROOMID(vo.getRID()+"");
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					// Any other code hides the list, the side bar and the room row, and shows the
					// server's message.
					adapter.notifyDataSetChanged();
					toastCommom.ToastShow(AddBuildingActivity.this,null,reUnitVO.getMsg());
					list_view.setVisibility(View.GONE);
					side_bar.setVisibility(View.GONE);
					room.setVisibility(View.GONE);
				}
			}

			// Network errors and cancellations do nothing, so the list keeps whatever it showed
			// before.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * 获取城市信息
	 */
	public void gainCity(){
		// Stage 1. When the device is offline, the method returns before the labels and rows are
		// reset.
		VARIABLE = ONE;
		/**
		 * 网络连接状态
		 */
		if(CommMeth.checkNetworkState(this).equals(false)){
			toastCommom.ToastShow(this,null, getString(R.string.unavailable));
			return;
		}
		time=System.currentTimeMillis()+"";
		// This list request is signed with the timestamp and secret key only, with no ID in front.
		key= MD5Util.md5(time+Variable.SECRETKEY);
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getCity.do");
		params.addBodyParameter("FKEY",key);
		params.addBodyParameter("TIMESTAMP",time);
		params.setConnectTimeout(10000);
		// The post is asynchronous, so the label and visibility resets below take effect before
		// the city list arrives.
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e(TAG, "onSuccess: result = "+result );
				if(result == null){
					return;
				}
				reCityVO = DataPaser.json2Bean(result, ReCityVO.class);
				if(reCityVO.getCode().equals("101")){              //请求成功
					if(reCityVO.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
						return;
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					//遍历
					for (ReCityVO.DataBean vo : reCityVO.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getCITY());
							// The city's RID is stored as CITYID, which the city case copies into
							// the CITYID field.
							userAssist.setCITYID(vo.getRID()+"");
							Log.e(TAG, "onSuccess: vo.getCITY() = "+vo.getCITY()+ "\nvo.getRID() = "+vo.getRID());
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					toastCommom.ToastShow(AddBuildingActivity.this,null,reCityVO.getMsg());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		// Every label returns to its placeholder, including the city label, which the submit check
		// compares against.
		element_district.setVisibility(View.GONE);
		//设置TextView字符
		room_tv.setText(R.string.their_homes);
		room_tv.setTextColor(Color.GRAY);

		city_tv.setText(R.string.china_beijing);
		city_tv.setTextColor(Color.GRAY);

		community_tv.setText(R.string.in_residential_area);
		community_tv.setTextColor(Color.GRAY);

		storied_building_tv.setText(R.string.in_the_building);
		storied_building_tv.setTextColor(Color.GRAY);

		element_district_tv.setText(R.string.bairro);
		element_district_tv.setTextColor(Color.GRAY);

		element_tv.setText(R.string.int_containedI_nFloor);
		element_tv.setTextColor(Color.GRAY);

		//设置控件显示或隐藏
		city.setVisibility(View.VISIBLE);
		community.setVisibility(View.GONE);
		element_district.setVisibility(View.GONE);
		storied_building.setVisibility(View.GONE);
		element.setVisibility(View.GONE);
		room.setVisibility(View.GONE);
		submit_certification.setVisibility(View.GONE);
		// Shows the current adapter until the response installs a new one.
		list_view.setAdapter(adapter);
	}

	/**
	 * 获取小区信息
	 */
	public void gainCommunity(){
		//城区
		element_district.setVisibility(View.GONE);
		//设置TextView字符
		room_tv.setText(R.string.their_homes);
		room_tv.setTextColor(Color.GRAY);

		community_tv.setText(R.string.in_residential_area);
		community_tv.setTextColor(Color.GRAY);

		storied_building_tv.setText(R.string.in_the_building);
		storied_building_tv.setTextColor(Color.GRAY);

		element_district_tv.setText(R.string.bairro);
		element_district_tv.setTextColor(Color.GRAY);

		element_tv.setText(R.string.int_containedI_nFloor);
		element_tv.setTextColor(Color.GRAY);

		room_tv.setText(R.string.their_homes);
		room_tv.setTextColor(Color.GRAY);
		element_district.setVisibility(View.GONE);
		community_tv.setText(R.string.in_residential_area);
		community_tv.setTextColor(Color.GRAY);

		storied_building_tv.setText(R.string.in_the_building);
		storied_building_tv.setTextColor(Color.GRAY);

		element_district_tv.setText(R.string.bairro);
		element_district_tv.setTextColor(Color.GRAY);

		element_tv.setText(R.string.int_containedI_nFloor);
		element_tv.setTextColor(Color.GRAY);
		// Stage 2. The label resets above run even when the device turns out to be offline further
		// down.
		VARIABLE = TWO;
		cityTv=city_tv.getText().toString().trim();
		time=System.currentTimeMillis()+"";
		// Signed like the city request, from the timestamp and secret key only, although CITYID is
		// sent in the body.
		key=MD5Util.md5(time+Variable.SECRETKEY);
		LogUtils.d(TAG,"onClick: cityTv = "+cityTv);
		LogUtils.d(TAG,"onClick: time = "+time);
		LogUtils.d(TAG,"onClick: key = "+key);
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getCommunity.do");
		params.addBodyParameter("CITYID",CITYID);
		params.addBodyParameter("TIMESTAMP",time);
		params.addBodyParameter("FKEY",key);
		params.setConnectTimeout(10000);
		/**
		 * 网络连接状态
		 */
		if(CommMeth.checkNetworkState(this).equals(false)){
			toastCommom.ToastShow(this,null, getString(R.string.unavailable));
			return;
		}
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(result == null){
					return;
				}
				LogUtils.d(TAG,"OnResponse: result = "+result);
				reCOMPANYVO = DataPaser.json2Bean(result, ReCOMPANYVO.class);
				if(reCOMPANYVO.getCode().equals("101")){              //请求成功
					if(reCOMPANYVO.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
						return;
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					for (ReCOMPANYVO.DataEntity vo : reCOMPANYVO.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getCOMMUNITYNAME());
							userAssist.setCOMMUNITYID(vo.getRID()+"");
							// Each community row carries its district and cell enable values; the
							// community case turns them into the two flags.
							userAssist.setDISTRICTENABLE(vo.getDISTRICTENABLE());
							userAssist.setCELLENABLE(vo.getCELLENABLE());
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					toastCommom.ToastShow(AddBuildingActivity.this,null,reCOMPANYVO.getMsg());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
		//设置控件显示或隐藏
		city.setVisibility(View.VISIBLE);
		community.setVisibility(View.VISIBLE);
		element_district.setVisibility(View.GONE);
		storied_building.setVisibility(View.GONE);
		element.setVisibility(View.GONE);
		room.setVisibility(View.GONE);
		submit_certification.setVisibility(View.GONE);
		list_view.setAdapter(adapter);

	}

	/**
	 * 获取楼栋信息
	 */
	public void gainStoriedBuilding(){
		//设置TextView字符
		room_tv.setText(R.string.their_homes);
		room_tv.setTextColor(Color.GRAY);
		storied_building_tv.setText(R.string.in_the_building);
		storied_building_tv.setTextColor(Color.GRAY);
		element_tv.setText(R.string.int_containedI_nFloor);
		element_tv.setTextColor(Color.GRAY);
		// Stage 3; the room and cell labels go back to placeholders.
		VARIABLE = THREE;
		time=System.currentTimeMillis()+"";
		String key;
		// When districts are enabled, the COMMUNITYID snapshot is used for both the signature and
		// the body, and DISTRICTID is added. For example, with snapshot "12" and DISTRICTID "3",
		// the body holds COMMUNITYID=12 and DISTRICTID=3, and FKEY is md5("12"+time+secret).
		if(DISTRICTENABLE_T){
			key = MD5Util.md5(DISTRICTENABLE_T_COMMUNITYID+time+Variable.SECRETKEY);
		}else{
			key = MD5Util.md5(COMMUNITYID+time+Variable.SECRETKEY);
		}
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getBlock.do");
		if(DISTRICTENABLE_T){
			element_district.setVisibility(View.VISIBLE);
			params.addBodyParameter("DISTRICTID",DISTRICTID);
			params.addBodyParameter("COMMUNITYID",DISTRICTENABLE_T_COMMUNITYID);
		}else{
			element_district.setVisibility(View.GONE);
			params.addBodyParameter("COMMUNITYID",COMMUNITYID);
		}
		params.addBodyParameter("TIMESTAMP",time);
		params.addBodyParameter("FKEY",key);
		params.setConnectTimeout(10000);
		/**
		 * 网络连接状态
		 */
		if(CommMeth.checkNetworkState(this).equals(false)){
			toastCommom.ToastShow(this,null, getString(R.string.unavailable));
			return;
		}
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e(TAG, "onSuccess: result = "+result );
				if(result == null){
					return;
				}
				reBlockVO = DataPaser.json2Bean(result, ReAddBuilding.class);
				if(reBlockVO.getCode().equals("101")){              //请求成功
					if(reBlockVO.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
						return;
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					//遍历
					for (ReAddBuilding.BlockVO vo : reBlockVO.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getBLOCKNAME());
							// The block's RID becomes BLOCKID; the building case receives it in
							// its RID parameter.
							userAssist.setBLOCKID(vo.getRID()+"");
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					toastCommom.ToastShow(AddBuildingActivity.this,null,reBlockVO.getMsg());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		//设置控件显示或隐藏
		city.setVisibility(View.VISIBLE);
		community.setVisibility(View.VISIBLE);
		storied_building.setVisibility(View.VISIBLE);
		element.setVisibility(View.GONE);
		room.setVisibility(View.GONE);
		submit_certification.setVisibility(View.GONE);
		list_view.setAdapter(adapter);

	}

	/**
	 * 获取城区信息
	 */
	public void gainElementDistrict(){
		// The snapshot is taken here, so the following building request uses the community whose
		// districts were listed.
		DISTRICTENABLE_T_COMMUNITYID = COMMUNITYID;
		VARIABLE = FIVE;
		element_district_tv.setText(R.string.bairro);
		element_district_tv.setTextColor(Color.GRAY);
		String timestamp=System.currentTimeMillis()+"";
		// Signature is the MD5 of COMMUNITYID, the timestamp and the secret key.
		String key= MD5Util.md5(COMMUNITYID +timestamp+Variable.SECRETKEY);
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getDistrict.do");
		params.addBodyParameter("COMMUNITYID",COMMUNITYID);
		params.addBodyParameter("TIMESTAMP",timestamp);
		params.addBodyParameter("FKEY",key);
		params.setConnectTimeout(10000);
		/**
		 * 网络连接状态
		 */
		if(CommMeth.checkNetworkState(this).equals(false)){
			toastCommom.ToastShow(this,null, getString(R.string.unavailable));
			return;
		}
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e(TAG, "onSuccess: result = "+result );
				if(result == null){
					return;
				}
				districtname = DataPaser.json2Bean(result, Districtname.class);
				// A response that cannot be parsed returns without any change on screen.
				if(districtname == null){
					return;
				}
				if(districtname.getCode().equals("101")){              //请求成功
					if(districtname.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
						return;
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					//遍历
					for (Districtname.DataEntity vo : districtname.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getDISTRICTNAME());
							userAssist.setDISTRICTID(vo.getRID()+"");
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					// The server message is posted to the UI thread through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toastCommom.ToastShow(AddBuildingActivity.this,null,districtname.getMsg());
						}
					});
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		//设置控件显示或隐藏
		city.setVisibility(View.VISIBLE);
		community.setVisibility(View.VISIBLE);
		element_district.setVisibility(View.VISIBLE);
		storied_building.setVisibility(View.GONE);
		element.setVisibility(View.GONE);
		room.setVisibility(View.GONE);
		submit_certification.setVisibility(View.GONE);
		list_view.setAdapter(adapter);
	}

	/**
	 * 获取单元信息
	 */
	public void gainElement(){
		// BLOCKID is saved before any cell is chosen; room() reads it back on the cell path.
		CELLENABLE_T_BLOCKID = BLOCKID;
		room_tv.setText(R.string.their_homes);
		room_tv.setTextColor(Color.GRAY);

		element_tv.setText(R.string.int_containedI_nFloor);
		element_tv.setTextColor(Color.GRAY);
		// Stage 6. The district row follows DISTRICTENABLE_T, so a district-enabled path keeps it
		// visible.
		VARIABLE = SIX;
		city.setVisibility(View.VISIBLE);
		community.setVisibility(View.VISIBLE);
		if(DISTRICTENABLE_T){
			element_district.setVisibility(View.VISIBLE);
		}else {
			element_district.setVisibility(View.GONE);
		}
		storied_building.setVisibility(View.VISIBLE);
		element.setVisibility(View.VISIBLE);
		room.setVisibility(View.GONE);
		submit_certification.setVisibility(View.GONE);
		String timestamp=System.currentTimeMillis()+"";
		// Signature is the MD5 of BLOCKID, the timestamp and the secret key.
		String key = MD5Util.md5(BLOCKID+timestamp+Variable.SECRETKEY);
		RequestParams params = new RequestParams("https://api.service-host.example/appMobile/getCell.do");
		params.addBodyParameter("BLOCKID",BLOCKID);
		params.addBodyParameter("TIMESTAMP",timestamp);
		params.addBodyParameter("FKEY",key);
		params.setConnectTimeout(10000);
		/**
		 * 网络连接状态
		 */
		if(CommMeth.checkNetworkState(this).equals(false)){
			toastCommom.ToastShow(this,null, getString(R.string.unavailable));
			return;
		}
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.e(TAG, "onSuccess: result = "+result );
				if(result == null){
					return;
				}
				cellname = DataPaser.json2Bean(result, Cellname.class);
				if(cellname == null){
					return;
				}
				if(cellname.getCode().equals("101")){              //请求成功
					// Unlike the other stages, an empty cell list shows the toast and still goes
					// on to show the emptied list.
					if(cellname.getData().size() == 0){
						toastCommom.ToastShow(AddBuildingActivity.this,null,getString(R.string.no_data));
					}
					list_view.setVisibility(View.VISIBLE);
					side_bar.setVisibility(View.VISIBLE);
					data.clear();
					//遍历
					for (Cellname.DataEntity vo : cellname.getData()){
						if (vo != null) {
							userAssist = new UserAssist();
							userAssist.setName(vo.getCELLNAME());
							Log.e(TAG, "onSuccess: vo.getCELLNAME() = "+vo.getCELLNAME() );
							userAssist.setCELLID(vo.getRID()+"");
							data.add(userAssist);
						}
					}
					initData(data);
					adapter.setOnSortAdapterChangeListener(new OnChangeListener());
				}else{
					// On a failure code, data is emptied and the adapter is refreshed before the
					// message is shown.
					data.clear();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toastCommom.ToastShow(AddBuildingActivity.this,null,cellname.getMsg());
						}
					});
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		list_view.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Cases that break fall through to the search-box reset below; cases that return skip it.
		switch (v.getId()) {
			//点击返回按钮
			case R.id.regis_back:
				finish();
				return;
			//点击搜索
			case R.id.room_seek:
					// Swaps the room label for the editable search box and gives it focus. The
					// filter applies to whichever stage's rows are in data.
					room_tv.setVisibility(View.GONE);
					room_number.setVisibility(View.VISIBLE);
					room_number.setFocusable(true);
					room_number.setFocusableInTouchMode(true);
					room_number.requestFocus();
				break;
			//回到城市
			case R.id.city:
				gainCity();
				break;
			//回到小区
			case R.id.community:
				gainCommunity();
				break;
			//回到城区
			case R.id.element_district:
				gainElementDistrict();
				break;
			//回到楼栋
			case R.id.storied_building:
				gainStoriedBuilding();
				break;
			//回到单元
			case R.id.element:
				gainElement();
				break;
			//回到房间
			case R.id.room:
				// Refetches rooms with the IDs already stored. The room() caller sets no stage, so
				// VARIABLE keeps its last value.
				room_tv.setText(R.string.their_homes);
				room_tv.setTextColor(Color.GRAY);
				room();
				list_view.setAdapter(adapter);
				return;
				//提交认证信息
			case R.id.submit_certification:
				//判断城市选择了没有,若没有,Toast提示用户填写
				if(city_tv.getText().toString().trim().equals(getString(R.string.china_beijing))){
					toastCommom.ToastShow(this,null,getString(R.string.relevant_information));
					return;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(getString(R.string.determined_to_apply_for));
				// Confirmation text joins the city, community, building and room labels with the
				// city and resident strings; district and cell names are not included.
				builder.setMessage(
						city_tv.getText().toString().trim()+
						getString(R.string.city)+
						community_tv.getText().toString().trim()+
						storied_building_tv.getText().toString().trim()+
						room_tv.getText().toString().trim()+
						getString(R.string.resident)
				);
				builder.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the network check, so an offline toast appears
						// after it is gone.
						dialog.dismiss();
						//业主认证
						RequestParams params = new RequestParams("https://api.service-host.example/appMobile/authentication.do");
						String timestamp=System.currentTimeMillis()+"";
						// Signed with ROOMID, which is sent as UNITID together with the user ID
						// stored in preferences.
						String key=MD5Util.md5(ROOMID+timestamp+Variable.SECRETKEY);
						params.addBodyParameter("FKEY",key);
						params.addBodyParameter("TIMESTAMP",timestamp);
						params.addBodyParameter("UNITID",ROOMID);
						params.addBodyParameter("USERID",PrefrenceUtils.getStringUser("USERID",AddBuildingActivity.this));
						params.setConnectTimeout(10000);
						LogUtils.d(TAG,"onClick: USERID = "+PrefrenceUtils.getStringUser("USERID",AddBuildingActivity.this));
						LogUtils.d(TAG,"onClick: timestamp = "+timestamp);
						LogUtils.d(TAG,"onClick: key = "+key);
						if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
							toastCommom.ToastShow(getApplicationContext(),null, getString(R.string.unavailable));
							return;
						}
						x.http().post(params, new CommonCallback<String>() {
							@Override
							public void onSuccess(String result) {
								if(result != null){
									BaseModel baseModel = DataPaser.json2Bean(result, BaseModel.class);
									if(baseModel != null){
										// The server message is shown for any response that
										// parses. Only code "101" records the analytics event,
										// closes KanBeitiActivity and finishes this screen.
										toastCommom.ToastShow(AddBuildingActivity.this,null,baseModel.getMsg());
										if(baseModel.getCode().equals("101")){
											// The analytics event is sent only when the "privacy"
											// preference is true; it defaults to false.
											if(App.sql.getBoolean("privacy",false)){
												// 友盟统计-----添加单元认证
												MobclickAgent.onEvent(AddBuildingActivity.this,"AddUnitAuthentication");
											}
											MyActivityManager.getInstance().killActivity(KanBeitiActivity.class);
											AddBuildingActivity.this.finish();
										}
									}
								}
							}

							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
							}

							@Override
							public void onCancelled(CancelledException cex) {
							}

							@Override
							public void onFinished() {
							}
						});

					}
				});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				return;
			// Unknown view IDs return without touching the search box.
			default:
				return;
		}
		//选择城市、小区、城区、楼栋、单元后,将EditText隐藏,并且文本清空
		if(v.getId() != R.id.room_seek){
			room_tv.setVisibility(View.VISIBLE);
			room_number.setVisibility(View.GONE);
			room_number.setText("");
		}

	}
	/**
	 * Receives the tapped row's stored fields from SortAdapter. Only the field that matches the
	 * current stage is read; the others may be empty for that row type.
	 */
	class OnChangeListener implements SortAdapter.OnSortAdapterChangeListener{
		@Override
		public void setOnClickListener(String name, String CITYID_1, String COMMUNITYID_BUILDINGID, String DISTRICTID_T, String RID, String CELLID_T, String ROOMID_T, String DISTRICT_ENABLE, String CELL_ENABLE) {
			// A tap changes state according to VARIABLE as it was before the tap. Cases 3 and 6
			// then set it to FOUR so the next list behaves as rooms.
			switch (VARIABLE){
				//点城市
				case 1:
					//设置TextView
					city_tv.setText(name);
					city_tv.setTextColor(Color.BLACK);
					list_view.setVisibility(View.GONE);
					side_bar.setVisibility(View.GONE);
					community.setVisibility(View.VISIBLE);
					storied_building.setVisibility(View.GONE);
					CITYID = CITYID_1;
					// CITYID is stored before gainCommunity, which sends it in the request body.
					gainCommunity();
					break;
				//点小区
				case 2:
					community_tv.setText(name);
					community_tv.setTextColor(Color.BLACK);
					list_view.setVisibility(View.GONE);
					side_bar.setVisibility(View.GONE);
					city.setVisibility(View.VISIBLE);
					//城区是否启用 "T" 启用  "F" 未启用
					if(DISTRICT_ENABLE.equals("T")){
						DISTRICTENABLE_T = true;
					}else{
						DISTRICTENABLE_T = false;
					}
					//单元是否启用 "T" 启用  "F" 未启用
					if(CELL_ENABLE.equals("T")){
						CELLENABLE_T = true;
					}else{
						CELLENABLE_T = false;
					}
							//如果"城区"启用
							if(DISTRICTENABLE_T){
								element_district.setVisibility(View.VISIBLE);
								storied_building.setVisibility(View.GONE);
								COMMUNITYID = COMMUNITYID_BUILDINGID;
								gainElementDistrict();
							}else{
								element_district.setVisibility(View.GONE);
								COMMUNITYID = COMMUNITYID_BUILDINGID;
								storied_building.setVisibility(View.VISIBLE);
								gainStoriedBuilding();
							}
					break;
				//点楼栋
				case 3:
					// On the cell path, gainElement then overwrites this with SIX. On the room
					// path, room() leaves FOUR in place, so room taps reach case 4.
					VARIABLE = FOUR;
					storied_building_tv.setText(name);
					storied_building_tv.setTextColor(Color.BLACK);
					community.setVisibility(View.VISIBLE);
					// BLOCKID comes from the row's RID parameter and is used by both gainElement
					// and room().
					BLOCKID = RID;
					//单元是否启用 "T" 启用  "F" 未启用
					if(CELLENABLE_T){
						gainElement();
						element.setVisibility(View.VISIBLE);
						list_view.setVisibility(View.GONE);
						side_bar.setVisibility(View.GONE);
						room.setVisibility(View.GONE);
					}else{
						room.setVisibility(View.VISIBLE);
						element.setVisibility(View.GONE);
						room();
						LogUtils.d("获取房屋信息需要的ID","RID = "+RID);
						list_view.setAdapter(adapter);
					}
					break;
				//点房间
				case 4:
					room_tv.setVisibility(View.VISIBLE);
					room_number.setVisibility(View.GONE);
					room_tv.setText(name);
					room_tv.setTextColor(Color.BLACK);
					// ROOMID is what submission sends. The submit button appears only after this
					// step.
					ROOMID = ROOMID_T;
					list_view.setVisibility(View.GONE);
					side_bar.setVisibility(View.GONE);
					city.setVisibility(View.VISIBLE);
					community.setVisibility(View.VISIBLE);
					storied_building.setVisibility(View.VISIBLE);
					room.setVisibility(View.VISIBLE);
					submit_certification.setVisibility(View.VISIBLE);
					break;
				//点城区
				case 5:
					// DISTRICTID must be set before gainStoriedBuilding, because that method adds
					// it to the request when districts are enabled.
					DISTRICTID = DISTRICTID_T;
					//设置TextView字符
					element_district_tv.setText(name);
					element_district_tv.setTextColor(Color.BLACK);
					list_view.setVisibility(View.GONE);
					side_bar.setVisibility(View.GONE);
					storied_building.setVisibility(View.VISIBLE);
					gainStoriedBuilding();
					break;
				//点单元
				case 6:
					// Without this reset, stage 6 would stay active and a room tap would be
					// handled as a cell tap.
					VARIABLE = FOUR;
					//设置TextView字符
					element_tv.setText(name);
					element_tv.setTextColor(Color.BLACK);
					community.setVisibility(View.VISIBLE);
					// CELLID is sent by room() because CELLENABLE_T is true on this path.
					CELLID = CELLID_T;
					room();
					list_view.setAdapter(adapter);
					room.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The analytics session is paused and resumed only when the "privacy" preference is true,
		// matching the event check on submit.
		if(App.sql.getBoolean("privacy",false)){
			// 友盟统计-------onPause
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(App.sql.getBoolean("privacy",false)){
			// 友盟统计-------onResume
			MobclickAgent.onResume(this);
		}
	}

}
