-- Schema MySQL / MariaDB usato da DBCPManager e DbManager.
-- oggetti: i file salvati dai metodi insertBLOB* e letti da getBlob.
CREATE TABLE IF NOT EXISTS oggetti (
  codiceoggetto int NOT NULL,
  nomefile varchar(255),
  oggetto longblob,
  idcomune varchar(10) NOT NULL,
  PRIMARY KEY (codiceoggetto, idcomune)
);
