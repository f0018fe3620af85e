/*
 * Concrete subclass of the fragment that does the view binding, argument injection and click
 * wiring, and calls afterViews once the views exist. The order is fixed: onCreate registers this
 * instance with its own notifier and reads the arguments; onCreateView inflates the layout;
 * onViewCreated fires the notifier, which runs onViewChanged to look up views, attach listeners
 * and then call afterViews. onDestroyView drops every view reference. FragmentBuilder_ creates
 * instances with the fee entity stored in the arguments Bundle.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MultiShipmentFeeByWeightEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentPaymentDeliverV2_
        extends FragmentPaymentDeliverV2
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key; it matches the literal used by injectFragmentArguments_ and the builder.
     */
    public final static String ENTITY_GET_MULTI_SHIPMENT_FEE_BY_WEIGHT_ARG = "entityGetMultiShipmentFeeByWeight";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current only while init_ registers with it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the fragment's layout when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_deliver_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the old views once the view is destroyed; the next onViewChanged assigns them
        // again.
        contentView_ = null;
        this.scrollView = null;
        this.llDeliverWays = null;
        this.llInsurance = null;
        this.llIDArea = null;
        this.tvClearCustomDesc = null;
        this.tvCBEDesc = null;
        this.btnInsurance = null;
        this.tvChooseDate = null;
        this.etIdNum = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier so onViewChanged binds against the content view that now exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is missing, and listeners are attached only to views
        // that were found.
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        llDeliverWays = hasViews.internalFindViewById(R.id.llDeliverWays);
        llInsurance = hasViews.internalFindViewById(R.id.llInsurance);
        llIDArea = hasViews.internalFindViewById(R.id.llIDArea);
        tvClearCustomDesc = hasViews.internalFindViewById(R.id.tvClearCustomDesc);
        tvCBEDesc = hasViews.internalFindViewById(R.id.tvCBEDesc);
        btnInsurance = hasViews.internalFindViewById(R.id.btnInsurance);
        tvChooseDate = hasViews.internalFindViewById(R.id.tvChooseDate);
        etIdNum = hasViews.internalFindViewById(R.id.etIdNum);
        // Only needed locally for its click listener, so it is not stored in a field.
        View btnConfirm = hasViews.internalFindViewById(R.id.btnConfirm);
        if (btnInsurance != null) {
            btnInsurance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentPaymentDeliverV2_.this.btnInsurance();
                }

            }
            );
        }
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentPaymentDeliverV2_.this.btnConfirm();
                }

            }
            );
        }
        if (tvChooseDate != null) {
            tvChooseDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentPaymentDeliverV2_.this.tvChooseDate();
                }

            }
            );
        }
        // Runs last, so afterViews sees every bound field and active listener.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // If the Bundle or the key is missing, the entity field is left unchanged.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("entityGetMultiShipmentFeeByWeight")) {
                entityGetMultiShipmentFeeByWeight = ((MultiShipmentFeeByWeightEntity) args_.getSerializable("entityGetMultiShipmentFeeByWeight"));
            }
        }
    }

    /**
     * Collects arguments in the inherited args Bundle; build attaches them to a new instance of
     * this subclass.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentPaymentDeliverV2>
    {



        @Override
        public FragmentPaymentDeliverV2 build() {
            FragmentPaymentDeliverV2_ fragment_ = new FragmentPaymentDeliverV2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ entityGetMultiShipmentFeeByWeight(MultiShipmentFeeByWeightEntity entityGetMultiShipmentFeeByWeight) {
            // Stored as Serializable under the key that injectFragmentArguments_ reads back.
            args.putSerializable("entityGetMultiShipmentFeeByWeight", entityGetMultiShipmentFeeByWeight);
            return this;
        }

    }

}
