package it.jalsanor.commons;

import java.io.Serializable;

/**
 * Implementazione delle funzioni specifiche di PostgreSQL: SUBSTR e || come in Oracle.
 */
public class PostgresProvider extends OracleProvider implements Serializable {

}
