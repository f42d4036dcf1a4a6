package datastore;

/** A group column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class BlockSeriesMetaColumn extends MetaColumn {
	public BlockSeriesMetaColumn(String colName) {
		super(colName);
	}
}
