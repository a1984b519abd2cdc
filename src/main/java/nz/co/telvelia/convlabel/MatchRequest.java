/*
 * Jackson request body carrying the phrase text that is sent for scoring.
 */
package nz.co.telvelia.convlabel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchRequest {

  @JsonProperty
  public String text;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
