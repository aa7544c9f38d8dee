/*
 * Persists gene-panel rule sets in SQL through a Spring JdbcTemplate. Each set has a master row,
 * key/value attribute rows and rule detail rows in three groups: recategorization (which also
 * holds HGVS coding rules), variant auto-suppress and CNV auto-suppress. It also has audit rows.
 * Reads map the master row, attach attributes, and hand the entity plus this DAO to
 * RuleSetUtilNew.loadRuleSet, which can call back into the dataKey-keyed lookups here. Saves and
 * updates fan out over short-lived thread pools through runParallelMethods, with one pool nested
 * inside another. Updates act on each rule's state: -1 deletes, 0 edits, 1 inserts if absent, and
 * anything else is left alone.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.AutoSuppressVariant;
import com.telvizo.genepanel.entities.ReCategorizationRuleVariant;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.RuleSetAudit;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;
import com.telvizo.utils.RuleSetUtilNew;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * jdbcTemplate, checkConnection and getAttributes are not declared in this class and come from the
 * AbstractJdbcGPREntityDao hierarchy. Most SQL text is looked up by key in QueryProperties, so
 * column order in those configured queries must match the positional reads and binds below.
 */
public class JDBCRuleSetDao extends AbstractJdbcGPREntityDao {

    /**
     * In this class the logger is only used for the debug message in getEntityByColumn. Progress
     * output elsewhere goes through log(), which prints to standard output.
     */
    protected final static Logger logger = Logger.getLogger(JDBCRuleSetDao.class.getName());

    /**
     * Bound in saveCurrentRuleSetAudit in this exact order: audit id, action, new entry, old
     * entry, a shared timestamp and the owner id.
     */
    private final static String INSERT_INTO_GPR_RULESET_AUDIT_USING_STATEMENT = "INSERT into gpr_ruleset_audit(ruleset_id,action,newEntry,oldEntry,auditTime,ownerId) values(?,?,?,?,?,?)";

    /**
     * Used only by the two batch savers, which bind thirteen values in this column order. They
     * bind every value as text except start and stop.
     */
    private final static String INSERT_INTO_GPR_RULE_DETAILS_USING_STATEMENT = "INSERT INTO gpr_rule_details(rule_id, site_id, chr, start, stop, ref, allele, type, comments, new_value, old_value, isSuppressed,action_column) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Read once per DAO instance. getEntityByColumn appends " column=?" clauses directly after
     * this text, so the configured query must end where a condition can follow.
     */
    private String SELECT_RULESET_ID_WHERE = QueryProperties.getQuery("SELECT_RULESET_ID_WHERE");

    /**
     * A semicolon-separated header applied in saveEntity to any rule group that holds rules but
     * has a null or blank column-name string.
     */
    private static final String COLUMN_NAMES_FOR_RULESET_KV = "Chr;Pos;Ref Allele;Alt Allele;Type";

    /**
     * Passed to the inherited getAttributes for every set loaded here. getAllEntitiesColumnData
     * looks up the same key again for its GET_RULESET_DETAILS branch.
     */
    private String GET_RULESET_DETAILS_STATEMENT = QueryProperties.getQuery("GET_RULESET_DETAILS_STATEMENT");

    /**
     * A configured insert used by the single-row and parallel-stream rule savers. The batch savers
     * use the constant on INSERT_INTO_GPR_RULE_DETAILS_USING_STATEMENT instead.
     */
    private String INSERT_INTO_RULE_DETAILS = QueryProperties.getQuery("RULE_DETAILS_INSERT_STATEMENT");

    /**
     * Loads one set fully: master row, attributes, then whatever RuleSetUtilNew.loadRuleSet adds
     * using this DAO. Returns null when the id matches no row or any data access fails, and
     * callers such as updateEntityData and deleteEntityByID read null as "not stored".
     */
    @Override
    public Object getEntityByID(String ruleSetID) {
        String GET_RULESET_STATEMENT = QueryProperties.getQuery("GET_RULESET_STATEMENT");
        RuleSet result = null;
        try {
            // queryForObject requires exactly one row; zero rows or several rows raise a
            // DataAccessException, which is caught below and turned into null.
            result = jdbcTemplate.queryForObject(GET_RULESET_STATEMENT, new Object[]{ruleSetID}, new RowMapper<RuleSet>() {
                @Override
                public RuleSet mapRow(ResultSet rs, int rowNum) {
                    // Reads are positional: 1 id, 2 name, 3 create time, 4 last-modified time, 5
                    // owner id, 6 entity type. A failed column read makes the mapper return null
                    // rather than a half-filled entity.
                    RuleSet resultEntity = null;
                    try {
                        resultEntity = new RuleSet();
                        resultEntity.setRuleSetID(rs.getString(1));
                        resultEntity.setRuleSetName(rs.getString(2));
                        resultEntity.setCreateTime(rs.getTimestamp(3));
                        resultEntity.setLastModifiedTime(rs.getTimestamp(4));
                        resultEntity.setOwnerID(rs.getString(5));
                        resultEntity.setEntityType(rs.getInt(6));

                    } catch (SQLException e) {
                        resultEntity = null;
                    }
                    return resultEntity;
                }

            });

            // A null result skips loading. Sets loaded here are flagged as loaded, unlike
            // getAllEntities, which marks them not loaded.
            if (result != null) {
                result.setLoaded(true);
                result.setEntityAttributes(getAttributes(result.getRuleSetID(), GET_RULESET_DETAILS_STATEMENT));
                // The entity returned by loadRuleSet replaces the mapped one, so callers get
                // exactly what it returns. loadRuleSet receives this DAO so it can issue further
                // reads through it.
                result = RuleSetUtilNew.loadRuleSet(result, this);
            }

        } catch (DataAccessException e) {
            // Any DataAccessException, including "no row found", becomes null instead of
            // propagating.
            result = null;
        }

        return result;
    }

