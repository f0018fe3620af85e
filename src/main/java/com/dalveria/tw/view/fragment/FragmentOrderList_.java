/*
 * Extends FragmentOrderList to read the order type from the fragment arguments, inflate
 * fragment_order_list, bind its four views and move chosen superclass methods onto other threads.
 * onCreate registers the fragment with its own view-change notifier. Once the view exists,
 * onViewCreated fires that notifier, which calls onViewChanged to look up the views and then
 * afterViews. Five UI methods are posted to the UI thread and three data methods run on the
 * background executor, each delegating to the superclass body. FragmentBuilder_ stores the order
 * type in the arguments bundle that the injection step reads back.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.enumeration.OrderType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentOrderList_
  extends FragmentOrderList
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Bundle key shared by the builder's orderType setter and injectFragmentArguments_; both must
   * use this same string or orderType is never filled.
   */
  public final static String ORDER_TYPE_ARG = "orderType";
  private View contentView_;
  /**
   * Per-instance notifier that collects the listeners registered while onCreate has it installed;
   * it is fired from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Bean store for BeanHolder, keyed by class, so it holds one bean per class and putBean replaces
   * any earlier one.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier swaps the static current notifier and returns the old one.
    // registerOnViewChangedListener in init_ adds to whichever notifier is current, so init_ must
    // run between this swap and the restore below, or the listener would end up in another
    // notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public <T extends View> T internalFindViewById(int id) {
    // contentView_ is null before onCreateView and after onDestroyView, so lookups at those times
    // return null instead of throwing.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The superclass returns null when it supplies no view of its own; the layout is then inflated
    // with attachToRoot false because the fragment manager adds the view to the container itself.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_order_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the view fields lets a fragment that outlives its view, such as one on the back
    // stack, release the old hierarchy; onViewChanged rebinds them when a new view is created.
    contentView_ = null;
    swipeRefreshLayout = null;
    recyclerView = null;
    progressBar = null;
    layoutNoData = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments are injected before super.onCreate runs, so orderType is already set when the
    // superclass's onCreate executes.
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the superclass's onViewCreated and triggers onViewChanged once for each newly
    // created view.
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
    swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
    layoutNoData = ((View) hasViews.internalFindViewById(R.id.layout_no_data));
    // afterViews runs only after all four fields are assigned; an id missing from the layout
    // leaves its field null.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // When the key is absent, orderType keeps whatever value the superclass gave it.
      if (args_.containsKey(ORDER_TYPE_ARG)) {
        orderType = ((OrderType) args_.getSerializable(ORDER_TYPE_ARG));
      }
    }
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentOrderList_.FragmentBuilder_, FragmentOrderList>
  {


    @Override
    public FragmentOrderList build() {
      // For example, builder().orderType(t).build() returns a new FragmentOrderList_ whose
      // arguments map "orderType" to t; onCreate later copies t into orderType.
      FragmentOrderList_ fragment_ = new FragmentOrderList_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentOrderList_.FragmentBuilder_ orderType(OrderType orderType) {
      args.putSerializable(ORDER_TYPE_ARG, orderType);
      return this;
    }

  }

    @Override
    void refresh() {
        // The superclass body is posted to the UI thread with zero delay, so background work can
        // call this; the body runs later, not before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentOrderList_.super.refresh();
            }
        }, 0L);
    }

    @Override
    void setList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentOrderList_.super.setList();
            }
        }, 0L);
    }

    @Override
    void showMsg(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentOrderList_.super.showMsg(msg);
            }
        }, 0L);
    }

    @Override
    void toRating(final String orderId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentOrderList_.super.toRating(orderId);
            }
        }, 0L);
    }

    @Override
    void showFailedDialog(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentOrderList_.super.showFailedDialog(msg);
            }
        }, 0L);
    }

    @Override
    void getMemberSiteOrderList() {
        // The superclass body runs on the background executor; any Throwable is handed to the
        // thread's default uncaught exception handler instead of escaping the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentOrderList_.super.getMemberSiteOrderList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doConfirmReceived(final String orderId) {
        // Same background pattern; orderId is captured as a final so the task can pass it on.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentOrderList_.super.doConfirmReceived(orderId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void insertUnboxingRecord(final String orderId, final String url) {
        // Same background pattern, forwarding both captured arguments to the superclass.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentOrderList_.super.insertUnboxingRecord(orderId, url);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
