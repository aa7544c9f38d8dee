-- PostgreSQL schema of the gene-panel review data. Load it into a new database:
--   createdb -h 127.0.0.1 -U postgres genepanel && psql -h 127.0.0.1 -U postgres -d genepanel -f genepanel-schema.sql

-- == base ==
CREATE TABLE gpr_users (
	user_id   varchar(64) PRIMARY KEY,
	domain    varchar(255),
	user_name varchar(255),
	status    varchar(16)
);
CREATE TABLE gpr_roles (
	role_id   varchar(64) PRIMARY KEY,
	role_name varchar(255)
);
CREATE TABLE gpr_user_role_map (
	user_id varchar(64) REFERENCES gpr_users(user_id) ON DELETE CASCADE,
	role_id varchar(64) REFERENCES gpr_roles(role_id)
);
INSERT INTO gpr_roles VALUES ('AR0001', 'Administrator'), ('AR0002', 'User');
INSERT INTO gpr_users VALUES ('U000001', 'LOCAL', 'admin', 'true');
INSERT INTO gpr_user_role_map VALUES ('U000001', 'AR0001');

CREATE TABLE job_summary_table (
	job_id            varchar(255) PRIMARY KEY,
	jobname           varchar(255),
	status            varchar(64),
	date_time         timestamp,
	execution_context text,
	user_id           varchar(64)
);
CREATE TABLE job_properties (
	job_id varchar(255),
	key    varchar(255),
	value  text
);
CREATE INDEX job_properties_job_key ON job_properties (job_id, key);

CREATE TABLE sample_master (
	sample_id        varchar(255) PRIMARY KEY,
	sample_name      varchar(255),
	inputfilename    varchar(1024),
	rg_groupid       varchar(255),
	rg_libinfo       varchar(255),
	rg_platform      varchar(255),
	rg_platform_unit varchar(255),
	rg_samplename    varchar(255),
	sample_type      integer,
	owner_id         varchar(64),
	genomebuild      varchar(64),
	sample_seq       bigserial UNIQUE
);

-- column order is read by select * (variant and CNV row mappers)
CREATE TABLE vcf_variant (
	sampleid       varchar(255) NOT NULL,
	chr            varchar(64)  NOT NULL,
	pos            bigint       NOT NULL,
	ref            text         NOT NULL,
	alt            text         NOT NULL,
	isindel        boolean      NOT NULL DEFAULT false,
	rsid           text,
	category       text,
	suppressed     boolean      NOT NULL DEFAULT false,
	transcripts    text,
	notes          text,
	interpretation text,
	info           jsonb,
	state          varchar(64),
	logdate        date,
	PRIMARY KEY (sampleid, chr, pos, ref, alt)
);
CREATE TABLE vcf_cnv (
	sampleid   varchar(255)     NOT NULL,
	chr        varchar(64)      NOT NULL,
	start      bigint           NOT NULL,
	stop       bigint           NOT NULL,
	clone      integer          NOT NULL,
	logscore   double precision NOT NULL,
	type       varchar(32),
	copynumber double precision,
	probecount integer,
	abersize   double precision,
	suppressed boolean NOT NULL DEFAULT false,
	notes      text,
	geneinfo   jsonb,
	state      varchar(64),
	logdate    date,
	PRIMARY KEY (sampleid, chr, start, stop, clone, logscore)
);

