/*
 * Shows one package's items as rows with name, price, quantity and customs value, and in edit mode
 * lets the user type a customs value per item. afterViews builds the rows and seeds mInputCustoms,
 * which holds one text slot per item index. Each row's text watcher keeps its slot and the row
 * total (quantity times value) current as the user types. Saving from the options menu first
 * checks every slot, then shows a blocking progress dialog and sends all slots in a background
 * request. The UI-thread callbacks dismiss the dialog and either show the message or go back
 * through the host listener.
 */
package com.dalveria.tw.view.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.SpecialServicePicActivity_;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 關稅
 */
@EFragment(R.layout.fragment_payment_customs_v3)
public class FragmentPaymentCustomsV3 extends Fragment {

	/**
	 * Host activity, set in onAttach and cleared in onDetach; warnings, the title and back
	 * navigation all go through it.
	 */
	private OnFragmentInteractionListener mListener;

	@ViewById(R.id.llItems) LinearLayout llItems;

	@FragmentArg boolean mCanEdit; // true: 可編輯 / false: 不可編輯
	/**
	 * Its items list sets the row count, the size of mInputCustoms and the order of the items sent
	 * on save.
	 */
	@FragmentArg PriceOrderDetailEntity.PackageInfo mPackage;
	@FragmentArg boolean mIsJP;
	/**
	 * Format string that takes one argument, the formatted amount; chosen in afterViews from mIsJP
	 * and used for every price on the rows.
	 */
	private String mCurrency;

