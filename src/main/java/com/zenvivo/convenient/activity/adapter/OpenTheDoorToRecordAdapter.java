/*
 * Binds door-opening records to message_item rows. Each row shows the lock name, the creation
 * date, a result text chosen from STATUS and a method text chosen from TYPE. The one-letter codes
 * are turned into string resources, so the shown text follows the app's localized strings.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.OpenRecord;

import java.util.List;

/*
* 注释 开门记录界面的适配器
*/
public class OpenTheDoorToRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "OpenTheDoorToRecordAdapter";
    private Context mContext;
    private List<OpenRecord.DataEntity> list;

    /**
     * Keeps the caller's list, so later changes to that list show after the adapter is notified.
     */
    public OpenTheDoorToRecordAdapter(List<OpenRecord.DataEntity> list,Context context) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // Logs the item count under the tag "ATO" each time RecyclerView asks for it.
        Log.e("ATO","getItemCount: === "+list.size());
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MyViewHolder viewHolder = (MyViewHolder) holder;
        OpenRecord.DataEntity dataEntity = list.get(position);
        viewHolder.title.setText(dataEntity.getLOCKNAME());

        viewHolder.content.setText(dataEntity.getCREDATE());

        // A switch on a String throws NullPointerException for null, so STATUS and TYPE must be
        // set. Only "T" and "F" write the result text. Any other status clears opening_position,
        // which a recycled row may still hold.
        switch (dataEntity.getSTATUS()) {
            case "T":
                viewHolder.opening_position.setText(R.string.succeed);//开门成功
                break;

            case "F":
                viewHolder.opening_position.setText(R.string.be_defeated);//开门失败
                break;

            default:
                viewHolder.opening_position.setText("");
                break;
        }

        // Each TYPE code picks a method label, for example "B" shows ble_open_door and "N" shows
        // owner_password_open. Any unlisted code falls to the besides text, so every bind writes
        // open_the_category.
        switch (dataEntity.getTYPE()) {
            case "S":
                viewHolder.open_the_category.setText(R.string.please_swipe_door);//刷卡开门
                break;
            case "I":
                viewHolder.open_the_category.setText(R.string.face_open_door);//人脸开门
                break;
            case "M":
                viewHolder.open_the_category.setText(R.string.password_open_door);//密码开门
                break;
            case "F":
                viewHolder.open_the_category.setText(R.string.fingerprint_open_door);//指纹开门
                break;
            case "B":
                viewHolder.open_the_category.setText(R.string.ble_open_door);//蓝牙开门
                break;
            case "A":
                viewHolder.open_the_category.setText(R.string.mobile_phone_open_door);//手机开门
                break;
            case "N":
                viewHolder.open_the_category.setText(R.string.owner_password_open);//业主密码开门
                break;

            case "D":
                viewHolder.open_the_category.setText(R.string.door_open);//机械开关开门
                break;

            default:
                viewHolder.open_the_category.setText(R.string.besides);//其他
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the layout's root are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item,null);
        return new MyViewHolder(view);
    }

    /**
     * Looks up the row widgets once when RecyclerView creates the holder. onBindViewHolder writes
     * title, content, opening_position and open_the_category.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView  title;
        TextView state;
        TextView  content;
        RelativeLayout rl_textview;
        TextView open_the_category;
        TextView opening_position;

        public MyViewHolder(View itemView) {
            super(itemView);
            title  = (TextView) itemView.findViewById(R.id.title);
            state = (TextView) itemView.findViewById(R.id.state);
            content  = (TextView) itemView.findViewById(R.id.content);
            open_the_category = (TextView)itemView.findViewById(R.id.open_the_category);
            opening_position = (TextView) itemView.findViewById(R.id.opening_position);
        }
    }
}
