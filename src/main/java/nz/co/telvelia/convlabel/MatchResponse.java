package nz.co.telvelia.convlabel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Jackson reads this from a JSON object with a "scores" field of label to score text.
 */
public class MatchResponse {

  @JsonProperty
  public Map<String, String> scores;

  public Map<String, String> getScores() {
    return scores;
  }
}
