create table if not exists t_fea_plan (fid bigint primary key, fnumber varchar(50), forgid bigint, fcreateorgid bigint);
create table if not exists t_fea_exportlog (fid bigint primary key, fplannumber varchar(50), fplan bigint);
