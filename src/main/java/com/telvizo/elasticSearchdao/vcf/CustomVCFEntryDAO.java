package com.telvizo.elasticSearchdao.vcf;

/**
 * Variant entries (type VariantEntries), one document per VCF record:
 * {"sampleId":"S1","chr":"chr7","pos":140453136,"id":"rs113488022","ref":"A","alt":"T",
 * "qual":"60","filter":"PASS","info":{"DP":"120"}}
 */
public class CustomVCFEntryDAO extends AbstractEntryDAO {
}
