package it.jalsanor.commons;

/**
 * this exception is launched when the login is wrong
 */
public class InvalidLoginException extends Exception {

}
