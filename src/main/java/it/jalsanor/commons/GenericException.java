/*
 * Checked exception that passes its message up prefixed with the class name and a newline, and
 * keeps the bare message in a field.
 */
package it.jalsanor.commons;

public class GenericException extends java.lang.Exception
{
  private String message = "";

  public GenericException()
  {
        super();
  }
  public GenericException(String message,Exception e)
  {
    super("it.jalsanor.commons.GenericException:" + "\n" + message,e);
    this.message = message;
  }
  public GenericException(String message)
  {
      super("it.jalsanor.commons.GenericException:" + "\n" + message);
    this.message = message;
  }
  /**
   * Builds its text from the stored bare message, not from getMessage; after the no-argument
   * constructor that field stays empty, so only the prefix and newline remain.
   */
  public String toString()
  {
      return "it.jalsanor.commons.GenericException:" + "\n" + message;
  }
}
