/*
 * Shows a list of child accounts fetched from the backend and lets the user add one, change a
 * child's rooms or delete one, each through its own dialog. ChildList posts the parent id kept in
 * preferences and refills resultListChild for the main RecyclerView. The add and update dialogs
 * build their room choices in resultList from JSON cached under "rooms_info", filtered by
 * "room_permissions" unless "is_parent" is "true". Adapter rows call back through
 * recylcerview_callback with an action string that opens the delete or update dialog. Every add,
 * update or delete that succeeds ends by calling ChildList again, and each request puts a fresh
 * progress dialog into the shared dialog field.
 */
package cyrivan.in.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import cyrivan.in.R;
import cyrivan.in.adapters.CentralSystemAdapted;
import cyrivan.in.adapters.ChildAdapter;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.DeviceUtils;
import cyrivan.in.utility.PreCachingLayoutManager;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.Validator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields back, add, rv_rooms_list, mAdapter and dialog_add_child are rebound each time either
 * the add or the update dialog opens, so the click handlers and response handlers always act on
 * the most recently opened dialog.
 */
public class ChildsFragment extends Fragment{
    private OnFragmentInteractionListener mListener;
    FloatingActionButton add_child;
    private View root;
    RecyclerView rv_child,rv_rooms_list;
    Dialog dialog_add_child;


    Button add;
    /**
     * Gender choice in the add dialog: 0 means none picked, 1 male, 2 female. The two gender
     * layout handlers set it, and AddChild_dialog resets it to 0 each time it opens.
     */
    int selectedId = 0;
    /**
     * Of these, only Gender is written and read in this class. Every Add click overwrites it from
     * a string resource, and AddChildProcess sends it as the "gender" param.
     */
    String Name = "null",Mobile_No = "null",Email = "null",Gender = "Male",DeviceId = "0";
    /**
     * Built in onCreateView before the add button gets its listener. It is handed to the
     * child-list adapter and also to each room-selection adapter, so it must exist before any
     * dialog opens.
     */
    private Recylcerview_callback recylcerview_callback;

    ImageView back;
    CentralSystemAdapted mAdapter;
    ChildAdapter mAdapterChild;

    /**
     * Progress dialog shared by all requests. Each network method puts a new instance here, and
     * the response handlers hide whichever instance the field holds when the reply arrives.
     */
    GthinkMaterialDialog dialog;
    /**
     * Room rows for the add and update dialogs. The list is cleared when a dialog opens and then
     * filled by RoomsData or RoomsUpdateData, and the dialog adapter's rows carry the selection
     * flags read on submit.
     */
    private List<CentralSystemModel> resultList = new ArrayList<>();
    /**
     * Rows of the main child list. Each successful ChildList reply replaces its contents.
     */
    private List<CentralSystemModel> resultListChild = new ArrayList<>();
    /**
     * Raw JSON text read from the "rooms_info" preference. The literal string "null" is the
     * default both room builders test for before parsing.
     */
    String RoomsData = null;
    /**
     * Room ids picked in the latest dialog submit. The list is cleared and refilled on each click,
     * and its toString form, for example "[3, 5]", is sent as the "rooms" param.
     */
    ArrayList<String> selected_rooms = new ArrayList<>();

