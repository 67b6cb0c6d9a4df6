/*
 * Shows a row of option buttons. Each button has a label from the given string array and an icon
 * chosen by matching the label text exactly. A click dispatches on the same label to the host
 * SplashActivity: picture-in-picture, clearing the recent list, fit-with-cropping video scaling,
 * or toggling recording. Labels that match none of these cases get no icon here and do nothing
 * when clicked.
 */
package org.dordevex.dark.tv;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;

import org.dordevex.dark.R;
import org.dordevex.dark.SplashActivity;

class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>{
    private String[] options;
    private SplashActivity activity;

  public static class OptionViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;

        TextView name;

        public OptionViewHolder(View view){
            super(view);
            icon=view.findViewById(R.id.optionImage);
            name=view.findViewById(R.id.optionName);
        }
    }


    public OptionsAdapter(SplashActivity activity, String[] r_options){
        // The array is used as given, and getItemCount reads its length, so it must not be null.
        this.options=r_options;
        this.activity=activity;
    }


    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public void onBindViewHolder(final OptionViewHolder holder, int position) {
      final ImageView icon = holder.icon;
        final String name=options[position];
        holder.name.setText(name);
    // PIP and ASPECT RATIO set their icon and then reach the block below, which returns early for
    // any label other than Clear Recent or Record. For "PIP" the lb_ic_pip background is set, the
    // name fails both later checks, and the method returns before a second setBackground.
    if(name.equals("PIP")){
        icon.setBackground(activity.getDrawable(R.drawable.lb_ic_pip));
    }
      if(name.equals("ASPECT RATIO")){
          icon.setBackground(activity.getDrawable(R.drawable.lb_ic_cc));
        }
        Drawable drawable;
        // Only Clear Recent and Record reach the final setBackground. Record gets the recording
        // drawable, and Clear Recent gets the same cc drawable as ASPECT RATIO.
        if(name.equals("Clear Recent")){
            drawable=activity.getDrawable(R.drawable.lb_ic_cc);
        }else{
            if(!name.equals("Record")){
                return;
            }
            drawable=activity.getDrawable(R.drawable.recording);
        }
        icon.setBackground(drawable);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the XML root's layout params are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.option,null);


        final OptionViewHolder holder=new OptionViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled holder maps to the option it
                // currently shows.
                int position = holder.getAdapterPosition();
                String option=options[position];
                // PIP acts only from API 24 (N) up, where enterPictureInPictureMode exists. Below
                // that, the click falls through to the other branches and matches none of them.
                if(option.equals("PIP") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    activity.hideRecentChannels();
                               activity.enterPictureInPictureMode();

                }

                else if(option.equals("Clear Recent")){
                       activity.clearViewHistory();

                }else if(option.equals("Fit")){
                  // Fit switches the player's video scaling to scale-to-fit-with-cropping.
                  activity.setResizeMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }else if(option.equals("Record")){
                    // A null recordTask means no recording is running, so the button toggles: it
                    // starts recording when null and stops it otherwise. In both cases the recent
                    // panel is hidden afterwards.
                    if(activity.recordTask==null){
                        activity.startRecording();

                    }else{
                        activity.stopRecording();
                    }
                    activity.hideRecentChannels();
                }

            }
        });

        return holder;
    }


}
