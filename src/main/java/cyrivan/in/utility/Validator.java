/*
 * Checks Android form inputs (passwords, emails, phone numbers, required text, spinner choices,
 * URLs) with static methods that each return true on success. On failure, all but the URL check
 * give feedback on the widget itself. The text checks load the shake animation, play it, set an
 * error message and request focus, so a caller that checks fields in order and stops at the first
 * false leaves the user on that field. No state is shared between calls, and the validate
 * overloads all delegate to the four-argument version.
 */
package cyrivan.in.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cyrivan.in.R;

import java.util.regex.Pattern;

/**
 * Validator class
 */
public final class Validator {
    /**
     * Matches five uppercase letters, four digits and one uppercase letter, e.g. "ABCDE1234F";
     * matcher().matches() requires the whole string to fit, while find() would also accept longer
     * text containing it.
     */
    public static final Pattern PAN_CARD_PATTERN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");

    /**
     * Private, so the class is only a holder of static methods.
     */
    private Validator() {
    }

    /**
     * Password must be at least 6 characters long
     */
    public static boolean isValidPassword(Context context, EditText editText) {

        boolean isValid = true;
        String digit = "[0-9 ]";
        String smallLetter = "[a-z ]";
        String capitalLetter = "[A-Z ]";
        String symbol = "[^a-z0-9 ]";

        // The text is not trimmed here, so leading or trailing spaces count towards the length.
        String name = editText.getText().toString();

        Pattern passwordSymbolPattern = Pattern.compile(symbol, Pattern.CASE_INSENSITIVE);
        Pattern passwordCapitalLetterPattern = Pattern.compile(capitalLetter);
        Pattern passwordSmallLetterPattern = Pattern.compile(smallLetter);
        Pattern passwordDigitPattern = Pattern.compile(digit);

        // Only the length decides the result: "abc12" (5 characters) fails, "abc123" passes.
        if (name.length() < 6) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.password_validation_length_message));
            editText.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    /**
     * email validation
     */
    public static boolean isValidEmail(Context context, EditText editText) {
        String email = editText.getText().toString().trim();
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.email_validation_message));
            editText.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * email validation
     */
    public static boolean isValidEmail(Context context, AutoCompleteTextView autoCompleteTextView) {
        // Same rule as isValidEmail(Context, EditText), applied to an AutoCompleteTextView.
        String email = autoCompleteTextView.getText().toString().trim();
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            autoCompleteTextView.startAnimation(shake);
            autoCompleteTextView.setError(context.getString(R.string.email_validation_message));
            autoCompleteTextView.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * phone number validation
     */
    public static boolean isValidPhoneNumber(Context context, EditText editText) {

        boolean isValid = true;

        String phoneNumber = editText.getText().toString().trim();
        // Uses the platform's looser PHONE pattern, which also allows characters such as spaces,
        // dashes and a leading plus, unlike the stricter isValidPhone below.
        if (!android.util.Patterns.PHONE.matcher(phoneNumber).matches()) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.phone_number_validation_message));
            editText.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    /**
     * phone number validation
     */
    public static boolean isValidPhone(Context context, EditText editText) {

        String phoneNumber = editText.getText().toString().trim();

        // Three checks run in order, all with the same message: empty, not exactly 10 characters,
        // then the pattern needing a first digit from 6 to 9 followed by nine digits. "9876543210"
        // passes; "5876543210" has 10 characters but fails the pattern.
        if (TextUtils.isEmpty(phoneNumber)) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.phone_number_validation_message));
            editText.requestFocus();
            return false;
        } else if (phoneNumber.length() != 10) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.phone_number_validation_message));
            editText.requestFocus();
            return false;
        } else if (!Pattern.matches("^[6-9]\\d{9}$", phoneNumber)) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(context.getString(R.string.phone_number_validation_message));
            editText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Text cannot be blank
     */
    public static boolean validate(Context context, EditText editText) {
        // Uses the default mandatory-field message and shows the keyboard on failure.
        return validate(context, editText, context.getString(R.string.mandatory_field_validation_message), true);
    }

    /**
     * Text cannot be blank
     */
    public static boolean validate(Context context, EditText editText, boolean keyboardVisible) {
        // Same default message; the caller decides whether the keyboard opens.
        return validate(context, editText, context.getString(R.string.mandatory_field_validation_message), keyboardVisible);
    }

    /**
     * Text cannot be blank; shows the given error message otherwise
     */
    public static boolean validate(Context context, EditText editText, String errorMsg, boolean keyboardVisible) {
        // Whitespace-only input trims to empty and so fails.
        String str = editText.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
            editText.startAnimation(shake);
            editText.setError(errorMsg);
            editText.requestFocus();
            // The toast prefixes the message, so an errorMsg of "city" shows "Please select city".
            Toast.makeText(context, "Please select " + errorMsg, Toast.LENGTH_LONG).show();
            // Opening the soft keyboard after requestFocus lets the user type into the field
            // straight away.
            if (keyboardVisible) {
                showKeyboard(context, editText);
            }
            return false;
        }
        return true;
    }

    public static boolean validateSpinner(Context context, Spinner spinner, String errorMsg) {

        // Position 0 counts as no selection, so picking the first item always fails.
        if (spinner.getSelectedItemPosition() == 0) {
            // With a null errorMsg the check fails silently, with no shake and no toast.
            if (errorMsg != null) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_animation);
                spinner.startAnimation(shake);
                Toast.makeText(context, "Please select " + errorMsg, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    public static void showKeyboard(Context context, View view) {
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidUrl(String url) {
        // matches() requires the whole string to be a web URL under the platform pattern, which
        // also accepts addresses without a scheme such as "example.com".
        return Patterns.WEB_URL.matcher(url).matches();

    }

}
