/*
 * A RecyclerView adapter that lists the scanned devices kept by ConfigurationFragment. Each row
 * shows the device name and one fixed Wi-Fi-off icon. Each holder is tagged onto its own row view,
 * and on every bind it is given the context and the current position.
 */
package cyrivan.in.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cyrivan.in.R;
import cyrivan.in.fragments.ConfigurationFragment;

import java.util.List;

public class WifiScanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {


    private List<ConfigurationFragment.device> wifiList;
    private Context context ;



    public WifiScanAdapter(List<ConfigurationFragment.device> deviceList, Context c) {
        this.wifiList = deviceList;
        this.context = c;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_wifi_config, parent, false);
        DeviceViewHolder vh = new DeviceViewHolder(v);
        // Tagging the view with its holder lets code that has only the row view get back to the
        // holder.
        v.setTag(vh);
        return vh;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A null name throws NullPointerException at the toString call.
        String ssid =wifiList.get(position).getName().toString();
        DeviceViewHolder vh = (DeviceViewHolder) holder;




        vh.vName.setText(ssid);
        // Every row gets the same icon, whatever the device.
        vh.vImage.setImageResource(R.drawable.ic_portable_wifi_off_black_24dp);
        vh.context = context;
        // The stored position is the one from the last bind, so it changes only when this holder
        // is bound again.
        vh.position = position;


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }



    public class DeviceViewHolder extends RecyclerView.ViewHolder  {
        protected TextView vName;

        protected ImageView vImage;
        protected Context context;
        protected int position;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            vName = (TextView) itemView.findViewById(R.id.ssid_name);
            vImage = (ImageView) itemView.findViewById(R.id.Wifilogo);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                }
            });


        }


    }


}
