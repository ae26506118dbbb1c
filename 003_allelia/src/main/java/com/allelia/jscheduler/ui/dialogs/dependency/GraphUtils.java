/*
 * Estimates a job node's pixel height from the number of lines its "id-name" label wraps into at a
 * given width.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.ui.misc.ControlUtil;

import java.util.StringTokenizer;

public class GraphUtils {

  private DependencyGraph graph;
  final private static String LINE_SEPARATOR = System.getProperty("line.separator");

  public GraphUtils(DependencyGraph graph) {

    this.graph = graph;
    
  }

  public int computeHeight(JobProperties job, int width) {

    String text = job.getId().toString() + '-'+ job.getName();
    String brokenText = ControlUtil.breakMessage(text, width-5, graph);

    //computing the height of the node
    StringTokenizer st = new StringTokenizer(brokenText, LINE_SEPARATOR);
    int strings = st.countTokens();
    // Each wrapped line adds 25 pixels, so a label broken into 3 lines at width-5 gives 75.
    // StringTokenizer skips empty tokens, so blank lines add nothing.
    int height = 25*strings;

    return height;

  }

}
