/*
 * Static helpers convert dates between the text patterns used for server exchange and for display,
 * turn numbers into weight, price, percentage and currency text and back, and attach input masks
 * to EditText fields. The date methods share class-level SimpleDateFormat fields, so
 * parseFromServer, formatToServer, formatDateToServer, format and formatTime all use the same
 * pattern objects. Each mask watcher adds a separator when the text reaches one of a fixed set of
 * lengths and removes the last character once a length cap is passed. Before each setText a
 * watcher removes itself and adds itself back afterwards, so its own edit does not call it again.
 * Several helpers turn null or empty input into zero, null or a placeholder instead of throwing.
 */
package jallevel.android.premiersoft.net.jallevel.util;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class FormatHelper {
    public static final String MASK_BOLETO = "#####.##### #####.###### #####.###### # ##############";
    /**
     * Four 13-character groups of eleven digits, a dash and one digit, joined by single spaces: 55
     * characters in all, the same layout addConvenioMask builds.
     */
    public static final String MASK_CONVENIO = "###########-# ###########-# ###########-# ###########-#";
    private final static String TAG = "FormatHelper";
    /**
     * Portuguese/Brazil locale with a comma as the decimal separator and a dot for grouping, used
     * by toCents, formatDistance, formatFloat and formatPrice.
     */
    final static Locale LOCALE = new Locale("pt","BR");
    /**
     * The quoted 'T' and 'Z' are literal characters, so no offset is read or written and the
     * default time zone applies.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Abbreviated month name in the default locale, used only by formatMonth.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM");
    /**
     * Date and time with seconds; formatToServer writes this pattern and parseFromServer tries it
     * first.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat toServerFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day/month/year display pattern, shared by format(Date) and the third attempt in
     * parseFromServer.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat viewFormat = new SimpleDateFormat("dd/MM/yyyy");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat viewFormatTime = new SimpleDateFormat("HH:mm");

    /**
     * Tries the patterns in a fixed order and returns the first successful parse, printing each
     * failure; null input or no match gives null. SimpleDateFormat.parse ignores text after a
     * match, so the full timestamp pattern has to come before the date-only one, or a timestamp
     * would parse with its time dropped.
     */
    public static Date parseFromServer(@Nullable String date) {
        if(date != null) {
            try {
                return serverFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    return serverDateFormat.parse(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    try {
                        return viewFormat.parse(date);
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        try {
                            return toServerFormat.parse(date);
                        } catch (ParseException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A new formatter is built on each call. Only hour and minute are set and the other fields
     * take the formatter's defaults; unparseable text returns the current moment, not null.
     */
    public static Date parseHours(String date) {
        SimpleDateFormat viewFormatTime = new SimpleDateFormat("HH:mm");
        try {
            return viewFormatTime.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new Date();
    }

    public static String formatToServer(Date date) {
        if(date != null) {
            return serverFormat.format(date);
        }
        return null;
    }

    public static String formatDateToServer(Date date) {
        if(date != null) {
            return toServerFormat.format(date);
        }
        return null;
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so both give 0; any other non-numeric text
     * makes Float.parseFloat throw NumberFormatException.
     */
    public static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        } else {
            return Float.parseFloat(value);
        }
    }

    /**
     * Reverses formatWeight: "1,250 KG" loses " KG", becomes "1.250" and parses to 1.25. Only the
     * exact suffixes " KG" and " kg" are removed, so any other leftover text makes
     * Float.parseFloat throw NumberFormatException.
     */
    public static float parseWeight(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        } else {
            if (value.contains("KG")) {
                value = value.replace(" KG", "");
            }
            if(value.contains("kg")) {
                value = value.replace(" kg", "");
            }
            // A comma is read as the decimal separator; text that also holds dots for grouping
            // ends up with several dots and does not parse.
            if(value.contains(",")) {
                value = value.replace(",", ".");
            }
            return Float.parseFloat(value);
        }
    }

    /**
     * Uses the default locale, so 1.25f gives "1.250 KG" with a dot locale and "1,250 KG" with a
     * comma locale; parseWeight accepts both.
     */
    @SuppressLint("DefaultLocale")
    public static String formatWeight(float weight) {
        return String.format("%.3f KG", weight);
    }

    /**
     * new BigDecimal(float) keeps the float's exact binary value and CEILING rounds any further
     * digits up: 1.5f gives "1.500", while 0.1f is stored as 0.100000001490116... and gives
     * "0.101". BigDecimal.toString always uses a dot.
     */
    public static String formatWeightForEdit(float weight) {
        return new BigDecimal(weight).setScale(3, RoundingMode.CEILING).toString();

    }

    /**
     * Values below 10 get a leading zero: 7 gives "07", 12 gives "12".
     */
    @SuppressLint("DefaultLocale")
    public static String formatQuantity(int quantity) {
        if (quantity < 10) {
            return String.format("0%d", quantity);
        } else {
            return String.valueOf(quantity);
        }
    }

    /**
     * The input is read in minutes; only 60, 90 and 120 get hour labels, any other value such as
     * 45 gives "45 minutos".
     */
    public static String toDuration(int duration) {
        switch (duration) {
            case 60:
                return "1h";
            case 90:
                return "1h30";
            case 120:
                return "2h";
            default:
                return String.valueOf(duration).concat(" minutos");
        }
    }

    /**
     * True only for a value with a fractional part that is a multiple of 0.5: 1.5 passes both
     * tests, 2.0 fails the first, 1.25 fails the second. A null argument throws
     * NullPointerException on unboxing.
     */
    public static boolean isHalfAnHour(Double time) {
        return (time % 1 != 0) && (time % 0.5 == 0);
    }

    /**
     * Null or empty gives 0; other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static Integer parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    public static String formatMonth(Date date) {
        return monthDateFormat.format(date);
    }

    public static String formatDay(int day) {
        return day < 10 ? "0" + day : String.valueOf(day);
    }

    /**
     * The percent format multiplies by 100, so 0.25f gives "25%"; null is formatted as 0.
     */
    public static String percentage(@Nullable Float value) {
        return NumberFormat.getPercentInstance().format((value != null ? value : 0));
    }

    public static String format(@Nullable Date date) {
        return date != null ? viewFormat.format(date) : null;
    }

    public static String formatTime(Date date) {
        return date != null ? viewFormatTime.format(date) : null;
    }

    /**
     * Format has only the Long constant, which maps to the FULL date style of the default locale;
     * a null date gives null.
     */
    public static String format(Format format, Date date) {
        if(date == null ) {
            return null;
        }

        switch (format) {
            case Long:
                int style = DateFormat.FULL;
                return DateFormat.getDateInstance(style).format(date);
        }

        return null;
    }

    /**
     * intValue drops the fraction toward zero: 12.99f gives "12".
     */
    public static String toPrice(float value) {
        BigDecimal bd = new BigDecimal(value);
        return String.valueOf(bd.intValue());
    }

    /**
     * Scales by 10^places, rounds to the nearest whole number and scales back: round(3.14159f, 2)
     * gives 314.159, then 314, then 3.14. Negative places throw IllegalArgumentException.
     * Math.round on a float returns an int, so scaled values outside the int range stop at its
     * limits.
     */
    public static double round(Float value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static String toCents(float value){
        // Two decimals with a comma, then the last two characters: 12.5f gives "12,50" and returns
        // "50"; 0.999f rounds to "1,00" and returns "00".
        String stringValue = String.format(LOCALE,"%.2f", value);
        return stringValue.substring(stringValue.length() - 2);
    }

    /**
     * The fraction is dropped before the sign is added: 15.7f gives "15%".
     */
    public static String toDiscount(float value) {
        BigDecimal bd = new BigDecimal(value);
        return String.valueOf(bd.intValue()) + "%";
    }

    /**
     * Expects date as dd/MM/yyyy and hour as HH:mm, which gets ":00" appended; any parse failure
     * is caught and returns an empty string.
     */
    public static String dateToServer(String date, String hour){
        String dateFormatted = "";
        try {
            Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);

            // Combines the date with the given hour and formats it as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            String dateAux = sdf.format(d);
            dateAux += " " + hour + ":00";
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateAux);

            // The hour stays local time; the 'Z' is only a literal character.
            dateFormatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(d);

        } catch (Exception ex) { ex.printStackTrace(); }
        return dateFormatted;
    }

    /**
     * Chooses which watcher addTextWatcher attaches to a field.
     */
    public enum TextWatcherType {
        CreditCard,
        CVV,
        Validity,
        CPF,
        Amount,
        Phone,
        Phone_No_DDD,
        CNPJ
    }

    /**
     * Every call adds one more listener, so calling it twice on the same field runs two watchers.
     * Separators are added only when the length lands exactly on one of the watched values, so
     * text pasted past such a length in one step gets none.
     */
    public static void addTextWatcher(EditText editText, TextWatcherType type) {
        switch (type) {
            case Phone:
                editText.addTextChangedListener(Mask.insertForPhone(editText));
                break;
            case Phone_No_DDD:
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Caps the text at 11 characters. Adding the first character appends a
                        // space and reaching 6 appends a dash: "9" becomes "9 ", "9 1234" becomes
                        // "9 1234-", and four more digits reach 11.
                        if(s.length() <=11) {
                            if (before == 0) {
                                if (s.length() == 1) {
                                    editText.removeTextChangedListener(this);
                                    editText.setText(s.toString().concat(" "));
                                    // Moves the cursor to the end so typing continues after the
                                    // inserted character.
                                    editText.setSelection(editText.getText().length());
                                    editText.addTextChangedListener(this);
                                } else if (s.length() == 6) {
                                    editText.removeTextChangedListener(this);
                                    editText.setText(s.toString().concat("-"));
                                    editText.setSelection(editText.getText().length());
                                    editText.addTextChangedListener(this);
                                }
                            }
                        }else {
                            // Over the cap the final character is dropped, which is the one just
                            // typed only when typing at the end.
                            editText.removeTextChangedListener(this);
                            editText.setText(s.subSequence(0,s.length()-1));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
            case CreditCard:
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // A space is appended at lengths 4, 9 and 14, giving "1234 5678 9012
                        // 3456": 16 digits and 3 spaces, 19 characters; reaching 20 drops the last
                        // one.
                        if (charSequence.length() < 20) {
                            if (before == 0 && (charSequence.length() == 4 ||
                                    charSequence.length() == 9 ||
                                    charSequence.length() == 14)) {
                                editText.removeTextChangedListener(this);
                                editText.setText(charSequence.toString().concat(" "));
                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);
                            }
                        } else {
                            editText.removeTextChangedListener(this);
                            editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

    }
                });


                break;
            case CVV:
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Runs after the change and trims anything past 4 characters.
                        if (editable.length() > 4) {
                            editText.removeTextChangedListener(this);
                            editText.setText(editable.subSequence(0, editable.length() - 1));
                            editText.setSelection(editText.getText().length());
                            editText.addTextChangedListener(this);
                        }
                    }
                });
                break;
            case Validity:
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Removes itself on every change and always adds itself back, so the
                        // cursor is moved to the end even when the text is not changed. Typing the
                        // second character appends "/", and 5 characters is the cap.
                        editText.removeTextChangedListener(this);
                        if (charSequence.length() <= 5) {
                            if (charSequence.length() == 2 && before == 0) {
                                editText.setText(charSequence.toString().concat("/"));
                            }
                        }else {
                            editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                        }
                        editText.setSelection(editText.getText().length());
                        editText.addTextChangedListener(this);


                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                break;
            case CPF:
                editText.addTextChangedListener(getCPFTextWatcher(editText));
                break;
            case CNPJ:
                editText.addTextChangedListener(getCnpjTextWatcher(editText));
                break;
            case Amount:
                editText.addTextChangedListener(new MoneyTextWatcher(editText));
                break;
        }
    }

    public static TextWatcher getCPFTextWatcher(EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Dots at lengths 3 and 7 and a dash at 11, capped at 14: "123" becomes "123.",
                // "123.456" becomes "123.456.", "123.456.789" becomes "123.456.789-", and two more
                // digits reach 14. Checking before == 0 means a deletion never adds a separator.
                editText.removeTextChangedListener(this);
                if (charSequence.length() <= 14) {
                    if (before == 0) {
                        if (charSequence.length() == 3 || charSequence.length() == 7) {
                            editText.setText(charSequence.toString().concat("."));
                        } else if(charSequence.length() == 11) {
                            editText.setText(charSequence.toString().concat("-"));
                        }
                    }
                }else {
                    editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                }
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    public static TextWatcher getCnpjTextWatcher(EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Dots at lengths 2 and 6, a slash at 10 and a dash at 15, capped at 18:
                // "12.345.678" becomes "12.345.678/", four more digits reach 15 and get "-", then
                // two more reach 18.
                editText.removeTextChangedListener(this);
                if (charSequence.length() <= 18) {
                    if (before == 0) {
                        if (charSequence.length() == 2 || charSequence.length() == 6) {
                            editText.setText(charSequence.toString().concat("."));
                        } else if(charSequence.length() == 10) {
                            editText.setText(charSequence.toString().concat("/"));
                        } else if(charSequence.length() == 15) {
                            editText.setText(charSequence.toString().concat("-"));
                        }
                    }
                }else {
                    editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                }
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    /**
     * Selects the style for format(Format, Date).
     */
    public enum Format {
        Long
    }

    /**
     * Keeps only the digits and divides by 100: "R$ 1.234,56" gives 123456 and then 1234.56. A
     * minus sign is dropped too, so "-5,00" gives 5.0; null or text without digits gives 0, never
     * null.
     */
    public static Float unmaskCurrency(@Nullable String value) {
        float parsed = 0;

        if (value != null) {
            String clean = value.replaceAll("[^\\d]", "");

            if (TextUtils.isEmpty(clean)) {
                clean = "0";
            }

            parsed = Float.parseFloat(clean) / 100;
        }

        return parsed;
    }

    /**
     * Follows MASK_BOLETO, 54 characters. Dots at lengths 5, 17 and 30 and spaces at 11, 24, 37
     * and 39; nothing is added on deletions (count == 0). The watcher is returned so the caller can
     * remove it.
     */
    public static TextWatcher addBoletoMask(EditText editText) {
        TextWatcher mask = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count > 0) {
                    if (charSequence.length() <= 54) {
                        if (charSequence.length() == 5 || charSequence.length() == 17 || charSequence.length() == 30) {
                            editText.removeTextChangedListener(this);
                            editText.setText(charSequence.toString().concat("."));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                        // Only one of the two checks can match, since the dot lengths and space
                        // lengths are different values.
                        if (charSequence.length() == 11 || charSequence.length() == 24 || charSequence.length() == 37 || charSequence.length() == 39) {
                            editText.removeTextChangedListener(this);
                            editText.setText(charSequence.toString().concat(" "));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                    else {
                        // Past 54 characters the last character is removed.
                        editText.removeTextChangedListener(this);
                        editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                        editText.addTextChangedListener(this);
                        editText.setSelection(editText.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(mask);

        return mask;
    }

    /**
     * Dashes at lengths 11, 25, 39 and 53 and spaces at 13, 27 and 41 build MASK_CONVENIO; only
     * insertions (count > 0) act, over 55 characters the last one is dropped, and the watcher is
     * returned so the caller can remove it.
     */
    public static TextWatcher addConvenioMask(EditText editText) {
        TextWatcher mask = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (count > 0) {
                    if (charSequence.length() <= 55) {
                        if (charSequence.length() == 11 || charSequence.length() == 25 || charSequence.length() == 39 || charSequence.length() == 53) {
                            editText.removeTextChangedListener(this);
                            editText.setText(charSequence.toString().concat("-"));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                        if (charSequence.length() == 13 || charSequence.length() == 27 || charSequence.length() == 41) {
                            editText.removeTextChangedListener(this);
                            editText.setText(charSequence.toString().concat(" "));
                            editText.addTextChangedListener(this);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                    else {
                        editText.removeTextChangedListener(this);
                        editText.setText(charSequence.subSequence(0, charSequence.length() - 1));
                        editText.addTextChangedListener(this);
                        editText.setSelection(editText.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText.addTextChangedListener(mask);

        return mask;
    }

    /**
     * Parse ONLY time to current day
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseTodayDateTime(String value){
        // Null or unparseable input gives null. Only hour and minute are copied onto the current
        // moment, so seconds and milliseconds keep their current values.
        Date parsedTime = null;

        if (value != null) {
            try {
                SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm");
                Calendar time = new GregorianCalendar();
                time.setTime(inFormat.parse(value));

                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                today.set(Calendar.MINUTE, time.get(Calendar.MINUTE));

                parsedTime = today.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return parsedTime;
    }

    /**
     * Grouping and decimal marks follow LOCALE: 1234.5f gives "1.234,5 km"; null gives "-".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDistance(Float distance) {
        return distance == null ? "-" : String.format("%s km", NumberFormat.getNumberInstance(LOCALE).format(distance));
    }

    /**
     * One decimal with a comma: 3.14f gives "3,1"; null gives null.
     */
    public static String formatFloat(Float value) {
        return value != null ? String.format(LOCALE, "%.1f", value) : null;
    }

    /**
     * Currency in LOCALE with at most two decimals, cut with DOWN instead of rounding: 12.999f
     * gives R$ 12,99.
     */
    public static String formatPrice(float price) {
        NumberFormat format = NumberFormat.getCurrencyInstance(LOCALE);
        format.setMaximumFractionDigits(2);
        format.setRoundingMode(RoundingMode.DOWN);
        // Float.toString gives the shortest decimal that reads back as the same float, so DOWN
        // acts on 12.99 and not on the widened binary value 12.98999977..., which would drop to
        // 12,98.
        return format.format((Double.valueOf(Float.valueOf(price).toString())));
    }
}
