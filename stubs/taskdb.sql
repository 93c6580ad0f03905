-- Stand-in for the Mascot Daemon TaskDB: the two tables that startClassFromTaskDB reads,
-- reached through stubs/sun/jdbc/odbc/JdbcOdbcDriver.java.
create database if not exists taskdb;
grant all on taskdb.* to 'lims_user'@'%';
grant all on taskdb.* to 'lims_user'@'localhost';
use taskdb;

create table if not exists mascot_daemon_tasks (
    task_UID int primary key,
    task_label varchar(255),
    parameter_set varchar(255)
);

create table if not exists mascot_daemon_results (
    task_UID int,
    input_data_file varchar(255),
    result_url varchar(255),
    seq_database varchar(255),
    accession varchar(255),
    submitted datetime
);
