-- sf-2.db, version 2 of the app-type database (format of 001_net/src/main/db/sf.sql) that the backend
-- stand-in publishes. Make it with: sqlite3 sf-2.db < sf-2.sql
PRAGMA page_size = 512;
PRAGMA user_version = 1;
CREATE TABLE sfdata (pkgid TEXT PRIMARY KEY NOT NULL, describe TEXT, length INT, exact INT, ztype INT);
CREATE TABLE sfInfo (verion INT PRIMARY KEY NOT NULL);
INSERT INTO sfInfo VALUES (2);
INSERT INTO sfdata VALUES ('2c41ada31687bf3c736658bf8bc3a81d', '{"CN":"安卓系统","EN":"Android system"}', 7, 1, 2); -- android
INSERT INTO sfdata VALUES ('9e87dd0c48e3ec37b3f0dbb28cb57797', '{"CN":"系统界面","EN":"System user interface"}', 20, 1, 2); -- com.android.systemui
INSERT INTO sfdata VALUES ('4187cc8e6d614cb60bc04b60a4fb621e', '{"CN":"系统设置","EN":"System settings"}', 20, 1, 2); -- com.android.settings
INSERT INTO sfdata VALUES ('9fb99eb5938ab2c860fb28fcb91c3864', '{"CN":"电话服务","EN":"Phone and mobile network services"}', 17, 1, 2); -- com.android.phone
INSERT INTO sfdata VALUES ('ca3d43c7147dc7192aa42c64d144425b', '{"CN":"安卓系统组件","EN":"Android system component"}', 12, 0, 2); -- com.android.
INSERT INTO sfdata VALUES ('668976f2b8a66a121a36de5b3d533a4b', '{"CN":"谷歌应用商店","EN":"Google Play Store"}', 19, 1, 1); -- com.android.vending
INSERT INTO sfdata VALUES ('325d68b09c1f6c2cba0e6c58e83ecbb6', '{"CN":"谷歌服务","EN":"Google Play services"}', 22, 1, 1); -- com.google.android.gms
INSERT INTO sfdata VALUES ('4334350faac43abf69bd63e2624bff84', '{"CN":"谷歌邮箱","EN":"Gmail"}', 21, 1, 1); -- com.google.android.gm
INSERT INTO sfdata VALUES ('7fd8dae9f1ca7a816f8b44850dfadb39', '{"CN":"谷歌应用","EN":"Google app"}', 19, 0, 1); -- com.google.android.
INSERT INTO sfdata VALUES ('1fe7122fcd276ca1ee89b2f673c8104e', '{"CN":"高通芯片组件","EN":"Qualcomm chipset component"}', 13, 0, 1); -- com.qualcomm.
