/*
 * Host activity that the tests build. onCreate starts the SDK with APP_ID, sets every targeting
 * value, then makes an empty vertical column the whole content, which tests fill with ad views and
 * hide or show.
 */
package rm.com.android.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import rm.com.android.sdk.Rm;

/**
 * The example host app: it starts the SDK with its app id and targeting, and lays out banners and
 * native ads in a column.
 */
public class ExampleActivity extends Activity {

    public static final String APP_ID = "example-app";

    /**
     * Public so that tests can add ad views to it and change its visibility.
     */
    public LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes before the targeting setters, and StartTest reads each of these values back
        // from an ad request.
        Rm.init(this, APP_ID);
        Rm.setUserAgeRangeMin(18);
        Rm.setUserAgeRangeMax(35);
        Rm.setUserGender(Rm.RMUserGender.FEMALE);
        Rm.setUserEmail("reader@example.com");
        Rm.setUserBirthday(new GregorianCalendar(1990, Calendar.MAY, 17));
        Rm.setUserPage("sports");
        Rm.setUserInterests(Arrays.asList("football", "music"));

        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
    }
}
