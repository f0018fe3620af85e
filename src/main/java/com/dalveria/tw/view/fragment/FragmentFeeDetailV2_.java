/*
 * Builds a fee-detail fragment from bundle arguments and wires its views before the superclass's
 * afterViews() runs. The builder stores four arguments under the key constants, and
 * injectFragmentArguments_() copies them back into the inherited fields during onCreate. When the
 * view is created, onViewCreated fires this instance's notifier, which calls onViewChanged; that
 * looks up each inherited view field by id and then calls afterViews(). onDestroyView clears those
 * view references, and showFailMsg always forwards to the superclass on the UI thread.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentFeeDetailV2_
    extends FragmentFeeDetailV2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key is written by a builder setter and read back by injectFragmentArguments_(), so both
     * sides must use the same constant or the field keeps its default.
     */
    public static final String M_IS_JP_ARG = "mIsJP";
    public static final String M_PRICE_ORDER_DETAIL_ENTITY_ARG = "mPriceOrderDetailEntity";
    public static final String M_HAS_SELECTED_TRANSPORT_COUPON_ARG = "mHasSelectedTransportCoupon";
    public static final String M_HAS_SELECTED_SERVICE_COUPON_ARG = "mHasSelectedServiceCoupon";
    /**
     * Root view used for all id lookups; it is set in onCreateView and nulled in onDestroyView,
     * and while it is null internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * Per-instance notifier; onCreate installs it only long enough for init_ to register this
     * fragment as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans by class for BeanHolder; a class that was never put returns null from getBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land on it, and
        // restoring the previous notifier afterwards keeps any enclosing component's notifier
        // intact.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the superclass already sees the
        // argument fields there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: a mismatched T shows up as a ClassCastException where the caller uses
        // the result, not here.
        return ((T) contentView_ .findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority, and the layout is inflated only when
        // it returns null; attachToRoot is false because the container attaches the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_fee_detail_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view keeps the fragment from holding the destroyed
        // hierarchy while it stays alive, for example on the back stack.
        contentView_ = null;
        llBoxList = null;
        llOtherFeeTitle = null;
        llOtherFee = null;
        rlHandleFee = null;
        tvHandleFee = null;
        rlDomestic = null;
        tvDomesticFee = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged, which binds the view fields and runs afterViews(), so the
        // binding happens only after the superclass's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentFeeDetailV2_.FragmentBuilder_ builder() {
        return new FragmentFeeDetailV2_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null rather than throwing.
        llBoxList = ((LinearLayout) hasViews.internalFindViewById(R.id.llBoxList));
        llOtherFeeTitle = ((LinearLayout) hasViews.internalFindViewById(R.id.llOtherFeeTitle));
        llOtherFee = ((LinearLayout) hasViews.internalFindViewById(R.id.llOtherFee));
        rlHandleFee = ((TableRow) hasViews.internalFindViewById(R.id.rlHandleFee));
        tvHandleFee = ((TextView) hasViews.internalFindViewById(R.id.tvHandleFee));
        rlDomestic = ((TableRow) hasViews.internalFindViewById(R.id.rlDomestic));
        tvDomesticFee = ((TextView) hasViews.internalFindViewById(R.id.tvDomesticFee));
        // Runs last, so every view field above is already bound when afterViews() starts.
        afterViews();
    }

    /**
     * A missing bundle or missing key leaves the field at its current value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_IS_JP_ARG)) {
                // mIsJP travels as a Serializable Boolean, so a null passed to the builder comes
                // back as null.
                mIsJP = ((Boolean) args.getSerializable(M_IS_JP_ARG));
            }
            if (args.containsKey(M_PRICE_ORDER_DETAIL_ENTITY_ARG)) {
                mPriceOrderDetailEntity = ((PriceOrderDetailEntity) args.getSerializable(M_PRICE_ORDER_DETAIL_ENTITY_ARG));
            }
            if (args.containsKey(M_HAS_SELECTED_TRANSPORT_COUPON_ARG)) {
                // The two coupon flags are stored as primitive booleans and read the same way.
                mHasSelectedTransportCoupon = args.getBoolean(M_HAS_SELECTED_TRANSPORT_COUPON_ARG);
            }
            if (args.containsKey(M_HAS_SELECTED_SERVICE_COUPON_ARG)) {
                mHasSelectedServiceCoupon = args.getBoolean(M_HAS_SELECTED_SERVICE_COUPON_ARG);
            }
        }
    }

    @Override
    void showFailMsg(final String msg) {
        // The superclass call is posted to the main thread with zero delay, so callers on any
        // thread can report a failure.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentFeeDetailV2_.super.showFailMsg(msg);
            }
        }
        , 0L);
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentFeeDetailV2_.FragmentBuilder_, FragmentFeeDetailV2 >
    {


        @Override
        public FragmentFeeDetailV2 build() {
            // Creates the concrete subclass and hands it the accumulated bundle; each build()
            // shares the same args object with this builder.
            FragmentFeeDetailV2_ fragment_ = new FragmentFeeDetailV2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key into args and returns this, so calls can be chained before
         * build().
         */
        public FragmentFeeDetailV2_.FragmentBuilder_ mIsJP(Boolean mIsJP) {
            args.putSerializable(M_IS_JP_ARG, mIsJP);
            return this;
        }

        public FragmentFeeDetailV2_.FragmentBuilder_ mPriceOrderDetailEntity(PriceOrderDetailEntity mPriceOrderDetailEntity) {
            args.putSerializable(M_PRICE_ORDER_DETAIL_ENTITY_ARG, mPriceOrderDetailEntity);
            return this;
        }

        public FragmentFeeDetailV2_.FragmentBuilder_ mHasSelectedTransportCoupon(boolean mHasSelectedTransportCoupon) {
            args.putBoolean(M_HAS_SELECTED_TRANSPORT_COUPON_ARG, mHasSelectedTransportCoupon);
            return this;
        }

        public FragmentFeeDetailV2_.FragmentBuilder_ mHasSelectedServiceCoupon(boolean mHasSelectedServiceCoupon) {
            args.putBoolean(M_HAS_SELECTED_SERVICE_COUPON_ARG, mHasSelectedServiceCoupon);
            return this;
        }

    }

}
