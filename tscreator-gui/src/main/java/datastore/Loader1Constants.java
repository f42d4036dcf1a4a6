/*
 * Token kind numbers and lexical state for a header lexer; tokenImage gives each kind's display
 * text, indexed by kind.
 */
package datastore;


public interface Loader1Constants {

  int EOF = 0;
  int STRING = 6;
  int TAB = 7;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\"format version:\"",
    "\"date:\"",
    "\"age units:\"",
    "\"default chronostrat:\"",
    "\":\"",
    "<STRING>",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\\n\"",
    "\"\\r\"",
    "\"\\f\"",
  };

}
