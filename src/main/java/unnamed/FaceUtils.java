package unnamed;

/**
 * Text helpers for the temperature shown with faces.
 */
public class FaceUtils {

    /**
     * The unit sign for a unit code of a live face box: 1 is Fahrenheit, anything else Celsius.
     */
    public static String getUnitText(int unitCode) {
        return unitCode == 1 ? "\u00b0F" : "\u00b0C";
    }

    /**
     * The unit sign for a unit the device names in text ("fahrenheit" or "celsius").
     */
    public static String getTemperatureUnitText(String unit) {
        if (unit != null && unit.trim().toLowerCase().startsWith("f")) {
            return "\u00b0F";
        }
        return "\u00b0C";
    }

    /**
     * The value of a live face box as shown: the device sends it in tenths.
     */
    public static float toSimilarity(int value) {
        return value / 10.0f;
    }
}
