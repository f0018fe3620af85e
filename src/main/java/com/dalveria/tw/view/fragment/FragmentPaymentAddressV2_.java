/*
 * Extends FragmentPaymentAddressV2 to read the tax flag from the arguments, inflate
 * fragment_payment_address_v2, bind its five views and wire the Next button before afterViews
 * runs. onCreate registers the fragment with its own view-change notifier, and onViewCreated fires
 * it so onViewChanged can bind views. setList and showServerMsg are posted to the UI thread, and
 * getAddressList runs on the background executor. FragmentBuilder_ puts the flag into the
 * arguments that injection reads.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentPaymentAddressV2_
  extends FragmentPaymentAddressV2
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Key used by both the builder's mIsIncludeTax setter and injectFragmentArguments_.
   */
  public final static String M_IS_INCLUDE_TAX_ARG = "mIsIncludeTax";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ goes to whichever notifier is current, so it must happen between this
    // swap and the restore below.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    // Returns null while no view exists, before onCreateView or after onDestroyView.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Used when the superclass returns no view; attachToRoot is false because the fragment
      // manager attaches the view.
      contentView_ = inflater.inflate(R.layout.fragment_payment_address_v2, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these fields releases the destroyed hierarchy; onViewChanged assigns fresh views
    // for the next one.
    contentView_ = null;
    swipe = null;
    rvAddressList = null;
    layoutNoData = null;
    llButton = null;
    btnNext = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Runs before super.onCreate, so mIsIncludeTax is set before any superclass code reads it.
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  public <T extends Object> T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  public <T extends Object> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  public void onViewChanged(HasViews hasViews) {
    swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
    rvAddressList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvAddressList));
    layoutNoData = ((View) hasViews.internalFindViewById(R.id.layout_no_data));
    llButton = ((LinearLayout) hasViews.internalFindViewById(R.id.llButton));
    btnNext = ((Button) hasViews.internalFindViewById(R.id.btnNext));
    // Without a btnNext in the layout no listener is set, and afterViews still runs.
    if (btnNext!= null) {
      btnNext.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          FragmentPaymentAddressV2_.this.btnNext();
        }
      });
    }
    // All five fields are bound first, because afterViews uses swipe and rvAddressList right away.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // When the key is absent, the flag keeps its default of false.
      if (args_.containsKey(M_IS_INCLUDE_TAX_ARG)) {
        mIsIncludeTax = args_.getBoolean(M_IS_INCLUDE_TAX_ARG);
      }
    }
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentPaymentAddressV2_.FragmentBuilder_, FragmentPaymentAddressV2>
  {


    @Override
    public FragmentPaymentAddressV2 build() {
      // For example, builder().mIsIncludeTax(true).build() returns a FragmentPaymentAddressV2_
      // whose arguments map "mIsIncludeTax" to true, which onCreate copies into the field.
      FragmentPaymentAddressV2_ fragment_ = new FragmentPaymentAddressV2_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentPaymentAddressV2_.FragmentBuilder_ mIsIncludeTax(boolean mIsIncludeTax) {
      args.putBoolean(M_IS_INCLUDE_TAX_ARG, mIsIncludeTax);
      return this;
    }

  }

    @Override
    void setList(final PaymentAddressEntity e) {
        // The superclass body is posted to the UI thread, so the API callback can call this from
        // any thread; the view update happens later, not before return.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentAddressV2_.super.setList(e);
            }
        }, 0L);
    }

    @Override
    void showServerMsg(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentAddressV2_.super.showServerMsg(msg);
            }
        }, 0L);
    }

    @Override
    void getAddressList() {
        // The request starts off the UI thread; a Throwable from the superclass body goes to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentAddressV2_.super.getAddressList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
