/*
 * A RecyclerView adapter that lists schedules. Each row gets an appliance label and action built
 * by getTestForSwitch from the room's device JSON, and its time text has the 'T' separator
 * replaced with a space. Schedules whose time has already passed are painted light grey, and rows
 * whose switch code cannot be resolved show "N/A". removeItem and restoreItem change the list at a
 * single index and notify only that position, so an item can be taken out and later put back at
 * the same place.
 */
package cyrivan.in.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyrivan.in.R;
import cyrivan.in.models.GetScheduleInfoModel;
import cyrivan.in.utility.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetScheduleAdapter extends RecyclerView.Adapter<GetScheduleAdapter.MyViewHolder> {

    private String TAG = GetScheduleAdapter.class.getSimpleName();

    Context context;
    private List<GetScheduleInfoModel> scheduleList;
    String pub,roomApplience;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView switchName, scheduleTime;
         public  RelativeLayout viewBackground,viewForeground;

        public MyViewHolder(View view) {
            super(view);
            switchName = (TextView) view.findViewById(R.id.switch_name);
            scheduleTime = (TextView) view.findViewById(R.id.time_of_schedule);
            viewBackground = (RelativeLayout)view.findViewById(R.id.view_background);
            viewForeground = view.findViewById (R.id.view_foreground);

        }
    }
        /**
         * Pub is the prefix for per-appliance preference keys. roomApplience is JSON array text,
         * or the literal "null" when no room data exists.
         */
        public GetScheduleAdapter(Context context, List<GetScheduleInfoModel> scheduleList,String Pub,String roomApplience) {
            this.context=context;
            this.scheduleList = scheduleList;
            this.pub=Pub;
            this.roomApplience=roomApplience;

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.schedule_list_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final  GetScheduleInfoModel getScheduleInfoModel = scheduleList.get(position);
            String TypeAppliance=getTestForSwitch(getScheduleInfoModel.getSwitchName());
            if(TypeAppliance != null) {
                holder.switchName.setText(TypeAppliance);

                Log.e(TAG, "Scheduled Time= " + getScheduleInfoModel.getScheduleTime());
                String SchedulingTime = getScheduleInfoModel.getScheduleTime();
                // The swap turns a "T"-separated timestamp into the space-separated form that the
                // pattern below expects.
                String NewSchedulingTime = SchedulingTime.replace('T', ' ');

                Log.e(TAG, "New Schedule Time=" + NewSchedulingTime);
                // SimpleDateFormat parses in the device's default time zone. A parse failure
                // leaves timee null, so the row stays white.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                holder.scheduleTime.setText(NewSchedulingTime);
                Date timee = null;
                try {
                    timee = dateFormat.parse(NewSchedulingTime);
                    Log.e(TAG, "onBindViewHolder: Time" + timee.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // "After" is measured against the moment of binding, so a row only turns grey when
                // it is bound again after its time passes.
                Date currentTime = new Date();
                // Past schedules are greyed out
                if (timee != null && currentTime.after(timee)) {
                    Log.e(TAG, "Other Dates are Old");
                    holder.viewForeground.setBackgroundColor(Color.LTGRAY);
                } else {
                    // The white color is set explicitly because recycled holders may still carry
                    // the grey of an earlier past row.
                    holder.viewForeground.setBackgroundColor(Color.WHITE);
                }
            }
            else{
                // All three visual states are reset, so a recycled holder shows no stale data.
                holder.switchName.setText("N/A");
                holder.scheduleTime.setText("N/A");
                holder.viewForeground.setBackgroundColor(Color.WHITE);
            }
        }

    // Switch name is two characters: the action id followed by '0' (off) or another digit (on)
    private String getTestForSwitch(String switched) {

        // Null is returned for any length other than two, for "null" room data, for an array
        // without exactly one element, when no device action matches, and for any exception.
        if(switched.length()==2) {

              if(!roomApplience.equals("null")) {

                  try {
                      JSONArray array = new JSONArray(roomApplience);

                      if(array.length()!=1){

                          return null;

                      }else {
                          JSONObject deviceobj = (JSONObject) array.get(0);
                          JSONArray deviceArray = deviceobj.getJSONArray("device");
                          for (int i = 0; i < deviceArray.length(); i++) {
                              JSONObject deviceObject = (JSONObject) deviceArray.get(i);
                              // Worked example: for the code "31", this matches the device whose
                              // action is "3", and the status becomes ON.
                              if (deviceObject.getString("action").equals("" + switched.charAt(0))) {
                                  String type = deviceObject.getString("type");
                                  String applianceType;
                                  // With a pub of "P" and action "3", the key is "Pac3". A stored
                                  // value there replaces the device's JSON type as the label.
                                  if (PreferenceManager.getString(context, pub + "ac" + switched.charAt(0), null) != null) {
                                      applianceType = PreferenceManager.getString(context, pub + "ac" + switched.charAt(0), type);
                                  } else {
                                        applianceType = type;
                                  }

                                  String status = (switched.charAt(1)=='0') ? "OFF" : "ON";
                                  // The result is the label, three tabs, then "Action: ON" or
                                  // "Action: OFF".
                                  String schedule = applianceType + "\t\t\t" + "Action: " + status;
                                  return schedule;
                              }
                          }

                          return null;
                      }
                  }
                  catch (Exception e){
                      return null;
                  }

              }
            return null;

        }else
            return null;
    }
    @Override
    public int getItemCount() {
            return scheduleList.size();
        }

        /**
         * The model is removed from the shared list before notifying, so the count and the
         * animation agree.
         */
        public void removeItem(int position) {
            scheduleList.remove(position);
            notifyItemRemoved(position);
        }

        public void restoreItem(GetScheduleInfoModel item, int position) {
            // The position must lie between 0 and the current size, or List.add throws
            // IndexOutOfBoundsException.
            scheduleList.add(position, item);
            notifyItemInserted(position);
        }
}
