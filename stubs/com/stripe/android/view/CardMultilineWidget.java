// Stand-in for Stripe's CardMultilineWidget (com.stripe:stripe-android), written from the app's
// callers (activity_stripe_card_pay's cardMultilineWidget, read through getCard()): a small form
// for card number, expiry (MM/YY) and CVC.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardMultilineWidget extends LinearLayout {

    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberEditText = addField("Card number", InputType.TYPE_CLASS_NUMBER);
        expiryEditText = addField("MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcEditText = addField("CVC", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private EditText addField(String hint, int inputType) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /** The card entered, or null while a field is empty or the expiry is not MM/YY. */
    public Card getCard() {
        String number = numberEditText.getText().toString().trim();
        String expiry = expiryEditText.getText().toString().trim();
        String cvc = cvcEditText.getText().toString().trim();
        if (number.isEmpty() || cvc.isEmpty() || !expiry.matches("\\d{1,2}/\\d{2,4}")) {
            return null;
        }
        String[] parts = expiry.split("/");
        return new Card(number, Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), cvc);
    }
}
