/*
 * Stand-in for the CurrencyEditText library widget, which no registry here serves: an EditText
 * for a decimal amount.
 */
package faranjit.currency.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

public class CurrencyEditText extends EditText {

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /** The typed amount; throws ParseException when the text is no amount. */
    public double getCurrencyDouble() throws ParseException {
        String text = getText().toString().trim();
        ParsePosition position = new ParsePosition(0);
        Number number = NumberFormat.getNumberInstance(Locale.US).parse(text, position);
        if (number == null || position.getIndex() != text.length()) {
            throw new ParseException("Not an amount: " + text, position.getErrorIndex());
        }
        return number.doubleValue();
    }
}
