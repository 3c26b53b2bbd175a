/*
 * Holds string constants only, grouped in nested interfaces whose fields are implicitly public
 * static final: preference keys, server endpoint paths, JSON field names for users, rooms and
 * configuration, intent extras and payment gateway values. Most values are compile-time constants
 * inlined into callers, so changing one means recompiling its users; LOCAL_IP and DEVICE_SET are
 * the exception, computed when ApiNames is first initialized. Several keys repeat across groups
 * with different letter case, so the group chosen decides the exact string.
 */
package cyrivan.in.constants;

public class ApiConstant {

    public interface PrefConstants {
        String LOGIN_SCREN = "login";
        String SIGNUP_SCREEN = "SIGNUP";
        String SCREEN = "screen";
        String DEVICE_ID = "device_id";
        String PROFILE_IMG = "profile_image";
    }

    public interface ApiNames {
        /**
         * BASE_URL has no trailing slash and each path below begins with one, so BASE_URL + LOGIN
         * puts a single separator between them.
         */
        String BASE_URL = "https://www.smarthome.example/api/app";
        String SIGNUP = "/add_user/";
        String LOGIN = "/login_user/";
        String VERIFY_OTP = "/validate_OTP/";
        String CHILD_LIST = "/child_list/";
        String AUTH_KEY = "YOUR_AUTH_KEY";
        String ADD_CHILD = "/add_child/";
        String UPDATE_CHILD = "/update_child/";
        String DELETE_CHILD = "/delete_child/";
        String ROOMS_INFO = "/rooms_info/";

        // -----------------------post config----------------------//
        String CONFIG_DATA = "/post_user_config//";

        // -----------------------get config----------------------//

        String GET_CONFIG_DATA = "/get_user_config/";
        String GET_NOTIFICATIONS = "/get_user_notification/";

        // ----------------------schedule device--------------//
        String SCHEDULE_DEVICE = "/schedule_device/";
        String DELETE_SCHEDULE = "/delete_schedule/";
        String GET_SCHEDULE_HISTORY = "/get_schedules/";

        /**
         * Plain HTTP to the switchboard's set-up address, by default its fixed local address; the
         * system property cyrivan.device.url points it elsewhere. The JSON payload is appended
         * directly after "json=".
         */
        String LOCAL_IP = System.getProperty("cyrivan.device.url", "http://192.168.4.1") + "/";
        /**
         * Because LOCAL_IP comes from System.getProperty, it is not a compile-time constant: it is
         * read once when ApiNames initializes, so the property must be set before first access,
         * and later changes are ignored. The result ends in a slash followed by a?json=.
         */
        String DEVICE_SET = LOCAL_IP + "a?json=";

    }

    public interface PreferenceConstants {
        String X_API_KEY = "X-API-KEY";
        String IS_APP_TOUR = "isAppTour";
        String UserID = "userId";

    }

    public interface ApiKeys {
        String IS_PARENT = "is_parent";
        String NAME = "name";
        /**
         * Names and values differ here: Mobile's value is phone, and USERID's is id, not the
         * userId of PreferenceConstants.UserID.
         */
        String Mobile = "phone";
        String EMAIL = "email";
        String AGE = "age";
        String GENDER = "gender";
        String OTP = "otp";
        String REQ_TYPE = "req_type";
        String DeviceId = "device_id";
        String SERVICE_TYPE = "service_type";
        String AUTH_KEY = "auth_key";
        String PARENT_ID = "parent_id";
        String CHILDID = "child_id";
        String USERID = "id";
        String ADMIN_NUMBER = "admin_number";
        // --------------------Config -Info------------//
        String CONFIG_INFO = "config";
        /**
         * Lower-case key1 and key2 here, unlike UserDetails.KEY1 and KEY2 (Key1, Key2); JSON
         * lookups are case-sensitive, so the two sets address different fields. IP and PORT differ
         * the same way.
         */
        String KEY1 = "key1";
        String KEY2 = "key2";
        String ROOMS_INFO = "rooms_info";
        String SSID = "ssid";
        String PASSWORD = "password";
        String IP = "IP";
        String PORT = "PORT";
        String PAYMENT_STATUS = "payment_status";
        String ADDRESS = "address";
        String CITY = "city";
        String STATE = "state";
        String DATE = "date";
        String TIMEING = "timing";
        String PRICE = "price";
        String GROUPING = "grouping";
        String SCHEDULING = "scheduling";
        String PAYMENT_MODE = "payment_type";
        String CREATED_BY = "created_by";
        /**
         * ROOMS_ID and CHILDLIST below share the value rooms, as does UserDetails.ROOMS, so all
         * three name one field.
         */
        String ROOMS_ID = "rooms";

        // ---------------------Room-Infromation --------------------//
        String ROOM_PERMISSIONS = "room_permissions";
        String CHILDLIST = "rooms";

    }

    public interface RoomDetails {
        /**
         * Keys for a single room's data; ROOM_NAME has the same value, name, as ApiKeys.NAME.
         */
        String ACTION = "action";
        String ROOM_ID = "roomid";
        String TYPE = "type";
        String ROOM_IMG = "roomImg";
        String ROOM_NAME = "name";
        String ROOM_SUB = "sub";
        String ROOM_PUB = "pub";
        String ROOM_APPLIANCE = "roomd";
    }

    public interface UserDetails {
        // ---------------------User-Infromation --------------------//
        String USERID = "id";
        String IS_PARENT = "is_parent";
        String NAME = "name";
        String Mobile = "phone";
        String EMAIL = "email";
        String GENDER = "gender";
        String CREATED_BY = "created_by";
        String DeviceId = "device_id";
        String OTP = "otp";
        String CTR_CODE = "91";
        String GROUPING = "grouping";
        String SCHEDULING = "scheduling";
        String ROOM_PERMISSIONS = "room_permissions";
        /**
         * Same value as ROOM_PERMISSIONS, so either constant reads the same key.
         */
        String ROOMS_PERMISSIONS = "room_permissions";
        String KEY1 = "Key1";
        String KEY2 = "Key2";
        String IP = "ip";
        String PORT = "port";
        String ROOMS_INFO = "rooms_info";
        String ROOMS_INFO_AVIL = "rooms_info_available";


        // ---------------------Room-Infromation --------------------//

        String ROOMS = "rooms";

        /**
         * GROUPSUF and SCHEDULINGSUF repeat GROUPING and SCHEDULING exactly.
         */
        String GROUPSUF = "grouping";
        String SCHEDULINGSUF = "scheduling";
        String TIMERSUF = "timer";

    }

    public interface AppDetails {
        String AdminMobile = "adminMobile";
        String DeviceID = "deviceId";
        String STATES = "states";
    }

    public interface PaymentGatway {
        String Merchant_Key = "YOUR_MERCHANT_KEY";
        String Merchant_Key_TEST = "YOUR_TEST_MERCHANT_KEY";
        String Salt_TEST = "YOUR_TEST_SALT";
    }

    public interface IntentKeys {
        /**
         * Intent extra keys; their values are distinct, so extras put under them never overwrite
         * one another.
         */
        String SUB_SERVICEID = "sub_serviceId";
        String SUB_SERVICE_NAME = "sub_serviceName";
        String SUB_SERVICE_PRICE = "sub_servicePrice";
        String SERVICE_NAME = "service_name";
        String SERVICE_ID = "service_id";

    }


}
