package it.jalsanor.commons;

import java.io.Serializable;

/**
 * Implementazione delle funzioni specifiche di MySql
 */
public class MySqlProvider implements Provider, Serializable {
	
	/**
	 * Ritorna l'espressione SQL che implementa la funzione di estrazione di una 
	 * porzione di stringa partendo dall'argomento della funzione
	 */
	public String substring(String colName,String fromChar,String toChar) {
		// Arguments are inserted verbatim into the SQL, so they must already be valid SQL
		// expressions or literals.
		return new StringBuffer(" SUBSTR(").append(colName).append(",").append(fromChar).append(",").append(toChar).append(")").toString();
	}

	/**
	 * Ritorna l'espressione SQL che implementa la concatenazione di stringhe
	 * @param stringtoConcatenate L'array di elementi da concatenare
	 * @return La stringa rappresentante
	 */
	public String concat(String[] stringtoConcatenate) {
		if ((stringtoConcatenate == null) || (stringtoConcatenate.length == 0)) {
			return "";
		}
		// CONCAT_WS with an empty separator joins the arguments. Example: {"a","b"} gives "
		// CONCAT_WS('',a,b)".
		StringBuffer answer = new StringBuffer(" CONCAT_WS(''");
		for (int i = 0; i < stringtoConcatenate.length; i++) {
			answer.append(",").append(stringtoConcatenate[i]);
		}
		answer.append(")");
		return answer.toString();
	}

}
