-- PostgreSQL schema of the gene-panel review data. Load it into a new database:
--   createdb -h 127.0.0.1 -U postgres genepanel && psql -h 127.0.0.1 -U postgres -d genepanel -f genepanel-schema.sql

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
-- region search across samples (JDBCVcfVariantDao SEARCH_VARIANTS: chr=? and pos range)
CREATE INDEX vcf_variant_chr_pos ON vcf_variant (chr, pos);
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

-- Rule sets (JDBCRuleSetDao): master row, key/value detail rows (the set's attributes, among them
-- GENOME_BUILD and the site ids of its three rule groups, plus the group settings
-- considerOldcategory, overlapPercentage, CONSIDER_TYPE, selctedTrackforAutoSuppress,
-- selctedTrackforCnvAutoSuppress), the edit lock, and the rule rows tied to a group by site_id.
CREATE TABLE gpr_ruleset_master (
	ruleset_id         varchar(255) PRIMARY KEY,
	ruleset_name       varchar(255) NOT NULL,
	create_time        timestamp,
	last_modified_time timestamp,
	owner_id           varchar(64),
	entity_type        integer
);
-- no unique key: a saved set writes its own attributes and each group's settings separately
CREATE TABLE gpr_ruleset_details (
	ruleset_id varchar(255) NOT NULL REFERENCES gpr_ruleset_master(ruleset_id) ON DELETE CASCADE,
	key        varchar(255) NOT NULL,
	value      text
);
CREATE INDEX gpr_ruleset_details_id ON gpr_ruleset_details (ruleset_id, key);
CREATE TABLE gpr_ruleset_lock (
	ruleset_id  varchar(255) PRIMARY KEY REFERENCES gpr_ruleset_master(ruleset_id) ON DELETE CASCADE,
	locked_by   varchar(255) NOT NULL,
	locked_time timestamp DEFAULT now()
);
-- column order is the one of the inline insert; isSuppressed is text ('true'/'false'): the batch
-- insert binds it as a string
CREATE TABLE gpr_rule_details (
	rule_id       varchar(255) NOT NULL,
	site_id       varchar(255),
	chr           varchar(64),
	start         integer,
	stop          integer,
	ref           text,
	allele        text,
	type          varchar(64),
	comments      text,
	new_value     text,
	old_value     text,
	isSuppressed  varchar(5),
	action_column varchar(255)
);
CREATE INDEX gpr_rule_details_rule ON gpr_rule_details (rule_id);
CREATE INDEX gpr_rule_details_site ON gpr_rule_details (site_id, action_column);
-- no foreign key: the audit DAO deletes the rows of a set itself
CREATE TABLE gpr_ruleset_audit (
	ruleset_id varchar(255) NOT NULL,
	action     varchar(255),
	newEntry   text,
	oldEntry   text,
	auditTime  timestamp,
	ownerId    varchar(64)
);
CREATE INDEX gpr_ruleset_audit_id ON gpr_ruleset_audit (ruleset_id);
-- Triage audit of a job (JDBCTriageAuditDao); audit_seq keeps the order of rows written at one time
CREATE TABLE gpr_triage_audit (
	audit_seq       bigserial PRIMARY KEY,
	job_id          varchar(255) NOT NULL,
	audit_time      timestamp NOT NULL DEFAULT now(),
	user_id         varchar(64),
	analysis_method varchar(255),
	action          text
);
CREATE INDEX gpr_triage_audit_job ON gpr_triage_audit (job_id);

-- Client machines (JDBCClientDao): one row per machine; status and allow_other_jobs are texts
-- ('Started', ..., 'true'/'false').
CREATE TABLE client_connection_info (
	client_name        varchar(255) PRIMARY KEY,
	common_storage_dir varchar(1024),
	connection_status  varchar(64),
	last_start_time    timestamp,
	allow_other_jobs   varchar(16),
	number_of_jobs     integer NOT NULL DEFAULT 0,
	last_stop_time     timestamp
);
-- VCF file name of a reviewed sample (JDBCSampleDao.getVcfFileName)
CREATE TABLE sample_review (
	sample_id     varchar(255) PRIMARY KEY,
	vcf_file_name varchar(1024)
);
CREATE TABLE sample_notes (
	sample_note_id varchar(255) PRIMARY KEY,
	sample_id      varchar(255),
	sample_tab_key varchar(255),
	note           text,
	show_in_report boolean NOT NULL DEFAULT false,
	user_id        varchar(64),
	created_time   timestamp
);
CREATE TABLE standard_notes (
	notes_id      varchar(255) PRIMARY KEY,
	notes         text,
	description   text,
	created_time  timestamp,
	modified_time timestamp,
	owner_id      varchar(64),
	entity_type   integer
);
-- shared storage locations; the selected one is the current storage
CREATE TABLE common_storage (
	storage_id    varchar(255) PRIMARY KEY,
	storage_name  varchar(255),
	network_path  varchar(1024),
	local_path    varchar(1024),
	host_name     varchar(255),
	drive_letter  varchar(16),
	is_selected   boolean NOT NULL DEFAULT false,
	storage_type  integer,
	created_time  timestamp,
	modified_time timestamp,
	owner_id      varchar(64)
);
-- static attribute catalogue (JDBCAttributeDao); categorization templates refer to attr_id
CREATE TABLE gpr_static_attributes (
	attr_id      integer PRIMARY KEY,
	attr_name    varchar(255) NOT NULL,
	display_name varchar(255),
	created_date date,
	created_by   varchar(64),
	updated_date date,
	updated_by   varchar(64)
);
-- user-added sample attributes (review-table columns, JDBCAtrrDao: id = max + 1) and their values
-- per sample or job id
CREATE TABLE sample_attr (
	attr_id    integer PRIMARY KEY,
	attr_name  varchar(255) NOT NULL UNIQUE,
	is_visible boolean NOT NULL DEFAULT true
);
CREATE TABLE attr_mapping (
	sampleids varchar(255) NOT NULL,
	attr_id   integer NOT NULL REFERENCES sample_attr(attr_id) ON DELETE CASCADE,
	val       text,
	PRIMARY KEY (sampleids, attr_id)
);
-- bookmarks and bookmark groups: master row plus key/value detail rows
CREATE TABLE bookmark_master (
	bookmark_id   varchar(255) PRIMARY KEY,
	bookmark_name varchar(255),
	chr_name      varchar(64),
	start         integer,
	stop          integer,
	group_id      varchar(255),
	created_time  timestamp,
	updated_time  timestamp,
	owner_id      varchar(64),
	entity_type   integer
);
CREATE TABLE bookmark_details (
	bookmark_id varchar(255) NOT NULL REFERENCES bookmark_master(bookmark_id) ON DELETE CASCADE,
	attr_key    varchar(255) NOT NULL,
	attr_value  text,
	PRIMARY KEY (bookmark_id, attr_key)
);
CREATE TABLE bookmark_group_master (
	group_id            varchar(255) PRIMARY KEY,
	bookmark_group_name varchar(255),
	created_time        timestamp,
	updated_time        timestamp,
	owner_id            varchar(64),
	entity_type         integer
);
CREATE TABLE bookmark_group_details (
	group_id   varchar(255) NOT NULL REFERENCES bookmark_group_master(group_id) ON DELETE CASCADE,
	attr_key   varchar(255) NOT NULL,
	attr_value text,
	PRIMARY KEY (group_id, attr_key)
);

