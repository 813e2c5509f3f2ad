-- Schema PostgreSQL usato da DBCPManager e DbManager.
-- oggetti: i file salvati dai metodi insertBLOB*.
CREATE TABLE IF NOT EXISTS oggetti (
  codiceoggetto integer NOT NULL,
  nomefile varchar(255),
  oggetto bytea,
  idcomune varchar(10) NOT NULL,
  PRIMARY KEY (codiceoggetto, idcomune)
);

-- DBCPManager scrive ||~ al posto di || su PostgreSQL: concatena trattando NULL come stringa
-- vuota, come fanno le conversioni per MySQL e SQL Server.
CREATE OR REPLACE FUNCTION concat_nvl(text, text) RETURNS text
  AS 'SELECT coalesce($1, '''') || coalesce($2, '''')' LANGUAGE sql IMMUTABLE;
DROP OPERATOR IF EXISTS ||~ (text, text);
CREATE OPERATOR ||~ (LEFTARG = text, RIGHTARG = text, FUNCTION = concat_nvl);
