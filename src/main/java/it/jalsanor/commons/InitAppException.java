package it.jalsanor.commons;

/**
 * It is launched when the application cannot be started
 */
public class InitAppException extends Exception{

}
