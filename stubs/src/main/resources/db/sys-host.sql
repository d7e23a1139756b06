create table T_SCH_SCHEDULE (
    FID varchar(36) not null primary key,
    FNUMBER varchar(80),
    FSTATUS char(1) default '1'
);
