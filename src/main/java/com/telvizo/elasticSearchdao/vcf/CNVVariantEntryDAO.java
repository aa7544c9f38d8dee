package com.telvizo.elasticSearchdao.vcf;

/**
 * CNV intervals (type CNVVariantEntries), one document per interval, its fields named after the
 * vcf_cnv columns:
 * {"sampleId":"S1","chr":"chr1","start":1000,"stop":5000,"clone":0,"logscore":-0.9,"type":"DEL",
 * "copynumber":1,"probecount":12,"abersize":4000,"geneinfo":{"Genes":"BRCA1"}}
 */
public class CNVVariantEntryDAO extends AbstractEntryDAO {
}
