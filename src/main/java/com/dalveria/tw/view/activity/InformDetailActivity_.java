/*
 * Subclass of InformDetailActivity that injects the launch extras, binds the layout's views and
 * moves selected base-class calls onto the UI thread or a background executor. In onCreate it
 * makes its own notifier current, registers itself and reads the extras before the base onCreate
 * runs, then restores the previous notifier. Setting the layout fires onViewChanged, which fills
 * the view fields, attaches the cancel click handler and finally calls afterViews. IntentBuilder_
 * builds the launching intent, storing the inform id and cancel flag under the same keys that
 * injectExtras_ reads back.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.ShipOrderDetailByInformShipStructEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InformDetailActivity_
		extends InformDetailActivity
		implements HasViews, OnViewChangedListener, BeanHolder {

	/**
	 * These keys are shared by IntentBuilder_'s setters and injectExtras_, so changing one side
	 * alone breaks the hand-off of extras.
	 */
	public static final String M_INFORM_ID_EXTRA = "mInformId";
	public static final String M_IS_SHOW_CANCEL_EXTRA = "mIsShowCancel";
	/**
	 * Per-instance notifier; only listeners registered while it is the current notifier receive
	 * its view-changed events.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_= new OnViewChangedNotifier();
	/**
	 * Keyed by class; getBean returns null for a class that was never put.
	 */
	private final Map<Class<?>, Object> beans_ = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier returns the notifier it replaces. Swapping first makes init_'s
		// registration attach to this instance's notifier, and extras are injected before the base
		// onCreate so its code can already see them.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Restoring the earlier notifier keeps later registrations elsewhere from landing on this
		// activity's notifier.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// This call notifies the listener, so views are bound and afterViews runs only from here
		// on.
		setContentView(R.layout.activity_inform_detail);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast; a caller expecting the wrong view type gets a ClassCastException at its
		// assignment.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView overload notifies, so any later call rebinds all view fields and
		// runs afterViews again.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A view id missing from the layout leaves its field null; only btnShipCancel is
		// null-checked before use.
		llItemId = (LinearLayout) hasViews.internalFindViewById(R.id.llItemId);
		tvInformId = (TextView) hasViews.internalFindViewById(R.id.tvInformId);
		tvInformTime = (TextView) hasViews.internalFindViewById(R.id.tvInformTime);
		this.linearLayoutShipLocation = (LinearLayout) hasViews.internalFindViewById(R.id.linearLayoutShipLocation);
		this.tvShipLocation = (TextView) hasViews.internalFindViewById(R.id.tvShipLocation);
		tvShipEnhance = (TextView) hasViews.internalFindViewById(R.id.tvShipEnhance);
		llShipNote = (LinearLayout) hasViews.internalFindViewById(R.id.llShipNote);
		tvShipNote = (TextView) hasViews.internalFindViewById(R.id.tvShipNote);
		llItems = (LinearLayout) hasViews.internalFindViewById(R.id.llItems);
		btnShipCancel = (Button) hasViews.internalFindViewById(R.id.btnShipCancel);
		if (btnShipCancel!=null) {
			btnShipCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					InformDetailActivity_.this.btnShipCancel();
				}
			});
		}
		afterViews();
	}

	private void injectExtras_() {
		// Extras are null when the intent carries none; the fields then keep their defaults, and a
		// missing key likewise leaves its field untouched.
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(M_INFORM_ID_EXTRA)) {
				mInformId = extras_.getString(M_INFORM_ID_EXTRA);
			}
			if (extras_.containsKey(M_IS_SHOW_CANCEL_EXTRA)) {
				// Read as Serializable and cast, matching IntentBuilder_ storing a Boolean; a
				// value of another type would throw ClassCastException here.
				mIsShowCancel = (Boolean) extras_.getSerializable(M_IS_SHOW_CANCEL_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-injecting keeps mInformId and mIsShowCancel in step with whichever intent was set
		// last.
		injectExtras_();
	}

	@Override
	void setView(final ShipOrderDetailByInformShipStructEntity shipOrderDetailByInformShipStructEntity) {
		// The base view update is handed to UiThreadExecutor with no delay, so it reaches the UI
		// thread even when called from the background tasks below.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				InformDetailActivity_.super.setView(shipOrderDetailByInformShipStructEntity);
			}
		}, 0L);
	}

	@Override
	void showDoneDialog() {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				InformDetailActivity_.super.showDoneDialog();
			}
		}, 0L);
	}

	@Override
	void showFailDialog(final String msg) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				InformDetailActivity_.super.showFailDialog(msg);
			}
		}, 0L);
	}

	@Override
	void getShipOrderDetailByInformShipStruct() {
		// The base fetch runs on BackgroundExecutor; any Throwable is forwarded to the default
		// uncaught-exception handler on the worker thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					InformDetailActivity_.super.getShipOrderDetailByInformShipStruct();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void doCancelOrder() {
		// Same background dispatch as the fetch above, applied to the cancel request.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					InformDetailActivity_.super.doCancelOrder();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment;
		private androidx.fragment.app.Fragment fragmentSupport;

		public IntentBuilder_(Context context) {
			super(context, InformDetailActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity becomes the context, so the fragment has to be attached when
			// the builder is created.
			super(fragment.getActivity(), InformDetailActivity_.class);
			this.fragment = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), InformDetailActivity_.class);
			fragmentSupport = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			// Precedence: support fragment, then platform fragment, then an Activity context; any
			// other context starts without a request code, so no result comes back. The
			// support-fragment branch does not pass lastOptions.
			if (fragmentSupport != null) {
				fragmentSupport.startActivityForResult(intent, requestCode);
			} else {
				if (fragment != null) {
					fragment.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			return new PostActivityStarter(context);
		}

		public IntentBuilder_ mInformId(String mInformId) {
			// Stored under the key injectExtras_ reads, so the value arrives as mInformId in the
			// started activity.
			return super.extra(M_INFORM_ID_EXTRA, mInformId);
		}

		public IntentBuilder_ mIsShowCancel(Boolean mIsShowCancel) {
			return super.extra(M_IS_SHOW_CANCEL_EXTRA, mIsShowCancel);
		}
	}
}
