/*
 * Checked exception with no message, cause or state of its own.
 */
package it.jalsanor.commons;

public class DbOpenException extends java.lang.Exception{

  public DbOpenException(){

  }
}
