// Stand-in for the host program's plug-in API: only what this project calls.
package com.rabidgremlin.concord.plugin;

import java.util.List;
import java.util.Map;

public abstract class LabelSuggester {

  protected Map<String, Object> configProperties;

  public LabelSuggester(SystemLabelStore systemLabelStore, Map<String, Object> configProperties) {
    this.configProperties = configProperties;
  }

  public abstract List<SuggestedLabel> suggestLabels(String phrase) throws UnableToGetSuggestionsException;
}
