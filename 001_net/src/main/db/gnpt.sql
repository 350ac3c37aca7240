-- gnpt.db, the power-saving flags that AppDbSync copies into the green database.
-- Make it with: sqlite3 ../assets/gnpt.db < gnpt.sql
-- pkgid is CryptoUtils.encrypt("uu" + package + "safe") (MD5, lower-case hex).
-- level bits: 0x1 level 1, 0x2 sleep in the background, 0x4 block notifications, 0x8 block auto start.
PRAGMA user_version = 1;
CREATE TABLE gnptdata (pkgid TEXT PRIMARY KEY NOT NULL, level INT);
INSERT INTO gnptdata VALUES ('fc66e9cbc31f1c66ba9522ff9f91fc14', 10); -- com.facebook.katana
INSERT INTO gnptdata VALUES ('e2c0d5ea291813862ffd1911f9966e38', 6); -- com.twitter.android
INSERT INTO gnptdata VALUES ('2b12d10ed6d22840c835634116746a9b', 2); -- com.instagram.android
INSERT INTO gnptdata VALUES ('12a4911932880a75967c441e00b21d65', 8); -- com.whatsapp
INSERT INTO gnptdata VALUES ('0f974f4c8804d04e5456e27eb22d28b3', 15); -- com.tencent.mm
