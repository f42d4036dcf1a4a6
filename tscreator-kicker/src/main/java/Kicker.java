/*
 * Reads a jar name from the first line of filename.txt, copies that jar to a temporary file and
 * runs it in a separate JVM. Two forwarding threads relay the child's stdout and stderr, and main
 * waits for both threads and the child before returning.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Kicker {
    /**
     * Copies one stream to another in 10000-byte chunks; a read error silently ends the copy, and
     * neither stream is closed here.
     */
    public static class StreamForwardThread extends Thread {
        InputStream  in;
        OutputStream out;

        public StreamForwardThread(InputStream in, OutputStream out) {
            super();
            this.in  = in;
            this.out = out;
        }

        public void run() {
            int            num;
            byte[]         buffer = new byte[10000];
            try {
                // The loop ends at end of stream (-1) or on a zero-byte read.
                while ((num = in.read(buffer)) > 0) {
                    out.write(buffer, 0, num);
                }
            } catch (IOException e) {
            }
        }
    }

    public static void main(String[] args) {
        try  {
            String tscfilename;
            InputStream tscis;

            // Look on the classpath first, then fall back to the working directory
            tscis = Kicker.class.getResourceAsStream("/filename.txt");
            if (tscis==null) {
                tscis = new FileInputStream("filename.txt");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(tscis));
            // Only the first line is used.
            tscfilename = reader.readLine() ;
            reader.close();

            tscis = Kicker.class.getResourceAsStream("/" + tscfilename);
            if (tscis==null) {
                tscis = new FileInputStream(tscfilename);
            }

            // The jar name is the temp-file prefix, so it must have at least three characters or
            // createTempFile throws IllegalArgumentException.
            File tempJar   = File.createTempFile(tscfilename,".jar");
            tempJar.deleteOnExit();
            
            FileOutputStream tempJarOS = new FileOutputStream(tempJar);

            int numBytes;
            byte[] data = new byte[8096];
            
            System.out.println("copying jar to temp folder...");
            try {
                while ((numBytes = tscis.read(data)) != -1) {
                    tempJarOS.write(data , 0 , numBytes);
                }
            } finally {
                tscis.close();
                tempJarOS.close();
            }

            // The child JVM is capped at a 1 GB heap. It is started from a list of arguments, so
            // a space in the jar's path stays inside that one argument.
            String command = "java -Xmx1g -jar " + tempJar.getAbsolutePath();

            // This string is only printed; the process starts from the argument array below.
            System.out.println("Executing: " + command);
            Process p = Runtime.getRuntime().exec(new String[] {"java", "-Xmx1g", "-jar", tempJar.getAbsolutePath()});

            StreamForwardThread outForward = new StreamForwardThread(p.getInputStream(),System.out);
            StreamForwardThread errForward = new StreamForwardThread(p.getErrorStream(),System.err);

            // Both pipes are drained at once so the child cannot stall on a full pipe; joining
            // before waitFor ensures all output is relayed.
            outForward.start();
            errForward.start();
            outForward.join();
            errForward.join();

            p.waitFor();
            p.getErrorStream().close();
            p.getInputStream().close();
            p.getOutputStream().close();

            tempJar.deleteOnExit();
            
        } catch (Exception e) {
            // Failures are only printed, and the child's exit code is never checked.
            e.printStackTrace();
        }
    }
}
