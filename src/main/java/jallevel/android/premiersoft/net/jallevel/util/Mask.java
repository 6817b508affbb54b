/*
 * Builds a phone mask watcher for one EditText: it adds the bracket, space and dash as digits are
 * typed, and trims input past 15 characters.
 */
package jallevel.android.premiersoft.net.jallevel.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks as watchers of their own; FormatHelper.addTextWatcher uses the same ones.
 */
public class Mask {

    public static TextWatcher insertForPhone(EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing eleven digits in order gives "(1", then "(12) ", then a dash after "(12)
                // 34567", ending at exactly 15 characters: "(12) 34567-8901".
                if(s.length() <=15) {
                    // before is 0 only when nothing was replaced, so a deletion never re-adds the
                    // bracket or dash just removed.
                    if (before == 0) {
                        if (s.length() == 1){
                            // The watcher is taken off around setText so its own edit does not
                            // re-enter onTextChanged; the cursor then goes to the end.
                            editText.removeTextChangedListener(this);
                            editText.setText("(".concat(s.toString()));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        }else if (s.length() == 3) {
                            editText.removeTextChangedListener(this);
                            editText.setText(s.toString().concat(") "));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        } else if (s.length() == 10) {
                            editText.removeTextChangedListener(this);
                            editText.setText(s.toString().concat("-"));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        }
                    }
                }else {
                    // A 16th character is dropped from the end, keeping the field at 15.
                    editText.removeTextChangedListener(this);
                    editText.setText(s.subSequence(0,s.length()-1));
                    editText.setSelection(editText.getText().length());
                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
