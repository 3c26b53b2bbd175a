/*
 * A notification's id, title, message and time as plain fields with getters and setters, filled
 * either by the four-argument constructor or field by field after the empty one.
 */
package cyrivan.in.models;

public class NotificationModel {

    long id;

    String title;

    String message;

    String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The Long id is unboxed into a long, so a null id throws NullPointerException; time comes
     * before message here.
     */
    public NotificationModel(Long id, String title, String time, String message) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.message = message;
    }

    public NotificationModel() {

    }
}
