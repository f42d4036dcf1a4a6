package datastore;

/** A column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class ChronColumn extends DataColumn {
	public ChronColumn(String colName) {
		super(colName);
	}
}
