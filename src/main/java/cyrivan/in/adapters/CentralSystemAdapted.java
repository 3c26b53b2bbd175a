/*
 * Shows one list of CentralSystemModel rows in a RecyclerView and wires it for one of several
 * screens, picked by the className string given at construction. The constructor loads the user's
 * custom names once through CustomDataUtil. onBindViewHolder turns className into a case number,
 * and callBindView fills that case's views, preferring saved names and Base64 images from
 * PreferenceManager over the model's own values. Taps go back through the Recylcerview_callback or
 * straight to the dashboard activity. Long presses record longClickedPos and selectedHolder, and
 * the home-screen context menu and the rooms-screen bottom dialog read those shared fields rather
 * than the view that was touched.
 */
package cyrivan.in.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import cyrivan.in.R;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.fragments.HomeScheduleFragment;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.models.UserCustomData;
import cyrivan.in.utility.CustomDataUtil;
import cyrivan.in.utility.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One adapter instance serves one screen, and className never changes after construction, so every
 * holder it creates is wired the same way.
 */
public class CentralSystemAdapted extends RecyclerView.Adapter<CentralSystemAdapted.MyViewHolder> {
    String type = "";
    Context context;
    /**
     * Rows are read from this list by adapter position, and getItemCount returns its size, so a
     * caller that changes it must notify the adapter as RecyclerView requires.
     */
    public List<CentralSystemModel> ListOfItems;
    private Recylcerview_callback recylcerview_callback;
    /**
     * Layout resource id inflated for every row; viewType is not used.
     */
    private int layout;
    /**
     * Must equal one of the screen string resources or HomeScheduleFragment's simple name; any
     * other value gives rows with no view fields found and nothing bound.
     */
    private String className;
    private int mPreviousPosition = 0;
    String phone;
    View.OnLongClickListener longClickListener;
    /**
     * -1 means no row is chosen. On the home screen it holds a room id parsed from getRoomId, but
     * on the rooms screen it holds a list position, so its meaning depends on className.
     */
    int longClickedPos = -1;
    ArrayList<CentralSystemModel> checkedRooms = new ArrayList<>();
    String TAG = CentralSystemAdapted.class.getSimpleName();
    /**
     * Home-screen row whose name label the rename dialog prefills and then updates in place.
     */
    private MyViewHolder selectedHolder;
    /**
     * Snapshot of the user's custom names; while it is null the rows fall back to the model's
     * names.
     */
    UserCustomData data = null;
    CustomDataUtil datautil = null;

