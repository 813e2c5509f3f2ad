package it.jalsanor.commons;

import java.io.Serializable;

/**
 * Implementazione delle funzioni specifiche di SQL Server
 */
public class SqlServerProvider implements Provider, Serializable {

	/**
	 * Ritorna l'espressione SQL che implementa la funzione di estrazione di una 
	 * porzione di stringa partendo dall'argomento della funzione
	 */
	public String substring(String colName,String fromChar,String toChar) {
		// The three arguments are copied verbatim with no quoting. The surrounding spaces keep the
		// call apart from adjacent tokens.
		return new StringBuffer(" SUBSTRING(").append(colName).append(",").append(fromChar).append(",").append(toChar).append(") ").toString();
	}

	/**
	 * Ritorna l'espressione SQL che implementa la concatenazione di stringhe
	 * @param stringtoConcatenate L'array di elementi da concatenare
	 * @return La stringa rappresentante
	 */
	public String concat(String[] stringtoConcatenate) {
		// A null or empty array gives an empty string rather than a bare " '' ".
		if ((stringtoConcatenate == null) || (stringtoConcatenate.length == 0)) {
			return "";
		}
		// Example: {"a","b"} gives " ''  + a + b ".
		StringBuffer answer = new StringBuffer(" '' ");
		for (int i = 0; i < stringtoConcatenate.length; i++) {
			answer.append(" + ").append(stringtoConcatenate[i]);
		}
		answer.append(" ");
		return answer.toString();
	}

}
