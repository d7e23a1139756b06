create table t_tdcs_talentfile (
    fid bigint not null primary key,
    forgid bigint default 0,
    faffiliateadminorgid bigint default 0,
    femployeeid bigint default 0
);
