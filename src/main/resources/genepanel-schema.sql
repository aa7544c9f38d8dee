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


-- == methods ==
-- Analysis methods (JDBCAnalysisMethodDao): one header row plus one name/value row per parameter.
-- Parameter names the queries read: METHOD_TYPE (AnalysisMethodType value, integer text), GENOME_BUILD,
-- DESIGN, REFERENCE (names), TRACKS (comma-joined "<genomeBuild>::<trackName>" or one bare name),
-- ALIGNER_ALGORITHM, CATEGORIZATION_TEMPLATE, RULE_SET.
CREATE TABLE gpr_workflow (
	workflow_id        varchar(255) PRIMARY KEY,
	workflow_name      varchar(255) NOT NULL UNIQUE,
	create_time        timestamp,
	last_modified_time timestamp,
	user_id            varchar(64),
	workflow_type      varchar(64),
	entity_type        integer
);
CREATE TABLE gpr_wf_params (
	workflow_id varchar(255) NOT NULL REFERENCES gpr_workflow(workflow_id) ON DELETE CASCADE,
	param_name  varchar(255) NOT NULL,
	param_value text NOT NULL,
	PRIMARY KEY (workflow_id, param_name)
);

-- References (JDBCReferenceDao): master row plus attribute/value rows. Attributes the queries read:
-- GENOME_BUILD, SAVED_FOLDER_PATH, DESIGN_NAME, REFERENCE_ID, QC_VALIDATION_STATUS,
-- REFERENCE_GROUP (comma-joined tags), SAMPLE_ID (sample_master ids, comma-joined or one per row).
CREATE TABLE gpr_reference_master (
	reference_id     varchar(255) PRIMARY KEY,
	reference_name   varchar(255),
	reference_type   varchar(64),
	reference_job_id varchar(255),
	reference_status varchar(64),
	create_time      timestamp,
	modified_time    timestamp,
	owner_id         varchar(64),
	reference_files  text NOT NULL DEFAULT '',
	entity_type      integer
);
CREATE TABLE gpr_reference_details (
	reference_id varchar(255) NOT NULL REFERENCES gpr_reference_master(reference_id) ON DELETE CASCADE,
	attribute    varchar(255) NOT NULL,
	value        text
);
CREATE INDEX gpr_reference_details_id ON gpr_reference_details (reference_id, attribute);

-- == tracks ==
CREATE TABLE gpr_track_master (
	track_id      varchar(255) PRIMARY KEY,
	track_name    varchar(255),
	bed_file      text,
	create_time   timestamp,
	modified_time timestamp,
	owner_id      varchar(64),
	entity_type   integer,
	column_names  text,
	row_count     integer DEFAULT 0
);
CREATE TABLE gpr_track_details (
	track_id  varchar(255) REFERENCES gpr_track_master(track_id) ON DELETE CASCADE,
	attribute varchar(255),  -- GENOME_BUILD, SAVED_FOLDER_PATH, TRACK_ID, ...
	value     text,
	PRIMARY KEY (track_id, attribute)
);
-- rows of a track file (names fixed by JDBCTrackPgDAO); removed by the track-entry DAO, not by cascade
CREATE TABLE track_entry (
	trackid      varchar(255) NOT NULL,
	chr          varchar(64)  NOT NULL,
	start        bigint       NOT NULL,
	stop         bigint       NOT NULL,
	otherdetails jsonb,
	UNIQUE (trackid, chr, start, stop)
);

CREATE TABLE site_master (
	site_id       varchar(255) PRIMARY KEY,
	site_name     varchar(255),
	create_time   timestamp,
	modified_time timestamp,
	owner_id      varchar(64),
	org_file_path text,
	entity_type   integer,
	column_names  text,
	row_count     integer DEFAULT 0
);
CREATE TABLE gpr_site_details (
	site_id   varchar(255) REFERENCES site_master(site_id) ON DELETE CASCADE,
	attribute varchar(255),  -- GENOME_BUILD, SAVED_FOLDER_PATH, SITE_ID, IS_RULESET, selctedTrackforAutoSuppress, ...
	value     text,
	PRIMARY KEY (site_id, attribute)
);

CREATE TABLE gpr_cat_template (
	templ_id           serial PRIMARY KEY,
	templ_name         varchar(255) NOT NULL UNIQUE,  -- the new id is read back by name
	no_of_categories   integer,
	create_time        date,
	owner_id           varchar(64),
	last_modified_time date,
	updated_by         varchar(64),
	entity_type        integer
);
CREATE TABLE gpr_templ_cat_details (
	unique_id serial PRIMARY KEY,
	templ_id  integer NOT NULL REFERENCES gpr_cat_template(templ_id) ON DELETE CASCADE,
	cat_name  varchar(255) NOT NULL,
	cat_desc  text,
	UNIQUE (templ_id, cat_name)  -- the new id is read back by template and name
);
CREATE TABLE gpr_cat_attri_details (
	unique_id integer NOT NULL REFERENCES gpr_templ_cat_details(unique_id) ON DELETE CASCADE,
	attri_id  integer NOT NULL,  -- id of a static attribute (JDBCAttributeDao)
	PRIMARY KEY (unique_id, attri_id)
);
