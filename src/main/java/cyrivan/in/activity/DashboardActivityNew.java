/*
 * Runs the app's main screen. onCreate wires the drawer toggle, the five-entry menu list and the
 * room list, then loads the rooms and the background from saved preferences and shows HomeFragment
 * on a fresh start. Menu entries 0–3 swap the content with showFragment, which empties the back
 * stack, while OpenRoom pushes a RoomFragment onto it, so Back from a room returns to the screen
 * it was opened from. navList is the list the room adapter was given; updateData clears and
 * refills it on creation and on every drawer opening, then notifies the adapter.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cyrivan.in.R;
import cyrivan.in.adapters.CentralSystemAdapted;
import cyrivan.in.adapters.DrawerMenuAdapter;
import cyrivan.in.fragments.ChildsFragment;
import cyrivan.in.fragments.ConfigurationFragment;
import cyrivan.in.fragments.HomeFragment;
import cyrivan.in.fragments.ProfileFragment;
import cyrivan.in.fragments.RoomFragment;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.utility.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: fragments in flContent (HomeFragment first) and a drawer with the menu and the
 * list of rooms.
 */
public class DashboardActivityNew extends BaseActivity {

    private static final String TAG = DashboardActivityNew.class.getSimpleName();

    DrawerLayout drawerLayout;
    ImageView background;
    RecyclerView rv_nav;
    CentralSystemAdapted navAdapter;
    private List<CentralSystemModel> navList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        background = (ImageView) findViewById(R.id.dashboard_bg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.dashboard_toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The rooms may have been fetched or renamed since the list was built.
                updateData();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toolbar icon to match whether the drawer is open, once the toggle is
        // attached as a listener.
        toggle.syncState();

        // Titles and icons are matched by index, and the click switch below relies on the same
        // order, with notifications at position 4, so reordering one array means reordering the
        // other and the switch cases.
        String[] menuItems = new String[]{getString(R.string.menu_home), getString(R.string.menu_children),
                getString(R.string.menu_configuration), getString(R.string.menu_profile), getString(R.string.menu_notifications)};
        Integer[] menuImages = new Integer[]{R.drawable.ic_menu_home, R.drawable.ic_menu_children,
                R.drawable.ic_menu_config, R.drawable.ic_menu_profile, R.drawable.ic_menu_notifications};
        ListView menuList = (ListView) findViewById(R.id.drawer_menu_list);
        menuList.setAdapter(new DrawerMenuAdapter(this, menuItems, menuImages));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the switch, so the drawer also closes for the notifications entry,
                // which leaves this activity.
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (position) {
                    case 0:
                        showFragment(new HomeFragment());
                        break;
                    case 1:
                        showFragment(new ChildsFragment());
                        break;
                    case 2:
                        showFragment(new ConfigurationFragment());
                        break;
                    case 3:
                        showFragment(new ProfileFragment());
                        break;
                    case 4:
                        Intent intent = new Intent(DashboardActivityNew.this, NotificationsActivity.class);
                        intent.putExtra("mobileNumber", PreferenceManager.getUserMobile(DashboardActivityNew.this));
                        startActivity(intent);
                        break;
                }
            }
        });

        rv_nav = (RecyclerView) findViewById(R.id.nav_rooms_rv);
        rv_nav.setLayoutManager(new LinearLayoutManager(this));
        // updateData changes navList in place and then notifies this adapter, so navList is never
        // reassigned.
        navAdapter = new CentralSystemAdapted(this, navList, getString(R.string.nav), R.layout.nav_room_row, null);
        rv_nav.setAdapter(navAdapter);
        // Must run after navAdapter is set, since updateData ends by notifying it.
        updateData();

        // Needs background, found above.
        checkBackground();

        // On a recreation the fragment manager restores flContent by itself; replacing it again
        // here would throw away the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, new HomeFragment()).commit();
        }
    }

    /**
     * Shows a menu screen in flContent, dropping any rooms opened on the back stack.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping every entry, the first one included, means Back after a menu choice leaves the
        // activity instead of reopening a room.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit();
    }

    /**
     * Opens a RoomFragment on the back stack, as HomeFragment.OpenRoom does, and closes the drawer.
     */
    public void OpenRoom(String roomid, String pub, String sub, String name, String room_appliance, String room_img) {
        Log.e(TAG, "Open room " + roomid);
        Fragment fragment = new RoomFragment();
        Bundle args = new Bundle();
        args.putString("roomid", roomid);
        args.putString("pub", pub);
        args.putString("sub", sub);
        args.putString("name", name);
        args.putString("roomd", room_appliance);
        args.putString("roomImg", room_img);
        fragment.setArguments(args);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flContent, fragment);
        // Kept on the back stack so Back returns to the screen beneath; showFragment clears these
        // entries.
        ft.addToBackStack(null);
        ft.commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Rebuilds the drawer's room list from the saved "rooms_info", as HomeFragment.RoomsData does:
     * every room for a parent, only the rooms in "room_permissions" otherwise.
     */
    public void updateData() {
        navList.clear();
        // The string "null" is the missing-value marker for every preference read in this class.
        String roomsData = PreferenceManager.getString(this, "rooms_info", "null");
        if (!roomsData.equals("null")) {
            try {
                JSONArray roomArray = new JSONObject(roomsData).getJSONArray("rooms");
                // is_parent is stored as text, so only the exact string "true" counts as a parent.
                if (PreferenceManager.getString(this, "is_parent", "null").equals("true")) {
                    for (int i = 0; i < roomArray.length(); i++) {
                        navList.add(roomModel(roomArray.getJSONObject(i)));
                    }
                } else {
                    String str = PreferenceManager.getString(this, "room_permissions", "null");
                    // Example: "[3, 7]" becomes "3, 7" and splits into "3" and " 7", each trimmed
                    // before it is compared with roomid. Rooms are added in the order of the
                    // permission list, and a repeated id adds its room twice.
                    str = str.replace("[", "").replace("]", "");
                    List<String> permissionlist = new ArrayList<String>(Arrays.asList(str.split(",")));
                    for (int j = 0; j < permissionlist.size(); j++) {
                        for (int i = 0; i < roomArray.length(); i++) {
                            JSONObject room = roomArray.getJSONObject(i);
                            if (permissionlist.get(j).trim().equals(room.getString("roomid"))) {
                                navList.add(roomModel(room));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops the rebuild here and keeps the rooms added before it;
                // the adapter is still notified below.
                e.printStackTrace();
            }
        }
        navAdapter.notifyDataSetChanged();
    }

    /**
     * getString throws when any of the four keys is missing, which ends updateData's loop at its
     * catch.
     */
    private CentralSystemModel roomModel(JSONObject room) throws JSONException {
        CentralSystemModel model = new CentralSystemModel();
        model.setRoomName(room.getString("name"));
        model.setRoomId(room.getString("roomid"));
        model.setRoomImage(room.getString("roomImg"));
        model.setRoomAppliance(room.getString("roomd"));
        return model;
    }

    /**
     * Shows the picture ProfileFragment saved (Base64 PNG) under phone + "bgimg" behind the
     * screens; nothing when none is saved.
     */
    public void checkBackground() {
        String phone = PreferenceManager.getString(this, "phone", "null");
        // The key is the saved phone plus "bgimg", so each number keeps its own picture; with no
        // phone saved the key is "nullbgimg".
        String bgImage = PreferenceManager.getString(this, phone + "bgimg", "null");
        if (!bgImage.equals("null")) {
            try {
                byte[] decoded = Base64.decode(bgImage, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // view blank; bad Base64 throws and is only logged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                background.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.e(TAG, "Background: " + e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press goes to the back stack or leaves.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