    StringBuilder roomIds = null;
    private EditText et_name,et_phone;
    private AutoCompleteTextView actv_email;
    private RadioGroup rg_gender;
    private RadioButton maleButton,femaleButton;
    private Button  btn_submit;
    private RadioButton rb_selectedButton;
    private View  maleview, femaleview;
    private LinearLayout mMaleLayout, mFemaleLayout;
    String TAG = ChildsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_childs, container, false);
        // Records "3" under the "currFrag" preference each time this view is created.
        PreferenceManager.saveString(getActivity(),"currFrag","3");

        // init must run first because the lines below use rv_child and add_child.
        init();
        // The first argument is the action string. For delete, objects[1] is the child id passed
        // to DeleteChild. For update, objects[1] and objects[2] go to UpdateChild as the child id
        // and the rooms string. An empty action shows the wrong_msg toast, and any other
        // non-matching action is ignored.
        recylcerview_callback = new Recylcerview_callback() {
            @Override
            public void getCallback(Object... objects) {
                if(!objects[0].equals("")){
                    if(objects[0].equals(getResources().getString(R.string.delete))){
                        DeleteChild(objects[1].toString());
                    }else if(objects[0].equals(getResources().getString(R.string.update))){
                        UpdateChild(objects[1].toString(),objects[2].toString());
                    }
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
                }
            }
        };
        rv_child.setHasFixedSize(true);
        rv_child.setFocusable(false);
        mAdapterChild = new ChildAdapter(getActivity(),resultListChild,getString(R.string.child_list),R.layout.row_child,recylcerview_callback);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The extra layout space is one screen height, as measured by DeviceUtils.
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        rv_child.setLayoutManager(layoutManager);
        rv_child.setItemAnimator(new DefaultItemAnimator());
        rv_child.setAdapter(mAdapterChild);
        // resultListChild is a field and outlives the view, so it is cleared here to keep rows
        // from an earlier view creation off screen until the fetch returns.
        resultListChild.removeAll(resultListChild);
        mAdapterChild.notifyDataSetChanged();
        // Rows appear only when this request's reply arrives, because the list stays empty until
        // then.
        ChildList();

        add_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddChild_dialog();
            }
        });

        return root;
    }

    /**
     * Binds only the two main-screen views. Dialog widgets are not in root, so the dialog builders
     * bind them.
     */
    public void init(){
        add_child = (FloatingActionButton)root.findViewById(R.id.add_child);
        rv_child = (RecyclerView)root.findViewById(R.id.child_rv);


    }

    //dialog
    public void AddChild_dialog(){
        // Resetting here stops a gender picked in an earlier opening from carrying over.
        // checkValidation then requires a fresh pick.
        selectedId = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        dialog_add_child = new Dialog(getActivity(),R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.add_child,null);
        dialog_add_child.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The window fills the screen width, wraps its height and uses the bottom slide animation
        // style. The attributes are set on dialog_add_child's window before show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.DialogAnimation_bottom;
        dialog_add_child.getWindow().setAttributes(lp);
        dialog_add_child.show();
        back = (ImageView) dialog_add_child.findViewById(R.id.back_btn);
        add = (Button) dialog_add_child.findViewById(R.id.add);

        mMaleLayout = (LinearLayout) dialog_add_child.findViewById(R.id.malebtn_layout);
        mFemaleLayout = (LinearLayout) dialog_add_child.findViewById(R.id.femalebtn_layout);
        maleButton = (RadioButton) dialog_add_child.findViewById(R.id.male_button);
        femaleButton = (RadioButton) dialog_add_child.findViewById(R.id.female_button);


        et_name = (EditText) dialog_add_child.findViewById(R.id.et_usertxt);
        actv_email = (AutoCompleteTextView) dialog_add_child.findViewById(R.id.actv_email);
        et_phone = (EditText) dialog_add_child.findViewById(R.id.et_phntxt);
        rg_gender = (RadioGroup) dialog_add_child.findViewById(R.id.gender_group);
        maleview = dialog_add_child.findViewById(R.id.maleView);
        femaleview = dialog_add_child.findViewById(R.id.femaleView);
        rv_rooms_list = (RecyclerView) dialog_add_child.findViewById(R.id.rooms_rv);

        roomIds = new StringBuilder();

        rv_rooms_list.setHasFixedSize(true);
        rv_rooms_list.setFocusable(false);
        // The adapter shows resultList in the child_room_selection mode. The Add click later reads
        // its ListOfItems to find the checked rooms.
        mAdapter = new CentralSystemAdapted(dialog_add_child.getContext(), resultList,getString(R.string.child_room_selection),R.layout.row_room_selection,recylcerview_callback);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        rv_rooms_list.setLayoutManager(layoutManager);
        rv_rooms_list.setItemAnimator(new DefaultItemAnimator());
        rv_rooms_list.setAdapter(mAdapter);
        // RoomsData only appends, so without this clear, reopening the dialog would list each room
        // a second time.
        resultList.removeAll(resultList);
        mAdapter.notifyDataSetChanged();

        Log.e(TAG,getResources().getString(R.string.add_child_log));
        // Must come after mAdapter is assigned, because RoomsData ends by notifying mAdapter.
        RoomsData();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard makes a second tap after the dialog has closed do nothing.
                if (dialog_add_child.isShowing()) {
                    dialog_add_child.hide();
                    dialog_add_child.dismiss();
                }
            }
        });
        // Each gender handler recolors both sides, so only the tapped side looks chosen, and
        // records the choice in selectedId.
        mMaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleview.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                femaleview.setBackgroundColor(getResources().getColor(R.color.divider_color));
                maleButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                femaleButton.setTextColor(getResources().getColor(R.color.divider_color));
                selectedId=1;
            }
        });
        mFemaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleview.setBackgroundColor(getResources().getColor(R.color.divider_color));
                femaleview.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                femaleButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                maleButton.setTextColor(getResources().getColor(R.color.divider_color));
                selectedId=2;
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedId is reset when the dialog opens, so only a gender picked in it
                // applies. 0 falls back to male here, but checkValidation rejects 0 before any
                // request is made.
                if(selectedId == 1){
                    Gender = getResources().getString(R.string.label_male);
                }else{
                    if(selectedId == 2){
                        Gender = getResources().getString(R.string.label_female);
                    }else{
                        Gender = getResources().getString(R.string.label_male);
                    }
                }
                // Clears the previous pick so a resubmit after a failed check or a server refusal
                // starts from the current checkboxes only.
                selected_rooms.removeAll(selected_rooms);
                // The selection is read from the dialog adapter's list, which is resultList. Any
                // exception on one entry is swallowed, so that entry is skipped and the loop goes on.
                for (int i=0; i<mAdapter.ListOfItems.size(); i++){
                    try{
                        if(mAdapter.ListOfItems.get(i).isSelected() == true){
                            selected_rooms.add(mAdapter.ListOfItems.get(i).getRoomId());
                            Log.e(getResources().getString(R.string.sel_rooms_log),mAdapter.ListOfItems.get(i).getRoomName());
                        }
                    }catch (Exception e){

                    }
                }
                // checkValidation reads the selectedId and selected_rooms values set just above,
                // so it must run after the loop.
                checkValidation();
                Log.e(getResources().getString(R.string.sel_rooms_log),selected_rooms.toString());
            }
        });
    }

    /**
     * Runs three Validator checks, then gender, then requires at least one room, and calls
     * AddChildProcess only when all pass. The && chain short-circuits, so once a Validator check
     * returns false the later ones don't run and this method shows no toast of its own.
     */
    public void checkValidation(){
        if(Validator.validate(getActivity(),et_name) && Validator.isValidPhone(getActivity(),et_phone) && Validator.isValidEmail(getActivity(),actv_email)){
            if(selectedId != 0){
                if(selected_rooms.size() != 0){
                    AddChildProcess();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.sel_one_room), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.please_select_gender), Toast.LENGTH_SHORT).show();
            }

        }
    }

    // add child process
    private void AddChildProcess() {
        // Shows a progress dialog and keeps it in the shared field for the response handlers.
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null,getString(R.string.pleasewait),false);

        // Posts the form as a multipart request. A reply whose info field equals child_created
        // hides the progress, reloads the list and closes the add dialog. Any other info text is
        // shown as a toast, and the dialog stays open for correction.
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,"https://www.backend.example/api/app/add_child/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        if (!isAdded()) return; // the screen was left before the answer came

                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.e(getResources().getString(R.string.resp_log), obj.toString());
                            if(obj.getString(getResources().getString(R.string.info_equal)).equals(getResources().getString(R.string.child_created))){
                                // The progress dialog is hidden before ChildList, because
                                // ChildList puts a new instance into the same field. In the
                                // reverse order, this call would act on the new dialog instead of
                                // this one.
                                dialog.hideDialog();
                                ChildList();
                                if (dialog_add_child.isShowing()) {
                                    dialog_add_child.hide();
                                    dialog_add_child.dismiss();
                                }
                            }else{
                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                dialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.hideDialog();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return; // the screen was left before the answer came
                dialog.hideDialog();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError that carries a body shows the server's info text. Timeouts,
                // connection failures and other errors just hide the progress with no message.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        // returned data is not JSONObject?
                        e1.printStackTrace();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("name",et_name.getText().toString());
                // The phone number is trimmed and prefixed with "91", so an input of " 9876543210
                // " is sent as "919876543210". Name and email are sent untrimmed.
                params.put("phone","91"+et_phone.getText().toString().trim());
                params.put("gender",Gender);
                params.put("email",actv_email.getText().toString());
                // List.toString gives the bracketed form, so room ids "3" and "5" are sent as "[3,
                // 5]".
                params.put("rooms",selected_rooms.toString());
                // Reads the "id" preference, which falls back to "0" when it isn't stored.
                params.put("parent_id",PreferenceManager.getString(getActivity(),"id","0"));
                Log.e("add child input",params.toString());

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Sets a 60000 ms socket timeout and one retry, with Volley's default backoff multiplier.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
        dialog.dismiss();
    }


    //get rooms data
    public void RoomsData(){
        // When "rooms_info" is missing, the "null" default skips all parsing and the room list
        // stays empty.
        RoomsData = PreferenceManager.getString(getActivity(),"rooms_info","null");
        Log.e(TAG,getResources().getString(R.string.rooms_data1));

        if(!RoomsData.equals("null")){
            try {
                JSONObject jsonObject = new JSONObject(RoomsData);
                JSONArray jsonArray = jsonObject.getJSONArray("rooms");
                Log.e(TAG,getResources().getString(R.string.rooms_data2));

                // Only the exact string "true" takes this branch and lists every room. A missing
                // preference or any other value goes to the permission filter instead.
                if(PreferenceManager.getString(getActivity(),"is_parent","null").equals("true")){
                    Log.e(TAG,getResources().getString(R.string.rooms_data3));
                    // This branch fills name, id, image and appliance for each room. It does not
                    // set pub and sub.
                    for (int room_count = 0; room_count < jsonArray.length(); room_count++) {
                        CentralSystemModel model = new CentralSystemModel();
                        JSONObject obj = jsonArray.getJSONObject(room_count);
                        model.setRoomName(obj.getString("name"));
                        model.setRoomId(obj.getString("roomid"));
                        model.setRoomImage(obj.getString("roomImg"));
                        model.setRoomAppliance(obj.getString("roomd"));
                        Log.e("Rooms App",obj.getString("roomd"));


                        resultList.add(model);

                    }
                }else{
                    // The permission string is stored in bracketed, comma-separated form. For
                    // example, "[2, 7]" loses its brackets to become "2, 7", splits into "2" and "
                    // 7", and each entry is trimmed before it is compared with "roomid". When the
                    // preference is missing, the list holds the single entry "null", which matches
                    // no room unless a roomid is literally "null".
                    String room_per = PreferenceManager.getString(getActivity(),"room_permissions","null");
                    room_per = room_per.replace("[","");
                    Log.e(TAG,getResources().getString(R.string.rooms_data4));
                    room_per = room_per.replace("]","");

                    ArrayList<String> room_per_list = new ArrayList<String>(Arrays.asList(room_per.split(",")));

                    // Permissions drive the outer loop, so rows follow permission order:
                    // permissions "[7, 2]" list room 7 first. An id repeated in the permissions
                    // gives a repeated row.
                    for (int i =0; i<room_per_list.size(); i++){
                        for (int room_count = 0; room_count < jsonArray.length(); room_count++) {
                            CentralSystemModel model = new CentralSystemModel();
                            JSONObject obj = jsonArray.getJSONObject(room_count);
                            if (room_per_list.get(i).trim().equals(obj.getString("roomid"))){
                                model.setRoomName(obj.getString("name"));
                                model.setRoomId(obj.getString("roomid"));
                                model.setRoomImage(obj.getString("roomImg"));
                                model.setRoomPub(obj.getString("pub"));
                                model.setRoomSub(obj.getString("sub"));
                                model.setRoomAppliance(obj.getString("roomd"));

                                resultList.add(model);

                            }
                        }

                    }

                }

                // A single notify runs after all rows are appended. A JSONException from any room,
                // such as a missing key, skips the remaining rooms and this notify, but rows added
                // before the error stay in resultList.
                mAdapter.notifyDataSetChanged();

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    //child list
    private void ChildList(){
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null,getString(R.string.pleasewait),false);

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,"https://www.backend.example/api/app/child_list/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        if (!isAdded()) return; // the screen was left before the answer came

                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.e(getResources().getString(R.string.resp_log), obj.toString());
                            JSONArray jsonArray = obj.getJSONArray(getResources().getString(R.string.child_list_obj));
                            // The old rows are cleared only after the array key is found, so a
                            // reply without that key leaves the previous rows on screen.
                            resultListChild.removeAll(resultListChild);
                            for (int child_count = 0; child_count < jsonArray.length(); child_count++) {
                                CentralSystemModel model = new CentralSystemModel();
                                JSONObject child_Obj = jsonArray.getJSONObject(child_count);
                                model.setChildName(child_Obj.getString("name"));
                                model.setChildMobile(child_Obj.getString("phone"));
                                // The room permissions are stored as the raw string taken from the
                                // reply.
                                model.setChild_rooms(child_Obj.getString("room_permissions"));
                                model.setChileId(child_Obj.getString("id"));
                                resultListChild.add(model);

                            }
                            // Notifying before hiding the progress means the new rows are in place
                            // when the overlay goes away.
                            mAdapterChild.notifyDataSetChanged();
                            dialog.hideDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.hideDialog();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return; // the screen was left before the answer came
                dialog.hideDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        // returned data is not JSONObject?
                        e1.printStackTrace();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("parent_id",PreferenceManager.getString(getActivity(),"id","0"));
                Log.e("child input",params.toString());

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
        dialog.dismiss();
    }

    //Delete child
    private void DeleteChild(final String childId){
        final MaterialDialog deleteChild_dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.delete_child_dialog ,false)
                .build();

        View view = deleteChild_dialog.getCustomView();
        // Docks the sheet at the bottom, full width with wrapped height, using the bottom slide
        // animation style.
        deleteChild_dialog.getWindow().setGravity(Gravity.BOTTOM);
        deleteChild_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        deleteChild_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button delete_ok = (Button)deleteChild_dialog.findViewById(R.id.delete_ok);
        Button delete_cancel = (Button)deleteChild_dialog.findViewById(R.id.delete_cancel);

        delete_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
                dialog.showProgessbar(null,getString(R.string.pleasewait),false);

                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,"https://www.backend.example/api/app/delete_child/",
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {

                                if (!isAdded()) return; // the screen was left before the answer came

                                try {
                                    JSONObject obj = new JSONObject(new String(response.data));
                                    Log.e(getResources().getString(R.string.resp_log), obj.toString());
                                    // A reply equal to child_deleted hides the progress and
                                    // reloads the list. Any other info text is shown as a toast,
                                    // and the list is left unchanged.
                                    if(obj.getString(getResources().getString(R.string.info_equal)).equals(getResources().getString(R.string.child_deleted))){
                                        dialog.hideDialog();
                                        ChildList();
                                    }else{
                                        Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                        dialog.hideDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.hideDialog();
                                }
                            }
                        },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return; // the screen was left before the answer came
                        dialog.hideDialog();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                            } catch (UnsupportedEncodingException e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                // returned data is not JSONObject?
                                e1.printStackTrace();
                            }
                        }

                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String>  params = new HashMap<String, String>();

                        params.put("child_id",childId);
                        Log.e("add child input",params.toString());

                        return params;
                    }
                };
                RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
                volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(volleyMultipartRequest);
                dialog.dismiss();
                // The confirmation sheet closes as soon as the request is queued. The outcome
                // shows up later as a reloaded list or a toast.
                deleteChild_dialog.dismiss();
            }
        });
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet, and no request is made.
                deleteChild_dialog.dismiss();
            }
        });
        deleteChild_dialog.show();
    }

    /**
     * Builds the same room rows as RoomsData but pre-checks the rooms the child already has. For
     * example, selectedRooms "[3, 5]" becomes "3, 5", splits into "3" and " 5", and after trimming
     * the rooms with roomid 3 and 5 get selected_child "true" and selected true. An empty string
     * splits into one empty entry, which checks nothing.
     */
    public void RoomsUpdateData(String selectedRooms){
        RoomsData = PreferenceManager.getString(getActivity(),"rooms_info","null");
        if(!RoomsData.equals("null")){
            try {
                selectedRooms = selectedRooms.replace("[","");
                selectedRooms = selectedRooms.replace("]","");
                ArrayList<String> seleChild = new ArrayList<String>(Arrays.asList(selectedRooms.split(",")));
                Log.e("selected rooms",seleChild.toString());
                JSONObject jsonObject = new JSONObject(RoomsData);
                JSONArray jsonArray = jsonObject.getJSONArray("rooms");
                // Unlike RoomsData, this parent branch sets only name, id and image besides the
                // selection flags. It logs "roomd" but doesn't store it.
                if(PreferenceManager.getString(getActivity(),"is_parent","null").equals("true")){
                    for (int room_count = 0; room_count < jsonArray.length(); room_count++) {
                        CentralSystemModel model = new CentralSystemModel();
                        JSONObject obj = jsonArray.getJSONObject(room_count);
                        model.setRoomName(obj.getString("name"));
                        for (int i =0; i<seleChild.size(); i++){
                            if (seleChild.get(i).trim().equals(obj.getString("roomid"))){
                                model.setSelected_child("true");
                                model.setSelected(true);
                            }
                        }
                        model.setRoomId(obj.getString("roomid"));
                        model.setRoomImage(obj.getString("roomImg"));
                        Log.e("Rooms App",obj.getString("roomd"));
                        resultList.add(model);
                    }
                }else{
                    // In this branch a room is listed only if it is in the current user's
                    // permissions. A room the child has that falls outside them never appears
                    // here, so it can't be checked or resubmitted.
                    String room_per = PreferenceManager.getString(getActivity(),"room_permissions","null");
                    room_per = room_per.replace("[","");
                    room_per = room_per.replace("]","");

                    ArrayList<String> room_per_list = new ArrayList<String>(Arrays.asList(room_per.split(",")));

                    for (int i =0; i<room_per_list.size(); i++){
                        for (int room_count = 0; room_count < jsonArray.length(); room_count++) {
                            CentralSystemModel model = new CentralSystemModel();
                            JSONObject obj = jsonArray.getJSONObject(room_count);
                            if (room_per_list.get(i).trim().equals(obj.getString("roomid"))){
                                // The selection loop runs only for rooms that passed the
                                // permission check. Here too the rows follow permission order.
                                for (int j =0; j<seleChild.size(); j++){
                                    if (seleChild.get(j).trim().equals(obj.getString("roomid"))){
                                        model.setSelected_child("true");
                                        model.setSelected(true);
                                    }
                                }
                                model.setRoomName(obj.getString("name"));
                                model.setRoomId(obj.getString("roomid"));
                                model.setRoomImage(obj.getString("roomImg"));
                                resultList.add(model);

                            }
                        }

                    }
                }

                // A JSONException on any room skips this notify, and rows added before the error
                // remain in resultList.
                mAdapter.notifyDataSetChanged();

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    //Update
    public void UpdateChild(final String child_id, String rooms_per){

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        dialog_add_child = new Dialog(getActivity(),R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.update_child,null);
        dialog_add_child.setContentView(view);
        dialog_add_child.getWindow().setGravity(Gravity.BOTTOM);
        dialog_add_child.getWindow().setWindowAnimations(R.style.dialogAnimation);
        // The sheet takes full width and 90% of the height: on a 1080 x 1920 screen it is 1080 by
        // 1728 pixels.
        dialog_add_child.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels*1), (int) (getResources().getDisplayMetrics().heightPixels*0.9));
        dialog_add_child.show();
        back = (ImageView) dialog_add_child.findViewById(R.id.back_btn_update);
        add = (Button) dialog_add_child.findViewById(R.id.update);
        rv_rooms_list = (RecyclerView) dialog_add_child.findViewById(R.id.rooms_rv_update);
        Button update = (Button) dialog_add_child.findViewById(R.id.update);
        rv_rooms_list.setHasFixedSize(true);
        rv_rooms_list.setFocusable(false);
        mAdapter = new CentralSystemAdapted(dialog_add_child.getContext(), resultList,getString(R.string.child_update),R.layout.row_room_selection,recylcerview_callback);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        rv_rooms_list.setLayoutManager(layoutManager);
        rv_rooms_list.setItemAnimator(new DefaultItemAnimator());
        rv_rooms_list.setAdapter(mAdapter);
        // Cleared for the same reason as in the add dialog, because RoomsUpdateData only appends.
        resultList.removeAll(resultList);
        mAdapter.notifyDataSetChanged();
        // Must follow the mAdapter assignment, because RoomsUpdateData ends by notifying mAdapter.
        // rooms_per is the string that came in through the adapter callback.
        RoomsUpdateData(rooms_per);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_add_child.isShowing()) {
                    dialog_add_child.hide();
                    dialog_add_child.dismiss();
                }
            }
        });

        // Collects the checked rooms the same way as the Add button. Name, phone and gender are
        // not checked here; the only condition is at least one room.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selected_rooms.removeAll(selected_rooms);
                for (int i=0; i<mAdapter.ListOfItems.size(); i++){
                    try{
                        if(mAdapter.ListOfItems.get(i).isSelected() == true){
                            selected_rooms.add(mAdapter.ListOfItems.get(i).getRoomId());
                            Log.e("Selected rooms",mAdapter.ListOfItems.get(i).getRoomName());
                        }
                    }catch (Exception e){

                    }
                }
                if(selected_rooms.size() != 0){
                    UpdateChildProcess(child_id);
                    Log.e("selection",selected_rooms.toString());
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.sel_one_room), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the child id and the newly picked rooms. A reply equal to child_updated reloads the
     * list and closes the sheet, any other info text is shown as a toast, and errors are handled
     * as in AddChildProcess.
     */
    private void UpdateChildProcess(final String child_id) {
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null,getString(R.string.pleasewait),false);

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,"https://www.backend.example/api/app/update_child/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        if (!isAdded()) return; // the screen was left before the answer came

                        try {
                            JSONObject obj = new JSONObject(new String(response.data));
                            Log.e(getResources().getString(R.string.resp_log), obj.toString());
                            if(obj.getString(getResources().getString(R.string.info_equal)).equals(getResources().getString(R.string.child_updated))){
                                // The progress dialog must be hidden before ChildList replaces the
                                // shared dialog field with its own instance.
                                dialog.hideDialog();
                                ChildList();
                                if (dialog_add_child.isShowing()) {
                                    dialog_add_child.hide();
                                    dialog_add_child.dismiss();
                                }
                            }else{
                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                dialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.hideDialog();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return; // the screen was left before the answer came
                dialog.hideDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        // returned data is not JSONObject?
                        e1.printStackTrace();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("child_id",child_id);
                // Sends the same bracketed toString form as the add request, taken from the update
                // click's collection.
                params.put("rooms",selected_rooms.toString());
                Log.e("add child input",params.toString());

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // Uses the same 60000 ms timeout and single retry as the other requests.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyMultipartRequest);
        dialog.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
