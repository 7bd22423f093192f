package rad.dicom.dcm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the DICOM header object of the rad.dicom library, which is not served here. It
 * holds the elements of a header listing whose lines read "gggg,eeee  Name: value", and answers
 * the dictionary numbers that Dicom_Slice asks for.
 */
public class DcmDataObject {

    private static final Map<Integer, String> DICTIONARY = Map.ofEntries(
            Map.entry(9, "0008,0021"), Map.entry(15, "0008,0031"), Map.entry(51, "0008,103E"),
            Map.entry(139, "0018,0015"), Map.entry(162, "0018,0050"), Map.entry(356, "0018,5100"),
            Map.entry(442, "0020,0011"), Map.entry(444, "0020,0013"), Map.entry(455, "0020,0032"),
            Map.entry(456, "0020,0037"), Map.entry(482, "0028,0010"), Map.entry(483, "0028,0011"),
            Map.entry(486, "0028,0030"));

    private final Map<String, String> elements = new HashMap<>();

    public DcmDataObject(String listing) {
        for (String line : listing.split("\n")) {
            int colon = line.indexOf(": ");
            if (colon > 9 && line.charAt(4) == ',') elements.put(line.substring(0, 9).toUpperCase(), line.substring(colon + 2));
        }
    }

    /**
     * The element of the given dictionary number, null when the header has none.
     */
    public DcmValue getDcmValue(int number) {
        String value = elements.get(DICTIONARY.get(number));
        return value == null ? null : new DcmValue(value);
    }
}
