-- sf.db, the app-type database that SfDbInstaller installs and AppNameResolver reads.
-- Make it with: sqlite3 ../assets/sf.db < sf.sql
-- pkgid is HashUtil.hash(name + "uusafe") (MD5, lower-case hex) and length is the length of name:
-- exact 1 rows match a whole package name, exact 0 rows a dotted prefix (with its last dot).
-- ztype 2 puts the package in the System tab, any other type in the Vendor tab.
PRAGMA user_version = 1;
CREATE TABLE sfdata (pkgid TEXT PRIMARY KEY NOT NULL, describe TEXT, length INT, exact INT, ztype INT);
CREATE TABLE sfInfo (verion INT PRIMARY KEY NOT NULL);
INSERT INTO sfInfo VALUES (1);
INSERT INTO sfdata VALUES ('2c41ada31687bf3c736658bf8bc3a81d', '{"CN":"安卓系统","EN":"Android system"}', 7, 1, 2); -- android
INSERT INTO sfdata VALUES ('9e87dd0c48e3ec37b3f0dbb28cb57797', '{"CN":"系统界面","EN":"System user interface"}', 20, 1, 2); -- com.android.systemui
INSERT INTO sfdata VALUES ('4187cc8e6d614cb60bc04b60a4fb621e', '{"CN":"系统设置","EN":"System settings"}', 20, 1, 2); -- com.android.settings
INSERT INTO sfdata VALUES ('9fb99eb5938ab2c860fb28fcb91c3864', '{"CN":"电话服务","EN":"Phone and mobile network services"}', 17, 1, 2); -- com.android.phone
INSERT INTO sfdata VALUES ('ca3d43c7147dc7192aa42c64d144425b', '{"CN":"安卓系统组件","EN":"Android system component"}', 12, 0, 2); -- com.android.
INSERT INTO sfdata VALUES ('668976f2b8a66a121a36de5b3d533a4b', '{"CN":"谷歌应用商店","EN":"Google Play Store"}', 19, 1, 1); -- com.android.vending
INSERT INTO sfdata VALUES ('325d68b09c1f6c2cba0e6c58e83ecbb6', '{"CN":"谷歌服务","EN":"Google Play services"}', 22, 1, 1); -- com.google.android.gms
INSERT INTO sfdata VALUES ('7fd8dae9f1ca7a816f8b44850dfadb39', '{"CN":"谷歌应用","EN":"Google app"}', 19, 0, 1); -- com.google.android.
INSERT INTO sfdata VALUES ('1fe7122fcd276ca1ee89b2f673c8104e', '{"CN":"高通芯片组件","EN":"Qualcomm chipset component"}', 13, 0, 1); -- com.qualcomm.
