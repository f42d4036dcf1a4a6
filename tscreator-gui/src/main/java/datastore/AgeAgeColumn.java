package datastore;

/** A column type of its own for the font options (FontManager.getRelevantFonts); no datafile makes one. **/
public class AgeAgeColumn extends DataColumn {
	public AgeAgeColumn(String colName) {
		super(colName);
	}
}
