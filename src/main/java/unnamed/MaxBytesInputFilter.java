/*
 * Limits a text field to maxBytes bytes, counted in the platform default charset, by trimming or
 * rejecting each edit in filter.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxBytesInputFilter implements InputFilter {
    private int maxBytes;

    public MaxBytesInputFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int destLen = byteLength(dest);
        // 该次输入之外的字节数
        int otherLen = destLen - (dend - dstart);
        // 可输入的最大字节数
        int canInputByte = maxBytes - otherLen;

        if (canInputByte <= 0) {
            //如果还可以输入的字节数 <= 0
            return "";
        }

        if (canInputByte >= end - start) {
            //如果可以输入的字节数 >= 输入的字符数
            return null;
        }

        // 可输入的字符数
        int canInputChar = canInputByte;
        // Example: maxBytes 10 with 8 bytes kept leaves room for 2, so typing "xyz" inserts "xy".
        return source.subSequence(start, start + canInputChar);
    }

    int byteLength(CharSequence s) {
        return s.toString().getBytes().length;
    }
}
