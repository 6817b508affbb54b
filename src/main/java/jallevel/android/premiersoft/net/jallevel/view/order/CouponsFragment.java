/*
 * Shows a screen with a toolbar, a vertical coupon list and a button for an extra coupon.
 * onCreateView inflates the layout, onViewCreated binds the views and wires the list and toolbar,
 * and onDestroyView releases those bindings, so the bound fields are usable only between those two
 * callbacks. CouponsAdapter turns a List of Coupon into rows built by CouponViewHolder. It
 * forwards each row's two button clicks, together with that row's Coupon, to listeners supplied by
 * whoever creates the adapter.
 */
package jallevel.android.premiersoft.net.jallevel.view.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import jallevel.android.premiersoft.net.jallevel.R;
import jallevel.android.premiersoft.net.jallevel.model.Coupon;
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OnItemClickListener;

import java.util.List;

public class CouponsFragment extends Fragment {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    @BindView(R.id.button_apply_extra_coupon) Button button_apply_extra_coupon;
    // Kept to release the bound views when the view is destroyed.
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself, and a view that already has a parent cannot be added again.
        return inflater.inflate(R.layout.fragment_coupons, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens here because the view exists now. The returned Unbinder is kept so
        // onDestroyView can release the same bindings.
        unbinder = ButterKnife.bind(this, view);

        recyclerView.setNestedScrollingEnabled(false);
        // Without a LayoutManager, RecyclerView lays out no rows; this one stacks the rows
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the check keeps a
                // late tap on the back arrow from throwing.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        // ViewModelProviders.of(this) scopes the OrderViewModel to this fragment. It survives
        // configuration changes but is not the instance the hosting activity would get.
        OrderViewModel orderViewModel = ViewModelProviders.of(this).get(OrderViewModel.class);
        button_apply_extra_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound fields so the fragment, which can outlive its view, stops holding
        // the old views. A new view gets a new Unbinder in onViewCreated.
        unbinder.unbind();
    }


    public static class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder> {

        private final List<Coupon> coupons;
        /**
         * Either listener may be null, and then that button gets no click handler on any row.
         */
        private final OnItemClickListener<Coupon> onCheckRulesClickListener, onApplyCouponClickListener;

        /**
         * Taken from the RecyclerView when the adapter is attached, so it stays null before that.
         */
        private Context context;

        public CouponsAdapter(List<Coupon> coupons, OnItemClickListener<Coupon> onCheckRulesClickListener, OnItemClickListener<Coupon> onApplyCouponClickListener) {
            this.coupons = coupons;
            this.onCheckRulesClickListener = onCheckRulesClickListener;
            this.onApplyCouponClickListener = onApplyCouponClickListener;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            context = recyclerView.getContext();
        }

        @NonNull
        @Override
        public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return CouponViewHolder.instance(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
            // The final local lets each click handler report the coupon bound at this position.
            // Rebinding a recycled holder replaces both handlers, so they never point at an older
            // coupon.
            final Coupon coupon = coupons.get(position);
            holder.text_title.setText(coupon.getTitle());
            if (onCheckRulesClickListener != null)
                holder.button_check_rules.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCheckRulesClickListener.onClick(coupon);
                    }
                });
            if (onApplyCouponClickListener != null)
                holder.button_apply_coupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApplyCouponClickListener.onClick(coupon);
                    }
                });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so onBindViewHolder is never called and coupons.get
            // never runs on null.
            return coupons != null ? coupons.size() : 0;
        }

        public static class CouponViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.text_title) TextView text_title;
            @BindView(R.id.text_validity) TextView text_validity;
            @BindView(R.id.button_check_rules) Button button_check_rules;
            @BindView(R.id.button_apply_coupon) Button button_apply_coupon;

            public static CouponViewHolder instance(ViewGroup parent) {
                // Passing parent with attachToRoot false gives the row layout params suited to the
                // list without adding it, since RecyclerView adds the row itself.
                return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_coupon, parent, false));
            }

            CouponViewHolder(@NonNull View itemView) {
                super(itemView);

                // Fills the four annotated fields from the row view; onBindViewHolder depends on
                // them being set here.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