    /**
     * Returns summaries: master fields plus attributes, flagged not loaded, with no rule groups
     * filled in. On a data access failure it returns an empty list, never null.
     */
    @Override
    public Object getAllEntities() {
        String GET_ALL_RULESETS_STATEMENT = QueryProperties.getQuery("GET_ALL_RULESETS_STATEMENT");

        List<RuleSet> result = null;
        try {

            // Uses the same six-column positional mapping as getEntityByID.
            result = jdbcTemplate.query(GET_ALL_RULESETS_STATEMENT, new RowMapper<RuleSet>() {
                @Override
                public RuleSet mapRow(ResultSet rs, int rowNum) {
                    RuleSet resultEntity = null;
                    try {
                        resultEntity = new RuleSet();
                        resultEntity.setRuleSetID(rs.getString(1));
                        resultEntity.setRuleSetName(rs.getString(2));
                        resultEntity.setCreateTime(rs.getTimestamp(3));
                        resultEntity.setLastModifiedTime(rs.getTimestamp(4));
                        resultEntity.setOwnerID(rs.getString(5));
                        resultEntity.setEntityType(rs.getInt(6));

                    } catch (SQLException e) {
                        resultEntity = null;
                    }
                    return resultEntity;
                }

            });

            // One extra attribute query runs per set, so N sets cost N + 1 queries.
            if (result != null && !result.isEmpty()) {
                result.forEach(rule -> {
                    rule.setLoaded(false);
                    rule.setEntityAttributes(getAttributes(rule.getRuleSetID(), GET_RULESET_DETAILS_STATEMENT));
                });
            }

        } catch (DataAccessException e) {
            // Failure yields an empty list so callers can iterate without a null check.
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Returns a non-empty List of fully loaded sets, or null when columns is null, nothing
     * matches, or the query fails.
     */
    @Override
    public Object getEntityByColumn(Map<Object, Object> columns) {
        if (columns != null) {
            try {
                StringBuffer sql = new StringBuffer();
                sql.append(SELECT_RULESET_ID_WHERE);
                List<Object> params = new ArrayList<>();
                Iterator<?> iter = columns.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<Object, Object> current = (Map.Entry<Object, Object>) iter.next();
                    // GENOME_BUILD is kept out of the SQL and filtered below after loading. Every
                    // other key is appended verbatim as " key=?", joined by AND, so keys must be
                    // column names. Example: {"name": "A", "GENOME_BUILD": "b"} becomes
                    // SELECT_RULESET_ID_WHERE + " name=?" with params ["A"].
                    if (current.getKey().equals("GENOME_BUILD")) {
                        continue;
                    }
                    sql.append((params.isEmpty() ? " " : " AND ") + current.getKey() + "=?");
                    params.add(current.getValue());
                }
                String sqlStr = sql.toString();
                // With only GENOME_BUILD in the map, this runs the base query alone with no
                // parameters, e.g. {"GENOME_BUILD": "b"} selects every id the base query returns.
                List<String> idList = jdbcTemplate.queryForList(sqlStr, String.class, params.toArray());
                List<RuleSet> ruleSetList = new ArrayList<>();
                // Each id costs a full getEntityByID load, because the genome build is compared on
                // the loaded set. If the map has no GENOME_BUILD key, columns.get returns null and
                // no set with a non-null build matches.
                for (String id : idList) {
                    RuleSet ruleSet = (RuleSet) getEntityByID(id);
                    if (ruleSet.getGenomeBuild().equals(columns.get("GENOME_BUILD"))) {
                        ruleSetList.add(ruleSet);
                    }
                }

                // An empty match list is reported as null, not as an empty list.
                if (!ruleSetList.isEmpty()) {
                    return ruleSetList;
                }

            } catch (DataAccessException dae) {
                logger.debug(dae.getMessage());
                dae.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Dispatches on dataKey. Known keys return a String lock holder, a RuleEntry or a Boolean; any
     * other key returns null.
     */
    @Override
    public Object getEntityData(String id, String dataKey, Map<Object, Object> extraInfo) {
        // The lock branch always yields a String. A missing row, a null column or a
        // DataAccessException all give "". Because the return sits in finally, it also ends the
        // method normally if the query throws some other unchecked exception.
        if (dataKey != null && dataKey.equals("RULESET_LOCKED_BY")) {
            String retVal = "";
            try {
                String GET_RULESET_LOCKED_BY = QueryProperties.getQuery("GET_RULESET_LOCKED_BY");

                retVal = jdbcTemplate.queryForObject(GET_RULESET_LOCKED_BY, new Object[]{id}, String.class);
            } catch (DataAccessException dae) {
                retVal = "";
            } finally {
                if (retVal == null) {
                    retVal = "";
                }
                return retVal;
            }
        } else if (dataKey != null && dataKey.equals("GET_RULE_DETAILS_BY_ID")) {

            String GET_RULE_BY_ID_STATEMENT = QueryProperties.getQuery("GET_RULE_BY_ID_STATEMENT");
            RuleEntry result = null;
            try {
                result = jdbcTemplate.queryForObject(GET_RULE_BY_ID_STATEMENT, new Object[]{id}, new RowMapper<RuleEntry>() {
                    @Override
                    public RuleEntry mapRow(ResultSet rs, int rowNum) {
                        RuleEntry resultEntity = null;
                        try {
                            resultEntity = convertResultToEntity(rs);
                        } catch (SQLException e) {
                            resultEntity = null;
                        }
                        return resultEntity;
                    }

                });

            } catch (DataAccessException e) {
                result = null;
            }

            return result;
        } else if (dataKey.equals("CHECK_TRACK_USED_IN_RULESET")) {
            if (jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_TRACK_USED_IN_RULESET"), Integer.class,
                    new Object[]{extraInfo.get("name")}) > 0) {
                return true;
            } else
                return false;
        }
        return null;
    }

    /**
     * Positional reads: 1 rule id, 2 site id, 3 to 8 the locus fields and type, 9 comments, 10 new
     * value, 11 old value, 12 suppressed flag, 13 action name.
     */
    private RuleEntry convertResultToEntity(ResultSet rs) throws SQLException {

        String ruleId = rs.getString(1);
        String siteId = rs.getString(2);
        String actionName = rs.getString(13);
        RuleEntry resultEntity = new RuleEntry(actionName, ruleId);

        resultEntity.setChr(rs.getString(3));
        resultEntity.setStart(rs.getInt(4));
        resultEntity.setStop(rs.getInt(5));
        resultEntity.setRef(rs.getString(6));
        resultEntity.setAllele(rs.getString(7));
        resultEntity.setType(rs.getString(8));
        resultEntity.setComments(rs.getString(9));
        resultEntity.setNewValue(rs.getString(10));
        resultEntity.setOldValue(rs.getString(11));
        // Boolean.valueOf accepts only "true" in any letter case. Any other text, or SQL NULL,
        // gives false.
        resultEntity.setSuppressd(Boolean.valueOf(rs.getString(12)));
        // State 2 matches none of the -1, 0 or 1 branches in the update methods, so a rule loaded
        // this way is left alone there. The batch savers skip only state -1, so they still insert
        // it.
        resultEntity.setRuleState(2);
        resultEntity.setVariantSiteID(siteId);
        return resultEntity;
    }

    /**
     * Builds the rule with the single-argument constructor and sets the id afterwards. It also
     * copies action, suppression text, rule id and site id into the annotations map as raw
     * strings.
     */
    private RuleEntry convertResultToRecategorizationRuleEntity(ResultSet rs) throws SQLException {
        String ruleId = rs.getString(1);
        String siteId = rs.getString(2);
        String actionName = rs.getString(13);
        RuleEntry resultEntity = new RuleEntry(actionName);
        resultEntity.setRuleId(ruleId);
        resultEntity.setChr(rs.getString(3));
        resultEntity.setStart(rs.getInt(4));
        resultEntity.setStop(rs.getInt(5));
        resultEntity.setRef(rs.getString(6));
        resultEntity.setAllele(rs.getString(7));
        resultEntity.setType(rs.getString(8));
        resultEntity.setComments(rs.getString(9));
        String newVal = rs.getString(10);
        String oldVal = rs.getString(11);
        String isSuppressd = rs.getString(12);

        resultEntity.getAnnotations().put("ACTION_COLUMN", actionName);
        resultEntity.setActionColumn(actionName);
        // The suppression annotation here is the column's text, for example "true", while the
        // suppression converter stores a Boolean under the same key.
        resultEntity.getAnnotations().put("isSuppressd", isSuppressd);
        resultEntity.getAnnotations().put("ruleid", ruleId);
        resultEntity.getAnnotations().put("SITE_ID", siteId);
        resultEntity.setVariantSiteID(siteId);
        resultEntity.setNewValue(newVal);
        resultEntity.setOldValue(oldVal);
        resultEntity.setRuleState(2);

        return resultEntity;
    }

    /**
     * The action name is always SUPPRESS, whatever column 13 holds; column 13 goes only into the
     * action column. New and old values in columns 10 and 11 are not read.
     */
    private RuleEntry convertResultToSupressionRuleEntity(ResultSet rs) throws SQLException {
        String ruleId = rs.getString(1);
        String siteId = rs.getString(2);
        RuleEntry resultEntity = new RuleEntry(ActionName.SUPPRESS.getActionName(), ruleId);
        resultEntity.setChr(rs.getString(3));
        resultEntity.setStart(rs.getInt(4));
        resultEntity.setStop(rs.getInt(5));
        resultEntity.setRef(rs.getString(6));
        resultEntity.setAllele(rs.getString(7));
        resultEntity.setType(rs.getString(8));
        resultEntity.setComments(rs.getString(9));
        // getBoolean returns false for SQL NULL. The same value feeds both the annotation and the
        // suppressed field, so they agree.
        boolean isSuppressd = rs.getBoolean(12);
        resultEntity.setActionColumn(rs.getString(13));
        resultEntity.getAnnotations().put("isSuppressd", isSuppressd);
        resultEntity.setSuppressd(isSuppressd);
        resultEntity.getAnnotations().put("ruleid", ruleId);
        resultEntity.getAnnotations().put("SITE_ID", siteId);
        resultEntity.setVariantSiteID(siteId);

        resultEntity.setRuleState(2);

        return resultEntity;
    }

    /**
     * Dispatches on dataKey; unknown keys and the failure paths of the rule-list branches end in
     * the final null. dataKey must be non-null because it is dereferenced directly.
     */
    @Override
    public Object getAllEntitiesColumnData(String dataKey, Map<Object, Object> extraInfo) {
        if (dataKey.equals("GET_RULESET_DETAILS")) {
            // String.valueOf turns a missing "ID" into the text "null", so the query simply finds
            // no rows.
            String ID = String.valueOf(extraInfo.get("ID"));

            return jdbcTemplate.query(QueryProperties.getQuery("GET_RULESET_DETAILS_STATEMENT"), new Object[]{ID},
                    new ResultSetExtractor<HashMap<String, Object>>() {
                        @Override
                        public HashMap<String, Object> extractData(ResultSet rs) {

                            try {
                                HashMap<String, Object> map = new HashMap<>();

                                // Column 1 is the attribute key and column 2 its value. A repeated
                                // key keeps the last value read, and an empty result gives an
                                // empty map; a SQLException is logged and gives null.
                                while (rs.next()) {
                                    map.put(rs.getString(1), rs.getString(2));
                                }
                                return map;
                            } catch (SQLException e) {
                                JDBCDesignDao.logger.error(e);
                            } catch (DataAccessException dae) {
                                JDBCDesignDao.logger.error(dae);
                            }
                            return null;
                        }

                    });
        } else if (dataKey.equals("ALL_RULESET_NAMES")) {
            // Starts as an empty list so the return in finally yields an empty list, not null,
            // when the query fails.
            List<String> ruleSets = new ArrayList<>();

            try {
                ruleSets = jdbcTemplate.queryForList(QueryProperties.getQuery("SELECT_ALL_RULESET_NAMES"), String.class);
            } catch (DataAccessException e) {
                e.printStackTrace();
            } finally {
                return ruleSets;
            }

        } else if (dataKey.equals("ALL_RULESET_NAMES_WITHOUT_EMPTY")) {
            return getAllRuleSetNamesWithoutEmptyRuleSets();
        }

        else if (dataKey.equals("GET_ALL_RECATEGORIZARION_RULE_STATEMENT")) {
            System.out.println("Feteching rule started:" + new Date());

            if (extraInfo != null) {
                try {
                    // The recategorization query binds SITE_ID first and ACTION_COLUMN second. If
                    // extraInfo is null or the query fails, control falls through to the final
                    // return null.
                    Object actionColumn = extraInfo.get("ACTION_COLUMN");

                    String query = QueryProperties.getQuery("GET_ALL_RECATEGORIZARION_RULE_STATEMENT_FOR");
                    List<RuleEntry> rules = jdbcTemplate.query(query,
                            new ResultSetExtractor<List<RuleEntry>>() {
                                @Override
                                public List<RuleEntry> extractData(ResultSet rs) throws SQLException {
                                    List<RuleEntry> rules = new ArrayList<>();
                                    while (rs.next()) {
                                        // Each row becomes a rule in state 2 with its fields
                                        // mirrored into annotations, as
                                        // convertResultToRecategorizationRuleEntity does.
                                        rules.add(convertResultToRecategorizationRuleEntity(rs));
                                    }

                                    return rules;
                                }

                            }, new Object[]{extraInfo.get("SITE_ID"), actionColumn});

                    System.out.println("Feteching rule completed:" + new Date());
                    return rules;
                } catch (DataAccessException e) {
                    e.printStackTrace();
                }
            }
        } else if (dataKey.equals("GET_ALL_SUPRESSION_RULE_STATEMENT")) {

            // The conditional keeps this log line from failing when extraInfo is null; that case
            // then returns null below.
            System.out.println((extraInfo == null ? null : extraInfo.get("SITE_ID")) + "....Feteching rule started:" + new Date());

            if (extraInfo != null) {
                try {

                    String query = QueryProperties.getQuery("GET_ALL_SUPRESSION_RULE_STATEMENT");
                    List<RuleEntry> rules = jdbcTemplate.query(query,
                            new ResultSetExtractor<List<RuleEntry>>() {
                                @Override
                                public List<RuleEntry> extractData(ResultSet rs) throws SQLException {
                                    List<RuleEntry> rules = null;
                                    try {
                                        rules = new ArrayList<>();
                                        while (rs.next()) {
                                            rules.add(convertResultToSupressionRuleEntity(rs));
                                        }
                                    } catch (DataAccessException e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                    return rules;
                                }

                            }, new Object[]{extraInfo.get("SITE_ID").toString()});
                    System.out.println(
                            extraInfo.get("SITE_ID").toString() + ".....Feteching rule completed:" + new Date());
                    return rules;
                } catch (DataAccessException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Keeps a set's name when it has at least one rule detail row, or, with no rules, when either
     * auto-suppress track attribute is non-empty. Example: A with 3 rules, B with none but a
     * variant track "x", C with neither gives [A, B]. A name seen twice is kept once, in
     * first-seen order.
     */
    private Object getAllRuleSetNamesWithoutEmptyRuleSets() {
        List<String> ruleSetNames = new ArrayList<>();
        List<HashMap<String, String>> allRuleSetIds = getAllRuleSetIdNameList();
        allRuleSetIds.forEach(ruleSet -> {
            String name = String.valueOf(ruleSet.get("name"));

            // One count query runs per set, and sets with no rules add two more attribute queries
            // through isTracksSelectedInRuleSet.
            long countRuleDetails = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_COUNT_RULE_DETAILS"),
                    Long.class, new Object[]{ruleSet.get("ID")});
            if (countRuleDetails > 0) {
                if (!ruleSetNames.contains(name)) {
                    ruleSetNames.add(name);
                }

            } else {
                boolean isTracksSelectedinRuleset = isTracksSelectedInRuleSet(ruleSet);

                if (isTracksSelectedinRuleset) {
                    if (!ruleSetNames.contains(name)) {
                        ruleSetNames.add(name);
                    }
                }

            }
        });
        return ruleSetNames;
    }

    /**
     * Each entry is a map with keys "ID" and "name". A failed query leaves the initial empty list,
     * so callers iterate without a null check.
     */
    private List<HashMap<String, String>> getAllRuleSetIdNameList() {
        List<HashMap<String, String>> ruleSetList = new ArrayList<>();
        try {
            ruleSetList = jdbcTemplate.query(QueryProperties.getQuery("SELECT_ALL_RULESET_IDS"),
                    new RowMapper<HashMap<String, String>>() {
                        @Override
                        public HashMap<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
                            HashMap<String, String> ruleSetObj = new HashMap<>();
                            ruleSetObj.put("ID", rs.getString(1));
                            ruleSetObj.put("name", rs.getString(2));
                            return ruleSetObj;
                        }
                    });
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return ruleSetList;
    }

    /**
     * queryForObject throws when no attribute row matches, so both track keys must exist for the
     * set. saveEntity writes both keys for every set it saves.
     */
    private boolean isTracksSelectedInRuleSet(HashMap<String, String> ruleSet) {
        boolean flag = false;

        // The second bound value is the attribute key. These names must match the keys written in
        // saveEntity and updateAutoSuppressRulesToSQL exactly.
        String vartack = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_RULE_SET_DETAILS"),
                new Object[]{ruleSet.get("ID"), "selctedTrackforAutoSuppress"}, String.class);
        String cnvtrack = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_RULE_SET_DETAILS"),
                new Object[]{ruleSet.get("ID"), "selctedTrackforCnvAutoSuppress"}, String.class);
        // A track set to null is stored as NULL, which counts as empty.
        vartack = (vartack == null ? "" : vartack) + (cnvtrack == null ? "" : cnvtrack);
        // Returns true when either the variant or the CNV track text is non-empty; for example ""
        // and "x" concatenate to "x", which gives true.
        if (vartack != null && !vartack.isEmpty()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Writes happen in this order: the master row, then the attribute rows of the set and its
     * three rule groups, then the rule rows and the current audit entries in parallel. Returns
     * false when the connection check fails or when a parallel task fails; rows written before
     * the failure stay. Entities of other types are ignored and still report true.
     */
    @Override
    public boolean saveEntity(AbstractGPREntity entity) {

        if (entity instanceof RuleSet) {

            // The connection is checked before any write, so a failure here leaves the database
            // untouched.
            if (!checkConnection()) {
                return false;
            }

            RuleSet rs = (RuleSet) entity;

            HashMap<String, Object> entiryDetails = rs.getEntityAttributes();

            // createTime comes from the entity and must be non-null. The modified time is always
            // "now", and the owner is the current user, not the entity's owner id.
            Date createTime = rs.getCreateTime();
            Date modifiedTime = Calendar.getInstance().getTime();

            UserInfo current = MostUsedBeans.getUserInfo();

            String RULESET_INSERT_STATEMENT = QueryProperties.getQuery("RULESET_INSERT_STATEMENT");

            // Binds id, name, create time, modified time, current user id and entity type.
            jdbcTemplate.update(RULESET_INSERT_STATEMENT,
                    new Object[]{rs.getRuleSetID(), rs.getRuleSetName(), new Timestamp(createTime.getTime()),
                            new Timestamp(modifiedTime.getTime()), current.getId(),
                            rs.getEntityType()});

            saveRuleSetDetails(rs.getRuleSetID(), entiryDetails);

            final ReCategorizationRuleVariant reCategorizationRuleEntity = rs.getReCategorizationRule();

            // The recategorization attribute map is updated in place and must be non-null here,
            // unlike the two auto-suppress maps below, which are replaced by an empty map when
            // null.
            HashMap<String, Object> reCategorizationAttributes = reCategorizationRuleEntity.getEntityAttributes();
            reCategorizationAttributes.put("considerOldcategory", reCategorizationRuleEntity.isConsiderOldCategory());
            reCategorizationRuleEntity.setEntityAttributes(reCategorizationAttributes);

            // Only a group that actually holds rules gets its site name, file path and default
            // column names set. These are set on the entity objects and are not included in the
            // attribute rows written here.
            if (reCategorizationRuleEntity.getReCategorizationRuleVariants(
                    ActionName.RECATEGORIZATON.getActionName()) != null) {
                reCategorizationRuleEntity.setSiteName(rs.getRuleSetID());
                reCategorizationRuleEntity.setOrg_file_path(rs.getRuleSetName());
                if (reCategorizationRuleEntity.getColumnNames() == null
                        || reCategorizationRuleEntity.getColumnNames().trim().isEmpty())
                    reCategorizationRuleEntity.setColumnNames(COLUMN_NAMES_FOR_RULESET_KV);
            }
            saveRuleSetDetails(rs.getRuleSetID(), reCategorizationAttributes);

            final AutoSuppressVariant cnvAutoSuppressRules = rs.getCnvAutoSuppress();

            HashMap<String, Object> cnvAutoSuppressAttributes = cnvAutoSuppressRules.getEntityAttributes();
            if (cnvAutoSuppressAttributes == null)
                cnvAutoSuppressAttributes = new HashMap<>();
            // The CNV group persists three settings: overlap percentage, the consider-type flag
            // and its track. updateAutoSuppressRulesToSQL writes the same three keys when
            // isCnvGroup is true.
            cnvAutoSuppressAttributes.put("overlapPercentage", cnvAutoSuppressRules.getOverlapPercentage());
            cnvAutoSuppressAttributes.put("CONSIDER_TYPE", cnvAutoSuppressRules.isConsiderType());
            cnvAutoSuppressAttributes.put("selctedTrackforCnvAutoSuppress",
                    cnvAutoSuppressRules.getSelectedTrackForAutoSuppress());
            cnvAutoSuppressRules.setEntityAttributes(cnvAutoSuppressAttributes);

            if (cnvAutoSuppressRules.getAutoSuppressVariants() != null) {
                cnvAutoSuppressRules.setSiteName(rs.getRuleSetID());
                cnvAutoSuppressRules.setOrg_file_path(rs.getRuleSetName());
                if (cnvAutoSuppressRules.getColumnNames() == null
                        || cnvAutoSuppressRules.getColumnNames().trim().isEmpty())
                    cnvAutoSuppressRules.setColumnNames(COLUMN_NAMES_FOR_RULESET_KV);

            }
            saveRuleSetDetails(rs.getRuleSetID(), cnvAutoSuppressAttributes);
            final AutoSuppressVariant variantAutoSuppressRules = rs.getVariantAutoSuppress();

            HashMap<String, Object> variantAutoSuppressAttributes = variantAutoSuppressRules.getEntityAttributes();
            if (variantAutoSuppressAttributes == null)
                variantAutoSuppressAttributes = new HashMap<>();
            // The variant group persists only its track. Both track keys must be written because
            // isTracksSelectedInRuleSet reads each one with queryForObject.
            variantAutoSuppressAttributes.put("selctedTrackforAutoSuppress",
                    variantAutoSuppressRules.getSelectedTrackForAutoSuppress());
            variantAutoSuppressRules.setEntityAttributes(variantAutoSuppressAttributes);
            if (variantAutoSuppressRules.getAutoSuppressVariants() != null) {
                variantAutoSuppressRules.setSiteName(rs.getRuleSetID());
                variantAutoSuppressRules.setOrg_file_path(rs.getRuleSetName());
                if (variantAutoSuppressRules.getColumnNames() == null
                        || variantAutoSuppressRules.getColumnNames().trim().isEmpty())
                    variantAutoSuppressRules.setColumnNames(COLUMN_NAMES_FOR_RULESET_KV);

            }

            saveRuleSetDetails(rs.getRuleSetID(), variantAutoSuppressAttributes);

            // Rule rows and audit rows go to different tables, so the two tasks run concurrently.
            // The rule task itself opens a second pool of three tasks.
            Runnable saveRuleEntitiesListRunnable = new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    log("Starting saveRuleEntitiesList");
                    saveRuleEntitiesList(reCategorizationRuleEntity, variantAutoSuppressRules, cnvAutoSuppressRules);
                    long endTime = System.currentTimeMillis();
                    log("Completed saveRuleEntitiesList in " + PipelineUtil.getTotalTime(startTime, endTime));
                }
            };

            Runnable saveCurrentRuleSetAuditRunnable = new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    log("Starting Save Rule Set Audit");
                    saveCurrentRuleSetAudit(rs.getRuleSetAudit());
                    long endTime = System.currentTimeMillis();
                    log("Completed Save Rule Set Audit in " + PipelineUtil.getTotalTime(startTime, endTime));
                }
            };

            try {
                String timeTaken = runParallelMethods(saveRuleEntitiesListRunnable, saveCurrentRuleSetAuditRunnable);
                log("Total time required to Save complete Rule Set " + timeTaken);
            } catch (CompletionException e) {
                return false;
            }

        } else if (entity instanceof RuleEntry) {
            RuleEntry re = (RuleEntry) entity;

            if (re.isReCategorizationRule()) {

                saveReCategorizationEntity(entity);
            } else if (re.isAutoSuppressRule()) {

                saveAutoSupppressedEntity(entity);
            }

        }

        return true;
    }

    /**
     * One insert per attribute, and a null map writes nothing. Values are stored as String.valueOf
     * text, so 50 becomes "50" and true becomes "true"; null is stored as SQL NULL.
     */
    private void saveRuleSetDetails(String ruleSetId, HashMap<String, Object> entityDetails) {

        if (entityDetails != null) {
            Iterator<String> iter = entityDetails.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                String value = asText(entityDetails.get(key));
                String RULESET_DETAILS_INSERT_STATEMENT = QueryProperties.getQuery("RULESET_DETAILS_INSERT_STATEMENT");

                // Binds rule set id, key and value in that order.
                jdbcTemplate.update(RULESET_DETAILS_INSERT_STATEMENT, new Object[]{ruleSetId, key, value});

            }
        }

    }

    /**
     * Binds value, rule set id and key in that order, one statement per key. A null value is
     * stored as SQL NULL.
     */
    private void updateRuleSetDetails(String ruleSetID, Map<Object, Object> entityDetails) {
        if (entityDetails != null) {
            Iterator<?> iter = entityDetails.keySet().iterator();

            while (iter.hasNext()) {
                Object key = iter.next();
                String value = asText(entityDetails.get(key));
                jdbcTemplate.update(QueryProperties.getQuery("UPDATE_RULESET_DETAILS"),
                        new Object[]{value, ruleSetID, key});
            }
        }
    }

    /**
     * Saves the three rule groups on three threads and blocks until all finish. The
     * recategorization task saves RECATEGORIZATON rules and then HGVS_CODING rules one after the
     * other on the same thread.
     */
    private void saveRuleEntitiesList(final ReCategorizationRuleVariant reCategorizationRuleEntity,
                                      final AutoSuppressVariant variantAutoSuppressRules, final AutoSuppressVariant cnvAutoSuppressRules) {

        Runnable saveReCategorizationListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting saveReCategorizationList reCategorizationRuleEntity ");
                saveReCategorizationList(ActionName.RECATEGORIZATON.getActionName(), reCategorizationRuleEntity);
                saveReCategorizationList(ActionName.HGVS_CODING.getActionName(), reCategorizationRuleEntity);
                long endTime = System.currentTimeMillis();
                log("Completed saveReCategorizationList reCategorizationRuleEntity in "
                        + PipelineUtil.getTotalTime(startTime, endTime));

            }
        };

        Runnable saveVariantAutoSuppressListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting saveVariantAutoSuppressList ");
                saveAutoSuppressList(variantAutoSuppressRules);
                long endTime = System.currentTimeMillis();
                log("Completed saveVariantAutoSuppressList in " + PipelineUtil.getTotalTime(startTime, endTime));
            }
        };

        Runnable saveCnvAutoSuppressListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting saveCnvAutoSuppressList ");
                saveAutoSuppressList(cnvAutoSuppressRules);
                long endTime = System.currentTimeMillis();
                log("Completed saveCnvAutoSuppressList in " + PipelineUtil.getTotalTime(startTime, endTime));
            }
        };

        String timeTaken = runParallelMethods(saveReCategorizationListRunnable, saveVariantAutoSuppressListRunnable,
                saveCnvAutoSuppressListRunnable);
        log("Total time required to saveRuleEntitiesList " + timeTaken);

    }

    /**
     * Runs each task on its own thread and blocks until all have finished, returning the elapsed
     * time as text. At least one task is required, because Executors.newFixedThreadPool rejects a
     * pool size of zero. An exception thrown inside a task ends only that task; once all have
     * finished, the first such exception reaches the caller wrapped in a CompletionException.
     */
    private String runParallelMethods(Runnable... runnables) {
        long startTime = System.currentTimeMillis();
        // The pool is sized to the task count, so every task starts at once and none waits in the
        // queue.
        ExecutorService executor = Executors.newFixedThreadPool(runnables.length);
        List<Future<?>> futures = new ArrayList<>();

        for (int i = 0; i < runnables.length; i++) {
            futures.add(executor.submit(runnables[i]));
        }

        // shutdown stops new submissions but lets the submitted tasks run, which is what allows
        // awaitTermination to return.
        executor.shutdown();
        // Wait hold until Async processing has done
        try {
            // Long.MAX_VALUE nanoseconds is roughly 292 years, so this waits for as long as the
            // tasks take.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            // Futures are checked in submission order. The first failure in that order is
            // rethrown, and later failures are not reported.
            for (Future<?> future : futures) {
                future.get();
            }
        } catch (InterruptedException e) {
            // On interrupt the stack trace is printed and the method still returns an elapsed time
            // normally, without reporting whether the tasks finished.
            e.printStackTrace();
        } catch (ExecutionException e) {
            throw new CompletionException(e.getCause());
        }
        long endTime = System.currentTimeMillis();
        return PipelineUtil.getTotalTime(startTime, endTime);
    }

    /**
     * New and old values are bound as null and the suppressed flag as a boolean. Thirteen values
     * must match the configured insert's placeholders.
     */
    private void saveAutoSupppressedEntity(AbstractGPREntity entity) {
        RuleEntry re = (RuleEntry) entity;

        Object[] inputs = {re.getRuleId(), re.getVariantSiteID(), re.getChr(), re.getStart(), re.getStop(), re.getRef(),
                re.getAllele(), re.getType(), re.getComments(), null, null, re.isSuppressd(), re.getActionColumn()};

        jdbcTemplate.update(INSERT_INTO_RULE_DETAILS, inputs);

    }

    /**
     * Suppressed is always bound as false. The rule's new and old values carry the
     * recategorization change.
     */
    private void saveReCategorizationEntity(AbstractGPREntity entity) {
        RuleEntry re = (RuleEntry) entity;

        Object[] inputs = {re.getRuleId(), re.getVariantSiteID(), re.getChr(), re.getStart(), re.getStop(), re.getRef(),
                re.getAllele(), re.getType(), re.getComments(), re.getNewValue(), re.getOldValue(), false,
                re.getActionColumn()};
        jdbcTemplate.update(INSERT_INTO_RULE_DETAILS, inputs);
    }

    private void saveReCategorizationList(String actionName, ReCategorizationRuleVariant reCategorizationRuleEntity) {
        saveReCategorizationListToSqlBatch(actionName, reCategorizationRuleEntity);
    }

    /**
     * Keeps SQL NULL for null fields and renders everything else as text; 7 becomes "7" and true
     * becomes "true".
     */
    private static String asText(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Rules in state -1 are skipped because they are deletions. The site id comes from the group
     * rather than from each rule, and all rows go to the database in one batch, in the set's
     * insertion order.
     */
    private void saveReCategorizationListToSqlBatch(String actionName,
                                                    ReCategorizationRuleVariant<RuleEntry> reCategorizationRuleEntity) {
        LinkedHashSet<RuleEntry> reCategorizationRuleVariants = reCategorizationRuleEntity
                .getReCategorizationRuleVariants(actionName);

        if (reCategorizationRuleVariants != null) {
            long startTime = System.currentTimeMillis();
            log("Starting collection of query List # ReCategorization ");
            List<Object[]> queryList = new ArrayList<>();
            reCategorizationRuleVariants.forEach(rule -> {
                if (!(rule.getRuleState() == -1)) {
                    // asText keeps a null field as SQL NULL, as the single-row inserts do. Start and
                    // stop stay numeric.
                    Object[] args = {asText(rule.getRuleId()), asText(reCategorizationRuleEntity.getSiteID()),
                            asText(rule.getChr()), rule.getStart(), rule.getStop(), asText(rule.getRef()),
                            asText(rule.getAllele()), asText(rule.getType()), asText(rule.getComments()),
                            asText(rule.getNewValue()), asText(rule.getOldValue()), "false",
                            asText(rule.getActionColumn())};
                    queryList.add(args);
                }

            });
            long endTime = System.currentTimeMillis();
            log("Completed collection of query List #ReCategorization in " + PipelineUtil.getTotalTime(startTime,
                    endTime));

            startTime = System.currentTimeMillis();
            log("Starting batchUpdate from saveReCategorizationListToSqlBatch");

            jdbcTemplate.batchUpdate(INSERT_INTO_GPR_RULE_DETAILS_USING_STATEMENT, queryList);
            endTime = System.currentTimeMillis();
            log("Completed batchUpdate from saveReCategorizationListToSqlBatch in " + PipelineUtil
                    .getTotalTime(startTime, endTime));

        }
    }

    private void saveAutoSuppressList(AutoSuppressVariant autoVariantAutoSuppressRules) {
        saveAutoSuppressListToSqlBatch(autoVariantAutoSuppressRules);
    }

    /**
     * Same shape as the recategorization batch, but new and old values are bound as empty strings,
     * not NULL. Suppressed is bound as "true" or "false", and state -1 rules are skipped.
     */
    private void saveAutoSuppressListToSqlBatch(AutoSuppressVariant autoVariantAutoSuppressRules) {
        LinkedHashSet<RuleEntry> autoSuppressVariants = autoVariantAutoSuppressRules.getAutoSuppressVariants();
        if (autoSuppressVariants != null) {
            long startTime = System.currentTimeMillis();
            log("Starting collection of query List #AutoSuppressVariant");
            List<Object[]> queryList = new ArrayList<>();
            autoSuppressVariants.forEach(rule -> {
                if (!(rule.getRuleState() == -1)) {
                    Object[] args = {asText(rule.getRuleId()), asText(autoVariantAutoSuppressRules.getSiteID()),
                            asText(rule.getChr()), rule.getStart(), rule.getStop(), asText(rule.getRef()),
                            asText(rule.getAllele()), asText(rule.getType()), asText(rule.getComments()), "", "",
                            String.valueOf(rule.isSuppressd()), asText(rule.getActionColumn())};
                    queryList.add(args);
                }
            });
            long endTime = System.currentTimeMillis();
            log("Completed collection of query List #AutoSuppressVariant in " + PipelineUtil.getTotalTime(startTime,
                    endTime));

            startTime = System.currentTimeMillis();
            log("Starting batchUpdate from saveAutoSuppressListToSqlBatch");

            jdbcTemplate.batchUpdate(INSERT_INTO_GPR_RULE_DETAILS_USING_STATEMENT, queryList);
            endTime = System.currentTimeMillis();
            log("Completed batchUpdate from saveAutoSuppressListToSqlBatch in " + PipelineUtil.getTotalTime(startTime,
                    endTime));

        }
    }

    /**
     * Inserts every RECATEGORIZATON rule, one statement per rule from a parallel stream, with no
     * state filter; insert order is not fixed. HGVS coding rules are not covered.
     */
    private void saveReCategorizationListToSql(ReCategorizationRuleVariant<RuleEntry> reCategorizationRuleEntity) {
        LinkedHashSet<RuleEntry> reCategorizationRuleVariants = reCategorizationRuleEntity
                .getReCategorizationRuleVariants(ActionName.RECATEGORIZATON.getActionName());
        if (reCategorizationRuleVariants != null) {
            reCategorizationRuleVariants.parallelStream().forEach(re -> {
                Object[] inputs = {re.getRuleId(), reCategorizationRuleEntity.getSiteID(), re.getChr(), re.getStart(),
                        re.getStop(), re.getRef(), re.getAllele(), re.getType(), re.getComments(), re.getNewValue(),
                        re.getOldValue(), false, re.getActionColumn()};
                jdbcTemplate.update(INSERT_INTO_RULE_DETAILS, inputs);
            });
        }

    }

    /**
     * Inserts every auto-suppress rule from a parallel stream, one statement each, with NULL new
     * and old values and no state filter.
     */
    private void saveAutoSuppressListToSql(AutoSuppressVariant autoVariantAutoSuppressRules) {
        LinkedHashSet<RuleEntry> autoSuppressVariants = autoVariantAutoSuppressRules.getAutoSuppressVariants();
        if (autoSuppressVariants != null) {
            autoSuppressVariants.parallelStream().forEach(re -> {
                Object[] inputs = {re.getRuleId(), autoVariantAutoSuppressRules.getSiteID(), re.getChr(), re.getStart(),
                        re.getStop(), re.getRef(), re.getAllele(), re.getType(), re.getComments(), null, null,
                        re.isSuppressd(), re.getActionColumn()};
                jdbcTemplate.update(INSERT_INTO_RULE_DETAILS, inputs);
            });
        }
    }

    /**
     * Builds the argument arrays in parallel; collect keeps the encounter order of the
     * LinkedHashSet. All rows are then sent as one batch through the configured insert, with no
     * state filter.
     */
    private void saveAutoSuppressListToJDBCTemplateBatch(AutoSuppressVariant autoVariantAutoSuppressRules) {
        System.out.println("#Executing batch wise :: saveAutoSuppressListToJDBCTemplateBatch");
        LinkedHashSet<RuleEntry> autoSuppressVariants = autoVariantAutoSuppressRules.getAutoSuppressVariants();
        if (autoSuppressVariants != null) {
            long startTime = System.currentTimeMillis();
            log("Starting collection of batch args");

            List<Object[]> batchArgsList = autoSuppressVariants.parallelStream().map(re -> {
                Object[] args = {re.getRuleId(), autoVariantAutoSuppressRules.getSiteID(), re.getChr(), re.getStart(),
                        re.getStop(), re.getRef(), re.getAllele(), re.getType(), re.getComments(), null, null,
                        re.isSuppressd(), re.getActionColumn()};
                return args;
            }).collect(Collectors.toList());
            long endTime = System.currentTimeMillis();
            log("Completed collection of batch args in " + PipelineUtil.getTotalTime(startTime, endTime));

            startTime = System.currentTimeMillis();
            log("Starting batchUpdate from saveAutoSuppressListToJDBCTemplateBatch");
            jdbcTemplate.batchUpdate(INSERT_INTO_RULE_DETAILS, batchArgsList);
            endTime = System.currentTimeMillis();
            log("Completed batchUpdate from saveAutoSuppressListToJDBCTemplateBatch in " + PipelineUtil
                    .getTotalTime(startTime, endTime));

        }
    }

    /**
     * The first parameter is a rule set id for the lock keys and for a RuleSet value, but a rule
     * id for DELETE_RULE and EDIT_RULE. Returns true only when rows changed or a set saved or
     * updated completely.
     */
    @Override
    public boolean updateEntityData(String ruleSetId, String dataKey, Object value, Map<Object, Object> extraInfo) {
        if (dataKey != null && dataKey.equals("RULESET_LOCKED_BY")) {
            // A null or empty holder clears the lock with a delete. Any other value must be a
            // String and sets the holder, binding set id first and holder second.
            if (value == null || value.equals("")) {
                int affectedRows = jdbcTemplate.update(QueryProperties.getQuery("DELETE_RULESET_LOCKED_BY"),
                        new Object[]{ruleSetId});

                if (affectedRows > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {

                String lockedBy = (String) value;
                int affectedRows = jdbcTemplate.update(QueryProperties.getQuery("UPDATE_RULESET_LOCKED_BY"),
                        new Object[]{ruleSetId, lockedBy});
                if (affectedRows > 0) {
                    return true;
                } else {
                    return false;
                }

            }

        } else if (dataKey != null && dataKey.equalsIgnoreCase("DELETE_RULE")) {
            int affectedRows = jdbcTemplate.update(QueryProperties.getQuery("DELETE_RULE_BY_ID"),
                    new Object[]{ruleSetId});
            if (affectedRows > 0) {
                return true;
            } else {
                return false;
            }
        } else if (dataKey != null && dataKey.equalsIgnoreCase("EDIT_RULE") && value != null
                && value instanceof RuleEntry) {
            int affectedRows = 0;
            RuleEntry rule = (RuleEntry) value;
            if (rule.isReCategorizationRule()) {
                affectedRows = jdbcTemplate.update(QueryProperties.getQuery("UPDATE_RULE_BY_ID"),
                        new Object[]{rule.getChr(), rule.getStart(), rule.getStop(), rule.getRef(), rule.getAllele(),
                                rule.getType(), rule.getComments(), rule.getNewValue(), rule.getOldValue(), false,
                                rule.getActionColumn(), rule.getRuleId()});
            } else if (rule.isAutoSuppressRule()) {

                affectedRows = jdbcTemplate.update(QueryProperties.getQuery("UPDATE_RULE_BY_ID"),
                        new Object[]{rule.getChr(), rule.getStart(), rule.getStop(), rule.getRef(), rule.getAllele(),
                                rule.getType(), rule.getComments(), null, null, rule.isSuppressd(),
                                rule.getActionColumn(), rule.getRuleId()});
            }
            if (affectedRows > 0) {
                return true;
            } else {
                return false;
            }

        } else if (dataKey != null && dataKey.equalsIgnoreCase("UPDATE_FROM_TRIAGE") && value != null
                && value instanceof List) {
            @SuppressWarnings("unchecked")
            ArrayList<RuleEntry> newRuleEntries = (ArrayList<RuleEntry>) value;
            AbstractGPREntity ruleSet = (AbstractGPREntity) getEntityByID(ruleSetId);
            if (ruleSet != null && ruleSet instanceof RuleSet) {
                RuleSet rule = (RuleSet) ruleSet;

                rule.addRuleEntries(newRuleEntries);
                AuditTrailEntry savedRuleAddedEntry = new AuditTrailEntry(rule.getRuleSetID(),
                        "UPDATED_RULESET_FROM_TRIAGE", rule.getRuleSetName(), "");
                rule.getRuleSetAudit().addAudit(savedRuleAddedEntry);
                newRuleEntries.forEach(ruleEntry -> {
                    AuditTrailEntry ruleAudit = new AuditTrailEntry(rule.getRuleSetID(),
                            "SAVE_RULE_SET_FROM_TRIAGE", ruleEntry.toString(), "");
                    rule.getRuleSetAudit().addAudit(ruleAudit);
                });
                value = rule;

            }

        }
        // A set that is not stored yet goes through saveEntity. A stored set gets a parallel
        // rule-and-settings update plus its audit insert.
        if (value instanceof RuleSet) {

            if (!checkConnection()) {
                return false;
            }

            final RuleSet ruleSet = (RuleSet) value;
            // The stored set is fully loaded only to check that it exists.
            AbstractGPREntity oldRuleSet = (AbstractGPREntity) getEntityByID(ruleSet.getRuleSetID());
            if (oldRuleSet == null) {
                if (!saveEntity(ruleSet)) {
                    return false;
                }
            } else {

                final AutoSuppressVariant cnvAutoSuppressRules = ruleSet.getCnvAutoSuppress();
                final AutoSuppressVariant variantAutoSuppressRules = ruleSet.getVariantAutoSuppress();
                final ReCategorizationRuleVariant reCategorizationRules = ruleSet.getReCategorizationRule();

                Runnable updateAllVariantsToSQLRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateAllVariantsToSQL(ruleSet, cnvAutoSuppressRules, variantAutoSuppressRules,
                                reCategorizationRules);
                    }
                };

                Runnable saveCurrentRuleSetAuditRunnable = new Runnable() {
                    @Override
                    public void run() {
                        saveCurrentRuleSetAudit(ruleSet.getRuleSetAudit());
                    }
                };
                try {
                    // Rule updates and audit inserts run concurrently. A failure in either,
                    // including the doubly wrapped one from updateAllVariantsToSQL, returns false.
                    String timeTaken = runParallelMethods(updateAllVariantsToSQLRunnable, saveCurrentRuleSetAuditRunnable);
                    log("Total time required to update complete Rule Set " + timeTaken);
                } catch (CompletionException e) {
                    return false;
                }

            }
            // true therefore also means the connection still passed its check after the writes.
            if (!checkConnection()) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Updates the three groups on three threads and blocks until all finish. Recategorization and
     * HGVS coding rules run one after the other on one thread.
     */
    private void updateAllVariantsToSQL(RuleSet ruleSet, final AutoSuppressVariant cnvAutoSuppressRules,
                                        final AutoSuppressVariant variantAutoSuppressRules, final ReCategorizationRuleVariant reCategorizationRules) {
        Runnable updateReCategorizationListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting updateReCategorizationRulesToSQL ");
                updateReCategorizationRulesToSQL(ruleSet, ActionName.RECATEGORIZATON.getActionName(),
                        reCategorizationRules);
                updateReCategorizationRulesToSQL(ruleSet, ActionName.HGVS_CODING.getActionName(),
                        reCategorizationRules);
                long endTime = System.currentTimeMillis();
                log("Completed updateReCategorizationRulesToSQL in "
                        + PipelineUtil.getTotalTime(startTime, endTime));

            }
        };

        Runnable updateVariantAutoSuppressListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting updateVariantAutoSuppressList ");
                updateAutoSuppressRulesToSQL(ruleSet, variantAutoSuppressRules, false);
                long endTime = System.currentTimeMillis();
                log("Completed updateVariantAutoSuppressList in "
                        + PipelineUtil.getTotalTime(startTime, endTime));
            }
        };

        Runnable updateCnvAutoSuppressListRunnable = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                log("Starting updateCnvAutoSuppressList ");
                updateAutoSuppressRulesToSQL(ruleSet, cnvAutoSuppressRules, true);
                long endTime = System.currentTimeMillis();
                log("Completed updateCnvAutoSuppressList in "
                        + PipelineUtil.getTotalTime(startTime, endTime));
            }
        };

        String timeTaken = runParallelMethods(updateReCategorizationListRunnable,
                updateVariantAutoSuppressListRunnable, updateCnvAutoSuppressListRunnable);
        log("Total time required to updateAllVariantsToSQL " + timeTaken);

    }

    /**
     * Saves each current audit entry through the audit DAO, one call per entry from a parallel
     * stream, so the insert order is not fixed.
     */
    private void saveCurrentRuleSetAuditUsingParallelStream(RuleSetAudit ruleSetAudit) {
        IGPREntityDao ruleSetAuditDao = RuleSetUtilNew.getRuleSetAuditDao();
        List<AuditTrailEntry> currentAudit = ruleSetAudit.getCurrentAudit();
        if (currentAudit != null && currentAudit.size() > 0) {
            currentAudit.parallelStream().forEach(audit -> {
                ruleSetAuditDao.saveEntity(audit);
            });
        }

    }

    /**
     * Every entry in one call shares a single timestamp taken on entry. Only the entries returned
     * by getCurrentAudit are written, in their list order, as one batch.
     */
    private void saveCurrentRuleSetAudit(RuleSetAudit ruleSetAudit) {
        Timestamp currentTimeStamp = new Timestamp(Calendar.getInstance().getTime().getTime());
        List<AuditTrailEntry> currentAudit = ruleSetAudit.getCurrentAudit();
        if (currentAudit != null && currentAudit.size() > 0) {
            List<Object[]> auditUniqueQueryList = currentAudit.parallelStream().map(record -> {
                Object[] args = {asText(record.getId()), asText(record.getAction()), asText(record.getNewEntry()),
                        asText(record.getOldEntry()), currentTimeStamp, asText(record.getOwnerID())};
                return args;
            }).collect(Collectors.toList());

            jdbcTemplate.batchUpdate(INSERT_INTO_GPR_RULESET_AUDIT_USING_STATEMENT, auditUniqueQueryList);
        }

    }

    /**
     * Rewrites the considerOldcategory setting, which happens once per action name with the same
     * value, and then applies each rule's state. -1 deletes by rule id, 0 edits, and 1 inserts
     * only when no row with that id exists; any other state, such as 2 from loaded rows, is
     * skipped.
     */
    private void updateReCategorizationRulesToSQL(RuleSet ruleSet, String actionName,
                                                  ReCategorizationRuleVariant reCategorizationRuleEntity) {
        boolean considerOldCategory = reCategorizationRuleEntity.isConsiderOldCategory();
        Map<Object, Object> reCategorizationSettings = new HashMap<>();
        reCategorizationSettings.put("considerOldcategory", considerOldCategory);
        updateRuleSetDetails(ruleSet.getRuleSetID(), reCategorizationSettings);
        LinkedHashSet<RuleEntry> reCategorizationRuleVariants = reCategorizationRuleEntity
                .getReCategorizationRuleVariants(actionName);
        if (reCategorizationRuleVariants != null) {
            // Rules are handled on a parallel stream, each in its own statement, by calling back
            // into updateEntityData, getEntityData and saveEntity.
            reCategorizationRuleVariants.parallelStream().forEach(re -> {
                if (re != null) {
                    if (re.getRuleState() == -1) {
                        updateEntityData(re.getRuleId(), "DELETE_RULE", null, null);
                    } else if (re.getRuleState() == 0) {
                        updateEntityData(re.getRuleId(), "EDIT_RULE", re, null);
                    } else if (re.getRuleState() == 1
                            && getEntityData(re.getRuleId(), "GET_RULE_DETAILS_BY_ID", null) == null) {
                        saveEntity(re);
                    }
                }
            });
        }
    }

    private void updateAutoSuppressRulesToSQL(RuleSet ruleSet, AutoSuppressVariant autoSuppressVariant,
                                              boolean isCnvGroup) {
        // The overlap percentage is stored as text through updateRuleSetDetails; 50 becomes "50".
        int overLapPercentage = autoSuppressVariant.getOverlapPercentage();
        boolean considerType = autoSuppressVariant.isConsiderType();
        String selctedTrackForAutoSuppress = autoSuppressVariant.getSelectedTrackForAutoSuppress();
        Map<Object, Object> autoSuppressSettings = new HashMap<>();
        // The keys written here match those saveEntity writes for the same group. CNV writes
        // overlap, track and consider-type, and variant writes only its track.
        if (isCnvGroup) {
            autoSuppressSettings.put("overlapPercentage", overLapPercentage);
            autoSuppressSettings.put("selctedTrackforCnvAutoSuppress", selctedTrackForAutoSuppress);
            autoSuppressSettings.put("CONSIDER_TYPE", considerType);
        } else {
            autoSuppressSettings.put("selctedTrackforAutoSuppress", selctedTrackForAutoSuppress);
        }
        updateRuleSetDetails(ruleSet.getRuleSetID(), autoSuppressSettings);

        LinkedHashSet<RuleEntry> autoSuppressVariants = autoSuppressVariant.getAutoSuppressVariants();
        if (autoSuppressVariants != null) {
            // Uses the same state dispatch as the recategorization update. A state-1 rule already
            // stored is not inserted again.
            autoSuppressVariants.parallelStream().forEach(re -> {
                if (re != null) {
                    if (re.getRuleState() == -1) {
                        updateEntityData(re.getRuleId(), "DELETE_RULE", null, null);
                    } else if (re.getRuleState() == 0) {
                        updateEntityData(re.getRuleId(), "EDIT_RULE", re, null);
                    } else if (re.getRuleState() == 1
                            && getEntityData(re.getRuleId(), "GET_RULE_DETAILS_BY_ID", null) == null) {
                        saveEntity(re);
                    }
                }
            });
        }

    }

    @Override
    public void deleteEntityData(String key, String dataKey, Map<Object, Object> extraInfo) {

    }

    /**
     * Loads the set first to learn the site ids of its three groups. It then deletes the master
     * row, the rule details of each site id, and finally the audit rows through the audit DAO. An
     * unknown id deletes nothing.
     */
    @Override
    public void deleteEntityByID(String key) {
        Object rsObj = getEntityByID(key);
        if (rsObj != null) {
            RuleSet rs = (RuleSet) rsObj;
            String rcSiteId = rs.getReCategorizationRule().getSiteID();
            String cnvSiteId = rs.getCnvAutoSuppress().getSiteID();
            String vatSiteID = rs.getVariantAutoSuppress().getSiteID();
            jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_RULESET_MASTER_WHERE_RULESET_ID"),
                    new Object[]{key});
            jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_RULE_DETAILS_BY_SIDE_ID"),
                    new Object[]{rcSiteId});
            jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_RULE_DETAILS_BY_SIDE_ID"),
                    new Object[]{cnvSiteId});
            jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_RULE_DETAILS_BY_SIDE_ID"),
                    new Object[]{vatSiteID});
            RuleSetUtilNew.getRuleSetAuditDao().deleteEntityByID(key);
        }

    }

    @Override
    public void deleteEntityByColumnValue(Map<Object, Object> columns) {

    }

    /**
     * Writes to standard output, not to the logger field, so these timings appear regardless of
     * log4j configuration.
     */
    private void log(String string) {
        System.out.println(string);

    }


}
