package bratania.android.res;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Constants of this library.
 */
public final class Res {
    /**
     * Holds only constants; the private constructor keeps it from being created.
     */
    private Res() { }//Res()

    /**
     * The tag of this library.
     */
    public static final String TAG = "RES_F869B0AB_9.7.0";
    /**
     * Name of the library.
     */
    public static final String LIB_NAME = "Res";
    /**
     * Codename of the library is <code>res</code>.
     */
    public static final String LIB_CODE_NAME = "res";
    /**
     * The library UUID.
     */
    public static final String UUID = "e1ef30a9-6dbb-414b-90dc-37dda77a7eda";
    /**
     * The library version name.
     */
    public static final String LIB_VERSION_NAME = "9.7.0";
    /**
     * Release date.
     */
    public static final Calendar RELEASE_DATE = new GregorianCalendar(2019, Calendar.SEPTEMBER, 12);
}//class Res