	private AlertDialog mAlertDialog;
	/**
	 * Not cancelable, so the user cannot act until showServerMsg or updateDone dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Customs value per item as text, at the same index as mPackage.items; written by afterViews
	 * and the watchers in edit mode, read by checkCustoms and doUpdatePackageShipInfo.
	 */
	private String[] mInputCustoms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate()");
		// Without this, onCreateOptionsMenu is not called and the save action never appears.
		setHasOptionsMenu(true);

		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.common_str_waiting));
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The save action appears only in edit mode and when the ship method is not "cbe" in any
		// letter case.
		if(mCanEdit && !mPackage.shipMethod.toLowerCase().equals("cbe")) {
			inflater.inflate(R.menu.menu_save_text, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if(item.getItemId() == R.id.action_save) {
			// Nothing is sent unless every value is above zero; otherwise a warning is shown
			// instead.
			if(checkCustoms()) {
				UtilityTools.hideKeyboard(getActivity());
				// Shown before the background call starts; every result path dismisses it on the
				// UI thread.
				mProgressDialog.show();
				doUpdatePackageShipInfo();
			} else {
				mListener.showWarningMsg(getString(R.string.payment_customs_not_fill));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false at the first value at or below zero, so an emptied field, stored as "0",
	 * blocks saving.
	 */
	private boolean checkCustoms(){
 		for(String mInputCustom : mInputCustoms) {
			double customs = Double.parseDouble(mInputCustom);
			if(customs <= 0) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host must implement the listener; any other host fails as soon as the fragment
		// attaches.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@AfterViews
	void afterViews() {

		mListener.setActivityTitle(getString(R.string.package_content_and_customs));
        if(mIsJP) {
            mCurrency = getString(R.string.common_currency_jp_v2);
        } else {
            mCurrency = getString(R.string.common_currency_us_v2);
        }

		// One slot per item in the same order; i is copied to finalI so the click lambda and the
		// watcher keep this row's index.
		mInputCustoms = new String[mPackage.items.size()];
		for (int i =0; i< mPackage.items.size(); i++) {
			final int finalI = i;

			final View itemLayout = View.inflate(getContext(), R.layout.item_package_item_customs, null);

			TextView tvItemCount = itemLayout.findViewById(R.id.tvItemCount);
			// Rows are numbered from 1 for display.
			tvItemCount.setText(String.format(getString(R.string.package_item_count), i+1));

			TextView tvItemService = itemLayout.findViewById(R.id.tvItemService);
			// The service link shows only for items with extra services, and tapping it opens the
			// dialog for this row's index.
			if(mPackage.items.get(i).spServices.isEmpty()) {
				tvItemService.setVisibility(View.GONE);
			} else {
				tvItemService.setVisibility(View.VISIBLE);
				tvItemService.setOnClickListener(v -> showServiceDialog(finalI));
			}

			TextView tvItemName = itemLayout.findViewById(R.id.tvItemName);
			tvItemName.setText(mPackage.items.get(i).name);

			TextView tvItemPrice = itemLayout.findViewById(R.id.tvItemPrice);
			tvItemPrice.setText(String.format(mCurrency, UtilityTools.formattedPrice(mPackage.items.get(i).price, mIsJP)));

			TextView tvItemQuantity = itemLayout.findViewById(R.id.tvItemQuantity);
			// qty is text here; the watcher below parses it as a double to compute the total.
			tvItemQuantity.setText(mPackage.items.get(i).qty);

			final TextView tvCustomTitle = itemLayout.findViewById(R.id.tvCustomTitle);
			final TextView tvTotalCustoms = itemLayout.findViewById(R.id.tvTotalCustoms);
			tvTotalCustoms.setText(String.format(mCurrency, UtilityTools.formattedPrice(String.valueOf(mPackage.items.get(i).totalCustom), mIsJP)));

			final TextView tvItemCustoms = itemLayout.findViewById(R.id.tvItemCustoms);
			tvItemCustoms.setText(String.format(mCurrency, UtilityTools.formattedPrice(mPackage.items.get(i).customs, mIsJP)));

			final EditText etItemCustoms = itemLayout.findViewById(R.id.etItemCustoms);

			if(mCanEdit) {
				// The field and its slot both start from the stored customs value, so saving
				// without typing sends that value back.
				etItemCustoms.setText(mPackage.items.get(i).customs);
				// 意外地直接儲存，value不會是0
				mInputCustoms[i] = mPackage.items.get(i).customs;

				InputFilter[] filters = new InputFilter[1];
				// Yen input takes whole digits only, at most 7 characters; dollar input allows a
				// decimal point and is limited by the filter below.
				if(mIsJP) {
					tvCustomTitle.setText(R.string.payment_done_single_customs_jp);

					etItemCustoms.setInputType(InputType.TYPE_CLASS_NUMBER);
					etItemCustoms.removeTextChangedListener(UtilityTools.getUSDPriceTextWatcher(etItemCustoms));
					filters[0] = new InputFilter.LengthFilter(7);
					etItemCustoms.setFilters(filters);
				} else {
					tvCustomTitle.setText(R.string.payment_done_single_customs_us);

					etItemCustoms.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
					
					// Allows at most 7 digits before the point and 2 after. It judges the current
					// text with the new characters appended, and uses the cursor to tell which
					// side of the point they land on. Returning null keeps the input, "" drops it,
					// and other text replaces it.
					filters[0] = new DigitsKeyListener(false, true) {
                        int beforeDecimal = 7, afterDecimal = 2;

						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							String temp = etItemCustoms.getText().toString();
							// 如果以空為開頭則不做任何過濾
							if (temp.isEmpty()) {
								return null;
							}
							String tempAfter = etItemCustoms.getText() +source.toString();

							// 新輸入的字元以點為開頭時
							if(tempAfter.equals(".")){
								return "0.";
							}
							if (!tempAfter.contains(".")) {
								// limit for beforeDecimal characters
								if (tempAfter.length() > beforeDecimal) {
									return "";
								}
							} else {
								// 輸入後含有小數點時
								int posOfDecimal = etItemCustoms.getSelectionStart();
								int numOfDecimal;
								if (!temp.contains(".")) {
									numOfDecimal = tempAfter.indexOf(".");
								} else {
									numOfDecimal = temp.indexOf(".");
								}
								if(posOfDecimal <= numOfDecimal) {
									// Before the point, input is accepted while fewer than 7
									// digits precede it; at the limit only a point is let through.
									if (temp.substring(0, numOfDecimal).length() < beforeDecimal) {
										return source;
									} else { //number of number before decimal exceed limit
										if (source.toString().equalsIgnoreCase(".")) {
											return source;
										} else {
											return "";
										}
									}
								}
								else { //pos after decimal
									// After the point, decimals in the new text are counted:
									// "12.34" plus "5" gives 3, so the digit is dropped.
									numOfDecimal = tempAfter.substring(tempAfter.indexOf(".") + 1).length();
									if (numOfDecimal > afterDecimal) {
										return "";
									}
								}
							}

							// Falls back to DigitsKeyListener, set to accept digits and a decimal
							// point but no sign.
							return super.filter(source, start, end, dest, dstart, dend);
						}
					};

					etItemCustoms.setFilters(filters);
				}


				// Updates this row's slot and the row total after every change.
				etItemCustoms.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Dollar text is corrected here; the watcher removes itself first so its
						// own setText calls don't re-enter it, and re-adds itself at the end.
						if(!mIsJP) {
							etItemCustoms.removeTextChangedListener(this);

							String str = s.toString();
							int length = s.length();
							// More than two decimals are cut to two: "1.234" becomes "1.23".
							if (str.contains(".") && length - 1 - str.indexOf(".") > 2) {
								s = s.subSequence(0, str.indexOf(".") + 2 + 1);
								etItemCustoms.setText(s);
								etItemCustoms.setSelection(s.length());
							}

							if (str.equals(".")) {
								s = "0" + s;
								etItemCustoms.setText(s);
								etItemCustoms.setSelection(2);
							}
							// A leading zero not followed by a point is kept alone: "05" becomes
							// "0".
							if (str.startsWith("0") && length > 1) {
								if (!str.substring(1, 2).equals(".")) {
									etItemCustoms.setText(s.subSequence(0, 1));
									etItemCustoms.setSelection(1);
								}
							}

							// More than one point drops the last character: "1.2." becomes "1.2".
							if((length - str.replace(".", "").length()) > 1) {
								etItemCustoms.setText(s.subSequence(0, length-1));
								etItemCustoms.setSelection(s.length()-1);
							}

							etItemCustoms.addTextChangedListener(this);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The stored value is truncated, not rounded, to two decimals: "3.459"
						// gives 3.45. The "##.##" pattern drops trailing
						// zeros, so "3.10" is stored as "3.1".
						if(!s.toString().isEmpty()) {
							// 取到小數第二位，其餘捨去
							DecimalFormat df = new DecimalFormat("##.##");
							String value = df.format(new BigDecimal(s.toString()).setScale(2, RoundingMode.DOWN));
							mInputCustoms[finalI] = value;
							Timber.d("str: %s", value);
							// The total uses the raw text, not the truncated slot: qty "3" and
							// "1.5" give 4.5.
							double temp = (Double.parseDouble(mPackage.items.get(finalI).qty)) * Double.parseDouble(s.toString());
							if(mIsJP) {
								// The long cast cuts the yen total to a whole number.
								long jpyTotal = (long) temp;
								BigInteger.valueOf(jpyTotal);
								tvTotalCustoms.setText(String.format(mCurrency, UtilityTools.formattedPrice(String.valueOf(jpyTotal), mIsJP)));

							} else {
								// The dollar total is shown with two decimals in the device
								// locale, so 4.5 shows as 4.50.
								tvTotalCustoms.setText(String.format(mCurrency,
								UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", Double.valueOf(temp)), mIsJP)));
							}
						} else {
							// An emptied field stores "0", which makes checkCustoms refuse to
							// save.
							mInputCustoms[finalI] = "0";
							tvTotalCustoms.setText(String.format(mCurrency, "0"));
						}

					}
				});
			} else {
				// Read-only mode shows only the stored customs text.
				etItemCustoms.setVisibility(View.GONE);
				tvItemCustoms.setVisibility(View.VISIBLE);
				tvCustomTitle.setText(R.string.payment_done_single_customs);
			}

			TextView tvCustomRecognizedPrice = itemLayout.findViewById(R.id.tvCustomRecognizedPrice);
			tvCustomRecognizedPrice.setText(String.format(mCurrency, UtilityTools.formattedPrice(String.valueOf(mPackage.items.get(i).custom_recognized_price), mIsJP)));

			TextView tvCBETax = itemLayout.findViewById(R.id.tvCBETax);
			// The tax rate is shown as a whole percent, truncated: "0.125" gives 12.
			tvCBETax.setText(String.format(getString(R.string.fee_detail_cbe_format), String.valueOf((int)(Double.parseDouble(mPackage.items.get(i).mix_tax_rate)*100)),
					UtilityTools.formattedPrice(mPackage.items.get(i).tax_price, mIsJP)));

			LinearLayout llEditCustoms = itemLayout.findViewById(R.id.llEditCustoms);
			LinearLayout llCBEBlock = itemLayout.findViewById(R.id.llCBEBlock);
			// The ship short code, in any letter case, decides whether a row shows the editable
			// customs block or the tax block.
			if(mPackage.shipShortCode.toLowerCase().equals("cbe")) {
				llEditCustoms.setVisibility(View.GONE);
				llCBEBlock.setVisibility(View.VISIBLE);
			} else {
				llEditCustoms.setVisibility(View.VISIBLE);
				llCBEBlock.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			// Margins are raw pixels, 20 above and 20 below each row.
			itemLayoutParams.setMargins(0, 20, 0, 20);
			llItems.addView(itemLayout, itemLayoutParams);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference so the detached fragment does not hold it.
		mListener = null;
	}

	@Override
	public void onDestroy() {
		Timber.d("onDestroy()");
		super.onDestroy();
	}

	@Background
	void doUpdatePackageShipInfo() {
		JSONArray joItems = new JSONArray();
		try {
			for(int j=0; j<mPackage.items.size(); j++) {
				JSONObject joItem = new JSONObject();
				joItem.put("package_num", mPackage.packageNumber);
				joItem.put("received_id", mPackage.items.get(j).wmsReceivedId);
				joItem.put("item_id", mPackage.items.get(j).id);
				joItem.put("price", mInputCustoms[j]);
				joItems.put(joItem);
			}
		} catch (JSONException e) {
			Timber.e(e);
			showServerMsg(getString(R.string.common_str_system_error));
		}

		// Each outcome goes to a UI-thread method that also dismisses the progress dialog.
		ApiUtil.updateBoxCustomPriceV4(joItems, new OnHttpRequestStateListener() {
			@Override
			public void onSuccessful(String message) {
				updateDone();
			}

			@Override
			public void onFailed(String message) {
				showServerMsg(message);
			}

			@Override
			public void onError() {
				showServerMsg(getString(R.string.common_str_system_error));
			}
		});
	}

	@UiThread
	void showServerMsg(String message) {
		mProgressDialog.dismiss();
		mListener.showWarningMsg(message);
	}

	@UiThread
	void updateDone() {
		mProgressDialog.dismiss();
		mListener.onBackPressed();
	}

	/**
	 * 加值服務 List
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void showServiceDialog(final int position) {

		// Builds one row per extra service of the item at position. The dialog is kept in
		// mAlertDialog so the confirm button can close it.
		View view = View.inflate(getContext(), R.layout.dialog_list_data, null);
		AlertDialog.Builder dialog_search = new AlertDialog.Builder(getContext());
		LinearLayout llList = view.findViewById(R.id.llList);

		for(int i=0; i<mPackage.items.get(position).spServices.size(); i++) {
			View itemLayout = View.inflate(getContext(), R.layout.item_special_service_data, null);

			TextView tvServiceName = itemLayout.findViewById(R.id.tvServiceName);
			tvServiceName.setText(mPackage.items.get(position).spServices.get(i).spName);

			TextView tvServicePrice = itemLayout.findViewById(R.id.tvServicePrice);
			if(mIsJP) {
				tvServicePrice.setText(String.format(getString(R.string.common_currency_jp_v2),
						UtilityTools.formattedPrice(mPackage.items.get(position).spServices.get(i).price, mIsJP)));
			} else {
				tvServicePrice.setText(String.format(getString(R.string.common_currency_us_v2),
						UtilityTools.formattedPrice(mPackage.items.get(position).spServices.get(i).price, mIsJP)));
			}

			TextView tvServiceStatus = itemLayout.findViewById(R.id.tvServiceStatus);
			ImageView imgStatus = itemLayout.findViewById(R.id.imgStatus);
			// Status is a string: "0" and "1" each get their own icon, colour and text. The
			// literal text "null" hides the icon. Any other value shows the default text with the
			// confirm icon.
			switch (mPackage.items.get(position).spServices.get(i).status) {
				case "0":
					imgStatus.setImageResource(R.drawable.icon_m_web_s_error);
					tvServiceStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff4358));
					tvServiceStatus.setText(R.string.service_status_0);
					break;
				case "1":
					imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
					tvServiceStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
					tvServiceStatus.setText(R.string.service_status_1);
					break;
				case "null":
					imgStatus.setVisibility(View.GONE);
					tvServiceStatus.setText(R.string.service_status_default);
					break;
				default:
					imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
					tvServiceStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
					tvServiceStatus.setText(R.string.service_status_default);
					break;
			}

			TextView tvServiceShowPics = itemLayout.findViewById(R.id.tvServiceShowPics);
			// When the service has pictures, the status is hidden and a link opens the picture
			// screen with the array under the "pics" key.
			if(mPackage.items.get(position).spServices.get(i).pics != null && mPackage.items.get(position).spServices.get(i).pics.length > 0) {
				tvServiceStatus.setVisibility(View.GONE);
				imgStatus.setVisibility(View.GONE);
				tvServiceShowPics.setVisibility(View.VISIBLE);
				final String[] pics = mPackage.items.get(position).spServices.get(i).pics;
				tvServiceShowPics.setOnClickListener(v -> {
					Bundle bundle = new Bundle();
					bundle.putStringArray("pics", pics);
					UtilityTools.ChangeActivity(getContext(), SpecialServicePicActivity_.class, bundle);
				});
			}

			// The last row hides its divider line.
			if(i == mPackage.items.get(position).spServices.size()-1) {
				View vBottomLine = itemLayout.findViewById(R.id.vBottomLine);
				vBottomLine.setVisibility(View.GONE);
			}
			llList.addView(itemLayout);
		}

		Button btnConfirm = view.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(v -> mAlertDialog.dismiss());

		dialog_search.setView(view);
		mAlertDialog = dialog_search.create();
		mAlertDialog.show();
	}
	
	/**
	 * Must be implemented by the host activity; onAttach checks this.
	 */
	public interface OnFragmentInteractionListener {
		void setActivityTitle(String title);
		void showWarningMsg(String msg);
		void onBackPressed();
	}
}
