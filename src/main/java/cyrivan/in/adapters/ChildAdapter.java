/*
 * A RecyclerView adapter that serves two kinds of rows, chosen by a string given at construction:
 * child rows and switch-mode rows. Child rows show an initial, a mobile number, a name and room
 * names looked up from stored JSON, plus delete and update buttons. Switch-mode rows show a mode,
 * a delete button and a tappable row. The same string is compared with resource strings in the
 * holder constructor and again in onBindViewHolder, so the views that are looked up always match
 * the binder that runs. Every click is passed to the shared callback with a resource-string action
 * and data from the item.
 */
package cyrivan.in.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cyrivan.in.R;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.utility.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.MyViewHolder> {

    /**
     * The caller's list reference is kept as is; rows read it by position at bind time, and
     * getItemCount reports its current size.
     */
    public List<CentralSystemModel> ListOfItems;
    String type="";
    private int mPreviousPosition = 0;
    ArrayList<CentralSystemModel> checkedRooms = new ArrayList<>();
    Context context;
    private String className;
    private int layout;
    private Recylcerview_callback recylcerview_callback;

    /**
     * The arguments are positional: context, item list, mode string, layout resource id, callback.
     * A wrong order fails with ClassCastException, and fewer than five arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    public ChildAdapter(Object... objects) {
        this.context = (Context) objects[0];
        this.ListOfItems = (List<CentralSystemModel>) objects[1];
        this.className = (String) objects[2];
        this.layout = (int) objects[3];
        this.recylcerview_callback = (Recylcerview_callback) objects[4];
    }

    /**
     * Only the views of the current mode are looked up; the other mode's fields stay null. If the
     * mode string matches neither resource, every field is null and rows are never bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView roomNames, child_name, child_mobile, child_profile;
        TextView mode_name;
        Button delete_child, update_child;

        ImageButton delete_btn;

        public MyViewHolder(View itemView) {
            super(itemView);

            if (className.equals(context.getString(R.string.child_list))) {
                child_name = (TextView) itemView.findViewById(R.id.child_name);
                child_mobile = (TextView) itemView.findViewById(R.id.child_mobile);
                child_profile = itemView.findViewById(R.id.child_profile_name);
                delete_child = itemView.findViewById(R.id.child_delete);
                update_child = itemView.findViewById(R.id.chile_update);
                roomNames=(TextView)itemView.findViewById(R.id.roomNames);

            } else if (className.equals(context.getString(R.string.switch_modes))) {
                    mode_name=(TextView)itemView.findViewById(R.id.switch_modes);
                    delete_btn=(ImageButton)itemView.findViewById(R.id.delete_mode);
            }
        }
    }

    /**
     * Every row inflates the single layout id passed to the constructor, and viewType is ignored,
     * so that layout must hold the ids the current mode looks up.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        if (className.equals(context.getString(R.string.child_list))) {
            callBindView(0, holder, position);
        } else if (className.equals(context.getString(R.string.switch_modes))) {
            callBindView(1, holder, position);
                       }
    }

    @Override
    public int getItemCount() {
        return ListOfItems.size();
    }

    /**
     * A value of 0 binds a child row and 1 binds a switch-mode row; any other value binds nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void callBindView(int value, MyViewHolder holder, final int position) {
        switch (value) {
                case 0:
                    final CentralSystemModel child_list = ListOfItems.get(position);
                    // The initial is the first character of the name, so an empty name throws
                    // StringIndexOutOfBoundsException here.
                    holder.child_profile.setText(child_list.getChildName().substring(0, 1));
                    holder.child_mobile.setText(child_list.getChildMobile());
                    holder.child_name.setText(child_list.getChildName());


                    // Listeners are set again on every bind, so a recycled holder always reports
                    // the id of the item it shows now.
                    holder.delete_child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recylcerview_callback.getCallback(context.getString(R.string.delete), child_list.getChileId());
                        }
                    });
                    holder.update_child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Update also passes the raw, unparsed rooms string, for example "[3,
                            // 7]".
                            recylcerview_callback.getCallback(context.getString(R.string.update), child_list.getChileId(), child_list.getChild_rooms());
                        }
                    });


                    // Child rooms are stored as "[id1, id2, ...]"; resolve each id to its room name
                    String str = child_list.getChild_rooms().replace("[", "");
                    String str1 = str.replace("]", "");
                    // Worked example: "[3, 7]" becomes "3, 7" and then splits into "3" and " 7".
                    // The leading space is removed by trim() at comparison time.
                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(str1.split(",")));
                    ArrayList<String> roomNameList = new ArrayList<>();
                    // The literal string "null" is the default, used when nothing is stored. The
                    // stored JSON is read as an object whose "rooms" array holds objects with
                    // "roomid" and "name".
                    String roomsInfo = PreferenceManager.getString(context, "rooms_info", "null");

                    if (!roomsInfo.equals("null")) {
                        try {
                            JSONObject Jobject = new JSONObject(roomsInfo);
                            JSONArray Jarray = Jobject.getJSONArray("rooms");
                            // The outer loop runs over the child's ids, so names follow the
                            // child's id order rather than the order in the stored array. An id
                            // with no match adds nothing, and an id that matches several rooms
                            // adds each of their names.
                            for (int i = 0; i < items.size(); i++) {
                                for (int j = 0; j < Jarray.length(); j++) {
                                    CentralSystemModel centralSystemModel = new CentralSystemModel();
                                    JSONObject Jasonobject = Jarray.getJSONObject(j);

                                    if (items.get (i).trim ().equals (Jasonobject.getString ("roomid")))
                                    roomNameList.add(Jasonobject.getString("name"));

                                }

                            }
                            Log.e(context.getString(R.string.room_names_log), roomNameList.toString());
                            // The text is the list's toString form, for example "[Kitchen, Hall]",
                            // or "[]" when no id matched.
                            holder.roomNames.setText(roomNameList.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    break;
                case 1:
                    final CentralSystemModel Switch_modes = ListOfItems.get(position);
                    // The mode is shown only when it is neither null nor the literal "null".
                    // Otherwise the text is cleared.
                    if (Switch_modes.getSelected_Switch_Mode() != null &&
                            !Switch_modes.getSelected_Switch_Mode().equals("null")) {
                        holder.mode_name.setText(Switch_modes.getSelected_Switch_Mode());

                    } else {
                        holder.mode_name.setText("");
                    }

                    // The argument order here is mode first, then action string, which is the
                    // reverse of the child row's delete callback.
                    holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recylcerview_callback.getCallback(Switch_modes.getSelected_Switch_Mode(), context.getString(R.string.child_deleted));
                        }
                    });

                    // Tapping anywhere on the row reports the same mode with the click action
                    // string, so the delete button and the row are told apart only by the second
                    // argument.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recylcerview_callback.getCallback(Switch_modes.getSelected_Switch_Mode(), context.getString(R.string.click_switch_mode));
                        }
                    });

                    break;

            }


    }


    private int getRandomColor() {
        Random rnd = new Random();
        // Alpha is fixed at 255, so the color is opaque; each RGB channel is drawn from 0 to 255.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }
}
