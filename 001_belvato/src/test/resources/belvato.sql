-- The test application's tables in H2 (MODE=Oracle), made by SampleDatabase once per JVM.
CREATE TABLE NOTE (ID NUMBER(10) PRIMARY KEY, TEXT VARCHAR2(100), AMOUNT NUMBER(10,2), CREATED DATE, DONE BOOLEAN);
INSERT INTO NOTE VALUES (1, 'first', 12.5, DATE '2026-01-31', TRUE);
INSERT INTO NOTE VALUES (2, 'second', 0, DATE '2026-02-28', FALSE);
INSERT INTO NOTE VALUES (3, 'third', 7, DATE '2026-03-31', FALSE);
CREATE TABLE APP_USER (USERNAME VARCHAR2(30) PRIMARY KEY, PASSWORD VARCHAR2(100));
INSERT INTO APP_USER VALUES ('alice', '3SeSRIATD/ms5dzug6EOIA==');
CREATE TABLE USER_ROLE (USERNAME VARCHAR2(30), ROLE VARCHAR2(30));
INSERT INTO USER_ROLE VALUES ('alice', 'admin');
-- A database user of its own, for logging in with a User's own credentials.
CREATE USER alice PASSWORD 'alice-pw' ADMIN;
CREATE ALIAS SET_CLIENT_INFO FOR "com.belvato.common.dataaccess.SampleDatabase.setClientInfo";
CREATE ALIAS ADD_NOTE FOR "com.belvato.common.dataaccess.SampleDatabase.addNote";
