/*
 * Holds fixed constants that name this library; TAG joins a fixed prefix with the version name
 * when the class loads, and the private constructor keeps the class from being instantiated.
 */
package bratania.android.tfp;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Tfp {

    public static final String LIB_CODE_NAME = "temp-file-provider";
    public static final String LIB_NAME = "Temp File Provider";
    public static final String LIB_VERSION_NAME = "11.1.0";
    public static final Calendar RELEASE_DATE = new GregorianCalendar(2017, 11, 3);

    public static final String UUID = "12a35856-47d4-4822-a439-7b20b82ecdf9";
    public static final String TAG = "TFP_70A3403A_" + LIB_VERSION_NAME;

    private Tfp() {}
}
