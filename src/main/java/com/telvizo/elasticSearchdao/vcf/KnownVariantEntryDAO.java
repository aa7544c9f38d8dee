package com.telvizo.elasticSearchdao.vcf;

/**
 * Known-variant entries (type KnownVariantEntries) of a sample and variant site, whose id is
 * {@code <sample>_<site>}. They are VCF records like the other variant entries.
 */
public class KnownVariantEntryDAO extends CustomVCFEntryDAO {
}
