/*
 * Holds one job record for migration: its ID and creation date, plus the job folder and first
 * sample ID parsed from the job-arguments JSON at construction, and maps of VCF and CNV files to
 * upload. A discard flag marks jobs to skip. It is set when the JSON fails to parse or names a
 * re-annotation job. A static counter shared by all instances tallies discards made through
 * setToDiscard.
 */
package com.telvizo.genepanel.migratedb;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class MigrateJobEntity {
	private String jobID;
	private Date dateOfCreation;
	private String jobFolderPath;
	private String sampleID;
	/**
	 * Linked maps keep the files in insertion order.
	 */
	private Map<String,String> vcf_files2Upload = new LinkedHashMap<String,String>();
	private Map<String,String> cnv_files2Upload = new LinkedHashMap<String,String>();	
	private AnalysisType analysisType;
	
	private boolean toDiscard = false;
	/**
	 * Static, so it counts across every instance, and nothing in this class resets it.
	 */
	private static int discardCount = 0;
	private boolean isAddedVCF = false;
	
	public MigrateJobEntity(String jobID, Date dateOfCreation, String jobArgsJSON) {		
		this.jobID = jobID;
		this.dateOfCreation = dateOfCreation;
		setJobFolderViaJSON(jobArgsJSON);
	}
	public String getJobID() {
		return jobID;
	}
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	public Date getDateOfCreation() {
		return dateOfCreation;
	}
	public void setDateOfCreation(Date dateOfCreation) {
		this.dateOfCreation = dateOfCreation;
	}
	public Map<String,String> getVcf_files2Upload() {
		return vcf_files2Upload;
	}
	public void setVcf_files2Upload(Map<String,String> vcf_files2Upload) {
		this.vcf_files2Upload = vcf_files2Upload;
	}
	public Map<String,String> getCnv_files2Upload() {
		return cnv_files2Upload;
	}
	public void setCnv_files2Upload(Map<String,String> cnv_files2Upload) {
		this.cnv_files2Upload = cnv_files2Upload;
	}

	public String getJobFolderPath() {
		return jobFolderPath;
	}
	public String getSampleID() {
		return sampleID;
	}	
	public void setJobFolderViaJSON(String jobArgsJSON){
		// A null JSON leaves the folder and sample ID null and the job kept.
		if(jobArgsJSON!=null){
			try{
				JobArguments objJobArgs=JobArguments.generateJobArguments(jobArgsJSON);		
				jobFolderPath = objJobArgs.getJobFolder();

				// Takes the first sample only; an empty or missing sample list throws inside the
				// try and so marks the job for discard.
				sampleID = objJobArgs.getSampleInfoList().get(0).getSampleID(); 
				String strJobTypeName = objJobArgs.getSureCallDataFile().getJobTypeName();
				// Re-annotation jobs are discarded, matched case-insensitively.
				if(strJobTypeName!=null && "reAnnotationJob".equalsIgnoreCase(strJobTypeName))
					toDiscard=true;
			}catch(Exception e){
				System.out.println("Error parsing JobArguments for "+jobID);
				e.printStackTrace();
				toDiscard=true;
			}					
		}
	}
	public boolean isToDiscard() {
		return toDiscard;
	}
	public void setToDiscard(boolean toDiscard) {
		// The counter rises only on a false-to-true change made here; flags set directly in
		// setJobFolderViaJSON are not counted, and setting false never lowers it.
		if(toDiscard==true && this.toDiscard==false)
			++discardCount;
		this.toDiscard = toDiscard;
	}
	
	public static int getDiscardCount() {
		return discardCount;
	}
	public AnalysisType getAnalysisType() {
		return analysisType;
	}
	public void setAnalysisType(AnalysisType analysisType) {
		this.analysisType = analysisType;
	}
	public boolean isAddedVCF() {
		return isAddedVCF;
	}
	public void setAddedVCF(boolean isAddedVCF) {
		this.isAddedVCF = isAddedVCF;
	}	
}
