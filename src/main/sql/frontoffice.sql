-- Front-office database read by svc.responders.valrev.RevocationChecker (MariaDB).
-- Load it as a database administrator: mariadb < src/main/sql/frontoffice.sql
-- Hashes and DNs are compared byte for byte, hence the binary collation.

CREATE DATABASE IF NOT EXISTS frontoffice CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
USE frontoffice;

-- One row per certificate; code as in svc.responders.valrev.ValrevStatus (PROCSTOCK_*):
-- 1 unknown, 2 internal error, 3 try later, 4 good, 5 revoked, 6 good (CA status).
CREATE TABLE IF NOT EXISTS revocation (
  issuerkeyhash  VARCHAR(64) NOT NULL,  -- Base64 of the CertID's issuerKeyHash
  issuernamehash VARCHAR(64) NOT NULL,  -- Base64 of the CertID's issuerNameHash
  hashalgo       VARCHAR(64) NOT NULL,  -- SHA1, MD5 or the hash algorithm's OID
  serialnumber   VARCHAR(64) NOT NULL,  -- decimal
  code           INT NOT NULL,
  thisupdate     DATETIME NOT NULL,
  nextupdate     DATETIME NULL,
  revodate       DATETIME NULL,
  reason         VARCHAR(4) NULL,       -- CRLReason number, or NULL
  PRIMARY KEY (issuerkeyhash, issuernamehash, hashalgo, serialnumber)
);

CREATE OR REPLACE PROCEDURE getRevoInfo(IN p_issuerkeyhash VARCHAR(64), IN p_issuernamehash VARCHAR(64),
                                        IN p_hashalgo VARCHAR(64), IN p_serialnumber VARCHAR(64))
  READS SQL DATA
  SELECT code, thisupdate, nextupdate, revodate, reason FROM revocation
   WHERE issuerkeyhash = p_issuerkeyhash AND issuernamehash = p_issuernamehash
     AND hashalgo = p_hashalgo AND serialnumber = p_serialnumber;

-- One row per CRL downloaded from a CA.
CREATE TABLE IF NOT EXISTS crldownload (
  issuerdn     VARCHAR(255) NOT NULL,
  crlnumber    VARCHAR(64) NOT NULL,
  downloadtime DATETIME NOT NULL,
  PRIMARY KEY (issuerdn, crlnumber)
);

CREATE OR REPLACE FUNCTION getDownloadtimeByDN(p_issuerdn VARCHAR(255)) RETURNS DATETIME
  READS SQL DATA
  RETURN (SELECT MAX(downloadtime) FROM crldownload WHERE issuerdn = p_issuerdn);

CREATE OR REPLACE FUNCTION getDownloadTimeByDNAndSerial(p_issuerdn VARCHAR(255), p_crlnumber VARCHAR(64)) RETURNS DATETIME
  READS SQL DATA
  RETURN (SELECT downloadtime FROM crldownload WHERE issuerdn = p_issuerdn AND crlnumber = p_crlnumber);

-- The account of frontoffice.jdbc.user in svc.properties.
CREATE USER IF NOT EXISTS 'svc'@'localhost' IDENTIFIED BY 'svc';
CREATE USER IF NOT EXISTS 'svc'@'127.0.0.1' IDENTIFIED BY 'svc';
GRANT ALL PRIVILEGES ON frontoffice.* TO 'svc'@'localhost', 'svc'@'127.0.0.1';
