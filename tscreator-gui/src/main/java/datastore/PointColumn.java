package datastore;

/** A column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class PointColumn extends DataColumn {
	public PointColumn(String colName) {
		super(colName);
	}
}
