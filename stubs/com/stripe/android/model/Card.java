// Stand-in for Stripe's Card model (com.stripe:stripe-android), written from the app's callers:
// the card entered in CardMultilineWidget, with its checks (Luhn number and expiry, CVC) and brand.
package com.stripe.android.model;

import java.util.Calendar;

public final class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getBrand() {
        if (number.startsWith("4")) return "Visa";
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        if (number.startsWith("35")) return "JCB";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("^(6011|65|64[4-9]).*")) return "Discover";
        if (number.matches("^(30[0-5]|36|38).*")) return "Diners Club";
        return "Unknown";
    }

    /** Number passes the Luhn check and the card has not expired. */
    public boolean validateCard() {
        return validateNumber() && validateExpiry();
    }

    public boolean validateCVC() {
        int length = "American Express".equals(getBrand()) ? 4 : 3;
        return cvc.matches("\\d+") && cvc.length() == length;
    }

    private boolean validateNumber() {
        // Only the 12 to 19 digit range is checked here, unlike Stripe's Card, which also requires
        // a length that fits the brand, such as 15 digits for American Express.
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiry() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }
}
