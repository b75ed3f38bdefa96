/*
 * Binds a list of saved-city records to RecyclerView rows, using each record's city_name as the
 * row title. The row and its delete icon both carry the bound position as a view tag. A row tap
 * uses that tag to send the record's row_id and name to WeatherActivity. A delete tap parses
 * row_id to an int for opendialog, whose confirm button deletes the row through DatabaseHelper and
 * then calls WeatherCityListActivity.reset(). onCreateViewHolder must run before either dialog
 * button is tapped, because it creates the shared animation and database helper that the buttons
 * use.
 */
package com.dm.apps.weatheralerts.dp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.WeatherActivity;
import com.dm.apps.weatheralerts.dp.WeatherCityListActivity;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.util.WeadtherListClass;

import java.util.List;

/**
 * Lists saved cities from CityData, showing each row's city name as its title. Tapping a row opens
 * WeatherActivity for it, and the delete icon asks for confirmation first.
 */
public class WeatherCityAdapter extends RecyclerView.Adapter<WeatherCityAdapter.ViewHolder> {

    /**
     * The constructor stores the caller's list reference itself, so getItemCount and every bind
     * read the list as the caller currently holds it.
     */
    private List<WeadtherListClass> CityData;
    private LayoutInflater mInflater;
    Activity mctx;
    /**
     * This field and db are assigned in onCreateViewHolder, so each new holder replaces them and
     * they stay null until the first holder exists. The dialog listeners use whichever instance
     * was assigned last.
     */
    Animation objAnimation;
    /**
     * Reassigned on every opendialog call; both button listeners dismiss whatever dialog this
     * field holds at the moment they are tapped.
     */
    Dialog dialog;
    DatabaseHelper db;

    public WeatherCityAdapter(Activity context, List<WeadtherListClass> CityList) {
        this.mInflater = LayoutInflater.from(context);
        this.CityData = CityList;
        this.mctx = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.city_view_row, parent, false);
        /*Button Animation Start*/
        objAnimation = AnimationUtils.loadAnimation(mctx,
                R.anim.button_push);
        db=new DatabaseHelper(mctx);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String ptitle = CityData.get(position).city_name;

        holder.Title_Event.setText(ptitle);

        // The bound position is kept in the view tag and read back on click to find the row in
        // CityData.
        holder.chat_rel.setTag(position);
        holder.chat_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag was stored as an Integer in onBindViewHolder, so this cast unboxes it
                // back to the bound position.
                int id = (int) v.getTag();
                // Any exception thrown while reading the record or starting the activity is caught
                // and only printed, so the tap then has no visible effect.
                try {
                    String vIdpos = CityData.get(id).row_id;
                    String vTitle = CityData.get(id).city_name;
                    EUGeneralHelper.is_come_from_start = false;
                    Intent myintent = new Intent(mctx, WeatherActivity.class);
                    myintent.putExtra("fromlist", "list");
                    myintent.putExtra("idpos", vIdpos);
                    myintent.putExtra("Title", vTitle);
                    mctx.startActivity(myintent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.delete_btn.setTag(position);
        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = (int) v.getTag();
                // row_id is stored as text and parsed here. A non-numeric value throws
                // NumberFormatException, and this listener has no try block around the parse.
                int Id_for_delete=Integer.parseInt(CityData.get(id).row_id);
                opendialog(Id_for_delete);
            }
        });
    }

    public void opendialog(int id_for_delete) {
        // Built from the activity passed to the constructor; both buttons are looked up inside the
        // delete_dialog layout.
        dialog = new Dialog(mctx, R.style.TransparentBackground);
        dialog.setContentView(R.layout.delete_dialog);

        TextView No_btn = dialog.findViewById(R.id.No_btn);
        TextView save_btn = dialog.findViewById(R.id.save_btn);

        No_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Plays the shared push animation on the tapped button and closes the dialog
                // without touching the database.
                v.startAnimation(objAnimation);
                dialog.dismiss();

            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.startAnimation(objAnimation);
                /*delete city*/

                db.openToWrite();
                db.delete_Data(id_for_delete);
                // This redraws from CityData as it stands, which is not edited here. reset() on
                // the list screen runs after the database row is gone.
                notifyDataSetChanged();
                WeatherCityListActivity.reset();
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    @Override
    public int getItemCount() {
        // Reads the size of the shared list on every call, so the count follows whatever the
        // caller's list currently holds.
        return CityData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout chat_rel;
        ImageView delete_btn;
        TextView Title_Event;


        ViewHolder(View itemView) {
            super(itemView);

            chat_rel = itemView.findViewById(R.id.chat_rel);
            Title_Event = itemView.findViewById(R.id.Title_Event);
            delete_btn=itemView.findViewById(R.id.delete_btn);
        }

    }


}
