// Stand-in for the host program's plug-in API: only what this project calls.
package com.rabidgremlin.concord.plugin;

public class InvalidConfigPropertiesException extends Exception {

  public InvalidConfigPropertiesException(String message) {
    super(message);
  }
}
