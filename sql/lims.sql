-- The LIMS database that the programs read and write, with the user that they name.
create database if not exists projects;
create user if not exists 'lims_user'@'%' identified by '<password>';
create user if not exists 'lims_user'@'localhost' identified by '<password>';
grant all on projects.* to 'lims_user'@'%';
grant all on projects.* to 'lims_user'@'localhost';
use projects;

create table if not exists spectrumfile (
    spectrumfileid int auto_increment primary key,
    filename varchar(255),
    searched int,
    identified int,
    l_projectid int,
    creationdate datetime,
    file longblob,
    l_lcrunid int,
    l_instrumentid int
);

create table if not exists identification (
    identificationid int auto_increment primary key,
    filename varchar(255),
    score int
);

create table if not exists pklfiles (
    pklfileid int auto_increment primary key,
    filename varchar(255),
    identified int
);

create table if not exists metoxid (
    metoxidid int auto_increment primary key,
    accession varchar(255),
    cal_mass double,
    end int,
    enzymatic varchar(10),
    exp_mass double,
    filename varchar(255),
    modified_sequence varchar(500),
    score int,
    sequence varchar(255),
    start int,
    valid int,
    datfile varchar(255),
    identitythreshold int,
    server varchar(255),
    description text,
    db varchar(255),
    precursor double,
    charge int,
    title varchar(255),
    isoforms text,
    db_filename varchar(255),
    mascot_version varchar(50)
);

create table if not exists datfile (
    datfileid int auto_increment primary key,
    filename varchar(255),
    file longblob
);
