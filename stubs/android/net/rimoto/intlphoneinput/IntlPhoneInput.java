/*
 * Stand-in for the IntlPhoneInput library widget, which no registry here serves: one field for a
 * phone number, with the number work handed to libphonenumber.
 */
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class IntlPhoneInput extends LinearLayout {

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final EditText mPhoneEdit;
    private String region = "MY";

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPhoneEdit = new EditText(context);
        mPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(mPhoneEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Region (ISO code) that numbers typed without a country code belong to. */
    public void setEmptyDefault(String iso) {
        if (iso != null && iso.length() > 0) {
            region = iso.toUpperCase();
        }
    }

    public void setNumber(String number) {
        mPhoneEdit.setText(number);
    }

    /** The number in international (E.164) form, or null when empty or unparseable. */
    public String getNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && util.isValidNumber(number);
    }

    private Phonenumber.PhoneNumber parse() {
        try {
            return util.parse(mPhoneEdit.getText().toString(), region);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
