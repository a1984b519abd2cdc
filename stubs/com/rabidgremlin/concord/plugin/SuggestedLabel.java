// Stand-in for the host program's plug-in API: only what this project calls.
package com.rabidgremlin.concord.plugin;

public class SuggestedLabel {

  private final String label;
  private final double score;

  public SuggestedLabel(String label, String shortDescription, String longDescription, double score) {
    this.label = label;
    this.score = score;
  }

  public String getLabel() {
    return label;
  }

  public double getScore() {
    return score;
  }
}
