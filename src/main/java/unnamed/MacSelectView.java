/*
 * Builds a MAC address editor from six single-line fields, placed at fixed x positions inside an
 * AbsoluteLayout, with a "-" label between each neighbouring pair. Input filters keep each field
 * to at most two uppercase hex digits. setValue writes a byte as two digits, and getValue parses a
 * field back into 0..255. setMyEnable turns editing of all six fields on or off together.
 */
package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

/**
 * A MAC address input: six fields of two hex digits, separated by "-". Fields are numbered 1 to
 * 6; a value is the byte 0..255.
 */
public class MacSelectView extends AbsoluteLayout {
    private final EditText[] fields = new EditText[6];

    public MacSelectView(Context context, int width, int height) {
        super(context);
        // Each separator takes a twenty-fourth of the width (at least 1) and the rest is split six
        // ways. For width 480, separatorWidth is 20 and fieldWidth is (480 - 100) / 6 = 63, so
        // field i starts at x = i * 83.
        int separatorWidth = Math.max(1, width / 24);
        int fieldWidth = (width - separatorWidth * 5) / 6;
        for (int i = 0; i < 6; i++) {
            int x = i * (fieldWidth + separatorWidth);
            EditText field = new EditText(context);
            field.setSingleLine();
            field.setGravity(Gravity.CENTER);
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // The filters run in order: the length filter cuts input to two characters first, then
            // the hex filter drops non-hex characters and uppercases the rest. Pasting "g1f" is
            // cut to "g1", which leaves "1".
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                           int dstart, int dend) {
                    StringBuilder hex = new StringBuilder();
                    for (int k = start; k < end; k++) {
                        if (Character.digit(source.charAt(k), 16) >= 0) {
                            hex.append(Character.toUpperCase(source.charAt(k)));
                        }
                    }
                    return hex.toString();
                }
            }});
            field.setText("00");
            field.setLayoutParams(new AbsoluteLayout.LayoutParams(fieldWidth, height, x, 0));
            addView(field);
            fields[i] = field;
            if (i < 5) {
                TextView separator = new TextView(context);
                separator.setText("-");
                separator.setGravity(Gravity.CENTER);
                separator.setLayoutParams(new AbsoluteLayout.LayoutParams(separatorWidth, height, x + fieldWidth, 0));
                addView(separator);
            }
        }
    }

    /**
     * Shows value (a byte; negative values are taken as unsigned) in field index (1..6).
     */
    public void setValue(int index, int value) {
        if (index >= 1 && index <= 6) {
            // value & 0xFF keeps only the low byte, so -1 shows as "FF" and 256 as "00". An index
            // outside 1..6 changes nothing.
            fields[index - 1].setText(String.format(Locale.US, "%02X", value & 0xFF));
        }
    }

    /**
     * The byte in field index (1..6); an empty field is 0.
     */
    public int getValue(int index) {
        if (index < 1 || index > 6) {
            return 0;
        }
        String text = fields[index - 1].getText().toString().trim();
        // Text that passed the filters is at most two hex digits, so parseInt returns 0..255 here.
        // For example, "A9" gives 169.
        return text.length() == 0 ? 0 : Integer.parseInt(text, 16);
    }

    /**
     * The fields can be edited only while the MAC binding is on.
     */
    public void setMyEnable(boolean enabled) {
        for (EditText field : fields) {
            field.setEnabled(enabled);
        }
    }
}
