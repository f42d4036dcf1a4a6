package datastore;

/** A column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class ZoneColumn extends DataColumn {
	public ZoneColumn(String colName) {
		super(colName);
	}
}
