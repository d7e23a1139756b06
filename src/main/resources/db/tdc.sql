create table t_tjga_nominationentry (
    fid bigint not null,
    fentryid bigint not null primary key,
    ftalentfileid bigint default 0,
    faffiliateadminorgid bigint default 0,
    forgid bigint default 0
);
