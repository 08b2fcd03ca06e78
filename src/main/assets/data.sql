INSERT OR IGNORE INTO setting (key,value) VALUES ('store_ver','1');
INSERT OR IGNORE INTO setting (key,value) VALUES ('favorite_id','favorites');
INSERT OR IGNORE INTO setting (key,value) VALUES ('root_name','Notebook');
INSERT OR IGNORE INTO setting (key,value) VALUES ('root_icon',':/folder2.png');
INSERT OR IGNORE INTO setting (key,value) VALUES ('category_icon',':/folder.png');
INSERT OR IGNORE INTO setting (key,value) VALUES ('ynote_icon',':/zenrilor.png');
INSERT OR IGNORE INTO category (uid,parentUid,name,icon,desc,seq,flag,nameabbr,noteNum,style) VALUES ('favorites','root_id','Favorites',':/star.png','',1,1,'Favorites',0,'');
