/*
 * Returned by JobImporterImpl.save: the property records of the jobs it wrote, paired with the
 * number of jobs saved.
 */
package com.allelia.jscheduler.business.importers.scheduler;

import java.util.ArrayList;

public class ImportResult {
    private ArrayList records;
    private int jobNumber;

    public ImportResult(ArrayList records, int jobNumber) {
        this.records = records;
        this.jobNumber = jobNumber;
    }

    public ArrayList getRecords() {
        return records;
    }

    public int getJobNumber() {
        return jobNumber;
    }
}