    /**
     * Arguments are positional: Context, the item list, the class name string, the layout id as an
     * Integer, then the callback. Passing them in another order fails with a ClassCastException
     * here, and fewer than five throws an ArrayIndexOutOfBoundsException.
     */
    public CentralSystemAdapted(Object... args) {
        this.context = (Context) args[0];
        this.ListOfItems = (List<CentralSystemModel>) args[1];
        this.className = (String) args[2];
        this.layout = (Integer) args[3];
        this.recylcerview_callback = (Recylcerview_callback) args[4];
        // The phone defaults to null. It keys the custom-data store.
        phone = PreferenceManager.getString(context, "phone", null);
        // The custom-data helper is built once per adapter, so names saved by another instance
        // show up here only after data is reloaded.
        datautil = new CustomDataUtil(context, phone);
        data = datautil.getData();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MyViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each screen name maps to a fixed case number in callBindView, from 0 for the home screen
        // to 7 for the schedule fragment. A name that matches none leaves a recycled row showing
        // its old content.
        if (className.equals(context.getString(R.string.home_screen))) {
            callBindView(0, holder, position);
        } else if (className.equals(context.getString(R.string.nav))) {
            callBindView(1, holder, position);
        } else if (className.equals(context.getString(R.string.Rooms_screen))) {
            callBindView(2, holder, position);
        } else if (className.equals(context.getString(R.string.Config_screens))) {
            callBindView(3, holder, position);
        } else if (className.equals(context.getString(R.string.child_room_selection))) {
            callBindView(4, holder, position);
        } else if (className.equals(context.getString(R.string.child_update))) {
            callBindView(5, holder, position);
        } else if (className.equals(context.getString(R.string.Global_Config_screens))) {
            callBindView(6, holder, position);
        } else if (className.equals(HomeScheduleFragment.class.getSimpleName())) {
            callBindView(7, holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return ListOfItems.size();
    }

    /**
     * TargetApi only silences lint for newer API calls; it adds no runtime version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void callBindView(int type, final MyViewHolder holder, final int position) {
        switch (type) {
            case 0://home_screen
                // Home-screen row: one room with its name and image, where a tap opens the room.
                final CentralSystemModel home = ListOfItems.get(position);
                if (data != null) {
                    // The room id must be numeric text for the lookup, for example "3" becomes
                    // room 3.
                    String r_n = datautil.getRoomNameById(Integer.parseInt(home.getRoomId()));
                    // A null result means the user has not renamed this room, so the model's name
                    // is shown.
                    if (r_n != null)
                        holder.roomName.setText(r_n);
                    else
                        holder.roomName.setText(home.getRoomName());
                } else {
                    holder.roomName.setText(home.getRoomName());
                }

                //load room image starts here
                //check in sp for room image
                String room_image1 = PreferenceManager.getString(context, "room" + home.getRoomId() + "img", "null");

                // A user-picked image is kept as Base64 text under "room" + id + "img".
                // The text "null" is the default meaning none is stored, and then the model's
                // image is loaded with Glide instead.
                if (!room_image1.equals("null")) {
                    try {
                        //set the bitmap to image view
                        byte[] decodedString = Base64.decode(room_image1, Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not an image, and
                        // setImageBitmap(null) then clears the view.
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        holder.roomImage.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        // A decode error is dropped, so the view keeps whatever image it already
                        // showed.
                        e.getMessage();
                    }
                } else {
                    //load the room image with glide
                    Glide.with(context)
                            .load(home.getRoomImage())
                            .asBitmap()
                            .placeholder(R.mipmap.df2)
                            .error(R.mipmap.df2)
                            .animate(android.R.anim.fade_in)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(
                                    new BitmapImageViewTarget(holder.roomImage) {
                                        // Glide calls this once the bitmap loads. The df2
                                        // placeholder is shown while loading and on error, and on
                                        // success the name is made visible and the bitmap is
                                        // wrapped in a plain BitmapDrawable.
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            holder.roomName.setVisibility(View.VISIBLE);
                                            BitmapDrawable circularBitmapDrawable =
                                                    new BitmapDrawable(context.getResources(), resource);
                                            holder.roomImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                }
                //load room image ends here
                holder.roomImage.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        // Logs the click text resource at error level.
                        Log.e(TAG, context.getString(R.string.click_img));
                        String room;
                        // The title sent on click comes from a preference keyed by the room string
                        // resource plus the room id. This store is separate from the
                        // CustomDataUtil names used for the label, so the two can differ.
                        if (PreferenceManager.getString(context, context.getString(R.string.room) + home.getRoomId(), null) == null) {
                            room = home.getRoomName();
                        } else {
                            // The default here is never used, because the null case was handled
                            // just above.
                            room = PreferenceManager.getString(context, context.getString(R.string.room) + home.getRoomId(), home.getRoomName());
                        }
                        // Passes the room id, pub, sub, chosen title, appliance and image to the
                        // screen that owns this adapter.
                        recylcerview_callback.getCallback(home.getRoomId(), home.getRoomPub(), home.getRoomSub(), room, home.getRoomAppliance(), home.getRoomImage());
                    }
                });
                // Returning false does not consume the long press, so it carries on to the row's
                // context menu built in onCreateContextMenu.
                holder.roomImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                holder.roomName.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Records the row and its room id before the context menu opens;
                        // onCreateContextMenu then sets the same values for the row.
                        selectedHolder = holder;
                        // A room id, not a list position, as the home-screen menu handlers expect.
                        longClickedPos = Integer.parseInt(home.getRoomId());
                        return false;
                    }
                });
                break;
            case 1://nav
                // Navigation-drawer row: room name and image, opened through the dashboard
                // activity.
                final CentralSystemModel home1 = ListOfItems.get(position);

                // The label uses the room-string preference name when one is saved, otherwise the
                // model's name.
                if (PreferenceManager.getString(context, context.getString(R.string.room) + home1.getRoomId(), null) == null) {
                    holder.nav_roomName.setText(home1.getRoomName());
                } else {
                    holder.nav_roomName.setText(PreferenceManager.getString(context, context.getString(R.string.room) + home1.getRoomId(), home1.getRoomName()));
                }

                //load room image starts here
                //check in sp for room image
                String room_image2 = PreferenceManager.getString(context, "room" + home1.getRoomId() + "img", "null");

                // Same rule as the home row: stored Base64 text wins, and "null" falls back to
                // Glide.
                if (!room_image2.equals("null")) {
                    try {
                        //set the bitmap to image view
                        byte[] decodedString = Base64.decode(room_image2, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        holder.nav_roomImage.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    //load the room image with glide
                    Glide.with(context)
                            .load(home1.getRoomImage())
                            .asBitmap()
                            .placeholder(R.mipmap.df2)
                            .error(R.mipmap.df2)
                            .animate(android.R.anim.fade_in)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(
                                    new BitmapImageViewTarget(holder.nav_roomImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            holder.nav_roomName.setVisibility(View.VISIBLE);
                                            BitmapDrawable circularBitmapDrawable =
                                                    new BitmapDrawable(context.getResources(), resource);
                                            holder.nav_roomImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                }
                //load room image ends here

                holder.nav_roomImage.setOnClickListener(new View.OnClickListener() {
                    // Casts the context to DashboardActivityNew, so this adapter is only usable
                    // from that activity for the nav screen. It passes the label's current text,
                    // so a saved name reaches the opened room.
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        ((DashboardActivityNew) context).OpenRoom(home1.getRoomId(), home1.getRoomPub(), home1.getRoomSub(), holder.nav_roomName.getText().toString(), home1.getRoomAppliance(), home1.getRoomImage());
                    }
                });
                break;
            case 2://Rooms_screen
                // Rooms-screen row: one appliance switch in a room, where the label is the custom
                // name or the device type.
                final CentralSystemModel room_info = ListOfItems.get(position);

                if (data != null && room_info != null) {
                    try {
                        // Names are stored per room id and list position. For example room 2 at
                        // position 0 reads the name saved for (2, 0), so reordering the list moves
                        // names onto other switches.
                        String appname = datautil.getApplienceNameByRoomIdAndPosition(Integer.parseInt(room_info.getRoomId()), position);

                        if (appname != null) {
                            holder.switchName.setText(appname);
                        } else {
                            holder.switchName.setText(room_info.getDeviceType());
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.switchName.setText(room_info.getDeviceType());
                }
                // Records the list position for the menu handlers; onCreateContextMenu also sets
                // it when the dialog opens.
                holder.switch_st.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClickedPos = position;
                        return false;
                    }
                });
                ((Activity) context).runOnUiThread(new Runnable() {
                    // Binding already runs on the main thread, so runOnUiThread runs this at once
                    // rather than posting it; it needs the context to be an Activity.
                    @Override
                    public void run() {
                        try {
                            // The drawable is looked up by the lowercased, trimmed device type, so
                            // "Fan " finds a drawable named "fan". If none exists getIdentifier
                            // returns 0, and setBackgroundResource(0) removes the background.
                            final int id = context.getResources().getIdentifier(room_info.getDeviceType().toLowerCase().trim(), "drawable", context.getPackageName());
                            // Below the threshold counts as off. For example state "0.4" with a
                            // threshold of 0.5 is unchecked, while exactly "0.5" is checked
                            // because the test is strictly less than.
                            if (Float.parseFloat(room_info.getSwitch_state()) < room_info.getTresh()) {
                                holder.switch_st.setChecked(false);
                                holder.switch_st.setBackgroundResource(id);
                            } else {
                                holder.switch_st.setChecked(true);
                                holder.switch_st.setBackgroundResource(id);
                            }
                        } catch (NullPointerException e) {
                            // A null device type or state ends the state update here, but the
                            // click listener below is still attached.
                            e.printStackTrace();
                        }
                        // A tap sends the device action and room pub; the toggle's checked state
                        // flips locally on its own and is corrected on the next bind.
                        holder.switch_st.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recylcerview_callback.getCallback(room_info.getDeviceAction(), room_info.getRoomPub());
                            }
                        });
                    }
                });
                break;
            case 3://Config_screens
                // Device Wi-Fi setup row: shows one scanned network's SSID.
                final CentralSystemModel wifi_info = ListOfItems.get(position);
                holder.wifi_name.setText(wifi_info.getSsid());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The device string tells the receiver this SSID came from the device
                        // setup list, while the global list in case 6 sends the global string.
                        recylcerview_callback.getCallback(wifi_info.getSsid(), context.getString(R.string.device));
                    }
                });
                break;
            case 4://child_room_selection
                // Child room-picking row: a checkbox that writes the choice back into the model.
                final CentralSystemModel child_room = ListOfItems.get(position);
                holder.child_roomName.setText(child_room.getRoomName());
                // A null selection counts as unchecked.
                holder.select_room.setChecked(Boolean.TRUE.equals(child_room.getSelected()));

                //load the room image with glide
                Glide.with(context)
                        .load(child_room.getRoomImage())
                        .asBitmap()
                        .placeholder(R.mipmap.df2)
                        .error(R.mipmap.df2)
                        .animate(android.R.anim.fade_in)
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(
                                new BitmapImageViewTarget(holder.child_roomImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        holder.child_roomName.setVisibility(View.VISIBLE);
                                        BitmapDrawable circularBitmapDrawable =
                                                new BitmapDrawable(context.getResources(), resource);
                                        holder.child_roomImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                // A click listener is used instead of a checked-change listener, so setChecked
                // during binding never writes back into the model. isChecked already holds the new
                // state when onClick runs.
                holder.select_room.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.select_room.isChecked()) {
                            child_room.setSelected(true);
                        } else {
                            child_room.setSelected(false);
                        }
                    }
                });
                break;
            case 5://child_update
                // Child update row: same as the picking row, but the initial tick comes from the
                // model's selection.
                final CentralSystemModel child_room_update = ListOfItems.get(position);
                holder.child_roomName.setText(child_room_update.getRoomName());

                //load the room image with glide
                Glide.with(context)
                        .load(child_room_update.getRoomImage())
                        .asBitmap()
                        .placeholder(R.mipmap.df2)
                        .error(R.mipmap.df2)
                        .animate(android.R.anim.fade_in)
                        .priority(Priority.IMMEDIATE)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(
                                new BitmapImageViewTarget(holder.child_roomImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        holder.child_roomName.setVisibility(View.VISIBLE);
                                        BitmapDrawable circularBitmapDrawable =
                                                new BitmapDrawable(context.getResources(), resource);
                                        holder.child_roomImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                try {
                    // The box shows the model's selection: the child's rooms at first (see
                    // RoomsUpdateData), then the user's ticks.
                    if (Boolean.TRUE.equals(child_room_update.getSelected())) {
                        holder.select_room.setChecked(true);
                        child_room_update.setSelected(true);
                    } else if (child_room_update.getSelected_child() == null || child_room_update.getSelected_child().equals(" ")) {
                        holder.select_room.setChecked(false);
                    } else {
                        holder.select_room.setChecked(false);
                    }
                } catch (NullPointerException e) {

                }
                // Keeps the model's selection in step with the box, so the caller reads ticks from
                // ListOfItems rather than from the views.
                holder.select_room.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.select_room.isChecked()) {
                            child_room_update.setSelected(true);
                        } else {
                            child_room_update.setSelected(false);
                        }
                    }
                });
                break;
            case 6://Global_Config_screens
                // Global Wi-Fi setup row, bound like case 3 but tagged with the global string.
                final CentralSystemModel global_wifi_info = ListOfItems.get(position);
                holder.wifi_name.setText(global_wifi_info.getSsid());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recylcerview_callback.getCallback(global_wifi_info.getSsid(), context.getString(R.string.global));
                    }
                });
                break;
            case 7://HomeScheduleFragment.class.getSimpleName()
                // Logs the list size at error level on every bind.
                Log.e(TAG, "Size of ListItems=" + ListOfItems.size());
                // Schedule-screen row: a room with its name and image, picked for scheduling.
                final CentralSystemModel home2 = ListOfItems.get(position);

                // The name comes from the room-string preference first, as on the nav row.
                if (PreferenceManager.getString(context, context.getString(R.string.room) + home2.getRoomId(), null) == null) {
                    holder.roomName.setText(home2.getRoomName());
                } else {
                    holder.roomName.setText(PreferenceManager.getString(context, context.getString(R.string.room) + home2.getRoomId(), home2.getRoomName()));
                }

                //load room image starts here
                //check in sp for room image
                String room_image3 = PreferenceManager.getString(context, "room" + home2.getRoomId() + "img", "null");

                // Stored Base64 image first, otherwise Glide, as on the home row.
                if (!room_image3.equals("null")) {
                    try {
                        //set the bitmap to image view
                        byte[] decodedString = Base64.decode(room_image3, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        holder.roomImage.setImageBitmap(decodedByte);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    //load the room image with glide
                    Glide.with(context)
                            .load(home2.getRoomImage())
                            .asBitmap()
                            .placeholder(R.mipmap.df2)
                            .error(R.mipmap.df2)
                            .animate(android.R.anim.fade_in)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .dontAnimate()
                            .into(
                                    new BitmapImageViewTarget(holder.roomImage) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            holder.roomName.setVisibility(View.VISIBLE);
                                            BitmapDrawable circularBitmapDrawable =
                                                    new BitmapDrawable(context.getResources(), resource);
                                            holder.roomImage.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                }
                //load room image ends here
                holder.roomImage.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, context.getString(R.string.click_img));
                        String room;
                        // The chosen name is computed but only logged context goes out, because
                        // the callback below sends just pub and appliance.
                        if (PreferenceManager.getString(context, context.getString(R.string.room) + home2.getRoomId(), null) == null) {
                            room = home2.getRoomName();
                        } else {
                            room = PreferenceManager.getString(context, context.getString(R.string.room) + home2.getRoomId(), home2.getRoomName());
                        }
                        Log.e(TAG, "Pub of room=" + home2.toString());
                        // A room without a pub value gives no callback, so the tap does nothing.
                        if (home2.getRoomPub() != null) {
                            recylcerview_callback.getCallback(home2.getRoomPub(), home2.getRoomAppliance());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds an opaque colour with each channel drawn from 0 to 255, since nextInt(256) excludes
     * 256.
     */
    private int getRandomColor() {
        Random rgen = new Random();
        return Color.argb(255, rgen.nextInt(256), rgen.nextInt(256), rgen.nextInt(256));
    }

    public void getItemSelected(MenuItem item) {
    }

    /**
     * Finds only the views that the current screen's layout uses; the other fields stay null. It
     * also builds the long-press context menu for its row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ImageView roomImage;
        TextView roomName;
        TextView wifi_name;
        TextView switchName;
        ToggleButton switch_st;
        CircleImageView sub_service_icon;
        TextView child_name;
        TextView child_profile;
        TextView child_mobile;
        CheckBox select_room;
        TextView child_roomName;
        ImageView child_roomImage;
        ImageView nav_roomImage;
        TextView nav_roomName;

        /**
         * The branches follow the same className checks as onBindViewHolder. Only home, rooms and
         * schedule rows register for context-menu callbacks.
         */
        public MyViewHolder(final View view) {
            super(view);
            if (className.equals(context.getString(R.string.home_screen))) {
                this.roomImage = (ImageView) view.findViewById(R.id.roomImage);
                this.roomName = (TextView) view.findViewById(R.id.roomName);
                // A long press anywhere on the row, including a child that returns false from its
                // long-click handler, reaches onCreateContextMenu below.
                view.setOnCreateContextMenuListener(this);

            } else if (className.equals(context.getString(R.string.nav))) {
                this.nav_roomImage = (ImageView) view.findViewById(R.id.nav_roomImage);
                this.nav_roomName = (TextView) view.findViewById(R.id.nav_roomName);
            } else if (className.equals(context.getString(R.string.Rooms_screen))) {
                this.switchName = (TextView) view.findViewById(R.id.switchName);
                this.switch_st = (ToggleButton) view.findViewById(R.id.toggle);

                // On this screen the context-menu callback opens ScheduleDialog instead of adding
                // menu items.
                view.setOnCreateContextMenuListener(this);
            } else if (className.equals(context.getString(R.string.Config_screens))) {
                this.wifi_name = (TextView) view.findViewById(R.id.ssid_name);
            } else if (className.equals(context.getString(R.string.Global_Config_screens))) {
                this.wifi_name = (TextView) view.findViewById(R.id.ssid_name);
            } else if (className.equals(context.getString(R.string.child_room_selection))) {
                this.child_roomImage = (ImageView) view.findViewById(R.id.child_roomImage);
                this.child_roomName = (TextView) view.findViewById(R.id.child_roomName);
                this.select_room = (CheckBox) view.findViewById(R.id.child_check);
            } else if (className.equals(context.getString(R.string.child_update))) {
                this.child_roomImage = (ImageView) view.findViewById(R.id.child_roomImage);
                this.child_roomName = (TextView) view.findViewById(R.id.child_roomName);
                this.select_room = (CheckBox) view.findViewById(R.id.child_check);
            } else if (className.equals(HomeScheduleFragment.class.getSimpleName())) {
                this.roomImage = (ImageView) view.findViewById(R.id.roomImage);
                this.roomName = (TextView) view.findViewById(R.id.roomName);
                // onCreateContextMenu adds no items for this class name.
                view.setOnCreateContextMenuListener(this);
            }

        }

        /**
         * Handles every context-menu item by its id. Ids 4 and 5 are the ones onCreateContextMenu
         * adds for the home screen, while ids 1 to 3 act on the rooms-screen row selected at
         * longClickedPos. It returns true so the menu treats the click as handled.
         */
        private final MenuItem.OnMenuItemClickListener onEditMenu = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CentralSystemModel sel = null;
                // Only on the rooms screen is longClickedPos a list position, so elsewhere sel
                // stays null.
                if (className.equals(context.getString(R.string.Rooms_screen))) {
                    sel = ListOfItems.get(longClickedPos);
                }
                Log.e(TAG, "longClickedPos:" + longClickedPos);
                // -1 means no row has been long pressed yet, and then no action runs.
                if (longClickedPos != -1)
                    switch (item.getItemId()) {
                        case 1:
                            // The false flag matches the timer button in ScheduleDialog, while
                            // true in case 2 matches the schedule button.
                            recylcerview_callback.getCallback(sel.getDeviceAction(), sel.getRoomPub(), false);
                            break;
                        case 2:
                            Log.e(TAG, context.getString(R.string.selected_log) + sel.getRoomPub());
                            if (sel != null) {
                                recylcerview_callback.getCallback(sel.getDeviceAction(), sel.getRoomPub(), true);
                            }
                            break;
                        case 3: {
                            final CentralSystemModel sel2 = sel;
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setTitle(context.getString(R.string.rename_title));
                            alert.setMessage(context.getString(R.string.rename_msg));

                            // Plain single-line text field used as the dialog body.
                            final EditText input = new EditText(context);
                            input.setInputType(InputType.TYPE_CLASS_TEXT);
                            alert.setView(input);
                            alert.setPositiveButton(context.getString(R.string.rename_caps), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Names of three characters or fewer are refused; for example
                                    // "Fan" is refused and "Fan1" is saved for this room id and
                                    // list position.
                                    if (input.getText() == null || input.getText().equals("") || input.getText().toString().length() <= 3)
                                        input.setError(context.getString(R.string.rename_else));
                                    else
                                        datautil.setAppNameByRoomIdAndPos(Integer.parseInt(sel2.getRoomId()), longClickedPos, input.getText().toString());
                                }
                            });

                            alert.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            // Only the two buttons can close the dialog.
                            alert.setCancelable(false);
                            alert.show();
                        }
                        break;
                        case 4:
                            Toast.makeText(context, "clicked on change image", Toast.LENGTH_SHORT).show();
                            Log.e("TESTSUKE", "in case 4 callback");
                            // Sends "-1" with the room id so the owner can start picking a new
                            // image for that room.
                            recylcerview_callback.getCallback("-1", longClickedPos);
                            break;
                        case 5:
                            //rename room name
                            AlertDialog.Builder alert_ri = new AlertDialog.Builder(context);
                            alert_ri.setTitle(context.getString(R.string.change_room_name));
                            final EditText roomnameinput = new EditText(context);
                            // Prefilled with the label currently shown on the long-pressed row and
                            // fully selected, so typing replaces it.
                            roomnameinput.setText(selectedHolder.roomName.getText().toString());
                            roomnameinput.selectAll();
                            roomnameinput.setInputType(InputType.TYPE_CLASS_TEXT);
                            roomnameinput.setSelectAllOnFocus(true);

                            alert_ri.setView(roomnameinput);
                            alert_ri.setPositiveButton(context.getString(R.string.rename_caps), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any non-empty name is accepted here, unlike the
                                    // four-character minimum for appliance names.
                                    if (roomnameinput.getText() == null || roomnameinput.getText().toString().equals(""))
                                        roomnameinput.setError(context.getString(R.string.rename_room_valid));
                                    else {
                                        // Saved under the phone and the room id held in
                                        // longClickedPos.
                                        datautil.setRoomNameById(phone, longClickedPos, roomnameinput.getText().toString());
                                        // The rows read the names from data, null until the first name is saved.
                                        data = datautil.getData();
                                        // Updates the chosen row directly instead of rebinding the
                                        // list.
                                        selectedHolder.roomName.setText(roomnameinput.getText().toString());
                                        // Asks the dashboard to refresh; the exception from the
                                        // cast is ignored when the context is another activity.
                                        try {
                                            ((DashboardActivityNew) context).updateData();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });

                            alert_ri.setNegativeButton(context.getString(R.string.cancel_caps), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            alert_ri.setCancelable(false);

                            alert_ri.show();
                            break;
                    }
                return true;
            }
        };

