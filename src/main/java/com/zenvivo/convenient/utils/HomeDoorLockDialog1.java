/*
 * Dialog that finds modules on the local network by UDP broadcast. onStart opens the broadcaster
 * and sends the scan command, and onReceived decodes the replies into Module objects. Those
 * replies are shown as MAC and IP rows while the progress wheel stops, and onStop closes the
 * broadcaster. The broadcaster is created in onCreate, which Dialog runs before onStart. The
 * submit button only reports two empty strings and dismisses the dialog.
 */
package com.zenvivo.convenient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.custom.Refresh;
import com.zenvivo.convenient.utils.e_net.Module;
import com.zenvivo.convenient.utils.e_net.UdpBroadcast;
import com.zenvivo.convenient.utils.e_net.Utils;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

public class HomeDoorLockDialog1 extends Dialog{
    private String TAG="HomeDoorLockDialog1";
    private Refresh progress_wheel;
    private ListView door_lock_list;
    private List< Module> mModules;                                       //存放设备的List
    private UdpBroadcast udpBroadcast;
    private Context context;
    private OnCustomDialogListener customDialogListener;
    public HomeDoorLockDialog1(Context context, OnCustomDialogListener listener) {
        super(context);
        this.context=context;
        this.customDialogListener = listener;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        //初始化
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.home_door_lock_configuration);
        progress_wheel= (Refresh) this.findViewById(R.id.progress_wheel);
        door_lock_list= (ListView) this.findViewById(R.id.door_lock_list);

        //设置控件的监听
        ((Button)findViewById(R.id.submit)).setOnClickListener(clickListener);
        mModules = new ArrayList<>();
        // The instance only exists after onCreate, and the onStart/onStop overrides below rely on
        // it being there.
        udpBroadcast = new UdpBroadcast() {
            @Override
            public void onReceived(List<DatagramPacket> packets) {
                LogUtils.e(TAG, "onReceived: packets = "+packets.size() );
                // 解析收到的数据包
                mModules = decodePackets(packets);//根据接收到的包解析出Module实例List
                final List<String> rows = new ArrayList<>();
                for (Module m : mModules) {
                    // Each row shows the MAC on the first line and the IP on the second, in the
                    // same order as mModules.
                    rows.add(m.getMac() + "\n" + m.getIp());
                }
                // post() runs the spinner stop and adapter change on the list's UI thread,
                // whatever thread delivered the packets.
                door_lock_list.post(new Runnable() {
                    @Override
                    public void run() {
                        progress_wheel.stopSpinning();
                        door_lock_list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
                    }
                });
            }
        };

    }
    /**
     * 按钮监听
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {					//实现监听器类
        public void onClick(View v) {
            // The list selection is not read; the caller always receives two empty strings.
            customDialogListener.back("","");
            dismiss();
        }
    };
    /*
	 * 逐条解析收到的网络包，按以下方式解析: 1.使用Utils.decodeBroadcast2Module()方法，获取Module实例;
	 * 2.如果不为null，动态分配设备ID编号，并作为函数返回值;
	 */
    private List< Module> decodePackets(List<DatagramPacket> packets) {
        // index numbers only accepted modules, starting at 1. For the packets [scan echo, A, A,
        // B], the echo and the second A are skipped, A gets id 1 and B gets id 2. The log line
        // shows the next id, not the packet's position.
        int index = 1;
        List<String >  msgList = new ArrayList<>();
        List<Module> list = new ArrayList<>();

        for (DatagramPacket p : packets) {
            String str = new String(p.getData(), 0, p.getLength());
            LogUtils.d(TAG, index + ": " + str);

            // Our own scan command can arrive as a received packet, so it is dropped before
            // decoding.
            if (str.equals(Utils.getCMDScanModules(context)))
                continue;
            // 检查是否重复
            boolean isRepeat = false;
            // Duplicates are found by exact string comparison against every earlier accepted
            // message.
            for (String s : msgList) {
                if (s.equals(str)) {
                    isRepeat = true;
                    break;
                }
            }
            if(isRepeat)
                continue;
            msgList.add(str);

            // Packets that fail to decode are dropped without using up an id.
            Module m = Utils.decodeBroadcast2Module(str);
            if(m != null) {
                m.setId(index++);
                list.add(m);
            }
        }


        return list;
    }
    //向外界提供一个接口
    public interface OnCustomDialogListener {						//自定义一个回调接口来实现让调用者获取返回值
        public void back(String wifi, String pwd);				//参数内容自定义
    }
    /**
     * 将已配置的设备读入列表
     */
    private List<Module> loadDevices() {
        // Reads the entries saved under module_list in the keys id_i, ip_i, mac_i and moduleid_i
        // for i from 0 to module_count-1. A missing id becomes -1, missing strings become null,
        // and a count of 0 gives an empty list.
        List<Module> devices = new ArrayList<Module>();
        SharedPreferences perferences = context.getSharedPreferences("module_list",
                context.MODE_PRIVATE);
        int counts = perferences.getInt("module_count", 0);
        for (int i = 0; i < counts; i++) {
            Module m = new Module();
            m.setId(perferences.getInt("id_" + i, -1));
            LogUtils.e(TAG, "loadDevices: preferences.getInt = "+perferences.getInt("id_" + i, -1) );
            m.setIp(perferences.getString("ip_" + i, null));
            LogUtils.e(TAG, "loadDevices: preferences.getString = "+perferences.getString("ip_" + i, null) );
            m.setMac(perferences.getString("mac_" + i, null));
            LogUtils.e(TAG, "loadDevices: preferences.getString == "+perferences.getString("mac_" + i, null) );
            m.setModuleID(perferences.getString("moduleid_" + i, null));
            LogUtils.e(TAG, "loadDevices: preferences.getString === "+perferences.getString("moduleid_" + i, null) );

            devices.add(m);
        }

        return devices;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The broadcaster must be opened before sending. The scan command is sent each time the
        // dialog starts.
        udpBroadcast.open();
        udpBroadcast.send(Utils.getCMDScanModules(context));
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closing on stop pairs with the open in onStart.
        udpBroadcast.close();
    }
}
