// Stand-in for the host program's plug-in API: only what this project calls.
package com.rabidgremlin.concord.plugin;

public class UnableToGetSuggestionsException extends Exception {

  public UnableToGetSuggestionsException(String message) {
    super(message);
  }
}
