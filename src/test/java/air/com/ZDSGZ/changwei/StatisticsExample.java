package air.com.ZDSGZ.changwei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.selvalin.junhaisdk.statistics.JHStatistics;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: a game's Activity reporting to the statistics SDK, run under Robolectric
 * (mvn test -Dtest=StatisticsExample). It prints the log, so the lines of the TalkingData
 * stand-in show what would be reported.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsExample {

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JHStatistics.init(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            JHStatistics.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            JHStatistics.onPause(this);
        }
    }

    @Test
    public void playOneSession() {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(GameActivity.class).setup().pause();
        JHStatistics.loginLog("player42", "{\"server_id\":\"s1\"}");
        JHStatistics.payLog("player42", 600, "60 gems", "gems_60", "{\"server_id\":\"s1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
