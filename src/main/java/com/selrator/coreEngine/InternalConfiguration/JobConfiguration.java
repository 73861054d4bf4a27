/*
 * Holds one job entry made of a job name, a current version and a previous version. Entries are
 * filled either by the constructor or from a JSON object by parseJobConfig, and ConfigurationData
 * keeps a list of them.
 */
package com.selrator.coreEngine.InternalConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class JobConfiguration {
    private String job;
    private String currentVersion;
    private String previousVersion;

    public JobConfiguration() {}

    public JobConfiguration(String job, String currentVersion, String previousVersion)
    {
        this.job = job;
        this.currentVersion = currentVersion;
        this.previousVersion = previousVersion;
    }

    public void setJob(String job) {
        this.job = job;
    }
    /**
     * Reads the three string keys in order. If a key is missing or not a string, JSONException
     * stops the parse there: the fields already read stay set, the later ones keep their earlier
     * values (null on a new instance), and the stack trace is printed.
     */
    public void parseJobConfig(JSONObject jobConfig)
    {
        try{
            this.setJob(jobConfig.getString("job"));
            this.setCurrentVersion(jobConfig.getString("currentVersion"));
            this.setPreviousVersion(jobConfig.getString("previousVersion"));
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setPreviousVersion(String previousVersion) {
        this.previousVersion = previousVersion;
    }
    @Override
    public String toString()
    {
            return "JobConfiguration{" +
                    "Job = " + job +
                    ",CurrentVersion = " + currentVersion +
                    ",PreviousVersion = " + previousVersion +
                    "}";
    }
}
