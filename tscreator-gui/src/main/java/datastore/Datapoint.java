package datastore;

import java.util.Arrays;
import java.util.List;

/** Stores the data of an individual point of a column. **/
public class Datapoint {
    public static final int SOLID_LINE = 1;
    public static final int DASHED_LINE = 2;
    public static final int DOTTED_LINE = 3;
    /** The datafile's words for the line types, indexed by SOLID_LINE, DASHED_LINE and DOTTED_LINE. **/
    public static final List LINE_TYPES = Arrays.asList("", "solid", "dashed", "dotted");

    public double baseAge;

    public String label;
    public Object value;

    public Object parameter;
    public String direction;

    public String series;

    /** The popup text for this datapoint. **/
    public String popup;


    public boolean breaker;

    public int lineType;
    public static class Comparator implements java.util.Comparator {
        public int compare(Object arg0, Object arg1) {
            //Assumes compatible datatypes. Blow up otherwise
            Datapoint left = (Datapoint) arg0;
            Datapoint right = (Datapoint) arg1;
            if ((left == null) || (right == null)) {
                return 0;
            }
            double result = left.baseAge - right.baseAge;
            if ((result == 0) || ((result > 0) && (result < 0.000001)) || ((result < 0) && (result > -0.000001))) {
                //Ages this close are treated as equal; keep the order they were created in
                return left.mySerial - right.mySerial;
            }
            if (result < 0) {
                return -1;
            }
            return 1;
        }
    }
    ;

    protected static int serial = 0;
    protected int mySerial;

    public Datapoint() {
        mySerial = serial++;
    }

    public Datapoint(double age) {
        baseAge = age;
        mySerial = serial++;
    }

    /** Shallow copy of some fields. **/
    public Datapoint(Datapoint other) {
        label = other.label;
        baseAge = other.baseAge;
        lineType = other.lineType;
        breaker = other.breaker;
        series = other.series;
        mySerial = serial++;
    }

    /** Returns the label. **/
    public String toString() {
        return label;
    }
}
