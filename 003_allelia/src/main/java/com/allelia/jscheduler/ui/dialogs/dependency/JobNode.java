/*
 * Wraps a JobProperties so that it displays through toString as "id-name", the same label that
 * GraphUtils measures.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JobProperties;

public class JobNode {

  private JobProperties job;

  public JobNode(JobProperties job) {

    this.job = job;

  }

  public String getNodeName() {

    return job.getId().toString() + '-' + job.getName();

  }

  public String toString() {

    return getNodeName();
    
  }

  public JobProperties getJob() {
    return job;
  }

}
