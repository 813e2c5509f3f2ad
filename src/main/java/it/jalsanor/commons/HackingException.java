package it.jalsanor.commons;

/**
 * Questa exception viene lanciata quando si pensa che sia stato fatto un attacco di HACKING
 */
public class HackingException extends Exception {

}
