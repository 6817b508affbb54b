/*
 * Reformats an amount field as currency in FormatHelper.LOCALE after each edit, keeping the cursor
 * at the end.
 */
package jallevel.android.premiersoft.net.jallevel.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;

/**
 * The amount mask: FormatHelper.addTextWatcher(Amount) uses this same watcher.
 */
public class MoneyTextWatcher implements TextWatcher {

    private final EditText editText;
    /**
     * The last text this watcher wrote; a change equal to it is its own output and is left alone.
     */
    private String current = "";

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // An emptied field is cleared rather than formatted.
        if (charSequence == null || charSequence.length() == 0) {
            editText.removeTextChangedListener(this);
            editText.setText(null);
            editText.addTextChangedListener(this);
        } else if (!charSequence.toString().equals(current)) {
            // Detached while rewriting, so setText does not call back into this method.
            editText.removeTextChangedListener(this);

            Float parsed = FormatHelper.unmaskCurrency(charSequence.toString());
            String text = NumberFormat.getCurrencyInstance(FormatHelper.LOCALE).format(parsed);

            current = text;
            editText.setText(current);
            editText.setSelection(current.length());

            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
