/*
 * A RecyclerView adapter that shows notifications, copying the title, time and message of each
 * model into three text views of the notification row layout.
 */
package cyrivan.in.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cyrivan.in.R;
import cyrivan.in.models.NotificationModel;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {
    private String TAG = NotificationsAdapter.class.getSimpleName();
    Context context;
    private List<NotificationModel> notificationsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView notftitle, notfTime, notfMsg;

        public MyViewHolder(View view) {
            super(view);
            notftitle = (TextView) view.findViewById(R.id.notification_title);
            notfTime = (TextView) view.findViewById(R.id.notification_time);
            notfMsg = (TextView) view.findViewById(R.id.notification_message);

        }
    }
    /**
     * The caller's list reference is kept as is, so the row count follows that list's current
     * size.
     */
    public NotificationsAdapter(Context context, List<NotificationModel> notificationsList) {
        this.context=context;
        this.notificationsList = notificationsList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The three fields are copied as given, with no formatting of the time.
        NotificationModel notificationModel = notificationsList.get(position);

        holder.notftitle.setText(notificationModel.getTitle());
        holder.notfTime.setText(notificationModel.getTime());
        holder.notfMsg.setText(notificationModel.getMessage());

    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

}
