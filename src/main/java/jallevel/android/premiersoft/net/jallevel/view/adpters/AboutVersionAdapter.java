/*
 * Shows a list of AboutVersion entries in a RecyclerView, one row per element, and reports taps on
 * a row to a Callback. Rows reuse the item_setting layout, and the Holder gets its two text views
 * through ButterKnife. onBindViewHolder puts the entry's name into the description view and always
 * hides the order counter. The list is stored by reference, not copied, so its size at the time of
 * each getItemCount call decides how many rows appear.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jallevel.android.premiersoft.net.jallevel.R;
import jallevel.android.premiersoft.net.jallevel.model.AboutVersion;

import java.util.List;

public class AboutVersionAdapter extends RecyclerView.Adapter<AboutVersionAdapter.Holder> {

    private List<AboutVersion> aboutVersions;
    private Callback callback;

    public AboutVersionAdapter(List<AboutVersion> aboutVersions, Callback callback) {
        this.aboutVersions = aboutVersions;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.textDescription.setText(aboutVersions.get(position).getName());

        // The shared row layout has an order counter that this list never uses; hiding it on every
        // bind also stops a recycled row from showing a value left over from earlier.
        holder.totOrders.setVisibility(View.GONE);

        // The listener captures the position at bind time and looks the item up by that index only
        // when the tap happens. A null callback makes the tap throw NullPointerException.
        holder.itemView.setOnClickListener(view -> callback.onClick(aboutVersions.get(position)));
    }

    @Override
    public int getItemCount() {
        return aboutVersions.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_description)
        TextView textDescription;

        @BindView(R.id.tot_orders)
        TextView totOrders;

        Holder(@NonNull View itemView) {
            super(itemView);

            // Fills textDescription and totOrders from itemView, so a layout that lacks either id
            // fails here, when the holder is created, not later at bind time.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface Callback {
        void onClick(AboutVersion aboutVersion);
    }
}
