package cyrivan.in.utility;

import android.content.Context;

import com.google.gson.Gson;

import cyrivan.in.R;
import cyrivan.in.models.Appliance;
import cyrivan.in.models.RoomData;
import cyrivan.in.models.UserCustomData;

import java.util.ArrayList;

/**
 * The user's own room and appliance names. They are kept as one UserCustomData, in JSON, under
 * phone + "data": the key of the config the app fetches from and posts to the backend.
 */
public class CustomDataUtil {

    private Context context;
    private String phone;
    private Gson gson = new Gson();

    public CustomDataUtil(Context context, String phone) {
        this.context = context;
        this.phone = phone;
    }

    /**
     * The saved data, or null when nothing is saved for this phone.
     */
    public UserCustomData getData() {
        String json = PreferenceManager.getString(context, phone + "data", null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, UserCustomData.class);
    }

    /**
     * The user's name for the room, or null when it was never renamed.
     */
    public String getRoomNameById(int roomId) {
        RoomData room = findRoom(getData(), roomId);
        return room == null ? null : room.getName();
    }

    public void setRoomNameById(String phone, int roomId, String name) {
        UserCustomData data = getOrCreateData();
        data.setPhone(phone);
        getOrCreateRoom(data, roomId).setName(name);
        save(data);
        // The drawer, the schedule grid, voice "open" and the room's title read it here.
        PreferenceManager.saveString(context, context.getString(R.string.room) + roomId, name);
    }

    /**
     * The user's name for the appliance at this position of the room, or null when it was never
     * renamed.
     */
    public String getApplienceNameByRoomIdAndPosition(int roomId, int position) {
        RoomData room = findRoom(getData(), roomId);
        if (room == null || room.getAppliances() == null) {
            return null;
        }
        for (Appliance appliance : room.getAppliances()) {
            if (appliance.getPosition() == position) {
                return appliance.getApplName();
            }
        }
        return null;
    }

    public void setAppNameByRoomIdAndPos(int roomId, int position, String name) {
        UserCustomData data = getOrCreateData();
        RoomData room = getOrCreateRoom(data, roomId);
        if (room.getAppliances() == null) {
            room.setAppliances(new ArrayList<Appliance>());
        }
        for (Appliance appliance : room.getAppliances()) {
            if (appliance.getPosition() == position) {
                appliance.setApplName(name);
                save(data);
                return;
            }
        }
        room.getAppliances().add(new Appliance(position, name));
        save(data);
    }

    private UserCustomData getOrCreateData() {
        UserCustomData data = getData();
        if (data == null) {
            data = new UserCustomData(phone, new ArrayList<RoomData>());
        }
        if (data.getRooms() == null) {
            data.setRooms(new ArrayList<RoomData>());
        }
        return data;
    }

    private RoomData findRoom(UserCustomData data, int roomId) {
        if (data == null || data.getRooms() == null) {
            return null;
        }
        for (RoomData room : data.getRooms()) {
            if (room.getId() == roomId) {
                return room;
            }
        }
        return null;
    }

    private RoomData getOrCreateRoom(UserCustomData data, int roomId) {
        RoomData room = findRoom(data, roomId);
        if (room == null) {
            room = new RoomData(roomId, null, new ArrayList<Appliance>());
            data.getRooms().add(room);
        }
        return room;
    }

    private void save(UserCustomData data) {
        PreferenceManager.saveString(context, phone + "data", gson.toJson(data));
    }
}
