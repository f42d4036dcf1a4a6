package datastore;

import gui.TSCreator;
import gui.UnicodeInputStream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;

/** Has the actual datastore. Keeps track of errors during loading.
 *  Has the chart units. **/

public class Datastore {
    //////////////////////////
    //// Data members
    //////////////////////////

    public MetaColumn rootColumn;

    /** This holds errors from loading a file. **/
    public String errors;

    public String units = null;

    public Date oldestDataDate;

    public Coloring defaultColorScheme = Coloring.USGS;


    public Datastore() {
        rootColumn = new MetaColumn("Chart title");
    }

    //////////////////////////
    //// Data modifying methods
    /////////////////////////
    /**
     * Associates a new column name with a meta column under the root MetaColumn.
     **/
    public int addMetaDecl(String metaName, String newColName) {
        return rootColumn.associate(metaName, newColName, true);
    }

    /** Adds a column to the root MetaColumn. **/
    public void addColumn(DataColumn col) {
        rootColumn.addColumn(col, true);
    }

    public DataColumn getColumnByName(String name) {
        return rootColumn.getColumnByName(name);
    }

    public void setDate(Date d) {
        oldestDataDate = d;
    }


    public void clear() {
        rootColumn = new MetaColumn("Chart title");
        addBasicColumns();
        oldestDataDate = null;
        units = null;
        defaultColorScheme = Coloring.USGS;
        clearErrors();
    }

    public void addBasicColumns() {
        //add columns that the datastore wants to exist
        RulerColumn age = new RulerColumn("Age");
        rootColumn.addColumn(age, true);
    }

    public void clearErrors() {
        errors = null;
    }

    public void error(String err) {
        if (errors == null) {
            errors = new String(err);
        } else {
            errors = errors + "\n" + err;
        }
    }


    /** Sets the units if none are set yet; otherwise returns whether they match the existing ones. **/
    public boolean setUnits(String u) {
        u = u.trim();
        if (units != null) {
            if (units.compareToIgnoreCase(u) == 0) {
                return true;
            } else {
                return false;
            }
        }
        units = u;
        return true;
    }

    public String getUnits() {
        return units;
    }


    ///////////////////////////
    //// Control methods
    ///////////////////////////

    /** Only the USGS and UNESCO schemes (named or not) are accepted. **/
    public void setDefaultColorScheme(Coloring scheme) {
        if ((scheme == Coloring.USGS) || (scheme == Coloring.NAMED_USGS) || (scheme == Coloring.UNESCO) || (scheme == Coloring.NAMED_UNESCO)) {
            defaultColorScheme = scheme;
        }
    }

    /** Loads from a file, or from a resource if resource is true. The stream is closed afterwards. **/
    public void load(String filename, boolean resource) throws Exception, ParseException {
        InputStream in = getInputStreamForFile(filename, resource);
        try {
            load(in);
        } catch (ParseException e) {
            in.close();
            throw(e);
        }
        in.close();
    }

    public InputStream getInputStreamForFile(String filename, boolean resource) throws Exception {
        InputStream in;
        if (resource) {
            in = TSCreator.getInputStream(filename);
            if (in == null) {
                throw new Exception("failed to open resource!");
            }
        } else {
            try {
                in = new FileInputStream(filename);
            } catch (Exception e) {
                throw new Exception("open file failed:\n" + e.toString());
            }
        }
        return in;
    }

    /**
     * Detects the encoding with UnicodeInputStream, loads the data with Loader1 and then clears placeholder columns.
     **/
    public void load(InputStream input) throws ParseException {
        String enc = null;
        UnicodeInputStream uin = new UnicodeInputStream(input, enc);
        enc = uin.getEncoding();
        new Loader1(uin, enc).loadData(this);
        rootColumn.clearPlaceholders();
    }
}
