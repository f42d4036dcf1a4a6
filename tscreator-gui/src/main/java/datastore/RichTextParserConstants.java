/*
 * Token kind numbers and display images for a lexer of tag markup with quoted and unquoted
 * strings.
 */
package datastore;


public interface RichTextParserConstants {

  int EOF = 0;
  int WHITESPACE = 1;
  int STRING = 2;
  int QUOTE = 3;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "<WHITESPACE>",
    "<STRING>",
    "<QUOTE>",
    "\"<\"",
    "\">\"",
    "\"/\"",
    "\"=\"",
  };

}
