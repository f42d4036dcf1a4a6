/** The small program that KickerTest puts in a jar for the launcher to start. **/
public class KickerHello {
    public static void main(String[] args) {
        System.out.println("hello from the started jar");
    }
}
