package it.jalsanor.commons;

/**
 * Incapsula le differenze implementative fra i vari DB
 */
public interface Provider {

	/**
	 * Ritorna l'espressione SQL che implementa la funzione di estrazione di una 
	 * porzione di stringa partendo dall'argomento della funzione
	 */
	public String substring(String colName,String fromChar,String toChar);

	/**
	 * Ritorna l'espressione SQL che implementa la concatenazione di stringhe
	 * @param stringtoConcatenate L'array di elementi da concatenare
	 * @return La stringa rappresentante
	 */
	public String concat(String[] stringtoConcatenate);
	
}
