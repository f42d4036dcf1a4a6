package datastore;

/** A column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class SequenceColumn extends DataColumn {
	public SequenceColumn(String colName) {
		super(colName);
	}
}
