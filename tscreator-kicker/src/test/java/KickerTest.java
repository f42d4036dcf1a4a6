/*
 * Builds a runnable jar around KickerHello in the test resources directory, next to filename.txt,
 * then runs Kicker.main with System.out captured. The printed text must contain -Xmx1g -jar and
 * the greeting that KickerHello prints, which shows the started program's output is passed
 * through.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class KickerTest {

    @Test
    public void startsTheJarNamedByFilenameTxtAndForwardsItsOutput() throws Exception {
        // the test resource filename.txt names "hello kicker.jar", which is put beside it on the class path;
        // the space goes on into the temporary copy's path
        File dir = new File(KickerTest.class.getResource("/filename.txt").toURI()).getParentFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The Main-Class entry lets the jar be started with -jar. KickerHello's compiled class is
        // copied in from the test class path.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "KickerHello");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "hello kicker.jar")), manifest);
                InputStream cls = KickerTest.class.getResourceAsStream("/KickerHello.class")) {
            jar.putNextEntry(new JarEntry("KickerHello.class"));
            jar.write(cls.readAllBytes());
        }

        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            Kicker.main(new String[0]);
        } finally {
            // System.out is restored in finally, so a failing launch does not leave later output
            // captured.
            System.setOut(out);
        }
        String printed = captured.toString();
        assertTrue(printed, printed.contains("-Xmx1g -jar"));
        assertTrue(printed, printed.contains("hello from the started jar"));
    }
}
