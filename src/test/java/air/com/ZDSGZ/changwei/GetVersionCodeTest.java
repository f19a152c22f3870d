/*
 * Checks that GetVersionCode.main prints only the version line, once per call, both with no
 * arguments and with unrelated ones, by pointing System.out at an in-memory stream and restoring
 * it afterwards.
 */
package air.com.ZDSGZ.changwei;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersionWhateverTheArguments() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            GetVersionCode.main(new String[0]);
            GetVersionCode.main(new String[] {"--help", "x"});
        } finally {
            System.setOut(original);
        }
        assertEquals("1.2.0" + System.lineSeparator() + "1.2.0" + System.lineSeparator(), out.toString());
    }
}
