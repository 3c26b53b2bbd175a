package cyrivan.in.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cyrivan.in.R;
import cyrivan.in.models.ModeSelectorModel;

import java.util.List;

/**
 * One row per switch, each with a toggle whose state mirrors the model's checked flag.
 */
public class ModeAdapter extends  RecyclerView.Adapter<ModeAdapter.MyViewHolder> {
    private String TAG = ModeAdapter.class.getSimpleName();

    private List<ModeSelectorModel> mDataset;
    private Context context;

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ToggleButton toggleButton;
        TextView switchName;

        public MyViewHolder(View v) {
            super(v);
            toggleButton = (ToggleButton) v.findViewById(R.id.toggle);
            switchName =(TextView) v.findViewById(R.id.switchName);

        }
    }


    public ModeAdapter(List<ModeSelectorModel> dataitemList, Context context) {
        this.mDataset = dataitemList;
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ModeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_room, parent, false);
        ModeAdapter.MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final ModeSelectorModel mModel = mDataset.get(position);
        holder.switchName.setText(mModel.getName());
        Log.e(TAG, context.getResources().getString(R.string.mdata) +mDataset.get(position));
        // The toggle's background drawable is named after the device type
        String lowerResText = mDataset.get(position).getDevicetype().toLowerCase().trim();
        int id = context.getResources().getIdentifier(lowerResText, "drawable", context.getPackageName());
        holder.toggleButton.setBackgroundResource(id);
        // Set before the listener is attached, so restoring a recycled row's state triggers no
        // click handling.
        holder.toggleButton.setChecked(mModel.isChecked());

        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG,"CLICKED="+holder.toggleButton.getText()+", Checked="+mModel.isChecked());

                mDataset.get(position).setChecked(mModel.isChecked());


                // The ToggleButton flips itself before onClick runs. Setting it from the flipped
                // model keeps view and model equal.
                if(mModel.isChecked()){
                    holder.toggleButton.setChecked(false);
                    mModel.setChecked(false);

                }

                else {

                    mModel.setChecked(true);
                    holder.toggleButton.setChecked(true);

                }
            }
        });


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
