/*
 * Shows EnumSetting entries as rows in a RecyclerView and passes taps on a row to a Callback. It
 * shares the item_setting layout with the about list. The one difference is the row whose id
 * matches EnumSetting.ORDER, which shows the count given to the constructor when that count is
 * above zero. Nothing in the class changes count after construction.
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
import jallevel.android.premiersoft.net.jallevel.model.EnumSetting;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {

    private List<EnumSetting> settings;
    private Callback callback;
    private Integer count = 0;

    public SettingsAdapter(List<EnumSetting> settings, Callback callback, int count) {
        this.settings = settings;
        this.callback = callback;
        this.count = count;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.textDescription.setText(settings.get(position).getName());

        // Compares ids rather than enum instances. With count 3 the ORDER row shows "3". With
        // count 0, or on any other row, the counter is hidden, and the explicit GONE resets rows
        // that are being recycled.
        if (settings.get(position).getId() == EnumSetting.ORDER.getId() && count > 0) {
            // count + "" turns the number into text. Passing the int itself to setText would make
            // it be read as a string resource id.
            holder.totOrders.setText(count + "");
            holder.totOrders.setVisibility(View.VISIBLE);
        } else
            holder.totOrders.setVisibility(View.GONE);

        // The tapped setting is looked up by the position captured at bind time; callback must not
        // be null.
        holder.itemView.setOnClickListener(view -> callback.onClick(settings.get(position)));
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_description)
        TextView textDescription;

        @BindView(R.id.tot_orders)
        TextView totOrders;

        Holder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public interface Callback {
        void onClick(EnumSetting setting);
    }
}
