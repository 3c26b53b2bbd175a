/*
 * A RecyclerView adapter that lists Wi-Fi SSIDs, one per model. It is built from the same five
 * positional arguments as the other list adapters. Only the mode string matching the global-config
 * resource looks up and binds views. Tapping a row sends that row's SSID and the "global" resource
 * string to the callback.
 */
package cyrivan.in.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.hdodenhof.circleimageview.CircleImageView;

import cyrivan.in.R;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.models.CentralSystemModel;

import java.util.List;

public class GlobalWifiAdapter extends RecyclerView.Adapter<GlobalWifiAdapter.MyViewHolder> {


    /**
     * The list is static, so it is shared by every instance, and building a new adapter replaces
     * the list that any existing instance reads.
     */
    public static List<CentralSystemModel> ListOfItems;
    Context context;
    private String className;
    private int layout;
    private Recylcerview_callback recylcerview_callback;

    public GlobalWifiAdapter(Object... objects) {
        this.context = (Context) objects[0];
        this.ListOfItems = (List<CentralSystemModel>) objects[1];
        this.className = (String) objects[2];
        this.layout = (int) objects[3];
        this.recylcerview_callback = (Recylcerview_callback) objects[4];
    }

    /**
     * Only wifi_name is looked up; every other field stays null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView switchName, roomName, child_name, child_mobile, child_profile;
        TextView nav_roomName, child_roomName;
        ImageView roomImage, child_roomImage, nav_roomImage;
        ToggleButton switch_st;
        CheckBox select_room;
        TextView wifi_name;

        CircleImageView sub_service_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            if (className.equals(context.getString(R.string.Global_Config_screens))) {

                wifi_name = itemView.findViewById(R.id.ssid_name);

            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // If the mode string does not match, rows are created but never filled in.
        if (className.equals(context.getString(R.string.Global_Config_screens))) {
            callBindView(0, holder, position);
        }

    }

    @Override
    public int getItemCount() {
        return ListOfItems.size();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void callBindView(int value, MyViewHolder holder, final int position) {
        switch (value) {
            case 0:
                final CentralSystemModel global_wifi_info = ListOfItems.get(position);
                holder.wifi_name.setText(global_wifi_info.getSsid());
                // The listener is captured per bind, so a recycled row reports the SSID it
                // currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recylcerview_callback.getCallback(global_wifi_info.getSsid(), context.getString(R.string.global));
                    }
                });
                break;

        }


    }



}