-- Job properties used by the job DAO (job_properties, key → value): SAMPLE_ID (one row per sample of
-- the job), NORMAL / MOTHER / FATHER (the related sample ids of pair and trio jobs, each also a
-- SAMPLE_ID row), JOB_TYPE (0 analysis, 3 design import, 4 design annotation), HOST_NAME,
-- ANALYSIS_METHOD, CATEGORIZATION_TEMPLATE, USER_ID, the flags SAVED_IN_DB, CNV_SAVED_IN_DB,
-- TRANSLOCATION_SAVED_IN_DB, MISSED_VAR_SAVED_IN_DB, IS_REANNOTATIONJOB, LATEST_RESULT_IN_FILE
-- ('true'/'false'), TRIAGE_OPEN ('1'/'0'), APPLIED_RULESET (comma list), check-in/sign-off keys and
-- result file names (CRC32 checksum).
-- Designs (JDBCDesignDao): master row plus attribute/value rows (GENOME_BUILD, SAVED_FOLDER_PATH,
-- DESIGN_ID, DESIGN_STATUS, IS_IMPORT_COMPLETED, IS_DOWNLOAD_COMPLETED, ROW_COUNT_MAP,
-- ROW_COUNT_MAP_AIO, BACKBONE_DESIGN, CUSTOM_DESIGN, DESIGN_JOB_NAME, ...). A design's job row in
-- job_summary_table has the design id as job id. design_type 2 is a OneSeq design.
CREATE TABLE gpr_design_master (
	design_id     varchar(255) PRIMARY KEY,
	design_name   varchar(255) NOT NULL,
	design_type   integer,
	bed_file      text,
	gff_file      text,
	create_time   timestamp,
	modified_time timestamp,
	owner_id      varchar(64),
	entity_type   integer
);
-- no unique key: a row-count map may be stored more than once
CREATE TABLE gpr_design_details (
	design_id varchar(255) NOT NULL REFERENCES gpr_design_master(design_id) ON DELETE CASCADE,
	attribute varchar(255) NOT NULL,
	value     text
);
CREATE INDEX gpr_design_details_id ON gpr_design_details (design_id, attribute);

-- Metadata of the batch runs of jobs (read and deleted by the job DAO), in plain form: no foreign
-- keys, so a job's rows can be deleted in any order. job_instance_id is the batch id of a job; its
-- parameter JOB_ID holds the job id of job_summary_table.
CREATE TABLE batch_job_instance (
	job_instance_id bigint PRIMARY KEY,
	version         bigint,
	job_name        varchar(100) NOT NULL,
	job_key         varchar(32)
);
CREATE TABLE batch_job_params (
	job_instance_id bigint NOT NULL,
	type_cd         varchar(6),
	key_name        varchar(100) NOT NULL,
	string_val      varchar(250),
	date_val        timestamp,
	long_val        bigint,
	double_val      double precision
);
CREATE TABLE batch_job_execution (
	job_execution_id bigint PRIMARY KEY,
	version          bigint,
	job_instance_id  bigint NOT NULL,
	create_time      timestamp,
	start_time       timestamp,
	end_time         timestamp,
	status           varchar(10),
	exit_code        varchar(100),
	exit_message     varchar(2500),
	last_updated     timestamp
);
CREATE TABLE batch_job_execution_context (
	job_execution_id   bigint PRIMARY KEY,
	short_context      varchar(2500),
	serialized_context text
);
CREATE TABLE batch_step_execution (
	step_execution_id bigint PRIMARY KEY,
	version           bigint,
	step_name         varchar(100) NOT NULL,
	job_execution_id  bigint NOT NULL,
	start_time        timestamp,
	end_time          timestamp,
	status            varchar(10),
	exit_code         varchar(100),
	exit_message      varchar(2500),
	last_updated      timestamp
);