        /**
         * Runs each time the context menu is requested for this row and sets the shared selection
         * fields first, so the handlers act on this row.
         */
        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            if (className.equals(context.getString(R.string.home_screen))) {
                // The menu acts on this row, whichever of its views was long pressed.
                selectedHolder = this;
                // Stores the room id, so a row whose id is "7" sets longClickedPos to 7.
                longClickedPos = Integer.parseInt(ListOfItems.get(getAdapterPosition()).getRoomId());
                // Arguments are group, item id, order and title; the ids 4 and 5 are what
                // onEditMenu switches on.
                MenuItem changeImg = contextMenu.add(Menu.NONE, 4, 4, "Change Room Image");
                MenuItem rename = contextMenu.add(Menu.NONE, 5, 5, "Rename");
                changeImg.setOnMenuItemClickListener(onEditMenu);
                rename.setOnMenuItemClickListener(onEditMenu);
            } else if (className.equals(context.getString(R.string.Rooms_screen))) {
                // Rooms-screen rows add no menu items and open the bottom dialog for this row instead.
                longClickedPos = getAdapterPosition();
                ScheduleDialog();
            }
        }


        /**
         * Builds a bottom dialog with timer, schedule, rename and cancel buttons for the
         * rooms-screen row at longClickedPos.
         */
        private void ScheduleDialog() {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .customView(R.layout.schedule_menu_dialog, false)
                    .build();

            View myview = dialog.getCustomView();
            // Places the window at the bottom, with the slide animation style and full width.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            Button ap_timer = (Button) myview.findViewById(R.id.ap_timer);
            Button ap_schedule = (Button) myview.findViewById(R.id.ap_schedule);
            Button ap_rename = (Button) myview.findViewById(R.id.ap_rename);
            TextView cancel = (TextView) myview.findViewById(R.id.cancel);

            CentralSystemModel sel = null;
            if (className.equals(context.getString(R.string.Rooms_screen))) {
                try {
                    // Reads the model for the row at the recorded position.
                    sel = ListOfItems.get(longClickedPos);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // With no row chosen only Cancel gets a listener, so the other buttons do nothing.
            if (longClickedPos != -1) {

                // A final copy so the anonymous listeners can capture it.
                final CentralSystemModel finalSel = sel;
                ap_timer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Timer request: device action and pub with the flag false, then the
                        // dialog closes.
                        recylcerview_callback.getCallback(finalSel.getDeviceAction(), finalSel.getRoomPub(), false);
                        dialog.dismiss();
                    }
                });
                ap_schedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e(TAG, context.getString(R.string.selected_log) + finalSel.getRoomPub());
                        if (finalSel != null) {
                            // Schedule request: same values with the flag true.
                            recylcerview_callback.getCallback(finalSel.getDeviceAction(), finalSel.getRoomPub(), true);
                        }
                        dialog.dismiss();
                    }
                });
                ap_rename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action dialog closes first, so only the rename dialog is left on
                        // screen.
                        dialog.dismiss();
                        final CentralSystemModel sel1 = finalSel;
                        MaterialDialog rename_dialog = new MaterialDialog.Builder(context)
                                .customView(R.layout.schedule_rename_dialog, false)
                                .build();

                        View myview = rename_dialog.getCustomView();
                        rename_dialog.getWindow().setGravity(Gravity.BOTTOM);
                        rename_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
                        rename_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Looked up through the dialog because these views live in its custom
                        // layout.
                        Button rename_bt = (Button) rename_dialog.findViewById(R.id.rename_bt);
                        Button rename_cancel_bt = (Button) rename_dialog.findViewById(R.id.rename_cancel_bt);
                        final EditText et_rename = (EditText) rename_dialog.findViewById(R.id.rename_appliance);

                        // Prefilled with the model's child name and fully selected.
                        et_rename.setText(sel1.getChildName());
                        et_rename.selectAll();
                        et_rename.setInputType(InputType.TYPE_CLASS_TEXT);
                        et_rename.setSelectAllOnFocus(true);

                        rename_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same minimum as the menu rename: the text must be longer than
                                // three characters.
                                if (et_rename.getText() == null || et_rename.getText().equals("") || et_rename.getText().toString().length() <= 3)
                                    et_rename.setError(context.getString(R.string.rename_else));
                                else {
                                    // Saved under this row's room id and its list position, the
                                    // same key that case 2 reads.
                                    datautil.setAppNameByRoomIdAndPos(Integer.parseInt(finalSel.getRoomId()), longClickedPos, et_rename.getText().toString());
                                    // The rows read the names from data, null until the first name is saved.
                                    data = datautil.getData();
                                    // Rebinds every row so the rooms screen picks up the new name
                                    // from the reloaded data.
                                    notifyDataSetChanged();
                                    rename_dialog.dismiss();
                                }
                            }
                        });
                        rename_cancel_bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                rename_dialog.dismiss();
                            }
                        });
                        rename_dialog.show();
                    }
                });
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown only after all the listeners are attached.
            dialog.show();


        }
    }
}
