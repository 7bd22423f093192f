package rad.dicom.dcm;

import java.util.regex.Pattern;

/**
 * Stand-in for the element value of the rad.dicom library, which is not served here: the value's
 * text, and for a number its unsigned 16-bit little endian form.
 */
public class DcmValue {

    private final String value;

    public DcmValue(String value) {
        this.value = value;
    }

    /**
     * The value's text without its padding; the arguments choose formats that this stand-in does
     * not have.
     */
    public String toString(boolean a, int b, boolean c, int d, boolean e) {
        return value.trim();
    }

    public byte[] getData() {
        int v = Integer.parseInt(value.trim());
        return new byte[] {(byte) v, (byte) (v >> 8)};
    }

    public static int bufToUS(byte[] buf, int offset) {
        return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8;
    }

    public static String[] str2StringArray(String s, String delimiter) {
        return s.split(Pattern.quote(delimiter));
    }
}
